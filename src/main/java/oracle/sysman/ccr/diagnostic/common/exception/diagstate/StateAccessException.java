package oracle.sysman.ccr.diagnostic.common.exception.diagstate;

/**
 * Thrown when a saved upload state cannot be read or written.
 */
public class StateAccessException extends DiagnosticStateException
{
   public StateAccessException(String strMsg)
   {
      super(strMsg);
   }
}
