// Stand-in for the installer's inventory area control (oracle.sysman.oii.oiii): the inventory
// root directory and the inventory read from it (see OiicStandardInventorySession).
package oracle.sysman.oii.oiii;

public class OiiiTargetAreaControl
{
   private final String m_areaRoot;
   private final OiiiAreaInventory m_inventory;

   public OiiiTargetAreaControl(String areaRoot, OiiiAreaInventory inventory)
   {
      m_areaRoot = areaRoot;
      m_inventory = inventory;
      inventory.setAreaControl(this);
   }

   public String getAreaRoot()
   {
      return m_areaRoot;
   }

   public OiiiAreaInventory getInstallInventory()
   {
      return m_inventory;
   }
}
