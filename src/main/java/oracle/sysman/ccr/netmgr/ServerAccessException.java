package oracle.sysman.ccr.netmgr;

/**
 * The remote service is unreachable or refused access.
 */
public class ServerAccessException extends NetworkException
{
   public ServerAccessException(String message)
   {
      super(message);
   }

   public ServerAccessException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
