package oracle.sysman.ccr.ocharvester;

import com.sun.hss.type.os.OperatingSystem;
import com.sun.hss.type.server.Server;

import oracle.sysman.ccr.collector.collectionMgr.CollectionResult;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.metadata.Metric;

import org.apache.log4j.Category;

/**
 * A host metric built row by row from the host's values; a failure is logged and gives no
 * result.
 */
abstract class MetricRows implements MetricFetcher
{
	private static final Category slog = Category.getInstance(MetricRows.class.getName());

	/**
	 * Adds the system's rows to rows, each value through set.
	 */
	abstract void addRows(Server s, OperatingSystem os, Metric m, SoftwareInventory inv,
			MetricResult rows) throws Exception;

	public CollectionResult fetch(Server s, OperatingSystem os, String metricName, Metric m,
			SoftwareInventory inv)
	{
		if (m == null)
			return null;
		MetricResult rows = new MetricResult();
		try {
			addRows(s, os, m, inv, rows);
		} catch (Exception e) {
			slog.error("Error retrieving " + metricName + " data from the host: " + e);
			return null;
		}
		if (rows.getValueRows() == null || rows.getValueRows().isEmpty())
			return null;
		return new CollectionResult(metricName, m.isIncremental(), false, m.getTblDesc(), rows);
	}

	/**
	 * Writes value into the column of row that the metric's metadata names so; a column the
	 * metadata lacks and an empty value leave the row as it is.
	 */
	static void set(Metric m, ValueRow row, String column, String value)
	{
		int id = m.findColumnId(column);
		if (id >= 0 && !OpsCenterHarvesterUtil.is_empty(value))
			row.setValue(id, value.trim());
	}
}
