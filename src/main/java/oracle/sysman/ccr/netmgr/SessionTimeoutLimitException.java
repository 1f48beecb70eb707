package oracle.sysman.ccr.netmgr;

/**
 * The session with the remote service went past the service's time limit.
 */
public class SessionTimeoutLimitException extends NetworkException
{
   public SessionTimeoutLimitException(String message)
   {
      super(message);
   }
}
