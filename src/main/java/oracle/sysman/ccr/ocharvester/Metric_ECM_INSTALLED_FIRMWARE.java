package oracle.sysman.ccr.ocharvester;

import com.sun.hss.type.os.OperatingSystem;
import com.sun.hss.type.server.Server;

import oracle.sysman.ccr.collector.collectionMgr.CollectionResult;
import oracle.sysman.ccr.collector.targets.metadata.Metric;

/**
 * The host hands no firmware of its systems to the harvester, so this metric has no result.
 */
public class Metric_ECM_INSTALLED_FIRMWARE implements MetricFetcher
{
	public CollectionResult fetch(Server s, OperatingSystem os, String metricName, Metric m,
			SoftwareInventory inv)
	{
		return null;
	}
}
