/*
 * Extends the converged target-type metadata so that BPEL configuration snapshots also collect an
 * association metric. getHarvesterSnapshotMDs takes the parent's snapshot list, adds BPELUtil's
 * metric to each snapshot whose type equals BPEL_CONFIG_SNAP_TYPE, and returns that same list with
 * the matching snapshots changed in place.
 */
package oracle.sysman.ccr.gcharvester.ti.soa.bpel;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;

import org.apache.log4j.Category;

public class BPELHarvester extends ConvergedTargetTypeInfo
{
  public BPELHarvester(String hostName)
  {
    super(hostName);
  }

  public List getHarvesterSnapshotMDs(Connection sysManConn) throws HarvesterException
  {
    final List harvesterSnapshotMDs = super.getHarvesterSnapshotMDs(sysManConn);
    for(Iterator it = harvesterSnapshotMDs.iterator(); it.hasNext();)
    {
      final HarvesterSnapshotMD harvesterSnapshotMD = (HarvesterSnapshotMD) it.next();
      // getAssocMetric is called once per match, so each matching snapshot gets its own metric
      // object; snapshots of other types pass through untouched.
      if(harvesterSnapshotMD.getHarvesterSnapshotType().equals(BPELUtil.BPEL_CONFIG_SNAP_TYPE))
        harvesterSnapshotMD.addEMMetricMD(BPELUtil.getAssocMetric());
    }
    return harvesterSnapshotMDs;
  }

    private static final Category s_log = Category.getInstance(oracle.sysman.ccr.gcharvester.ti.soa.bpel.BPELHarvester.class.getName());
}
