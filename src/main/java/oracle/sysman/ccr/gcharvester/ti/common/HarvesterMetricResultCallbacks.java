/*
 * Looks up the MetricResultCallback for a target type in a static map. The map is filled once at
 * class load with five types: host, oracle_cell, rac_database, oracle_database and oracle_pdb.
 */
package oracle.sysman.ccr.gcharvester.ti.common;

import java.util.HashMap;

import oracle.sysman.ccr.gcharvester.targettype.MetricResultCallback;
import oracle.sysman.ccr.gcharvester.ti.database.DatabaseMetricCallback;
import oracle.sysman.ccr.gcharvester.ti.database.PdbMetricCallback;
import oracle.sysman.ccr.gcharvester.ti.database.RacMetricCallback;
import oracle.sysman.ccr.gcharvester.ti.exadata.ExadataMetricCallback;
import oracle.sysman.ccr.gcharvester.ti.host.HostMetricResultCallback;

public class HarvesterMetricResultCallbacks {
	
	private static HashMap sCallbacks = new HashMap();

	static
	{
		sCallbacks.put("host", new HostMetricResultCallback());
		sCallbacks.put("oracle_cell", new ExadataMetricCallback());
		sCallbacks.put("rac_database", new RacMetricCallback());
		sCallbacks.put("oracle_database", new DatabaseMetricCallback());
		sCallbacks.put("oracle_pdb", new PdbMetricCallback());
	}
	
	/**
	 * Returns null for any other type, so callers must treat a missing callback as a normal
	 * result.
	 */
	public static MetricResultCallback getCallback(String targetType)
	{
		return (MetricResultCallback)sCallbacks.get(targetType);
	}

}
