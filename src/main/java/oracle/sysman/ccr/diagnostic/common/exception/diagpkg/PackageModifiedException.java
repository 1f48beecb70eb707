package oracle.sysman.ccr.diagnostic.common.exception.diagpkg;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Thrown when the package changed since its upload was first started.
 */
public class PackageModifiedException extends CCRException
{
   public PackageModifiedException(String strMsg)
   {
      super(strMsg);
   }
}
