/*
 * Adds one row holding the operating system's name and version as Name and Release.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.hss.type.os.OperatingSystem;
import com.sun.hss.type.server.Server;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.metadata.Metric;

/**
 * One row: the operating system's name and release.
 */
public class Metric_ECM_OS extends MetricRows
{
	void addRows(Server s, OperatingSystem os, Metric m, SoftwareInventory inv, MetricResult rows)
	{
		// Added even when both values are blank; the result then holds one row with no value set.
		ValueRow row = rows.addValueRow();
		set(m, row, "Name", os.getName());
		set(m, row, "Release", os.getVersion());
	}
}
