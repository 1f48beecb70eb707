/*
 * Gives WebLogicAssoc the WebLogic server snapshot type and its association query, so that
 * snapshot of this target type also carries the association metric.
 */
package oracle.sysman.ccr.gcharvester.ti.weblogic;

import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.HarvesterSql;

/**
 * Its config snapshot carries the associations of HarvesterSql.WLSERVER_ASSOC_QUERY.
 */
public class WLServerConvergedTargetInfo extends WebLogicAssoc
{
  public WLServerConvergedTargetInfo(String targetType)
  {
    super(targetType, HarvesterSnapshotMD.WLSERVER_SNAPSHOT_TYPE, HarvesterSql.WLSERVER_ASSOC_QUERY);
  }
}
