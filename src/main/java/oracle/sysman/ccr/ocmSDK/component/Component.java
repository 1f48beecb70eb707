package oracle.sysman.ccr.ocmSDK.component;

/**
 * A component of the collector: deployed, or offered by the service's update list with the
 * location it is downloaded from.
 */
public class Component
{
   private String m_strName;
   private String m_strVersion;
   private boolean m_bMandatory;
   private String m_strLocation;

   public Component(String strName, String strVersion, boolean bMandatory, String strLocation)
   {
      m_strName = strName;
      m_strVersion = strVersion;
      m_bMandatory = bMandatory;
      m_strLocation = strLocation;
   }

   public String getComponentName()
   {
      return m_strName;
   }

   public String getComponentVersion()
   {
      return m_strVersion;
   }

   public boolean isMandatory()
   {
      return m_bMandatory;
   }

   public String getLocation()
   {
      return m_strLocation;
   }
}
