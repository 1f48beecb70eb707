/*
 * Adapts converged target-type handling to the oracle_vm_guest type. Snapshot metadata from the
 * parent gets an extra association metric on 'ovm_guest_config' snapshots, whose query reports the
 * hosts the guest is deployed on. Target properties come from HarvesterForVTTargetUtils with the
 * type fixed to oracle_vm_guest, the Oracle home is the constant "N/A", and the unique id is the
 * guest_uuid read from CM$VT_VM_SW_CFG by target name. Each method works only on the connection it
 * is given.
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

public class HarvesterForGuestTarget extends ConvergedTargetTypeInfo
{

  public HarvesterForGuestTarget(String name)
  {
      super(name);
  }

  public List getHarvesterSnapshotMDs(Connection sysManConn) throws HarvesterException
  {
    final List harvesterSnapshotMDs = super.getHarvesterSnapshotMDs(sysManConn);
    for(Iterator it = harvesterSnapshotMDs.iterator(); it.hasNext();)
    {
      final HarvesterSnapshotMD harvesterSnapshotMD = (HarvesterSnapshotMD) it.next();
      // Only snapshots of this literal type get the metric, and getPeriodicMetric runs per match,
      // so no two snapshots share one metric object.
      if(harvesterSnapshotMD.getHarvesterSnapshotType().equals("ovm_guest_config"))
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
              // Finds 'deployed_on' associations whose source is a host target and whose
              // destination is the guest bound to :tn and :tt. Each row reports 'contains', a null
              // name, type 'host' and the lowercased host name, so a host named Srv01 gives srv01;
              // the four selected columns match getColumnCount.
              return  "select 'contains' assoc_type , " +
                      "null target_name, " +
                      "'host' target_type, " +
                      "lower(host.host_name) target_property " +
                      "from gc_assoc_instances assoc , mgmt_targets host, mgmt_targets tgt " +
                      "where assoc.assoc_type = 'deployed_on' " +
                      "and assoc.source_me_guid = host.target_guid " +
                      "and assoc.dest_me_guid = tgt.target_guid " +
                      "and host.target_type='host' " +
                      "and tgt.target_name = :tn " +
                      "and tgt.target_type = :tt " ;
            }

            public int getParameterLayout()
            {
              return 2;
            }

            public int getColumnCount()
            {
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
    // The tType argument is ignored and the type is fixed, so the lookup always uses the guest's
    // config table and uuid column even if a caller passes another type.
    return HarvesterForVTTargetUtils.getTargetProperties(tName, "oracle_vm_guest", sysManConn);
  }

  /**
   * Checks if a target has the no oracle home
   */
    public boolean hasFakeOracleHome(Connection sysManConn) throws HarvesterException {
        // Returns true for every guest whatever the connection, and pairs with the constant "N/A"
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
        // Stays null when no config row has this target name, and null is then returned.
        String retUniqueId = null;
        String query = " select guest_uuid from CM$VT_VM_SW_CFG" +
          "   where cm_target_name = :1   and cm_target_type = 'oracle_vm_guest' ";
        PreparedStatement ps = null;
        ResultSet rset = null;
        try {
            ps = sysManConn.prepareStatement(query);
            ps.setString(1, tgtName);
            rset = ps.executeQuery();
            // If several rows match, each overwrites the last, so the value read last wins; the
            // query sets no order.
            while(rset.next()) {
                retUniqueId = rset.getString(1);
            }
        } catch (SQLException e) {
                String errMsg = "Error while getting unique id for oracle_vm_guest by query: " + query;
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

  private static final Category sLog = Category.getInstance(oracle.sysman.ccr.gcharvester.ti.vt.HarvesterForGuestTarget.class.getName());

}
