package oracle.sysman.ccr.collector.util;

/**
 * Settings that come from the hosting agent, or from this collector when it runs alone.
 */
public class AgentConfig
{
   private static String s_agentSeed = null;

   /**
    * The root of the state and log directories: the config home of this collector.
    */
   public static String getRootStateDir()
   {
      return System.getProperty("CCR_CONFIG_HOME");
   }

   public static void setAgentSeed(String seed)
   {
      s_agentSeed = seed;
   }
}
