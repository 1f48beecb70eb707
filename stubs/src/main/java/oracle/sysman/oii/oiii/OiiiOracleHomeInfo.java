// Stand-in for the installer's home entry (oracle.sysman.oii.oiii): one line of the plain
// inventory read by OiicStandardInventorySession.
package oracle.sysman.oii.oiii;

import java.util.List;

public class OiiiOracleHomeInfo
{
   private final int m_index;
   private final String m_name;
   private final String m_location;
   final List m_topLevelComps;
   final List m_comps;

   public OiiiOracleHomeInfo(int index, String name, String location, List topLevelComps, List comps)
   {
      m_index = index;
      m_name = name;
      m_location = location;
      m_topLevelComps = topLevelComps;
      m_comps = comps;
   }

   public int getIndex()
   {
      return m_index;
   }

   public String getLocation()
   {
      return m_location;
   }

   public String getName()
   {
      return m_name;
   }
}
