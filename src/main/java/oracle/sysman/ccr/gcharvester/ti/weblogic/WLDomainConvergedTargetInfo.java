/*
 * Gives WebLogicAssoc the WebLogic domain snapshot type and its association query, so that
 * snapshot of this target type also carries the association metric.
 */
package oracle.sysman.ccr.gcharvester.ti.weblogic;

import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.HarvesterSql;

/**
 * Its config snapshot carries the associations of HarvesterSql.WLDOMAIN_ASSOC_QUERY.
 */
public class WLDomainConvergedTargetInfo extends WebLogicAssoc
{
  public WLDomainConvergedTargetInfo(String targetType)
  {
    super(targetType, HarvesterSnapshotMD.WLDOMAIN_SNAPSHOT_TYPE, HarvesterSql.WLDOMAIN_ASSOC_QUERY);
  }
}
