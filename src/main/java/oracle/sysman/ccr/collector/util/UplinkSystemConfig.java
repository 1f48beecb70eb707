package oracle.sysman.ccr.collector.util;

import java.io.IOException;
import java.util.HashMap;

import HTTPClient.ParseException;

import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.netmgr.EndPointAddr;

/**
 * ccr.properties of this collector (registration, endpoint, proxy), layered as
 * UplinkHomeConfig.
 */
public class UplinkSystemConfig extends Config
{
   public static final String FILE_NAME = "ccr.properties";

   private static UplinkSystemConfig s_instance = null;

   private UplinkSystemConfig()
   {
      super();
      String[] dirs = UplinkHomeConfig.getLayerDirs();
      try
      {
         loadConfig(FILE_NAME, dirs[0], dirs[1], null, dirs[2], dirs[3], new HashMap(), false);
      }
      catch (IOException e)
      {
         // an unreadable file leaves the settings read so far
      }
   }

   public static synchronized UplinkSystemConfig getInstance()
   {
      if (s_instance == null)
         s_instance = new UplinkSystemConfig();
      return s_instance;
   }

   /**
    * Rereads the files on the next getInstance.
    */
   public static synchronized void reload()
   {
      s_instance = null;
   }

   /**
    * The service endpoint from ccr.endpoint; null when none is set.
    */
   public static EndPointAddr getOCMServiceEndPoint()
      throws ParseException
   {
      String endPoint = getInstance().getProperty("ccr.endpoint");
      if (endPoint == null || endPoint.trim().length() == 0)
         return null;
      return new EndPointAddr(endPoint.trim());
   }
}
