package oracle.sysman.ccr.diagnostic.common.exception.diagstate;

/**
 * Thrown when a saved upload state is malformed or fails validation.
 */
public class InvalidStateException extends DiagnosticStateException
{
   public InvalidStateException(String strMsg)
   {
      super(strMsg);
   }
}
