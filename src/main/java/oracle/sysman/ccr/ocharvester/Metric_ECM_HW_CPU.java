/*
 * Counts the system's processors by name and adds one row per distinct name, with the name as
 * Model and its count as Count; a system with no processor information adds no rows, so the fetch
 * result is null.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.hss.domain.types.CpuInfo;
import com.sun.hss.type.os.OperatingSystem;
import com.sun.hss.type.server.Server;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.metadata.Metric;

/**
 * One row per processor model of the system (the CPUs' names): the model and how many there are.
 */
public class Metric_ECM_HW_CPU extends MetricRows
{
	void addRows(Server s, OperatingSystem os, Metric m, SoftwareInventory inv, MetricResult rows)
	{
		// Insertion order keeps rows in the order each name first appears: names A, B, A give a
		// row for A with 2, then one for B with 1.
		Map<String, Integer> models = new LinkedHashMap<String, Integer>();
		CpuInfo[] cpus = s.getCpuInfos() == null ? null : s.getCpuInfos().getValues();
		for (int i = 0; cpus != null && i < cpus.length; i++) {
			if (cpus[i] == null || cpus[i].getName() == null)
				continue;
			Integer n = models.get(cpus[i].getName());
			models.put(cpus[i].getName(), n == null ? 1 : n + 1);
		}
		for (Iterator<Map.Entry<String, Integer>> i = models.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, Integer> model = i.next();
			ValueRow row = rows.addValueRow();
			set(m, row, "Count", String.valueOf(model.getValue()));
			set(m, row, "Model", model.getKey());
		}
	}
}
