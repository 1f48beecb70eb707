package oracle.sysman.ccr.common.exception;

/**
 * The service request is unknown to the server.
 */
public class InvalidSRException extends CCRException
{
   public InvalidSRException(String msg)
   {
      super(msg);
   }
}
