/*
 * Gives WebLogicAssoc the J2EE application snapshot type and its association query, so that
 * snapshot of this target type also carries the association metric.
 */
package oracle.sysman.ccr.gcharvester.ti.weblogic;

import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.HarvesterSql;

/**
 * Its config snapshot carries the associations of HarvesterSql.J2EE_APP_ASSOC_QUERY.
 */
public class J2eeAppConvergedTargetInfo extends WebLogicAssoc
{
  public J2eeAppConvergedTargetInfo(String targetType)
  {
    super(targetType, HarvesterSnapshotMD.J2EE_APP_SNAPSHOT_TYPE, HarvesterSql.J2EE_APP_ASSOC_QUERY);
  }
}
