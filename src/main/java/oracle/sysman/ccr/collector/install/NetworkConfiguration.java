package oracle.sysman.ccr.collector.install;

import java.util.Properties;

/**
 * The route to the service a connection test found: the endpoint and the HTTP proxy (none for a
 * direct connection), as the settings of ccr.properties.
 */
public class NetworkConfiguration
{
   private String m_endPoint;
   private String m_proxyHost;
   private String m_proxyPort;
   private String m_proxyUser;
   private String m_proxyPassword;

   public void setEndPoint(String endPoint)
   {
      m_endPoint = endPoint;
   }

   /**
    * A null host means no proxy.
    */
   public void setProxy(String host, String port, String user, String password)
   {
      m_proxyHost = host;
      m_proxyPort = port;
      m_proxyUser = user;
      m_proxyPassword = password;
   }

   /**
    * The proxy settings that are set (none for a direct connection).
    */
   public Properties getProxyProperties()
   {
      Properties p = new Properties();
      if (m_proxyHost != null)
      {
         put(p, "http.proxyHost", m_proxyHost);
         put(p, "http.proxyPort", m_proxyPort);
         put(p, "http.proxyUser", m_proxyUser);
         put(p, "http.proxyPassword", m_proxyPassword);
      }
      return p;
   }

   /**
    * Endpoint and proxy settings; an unset one is empty, so writing them clears an earlier value.
    */
   public Properties getSettings()
   {
      Properties p = new Properties();
      String[] names = { "http.proxyHost", "http.proxyPort", "http.proxyUser", "http.proxyPassword" };
      for (int i = 0; i < names.length; i++)
         p.setProperty(names[i], "");
      p.putAll(getProxyProperties());
      put(p, "ccr.endpoint", m_endPoint);
      return p;
   }

   private static void put(Properties p, String name, String value)
   {
      if (value != null)
         p.setProperty(name, value.trim());
   }
}
