package oracle.sysman.ccr.collector.cmd;

/**
 * A target discovery failed: a discovery script could not be run or ended with an error.
 */
public class DiscoveryCommandException extends CommandException
{
   public DiscoveryCommandException(String strErr)
   {
      super(strErr);
   }

   public DiscoveryCommandException(String strMsg, Throwable cause)
   {
      super(strMsg, cause);
   }
}
