package oracle.sysman.ccr.common.exception;

/**
 * The server endpoint is missing or cannot be parsed.
 */
public class InvalidEndPointException extends CCRException
{
   public InvalidEndPointException(String msg)
   {
      super(msg);
   }
}
