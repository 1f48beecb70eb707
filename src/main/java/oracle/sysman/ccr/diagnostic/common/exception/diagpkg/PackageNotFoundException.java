package oracle.sysman.ccr.diagnostic.common.exception.diagpkg;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Thrown when the diagnostic package file does not exist.
 */
public class PackageNotFoundException extends CCRException
{
   public PackageNotFoundException(String strMsg)
   {
      super(strMsg);
   }
}
