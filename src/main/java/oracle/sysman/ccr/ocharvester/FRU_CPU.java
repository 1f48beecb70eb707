/*
 * Turns the CPU records of one server into result rows: fetch walks the server's CPU set, adds one
 * row per named CPU, and for each requested column lets populate_board fill the cell its code
 * selects. Failures are logged, not thrown.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.hss.domain.types.CpuInfo;
import com.sun.hss.domain.types.CpuInfoSet;
import com.sun.hss.type.server.Server;

import java.util.Vector;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.metadata.ColumnDescriptor;

import org.apache.log4j.Category;

public class FRU_CPU implements FRUFetcher
{
	private static final Category slog = Category.getInstance(FRU_CPU.class.getName());
	private static final String OC_RETRIEVAL_ERROR = "Error retrieving CPU data from Ops Center";

	/**
	 * Fills cell index from the CPU by code col: 3 hostname, 1 name, 2 manufacturer, 5 part
	 * number, 6 serial number, each trimmed except hostname. Other codes, or null or empty values,
	 * leave the cell unset; a caught exception spares the remaining columns.
	 */
	private static void populate_board(int col, ValueRow vrow, int index, CpuInfo cpu,
			String hostname)
	{
	    try {
		switch (col) {
		case 3:
			vrow.setValue(index, hostname);
			break;
		case 1: {
			String name = cpu.getName();
			if (name != null)
				vrow.setValue(index, name.trim());
			break;
		}
		case 2: {
			String vendor = cpu.getManufacturer();
			if (!OpsCenterHarvesterUtil.is_empty(vendor))
				vrow.setValue(index, vendor.trim());
			break;
		}
		case 5: {
			String part_number = cpu.getPartNumber();
			if (!OpsCenterHarvesterUtil.is_empty(part_number))
				vrow.setValue(index, part_number.trim());
			break;
		}
		case 6: {
			String sn = cpu.getSerialNumber();
			if (!OpsCenterHarvesterUtil.is_empty(sn))
				vrow.setValue(index, sn.trim());
			break;
		}
		}
            } catch (Exception e) {
                slog.error(OC_RETRIEVAL_ERROR+e);
            }
	}

	@Override
	public int fetch(Server server, MetricResult ds, Vector columns, String hostname)
	{
		int cnt = 0;
		ValueRow vrow;
		try {
			// build the value rows using the columns and their specific types
			// For each value row
			CpuInfoSet cpuset = server.getCpuInfos();
			if (cpuset != null) {
				CpuInfo[] cpus = cpuset.getValues();
				if (cpus != null) {
					for (int i = 0; i < cpus.length; ++i) {
					    // Unnamed CPUs get no row and are not counted.
					    if ((cpus[i] == null) || (cpus[i].getName() == null)) continue;
						
						// count the values
						cnt++;
						// build A new value row
						vrow = ds.addValueRow();

						// For each value in the row
						for (int v = 0; v < columns.size(); ++v) {
							String coln = ((ColumnDescriptor) columns
									.elementAt(v)).getColumnName();
							Integer col;
							// The lookup uses the upper-case column name; an unmapped column
							// leaves its cell empty, and position v is the cell index.
							if ( (col = Metric_ECM_HW_COMPONENT.OCM_to_oc_map.get(coln.toUpperCase()))
									!= null) {
								populate_board(col.intValue(), vrow, v, cpus[i], hostname);
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
		    slog.error(OC_RETRIEVAL_ERROR+e);
		}
		// After a mid-loop failure, rows already added stay in ds and remain counted.
		return cnt;
	}

}
