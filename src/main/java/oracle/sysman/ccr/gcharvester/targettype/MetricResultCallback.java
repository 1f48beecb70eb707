package oracle.sysman.ccr.gcharvester.targettype;

import java.sql.Connection;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.targets.metadata.Metric;
import oracle.sysman.ccr.gcharvester.HarvesterException;

/**
 * A per-target-type hook that may replace a collected result before it is stored.
 */
public interface MetricResultCallback
{
	MetricResult callback(Metric metric, MetricResult result, String ocmTargetName, String ocmTargetType,
	                      String ocmSnapshotType, String targetName, String targetType, String snapshotType,
	                      Connection conn) throws HarvesterException;
}
