package oracle.sysman.ccr.common.exception.network;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The server reply cannot be parsed.
 */
public class InvalidResponseException extends CCRException
{
   public InvalidResponseException(String msg)
   {
      super(msg);
   }
}
