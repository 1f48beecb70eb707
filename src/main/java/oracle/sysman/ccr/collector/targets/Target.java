package oracle.sysman.ccr.collector.targets;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import oracle.sysman.ccr.util.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * One managed entity found by discovery (a Target element of the targets file) or built by a
 * harvester: its identity (name, type, home, host, GUID), the properties the discovery printed,
 * the dynamic properties computed from the target type's metadata, and whether it is enabled.
 */
public class Target implements Serializable
{
   private static final long serialVersionUID = 1L;

   // Attributes of the Target element
   public static final String ATTR_NAME = "NAME";
   public static final String ATTR_TYPE = "TYPE";
   public static final String ATTR_GUID = "GUID";
   public static final String ATTR_HOST = "HOST";
   public static final String ATTR_ORACLE_HOME = "ORACLE_HOME";
   public static final String ATTR_ORACLE_CONFIG_HOME = "ORACLE_CONFIG_HOME";
   public static final String ATTR_DISPLAY_NAME = "DISPLAY_NAME";
   public static final String ATTR_TIMEZONE = "TIMEZONE_REGION";
   public static final String ATTR_UNIQUE_ID = "UNIQUE_ID";
   public static final String ATTR_DISABLED = "DISABLED";
   public static final String ATTR_ANONYMOUS_CENTRAL = "ANONYMOUS_CENTRAL_COLLECTOR";

   /** Dynamic properties, filled from the metadata's DynamicProperties (values may be null). */
   public HashMap m_env = new HashMap();

   /** Attributes and Property children of the Target element, in document order. */
   private LinkedHashMap m_props = new LinkedHashMap();

   private boolean m_proxy = false;
   private String m_lifecycleStatus = null;
   private Date m_collectionTimestampOverride = null;

   /**
    * Creates a target from the attributes of a Target element.
    */
   public Target(final Attributes attributes) throws SAXException
   {
      this(attributes, null, null);
   }

   /**
    * Creates a target from the attributes of a Target element that belongs to an Oracle Home.
    * A non-null oracleHome replaces the element's ORACLE_HOME attribute; homeName is not kept.
    */
   public Target(final Attributes attributes, final String oracleHome, final String homeName) throws SAXException
   {
      for (int i = 0; i < attributes.getLength(); i++)
      {
         m_props.put(attributes.getQName(i), attributes.getValue(i));
      }
      if (oracleHome != null)
      {
         m_props.put(ATTR_ORACLE_HOME, oracleHome);
      }
      init();
   }

   /**
    * Creates a target built by a harvester. The broken flag, the agent URL and the metadata
    * versions are not kept: the collection result list carries the metadata version.
    */
   public Target(final String name, final String type, final boolean broken, final String displayName,
                 final boolean anonymousCentral, final String host, final String oracleHome,
                 final String configHome, final boolean proxy, final String emdUrl,
                 final String timeZone, final String metadataVersion) throws SAXException
   {
      this(name, type, broken, displayName, anonymousCentral, host, oracleHome, configHome, proxy,
           emdUrl, timeZone, metadataVersion, null, null);
   }

   public Target(final String name, final String type, final boolean broken, final String displayName,
                 final boolean anonymousCentral, final String host, final String oracleHome,
                 final String configHome, final boolean proxy, final String emdUrl,
                 final String timeZone, final String metadataVersion,
                 final String previousMetadataVersion, final String lifecycleStatus) throws SAXException
   {
      putProp(ATTR_NAME, name);
      putProp(ATTR_TYPE, type);
      putProp(ATTR_DISPLAY_NAME, displayName);
      putProp(ATTR_HOST, host);
      putProp(ATTR_ORACLE_HOME, oracleHome);
      putProp(ATTR_ORACLE_CONFIG_HOME, configHome);
      // A zone id the JDK does not know is dropped, so getTimeZone answers null for it
      if (timeZone != null && Arrays.asList(TimeZone.getAvailableIDs()).contains(timeZone))
      {
         putProp(ATTR_TIMEZONE, timeZone);
      }
      if (anonymousCentral)
      {
         putProp(ATTR_ANONYMOUS_CENTRAL, "TRUE");
      }
      m_proxy = proxy;
      m_lifecycleStatus = lifecycleStatus;
      init();
   }

   private void putProp(final String name, final String value)
   {
      if (value != null)
      {
         m_props.put(name, value);
      }
   }

   /**
    * Checks the identity and gives the target its GUID: the upper-case hex MD5 of type and name,
    * unless the element carries one.
    */
   private void init() throws SAXException
   {
      if (getTargetName() == null || getTargetType() == null)
      {
         throw new SAXException("Target without " + ATTR_NAME + " or " + ATTR_TYPE + ": " + m_props);
      }
      if (m_props.get(ATTR_GUID) == null)
      {
         try
         {
            m_props.put(ATTR_GUID, Utils.generateGUID(new String[] { getTargetType() + ":" + getTargetName() }));
         }
         catch (Exception e)
         {
            throw new SAXException(e.getMessage(), e);
         }
      }
   }

   /**
    * Adds a property (a Property child of the Target element).
    */
   public void addProperty(final String name, final String value)
   {
      m_props.put(name, value);
   }

   public String getTargetName()
   {
      return (String) m_props.get(ATTR_NAME);
   }

   public String getTargetType()
   {
      return (String) m_props.get(ATTR_TYPE);
   }

   public String getGUID()
   {
      return (String) m_props.get(ATTR_GUID);
   }

   /** Key of the target within its type. */
   public String getTargetKey()
   {
      return getTargetName();
   }

   public String getTargetHome()
   {
      return (String) m_props.get(ATTR_ORACLE_HOME);
   }

   public String getTargetHost()
   {
      return (String) m_props.get(ATTR_HOST);
   }

   public String getConfigHome()
   {
      return (String) m_props.get(ATTR_ORACLE_CONFIG_HOME);
   }

   public String getDisplayName()
   {
      String name = (String) m_props.get(ATTR_DISPLAY_NAME);
      return name == null ? getTargetName() : name;
   }

   public String getUniqueId()
   {
      return (String) m_props.get(ATTR_UNIQUE_ID);
   }

   /** The time zone region, or null when none (or an unknown one) was given. */
   public String getTimeZone()
   {
      return (String) m_props.get(ATTR_TIMEZONE);
   }

   public boolean isProxyTarget()
   {
      return m_proxy;
   }

   public String getLifecycleStatus()
   {
      return m_lifecycleStatus;
   }

   public Date getCollectionTimestampOverride()
   {
      return m_collectionTimestampOverride;
   }

   public void setCollectionTimestampOverride(final Date date)
   {
      m_collectionTimestampOverride = date;
   }

   public void disable(final boolean disabled)
   {
      m_props.put(ATTR_DISABLED, disabled ? "TRUE" : "FALSE");
   }

   public boolean isDisabled()
   {
      return Boolean.valueOf((String) m_props.get(ATTR_DISABLED)).booleanValue();
   }

   public boolean isCollectedByAnonymousCentralCollector()
   {
      return Boolean.valueOf((String) m_props.get(ATTR_ANONYMOUS_CENTRAL)).booleanValue();
   }

   /**
    * A property of the target: a dynamic property first, then one of the targets file.
    */
   public String getTargetProperty(final String name)
   {
      if (m_env.get(name) != null)
      {
         return (String) m_env.get(name);
      }
      return (String) m_props.get(name);
   }

   /**
    * A target-home specific environment value (e.g. ORACLE_HOME), or null when the target has
    * none, so the caller falls back to the system property.
    */
   public String getTargetHomeSpecificPropterty(final String name)
   {
      if (ATTR_ORACLE_HOME.equals(name))
      {
         return getTargetHome();
      }
      return null;
   }

   /**
    * All properties of the target, dynamic ones over static ones; properties without a value are
    * left out.
    */
   public Map getTargetAllProperties()
   {
      HashMap all = new HashMap(m_props);
      for (Iterator i = m_env.entrySet().iterator(); i.hasNext();)
      {
         Map.Entry e = (Map.Entry) i.next();
         if (e.getValue() != null)
         {
            all.put(e.getKey(), e.getValue());
         }
      }
      return all;
   }

   /**
    * The attributes of the target as they are written to a targets file.
    */
   Map getAttributes()
   {
      return m_props;
   }

   public String toString()
   {
      return getTargetType() + ":" + getTargetName();
   }
}
