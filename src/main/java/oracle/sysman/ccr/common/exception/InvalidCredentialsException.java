package oracle.sysman.ccr.common.exception;

/**
 * The support-site credentials are missing entries or cannot be decoded.
 */
public class InvalidCredentialsException extends CCRException
{
   public InvalidCredentialsException(String msg)
   {
      super(msg);
   }
}
