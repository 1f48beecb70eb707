package oracle.sysman.ccr.common.exception.network;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The server failed to handle the request.
 */
public class ServerException extends CCRException
{
   public ServerException(String msg)
   {
      super(msg);
   }
}
