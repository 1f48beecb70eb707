/*
 * Adds one row per package the software inventory holds under the system's host name, with its
 * name and version.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.hss.type.os.OperatingSystem;
import com.sun.hss.type.server.Server;

import java.util.Iterator;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.metadata.Metric;

/**
 * One row per package the software inventory lists for the system.
 */
public class Metric_ECM_OS_REGISTERED_SW extends MetricRows
{
	void addRows(Server s, OperatingSystem os, Metric m, SoftwareInventory inv, MetricResult rows)
	{
		// Without an inventory no rows are added and the fetch yields null.
		if (inv == null)
			return;
		// An unknown host name gives an empty list, so no rows.
		for (Iterator<String[]> i = inv.getPackages(OCM.hostname(s, os)).iterator(); i.hasNext();) {
			String[] pkg = i.next();
			ValueRow row = rows.addValueRow();
			set(m, row, "Name", pkg[0]);
			set(m, row, "Version", pkg[1]);
		}
	}
}
