/*
 * Treats virtual zone targets as virtual servers through the parent class. Their target properties
 * are read for type oracle_vm_zone, and their unique id is the zone_uuid of their row in
 * CM$VT_ZONE_CONFIG, looked up by target name.
 */
package oracle.sysman.ccr.gcharvester.ti.vt;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.util.HarvesterUtil;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * Virtual zone targets: handled as virtual servers (no real Oracle home), with the zone's own
 * properties and unique id.
 */
public class HarvesterForZoneTarget extends HarvesterForServerTarget
{
  public HarvesterForZoneTarget(String name)
  {
    super(name);
  }

  /**
   * Only the target name and connection are used. The type passed in and the four other strings
   * are ignored, and oracle_vm_zone is fixed.
   */
  public Map getTargetProperties(String tName, String tType, String unused1, String unused2,
                                 String unused3, String unused4, Connection sysManConn) throws HarvesterException
  {
    return HarvesterForVTTargetUtils.getTargetProperties(tName, "oracle_vm_zone", sysManConn);
  }

  /**
   * Returns the zone_uuid of the last row read, so if several rows match, the last one wins; null
   * when the zone has no row.
   */
  public String getUniqueId(String tgtName, Connection sysManConn) throws HarvesterException
  {
    String retUniqueId = null;
    String query = " select zone_uuid from CM$VT_ZONE_CONFIG" +
      "   where cm_target_name = ?   and cm_target_type = 'oracle_vm_zone' ";
    PreparedStatement ps = null;
    ResultSet rset = null;
    try {
      ps = sysManConn.prepareStatement(query);
      ps.setString(1, tgtName);
      rset = ps.executeQuery();
      while(rset.next()) {
        retUniqueId = rset.getString(1);
      }
    } catch (SQLException e) {
      // The query text goes into both the logged and the thrown message; the statement and result
      // set are still closed in finally.
      String errMsg = "Error while getting unique id for oracle_vm_zone by query: " + query;
      HarvesterUtil.logErrorMessage(sLog, e, errMsg);
      throw new HarvesterException(errMsg, e);
    } finally {
      JDBCUtil.close(ps, rset);
    }
    return retUniqueId;
  }

  private static final Category sLog = Category.getInstance(HarvesterForZoneTarget.class.getName());
}
