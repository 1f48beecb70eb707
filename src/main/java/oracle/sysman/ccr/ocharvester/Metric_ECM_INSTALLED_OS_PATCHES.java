package oracle.sysman.ccr.ocharvester;

import com.sun.hss.type.os.OperatingSystem;
import com.sun.hss.type.server.Server;

import java.util.Iterator;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.targets.metadata.Metric;

/**
 * One row per operating system patch the software inventory lists for the system.
 */
public class Metric_ECM_INSTALLED_OS_PATCHES extends MetricRows
{
	void addRows(Server s, OperatingSystem os, Metric m, SoftwareInventory inv, MetricResult rows)
	{
		if (inv == null)
			return;
		for (Iterator<String[]> i = inv.getPatches(OCM.hostname(s, os)).iterator(); i.hasNext();)
			set(m, rows.addValueRow(), "PatchId", i.next()[0]);
	}
}
