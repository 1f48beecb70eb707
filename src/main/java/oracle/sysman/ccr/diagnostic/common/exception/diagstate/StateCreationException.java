package oracle.sysman.ccr.diagnostic.common.exception.diagstate;

/**
 * Thrown when the directory for an upload state cannot be created.
 */
public class StateCreationException extends DiagnosticStateException
{
   public StateCreationException(String strMsg)
   {
      super(strMsg);
   }
}
