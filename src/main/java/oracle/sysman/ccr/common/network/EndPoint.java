package oracle.sysman.ccr.common.network;

import java.util.Properties;

import HTTPClient.HTTPConnection;
import HTTPClient.ProtocolNotSuppException;

/**
 * An HTTP(S) connection to the service endpoint, through the proxy named by http.proxyHost and
 * http.proxyPort when they are given.
 */
public class EndPoint
{
   private final EndPointAddr m_addr;
   private final HTTPConnection m_connection;

   public EndPoint(EndPointAddr addr, Properties proxyProps)
      throws ProtocolNotSuppException
   {
      m_addr = addr;
      m_connection = new HTTPConnection(addr.getURI());
      String proxyHost = proxyProps.getProperty("http.proxyHost");
      if (proxyHost != null)
         m_connection.setCurrentProxy(proxyHost,
            Integer.parseInt(proxyProps.getProperty("http.proxyPort", "80").trim()));
   }

   public EndPointAddr getEndPointAddr()
   {
      return m_addr;
   }

   public HTTPConnection getConnection()
   {
      return m_connection;
   }

   public void disconnect()
   {
      m_connection.stop();
   }
}
