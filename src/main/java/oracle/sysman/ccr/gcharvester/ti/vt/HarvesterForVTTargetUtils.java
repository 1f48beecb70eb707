/*
 * Looks up a display name for a virtualization target by type and name, for the three
 * Harvester*Target classes. The type selects a config view and its uuid column from two static
 * maps, which are spliced into the SQL text, while the type and name are bound as parameters.
 */
package oracle.sysman.ccr.gcharvester.ti.vt;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.util.HarvesterUtil;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

public class HarvesterForVTTargetUtils
{

  /**
   * Returns the specific properties of the target.
   *
   * @return <code>Map</code> representation of all properties
   */

  public static Map getTargetProperties(String tName,
                                        String tType,
                                        Connection sysManConn) throws HarvesterException {
    Map retProps = new HashMap();

    // A type missing from either map yields null here, and string concatenation then puts the text
    // "null" into the query in place of the view or column.
    String viewName = (String)configTableMap.get(tType);
    String uuidColumnName = (String)columnMap.get(tType);
    // The (+) marks make the config side optional, so a target whose OVMTargetUuid has no matching
    // config row still returns a row, with DISPLAY_NAME null.
    String query = "select p.property_value UUID, " +
      "config.ovm_display_name DISPLAY_NAME " +
      "from mgmt_targets t, mgmt_target_properties p, gp_" + viewName + " config " +
      "where p.property_name(+) = 'OVMTargetUuid' " +
      "and p.property_type(+) = 'INSTANCE' " +
      "and p.target_guid = t.target_guid " +
      "and t.target_type = :1 and t.target_name = :2 " +
      "and config." + uuidColumnName + "(+) = "+
      " p.property_value";

    PreparedStatement ps = null;
    ResultSet rset = null;
    try {
        ps = sysManConn.prepareStatement(query);
        ps.setString(1, tType);
        ps.setString(2, tName);
        rset = ps.executeQuery();
        while(rset.next()) {

            // Falls back to the UUID when there is no display name: a null DISPLAY_NAME with UUID
            // abc stores abc. With no rows the map stays empty; with several, the last row read
            // wins.
            if(rset.getString("DISPLAY_NAME") != null)
                retProps.put("orcl_ccr_display_name", rset.getString("DISPLAY_NAME"));
            else
                retProps.put("orcl_ccr_display_name", rset.getString("UUID"));
        }
    } catch (SQLException e) {
        String errMsg = "Error while getting oracle_ccr_display_name " + query;
        HarvesterUtil.logErrorMessage(sLog, e, errMsg);
        throw new HarvesterException(errMsg, e);
    } finally {
        JDBCUtil.close(ps, rset);
    }
    return retProps;
  }

  private static final Category sLog = Category.getInstance(oracle.sysman.ccr.gcharvester.ti.vt.HarvesterForServerTarget.class.getName());
  /**
   * configTableMap gives the suffix of the gp_ view for each type, and columnMap gives that view's
   * uuid column; both are filled once in the static block below and only read afterwards.
   */
  private static final Map configTableMap;
  private static final Map columnMap;

  static {
      configTableMap = new HashMap();
        configTableMap.put("oracle_vm_guest", "vt_vm_sw_cfg");
        configTableMap.put("oracle_vm_server", "vt_vs_sw_cfg");
        configTableMap.put("oracle_vm_server_pool", "vt_vsp_config");
        configTableMap.put("oracle_vm_zone", "vt_zone_config");

      columnMap = new HashMap();
        columnMap.put("oracle_vm_guest", "guest_uuid");
        columnMap.put("oracle_vm_server", "vs_uuid");
        columnMap.put("oracle_vm_server_pool", "vsp_uuid");
        columnMap.put("oracle_vm_zone", "zone_uuid");
  }
}
