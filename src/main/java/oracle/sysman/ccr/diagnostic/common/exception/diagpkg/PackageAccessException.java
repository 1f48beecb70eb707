package oracle.sysman.ccr.diagnostic.common.exception.diagpkg;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Thrown when the diagnostic package cannot be read.
 */
public class PackageAccessException extends CCRException
{
   public PackageAccessException(String strMsg)
   {
      super(strMsg);
   }
}
