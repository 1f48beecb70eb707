package oracle.sysman.ccr.netmgr;

import java.util.Properties;

/**
 * The registration key the service returns: the key, the collector's GCID, and the CSI when the
 * registration holds a unique one.
 */
public class RegistrationKeyDoc
{
   private Properties m_props;

   RegistrationKeyDoc(Properties props) throws NetworkException
   {
      m_props = props;
      if (getKey() == null || getGCID() == null)
         throw new NetworkException("Incomplete registration key returned by the service");
   }

   public String getKey()
   {
      return m_props.getProperty("key");
   }

   public String getGCID()
   {
      return m_props.getProperty("GCID");
   }

   public Boolean holdsUniqueCSI()
   {
      return Boolean.valueOf(m_props.getProperty("uniqueCSI"));
   }

   public String getCSI()
   {
      return m_props.getProperty("CSI");
   }
}
