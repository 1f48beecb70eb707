package oracle.sysman.ccr.ocharvester;

import com.sun.hss.type.os.OperatingSystem;
import com.sun.hss.type.server.Server;

import java.util.HashMap;
import java.util.Map;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.targets.metadata.Metric;

/**
 * One row per field-replaceable unit of the system: its CPUs, then its fans.
 */
public class Metric_ECM_HW_COMPONENT extends MetricRows
{
	/**
	 * Upper-cased column name to the value the FRU fetchers write into it: 1 name, 2 vendor,
	 * 3 host name, 5 part number, 6 serial number.
	 */
	public static final Map<String, Integer> OCM_to_oc_map = new HashMap<String, Integer>() {
	{
		put("NAME", 1);
		put("VENDOR_NAME", 2);
		put("HOST_NAME", 3);
		put("PART_NUMBER", 5);
		put("SERIAL_NUMBER", 6);
	}
	};

	private static final FRUFetcher[] FRUS = { new FRU_CPU(), new FRU_Fan() };

	void addRows(Server s, OperatingSystem os, Metric m, SoftwareInventory inv, MetricResult rows)
	{
		for (int i = 0; i < FRUS.length; i++)
			FRUS[i].fetch(s, rows, m.getTblDesc().getColDescs(), OCM.hostname(s, os));
	}
}
