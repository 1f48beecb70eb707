/*
 * Adds one MountPoint row per file system the operating system lists.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.hss.type.os.OperatingSystem;
import com.sun.hss.type.server.Server;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.targets.metadata.Metric;

/**
 * One row per file system of the operating system.
 */
public class Metric_ECM_OS_FILESYSTEM extends MetricRows
{
	void addRows(Server s, OperatingSystem os, Metric m, SoftwareInventory inv, MetricResult rows)
	{
		String[] fs = os.getFileSystems();
		// A null array adds no rows, so the fetch yields null; a blank entry still adds a row
		// without a value.
		for (int i = 0; fs != null && i < fs.length; i++)
			set(m, rows.addValueRow(), "MountPoint", fs[i]);
	}
}
