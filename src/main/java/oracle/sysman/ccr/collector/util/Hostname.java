package oracle.sysman.ccr.collector.util;

import oracle.sysman.ccr.util.Host;

/**
 * The name of this host, as passed to discovery, the server and uploads.
 */
public class Hostname
{
   public static String getHostname()
   {
      return Host.getHostName();
   }
}
