package oracle.sysman.ccr.diagnostic.common.exception.diagpkg;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Thrown when the file given is not a diagnostic package (a zip archive).
 */
public class InvalidPackageException extends CCRException
{
   public InvalidPackageException(String strMsg)
   {
      super(strMsg);
   }
}
