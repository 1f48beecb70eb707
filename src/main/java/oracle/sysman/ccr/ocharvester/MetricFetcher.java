package oracle.sysman.ccr.ocharvester;

import com.sun.hss.type.os.OperatingSystem;
import com.sun.hss.type.server.Server;

import oracle.sysman.ccr.collector.collectionMgr.CollectionResult;
import oracle.sysman.ccr.collector.targets.metadata.Metric;

/**
 * Turns what the host knows of one system into the result of one host metric.
 */
public interface MetricFetcher
{
	/**
	 * The rows of metric m (named metricName) for the system, or null when there are none or
	 * the metadata lacks the metric. Failures are logged, never thrown.
	 */
	CollectionResult fetch(Server s, OperatingSystem os, String metricName, Metric m,
			SoftwareInventory inv);
}
