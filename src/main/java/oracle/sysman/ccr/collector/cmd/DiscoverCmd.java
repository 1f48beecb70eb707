package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.targets.TargetManager;

/**
 * This class is responsible for processing the "discover" command: it runs the discovery scripts
 * and writes the targets file.
 */
public class DiscoverCmd extends CollectorCmd
{
   public static final String COMMAND = "discover";

   public DiscoverCmd()
   {;}

   public DiscoverCmd(boolean bExplicit)
   {
      super(bExplicit);
   }

   public int processRequest() throws CommandException
   {
      try
      {
         preProcessRequest();
      }
      catch (AuthenticationFailure e)
      {
         throw new DiscoveryCommandException("Unable to perform the target discovery.", e);
      }

      TargetManager.getInstance().discover();

      return CCR_SUCC;
   }

   public String toString()
   {
      return COMMAND;
   }
}
