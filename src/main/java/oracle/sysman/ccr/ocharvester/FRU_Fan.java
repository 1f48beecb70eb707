/*
 * Builds one result row per named cooling fan of a server: fetch reads the fan set, adds a row for
 * each usable entry, and maps every requested column to a field code that populate_board writes.
 * The row count is returned, and errors are only logged.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.hss.domain.types.FanInfo;
import com.sun.hss.domain.types.FanInfoSet;
import com.sun.hss.type.server.Server;

import java.util.Vector;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.metadata.ColumnDescriptor;

import org.apache.log4j.Category;

public class FRU_Fan implements FRUFetcher
{
	private static final Category slog = Category.getInstance(FRU_Fan.class.getName());
	private static final String OC_RETRIEVAL_ERROR = "Error retrieving Cooling Fan data from Ops Center";


	/**
	 * Code col picks the value for cell index: 3 is the hostname argument, 1 the trimmed name,
	 * while 2, 5 and 6 are the trimmed manufacturer, part number and serial number, written only
	 * when not empty. Unknown codes write nothing, and exceptions are logged per cell.
	 */
	private static void populate_board(int col, ValueRow vrow, int index, FanInfo fan,
			String hostname)
	{
	    try {
		switch (col) {
		case 3:
			vrow.setValue(index, hostname);
			break;
		case 1: {
			String name = fan.getName();
			if (name != null)
				vrow.setValue(index, name.trim());
			break;
		}
		case 2: {
			String vendor = fan.getManufacturer();
			if (!OpsCenterHarvesterUtil.is_empty(vendor))
					vrow.setValue(index, vendor.trim());
			break;
		}
		case 5: {
			String part_number = fan.getPartNumber();
			if (!OpsCenterHarvesterUtil.is_empty(part_number))
				vrow.setValue(index, part_number.trim());
			break;
		}
		case 6: {
			String sn = fan.getSerialNumber();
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
			FanInfoSet fans = server.getFanSet();
			if (fans != null) {
				FanInfo[] list = fans.getValues();
				if (list != null) {
					for (int i = 0; i < list.length; ++i) {
					    // Null fans and fans with no name add no row, so cnt equals rows added.
					    if ((list[i] == null) || (list[i].getName() == null)) continue;

						// count the values
						cnt++;
						// build A new value row
						vrow = ds.addValueRow();


						// For each value in the row
						for (int v = 0; v < columns.size(); ++v) {
							String coln = ((ColumnDescriptor) columns
									.elementAt(v)).getColumnName();
							Integer col;
							// Matching is by upper-case column name; the column's position v
							// becomes the row index written.
							if ( (col = Metric_ECM_HW_COMPONENT.OCM_to_oc_map.get(coln.toUpperCase()))
									!= null) {
								populate_board(col.intValue(), vrow, v, list[i], hostname);

							}
						}
					}
				}
			}
		}
		catch (Exception e) {
		    slog.error(OC_RETRIEVAL_ERROR+e);
		}
		// A failure ends the loop early but keeps rows added so far.
		return cnt;
	}

}
