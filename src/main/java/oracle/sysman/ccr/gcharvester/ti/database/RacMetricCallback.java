package oracle.sysman.ccr.gcharvester.ti.database;

import java.sql.Connection;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.targets.metadata.Metric;
import oracle.sysman.ccr.gcharvester.targettype.MetricResultCallback;

/**
 * Registered for its target type in HarvesterMetricResultCallbacks. The repository rows already
 * come in the collector's column order, so the result is kept as collected.
 */
public class RacMetricCallback implements MetricResultCallback
{
  public MetricResult callback(Metric metric, MetricResult result, String ocmTargetName, String ocmTargetType,
                               String ocmSnapshotType, String targetName, String targetType,
                               String snapshotType, Connection conn)
  {
    return result;
  }
}
