package oracle.sysman.ccr.common.exception;

/**
 * The server rejected the request.
 */
public class InvalidRequestException extends CCRException
{
   public InvalidRequestException(String msg)
   {
      super(msg);
   }
}
