// Stand-in for the installer's inventory of one area (oracle.sysman.oii.oiii): the homes and
// their components read by OiicStandardInventorySession. Version arguments are not used.
package oracle.sysman.oii.oiii;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class OiiiAreaInventory
{
   private final List m_homes;
   private OiiiTargetAreaControl m_areaControl;

   public OiiiAreaInventory(List homes)
   {
      m_homes = homes;
   }

   void setAreaControl(OiiiTargetAreaControl areaControl)
   {
      m_areaControl = areaControl;
   }

   public List getHomes()
   {
      return m_homes;
   }

   public OiiiTargetAreaControl getAreaControl()
   {
      return m_areaControl;
   }

   /**
    * @return the component name if the home with this index holds it, else null.
    */
   public Object findCompInRange(int homeIdx, String comp, String minVersion, String maxVersion)
   {
      OiiiOracleHomeInfo home = getHome(homeIdx);
      return (home != null && home.m_comps.contains(comp)) ? comp : null;
   }

   public Vector getTopLevelComps(int homeIdx)
   {
      OiiiOracleHomeInfo home = getHome(homeIdx);
      return (home == null) ? new Vector() : new Vector(home.m_topLevelComps);
   }

   /**
    * @return the component name if the home at this location holds it, else null.
    */
   public Object getInstalledInvEntry(String comp, OiiiVersion maxVersion, OiiiVersion minVersion,
                                      boolean exactVersion, String homeLocation)
   {
      for (Iterator it = m_homes.iterator(); it.hasNext(); )
      {
         OiiiOracleHomeInfo home = (OiiiOracleHomeInfo)it.next();
         if (home.getLocation().equals(homeLocation) && home.m_comps.contains(comp))
            return comp;
      }
      return null;
   }

   private OiiiOracleHomeInfo getHome(int homeIdx)
   {
      for (Iterator it = m_homes.iterator(); it.hasNext(); )
      {
         OiiiOracleHomeInfo home = (OiiiOracleHomeInfo)it.next();
         if (home.getIndex() == homeIdx)
            return home;
      }
      return null;
   }
}
