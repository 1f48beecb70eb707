package oracle.sysman.ccr.collector.security;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The registration key is missing, invalid or unreadable, or could not be persisted.
 */
public class AuthenticationFailure extends CCRException
{
   public AuthenticationFailure(String message)
   {
      super(message);
   }

   public AuthenticationFailure(String message, Throwable cause)
   {
      super(message, cause);
   }
}
