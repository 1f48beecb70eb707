package oracle.sysman.ccr.common.exception;

/**
 * No support-site credentials could be found or read.
 */
public class CredentialsNotFoundException extends CCRException
{
   public CredentialsNotFoundException(String msg)
   {
      super(msg);
   }

   public CredentialsNotFoundException(String msg, Throwable cause)
   {
      super(msg, cause);
   }
}
