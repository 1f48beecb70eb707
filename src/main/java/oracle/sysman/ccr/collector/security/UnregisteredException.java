package oracle.sysman.ccr.collector.security;

/**
 * No registration key file: the collector is not registered.
 */
public class UnregisteredException extends AuthenticationFailure
{
   public UnregisteredException()
   {
      super("The collector is not registered. Please register it.");
   }
}
