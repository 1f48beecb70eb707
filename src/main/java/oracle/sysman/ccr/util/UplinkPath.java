/*
 * Holds the collector's relative layout paths, written with forward slashes, builds per-plugin
 * paths under the admin tree, and keeps a process-wide mode flag.
 */
package oracle.sysman.ccr.util;

/**
 * Paths of the collector layout, relative to ORACLE_HOME, CCR_HOME or the config home.
 */
public class UplinkPath
{
   public static final String LIVE_LINK_PATH = "ccr";
   public static final String LIVE_LINK_DIR = "ccr";
   public static final String CONFIG_PATH = "config";
   public static final String DEFAULT_CONFIG_PATH = "config/default";
   public static final String STATE_PATH = "state";
   public static final String STATE_UPLOAD_PATH = "state/upload";
   public static final String STATE_PREVIOUS_PATH = "state/previous";
   public static final String STATE_DIAGNOSTIC_PATH = "state/diagnostic";
   public static final String LOG_PATH = "log";
   public static final String DIAGCHECK_WALLET_PATH = "config/diagchecks_wallet";
   /**
    * Unlike the state and config paths, these begin with ccr/sysman/admin.
    */
   public static final String DIAGCHECKS_PATH = "ccr/sysman/admin/diagchecks";
   public static final String DISCOVER_PATH = "ccr/sysman/admin/discover";
   public static final String METADATA_PATH = "ccr/sysman/admin/metadata";
   public static final String DTD_HOME_PATH = "ccr/sysman/admin/dtd";
   public static final String AGENT_EMD_PATH = "sysman/emd";

   /**
    * False until setGCMode is called; one static value shared by every caller in the process.
    */
   private static boolean s_gcMode = false;

   /**
    * Appends the plugin id after a slash: p gives ccr/sysman/admin/discover/p.
    */
   public static String getDiscoverPath(String pluginId)
   {
      return DISCOVER_PATH + "/" + pluginId;
   }

   public static String getScriptsPath(String pluginId)
   {
      // A literal prefix, not derived from DISCOVER_PATH or METADATA_PATH, so a change to the
      // admin tree must be made here too.
      return "ccr/sysman/admin/scripts/" + pluginId;
   }

   public static String getMetadataPath(String pluginId)
   {
      return METADATA_PATH + "/" + pluginId;
   }

   /**
    * True when the code runs inside the management server's harvester.
    */
   public static boolean isGCMode()
   {
      return s_gcMode;
   }

   public static void setGCMode(boolean gcMode)
   {
      s_gcMode = gcMode;
   }
}
