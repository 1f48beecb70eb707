package oracle.sysman.ccr.ocharvester;

import com.sun.hss.type.os.OperatingSystem;
import com.sun.hss.type.server.Server;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.targets.metadata.Metric;

/**
 * One row: the host target's version, that of its operating system.
 */
public class Metric_ECM_TARGET_VERSIONS extends MetricRows
{
	void addRows(Server s, OperatingSystem os, Metric m, SoftwareInventory inv, MetricResult rows)
	{
		if (!OpsCenterHarvesterUtil.is_empty(os.getVersion()))
			set(m, rows.addValueRow(), "TargetVersion", os.getVersion());
	}
}
