package oracle.sysman.ccr.common.network;

/**
 * The SSL context could not be set up.
 */
public class SSLInitializationException extends Exception
{
   public SSLInitializationException(String msg, Throwable cause)
   {
      super(msg, cause);
   }
}
