package oracle.sysman.ccr.collector.targets.host;

/**
 * The host platform map could not be loaded.
 */
public class HostPlatformMappingException extends Exception
{
   public HostPlatformMappingException(String msg)
   {
      super(msg);
   }

   public HostPlatformMappingException(String msg, Throwable cause)
   {
      super(msg, cause);
   }
}
