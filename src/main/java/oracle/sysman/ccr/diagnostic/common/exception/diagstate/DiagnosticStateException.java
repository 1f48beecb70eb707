package oracle.sysman.ccr.diagnostic.common.exception.diagstate;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Base of the errors on the saved state of an upload request.
 */
public class DiagnosticStateException extends CCRException
{
   public DiagnosticStateException(String strMsg)
   {
      super(strMsg);
   }
}
