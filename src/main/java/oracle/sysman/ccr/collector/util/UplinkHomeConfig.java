package oracle.sysman.ccr.collector.util;

import java.io.IOException;
import java.util.HashMap;

import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * collector.properties of this collector: the shipped defaults and settings of CCR_HOME, then
 * those of CCR_CONFIG_HOME; a later one overrides an earlier one.
 */
public class UplinkHomeConfig extends Config
{
   public static final String FILE_NAME = "collector.properties";

   private static UplinkHomeConfig s_instance = null;
   private static boolean s_connected = false;

   private UplinkHomeConfig()
   {
      super();
      String[] dirs = getLayerDirs();
      try
      {
         loadConfig(FILE_NAME, dirs[0], dirs[1], null, dirs[2], dirs[3], new HashMap(), false);
      }
      catch (IOException e)
      {
         // an unreadable file leaves the settings read so far
      }
   }

   /**
    * The default config and config directories of CCR_HOME, then of CCR_CONFIG_HOME; null for
    * an unset home.
    */
   static String[] getLayerDirs()
   {
      String[] homes = { System.getProperty("CCR_HOME"), System.getProperty("CCR_CONFIG_HOME") };
      String[] dirs = new String[4];
      for (int i = 0; i < homes.length; i++)
      {
         if (homes[i] != null)
         {
            dirs[2 * i] = FileSpec.catfile(new String[] {homes[i], UplinkPath.DEFAULT_CONFIG_PATH});
            dirs[2 * i + 1] = FileSpec.catfile(new String[] {homes[i], UplinkPath.CONFIG_PATH});
         }
      }
      return dirs;
   }

   public static synchronized UplinkHomeConfig getInstance()
   {
      if (s_instance == null)
         s_instance = new UplinkHomeConfig();
      return s_instance;
   }

   /**
    * Rereads the files, e.g. after UplinkHomeConfigWriter persisted a change.
    */
   static synchronized void reload()
   {
      s_instance = null;
   }

   /**
    * True when ccr.disconnected is "true" (any case), unless setConnected was called.
    */
   public static boolean isDisconnected()
   {
      return !s_connected && getInstance().getProperty("ccr.disconnected", "false").equalsIgnoreCase("true");
   }

   public static void setConnected()
   {
      s_connected = true;
   }
}
