/*
 * Adapts converged target-type handling to the oracle_vm_server_pool type.
 * 'ovm_server_pool_config' snapshots from the parent get an extra association metric whose query
 * lists the guests a pool contains and the zones it belongs to. Target properties come from
 * HarvesterForVTTargetUtils with the type fixed to oracle_vm_server_pool, the Oracle home is the
 * constant "N/A", and the unique id is the vsp_uuid read from CM$VT_VSP_CONFIG by target name.
 * Each method works only on the connection it is given.
 */
package oracle.sysman.ccr.gcharvester.ti.vt;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.QueryInfo;
import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;
import oracle.sysman.ccr.gcharvester.util.HarvesterUtil;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

public class HarvesterForServerPoolTarget extends ConvergedTargetTypeInfo
{

  public HarvesterForServerPoolTarget(String name)
  {
      super(name);
  }

  public List getHarvesterSnapshotMDs(Connection sysManConn) throws HarvesterException
  {
    final List harvesterSnapshotMDs = super.getHarvesterSnapshotMDs(sysManConn);
    for(Iterator it = harvesterSnapshotMDs.iterator(); it.hasNext();)
    {
      final HarvesterSnapshotMD harvesterSnapshotMD = (HarvesterSnapshotMD) it.next();
      // Only snapshots of this literal type get the metric; each match gets a fresh object from
      // getPeriodicMetric.
      if(harvesterSnapshotMD.getHarvesterSnapshotType().equals("ovm_server_pool_config"))
        harvesterSnapshotMD.addEMMetricMD(getPeriodicMetric());
    }
    return harvesterSnapshotMDs;
  }

  public HarvesterEMMetricMD getPeriodicMetric()
  {
    return new HarvesterEMMetricMD("MGMT_ECM_ASSOCIATIONS",  2, 30f, new HarvesterOCMMetricMD[] {
          new HarvesterOCMMetricMD(new QueryInfo() {
            public String getQuery()
            {
              // The first branch follows 'app_composite_contains' from the pool bound to :tn and
              // :tt as source to guest config rows and reports 'contains' with the guest_uuid. The
              // second follows the same association type with the pool as destination back to zone
              // config rows and reports 'member_of' with the zone_uuid. Both branches select four
              // columns in the same order, as UNION requires, and UNION drops rows repeated across
              // or within them; :tn and :tt each appear once per branch.
              return  "select 'contains' assoc_type , " +
                      "null target_name , " +
                      "'oracle_vm_guest' target_type , " +
                      "cfg.guest_uuid target_property " +
                      "from gc_assoc_instances assoc , mgmt_targets tgt, CM$VT_VM_SW_CFG cfg " +
                      "where assoc.assoc_type = 'app_composite_contains' " +
                      "and assoc.source_me_guid = tgt.target_guid " +
                      "and cfg.cm_target_guid = assoc.dest_me_guid " +
                      "and tgt.target_name = :tn " +
                      "and tgt.target_type = :tt " +
                      "UNION " +
                      "select 'member_of' assoc_type , " +
                      "null target_name , " +
                      "'oracle_vm_zone' target_type , " +
                      "cfg.zone_uuid target_property " +
                      "from gc_assoc_instances assoc , mgmt_targets tgt, CM$VT_ZONE_CONFIG cfg " +
                      "where assoc.assoc_type = 'app_composite_contains' " +
                      "and assoc.dest_me_guid = tgt.target_guid " +
                      "and cfg.cm_target_guid = assoc.source_me_guid " +
                      "and tgt.target_name = :tn " +
                      "and tgt.target_type = :tt " ;
            }

            public int getParameterLayout()
            {
              return 6;
            }

            public int getColumnCount()
            {
              // Four matches the columns of each UNION branch: type, null name, target type and
              // uuid.
              return 4;
            }

            public String getMetricName()
            {
              return "ECM_ASSOCIATIONS";
            }
          })});

  }

  /**
   * Returns specific properties of the target.
   *
   * @return <code>Map</code> representation of all properties
   */
  public Map getTargetProperties(String tName,
                                 String tType, String unused1, String unused2,
                                 String unused3, String unused4,
                                 Connection sysManConn) throws HarvesterException
  {
    // The tType argument is ignored and the type is fixed, so the lookup always uses the pool's
    // config table and vsp_uuid column.
    return HarvesterForVTTargetUtils.getTargetProperties(tName, "oracle_vm_server_pool", sysManConn);
  }

  /**
   * Checks if a target has the no oracle home
   */
    public boolean hasFakeOracleHome(Connection sysManConn) throws HarvesterException {
        // Returns true for every pool whatever the connection, and pairs with the constant "N/A"
        // from getOracleHome.
        return true;
    }

  /**
   * Returns Fake oracle home
   */
    public String getOracleHome(String unused, String unused1, Connection unused2)
            throws HarvesterException {
        return "N/A";
    }

  /**
   * Returns unique id
   */
    public String getUniqueId(String tgtName, Connection sysManConn) throws HarvesterException {
        // Stays null when no row in CM$VT_VSP_CONFIG has this target name, and null is then
        // returned.
        String retUniqueId = null;
        String query = " select vsp_uuid from CM$VT_VSP_CONFIG" +
          "   where cm_target_name = :1   and cm_target_type = 'oracle_vm_server_pool' ";
        PreparedStatement ps = null;
        ResultSet rset = null;
        try {
            ps = sysManConn.prepareStatement(query);
            ps.setString(1, tgtName);
            rset = ps.executeQuery();
            // If several rows match, each overwrites the last, so the row read last wins; the
            // query sets no order.
            while(rset.next()) {
                retUniqueId = rset.getString(1);
            }
        } catch (SQLException e) {
                String errMsg = "Error while getting unique id for oracle_vm_server_pool by query: " + query;
                HarvesterUtil.logErrorMessage(sLog, e, errMsg);
                // The SQLException is logged first and then wrapped, with the query text in the
                // message, so callers only see HarvesterException.
                throw new HarvesterException(errMsg, e);
        } finally {
            // Runs on success and on failure, closing the statement and result set; the connection
            // stays open for the caller.
            JDBCUtil.close(ps, rset);
        }
        return retUniqueId;
    }

  private static final Category sLog = Category.getInstance(oracle.sysman.ccr.gcharvester.ti.vt.HarvesterForServerPoolTarget.class.getName());

}
