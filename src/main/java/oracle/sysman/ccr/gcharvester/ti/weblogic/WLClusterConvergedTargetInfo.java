/*
 * Gives WebLogicAssoc the WebLogic cluster snapshot type and its association query, so that
 * snapshot of this target type also carries the association metric.
 */
package oracle.sysman.ccr.gcharvester.ti.weblogic;

import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.HarvesterSql;

/**
 * Its config snapshot carries the associations of HarvesterSql.WLCLUSTER_ASSOC_QUERY.
 */
public class WLClusterConvergedTargetInfo extends WebLogicAssoc
{
  public WLClusterConvergedTargetInfo(String targetType)
  {
    super(targetType, HarvesterSnapshotMD.WLCLUSTER_SNAPSHOT_TYPE, HarvesterSql.WLCLUSTER_ASSOC_QUERY);
  }
}
