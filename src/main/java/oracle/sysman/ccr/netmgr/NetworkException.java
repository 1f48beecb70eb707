package oracle.sysman.ccr.netmgr;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Communication with the remote service failed, or the service refused the request.
 */
public class NetworkException extends CCRException
{
   public NetworkException(String message)
   {
      super(message);
   }

   public NetworkException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
