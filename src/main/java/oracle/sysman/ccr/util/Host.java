package oracle.sysman.ccr.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The local host.
 */
public class Host
{
   private static String s_hostName = null;

   /**
    * The local host name, looked up once; "localhost" when it cannot be resolved.
    */
   public static synchronized String getHostName()
   {
      if (s_hostName == null)
      {
         try
         {
            s_hostName = InetAddress.getLocalHost().getHostName();
         }
         catch (UnknownHostException e)
         {
            s_hostName = "localhost";
         }
      }
      return s_hostName;
   }
}
