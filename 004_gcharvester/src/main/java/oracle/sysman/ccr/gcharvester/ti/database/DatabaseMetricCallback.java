package oracle.sysman.ccr.gcharvester.ti.database;

import java.sql.Connection;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.targets.metadata.Metric;
import oracle.sysman.ccr.gcharvester.targettype.MetricResultCallback;
import oracle.sysman.ccr.gcharvester.util.GCHarvesterEnv;

/**
 * Registered for its target type in HarvesterMetricResultCallbacks. The repository rows already
 * come in the collector's column order, so the result is kept as collected.
 */
public class DatabaseMetricCallback implements MetricResultCallback
{
  /** The harvester's settings for database metrics, from mgmt_ocm_upl_props at each init. */
  private static String sScnThreshold = null;

  public static void setGCHarvInitProperties()
  {
    sScnThreshold = GCHarvesterEnv.getProperty("scn_threshold");
  }

  public MetricResult callback(Metric metric, MetricResult result, String ocmTargetName, String ocmTargetType,
                               String ocmSnapshotType, String targetName, String targetType,
                               String snapshotType, Connection conn)
  {
    return result;
  }
}
