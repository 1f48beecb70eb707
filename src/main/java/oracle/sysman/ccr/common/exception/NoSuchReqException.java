package oracle.sysman.ccr.common.exception;

/**
 * There is no saved upload request to restart.
 */
public class NoSuchReqException extends CCRException
{
   public NoSuchReqException(String msg)
   {
      super(msg);
   }

   public NoSuchReqException(String msg, Throwable cause)
   {
      super(msg, cause);
   }
}
