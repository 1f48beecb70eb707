/*
 * Gives WebLogicAssoc the farm snapshot type and farm association query, so that snapshot of this
 * target type also carries the association metric.
 */
package oracle.sysman.ccr.gcharvester.ti.weblogic;

import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.HarvesterSql;

/**
 * Its config snapshot carries the associations of HarvesterSql.FARM_ASSOC_QUERY.
 */
public class FarmConvergedTargetInfo extends WebLogicAssoc
{
  public FarmConvergedTargetInfo(String targetType)
  {
    super(targetType, HarvesterSnapshotMD.ORACLE_IAS_FARM_SNAPSHOT_TYPE, HarvesterSql.FARM_ASSOC_QUERY);
  }
}
