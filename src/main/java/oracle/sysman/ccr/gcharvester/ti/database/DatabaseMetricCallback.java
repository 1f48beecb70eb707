package oracle.sysman.ccr.gcharvester.ti.database;

import java.sql.Connection;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.targets.metadata.Metric;
import oracle.sysman.ccr.gcharvester.targettype.MetricResultCallback;

/**
 * Registered for its target type in HarvesterMetricResultCallbacks. The repository rows already
 * come in the collector's column order, so the result is kept as collected.
 */
public class DatabaseMetricCallback implements MetricResultCallback
{
  /**
   * Called at each harvester init, after the mgmt_ocm_upl_props settings are read. This callback
   * keeps database results as collected, so it has no setting to take from them.
   */
  public static void setGCHarvInitProperties()
  {
  }

  public MetricResult callback(Metric metric, MetricResult result, String ocmTargetName, String ocmTargetType,
                               String ocmSnapshotType, String targetName, String targetType,
                               String snapshotType, Connection conn)
  {
    return result;
  }
}
