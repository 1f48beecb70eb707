package oracle.sysman.ccr.ocharvester;

import com.sun.hss.type.server.Server;

import java.util.Vector;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;

/**
 * Adds the field-replaceable units of one kind of a system as rows.
 */
public interface FRUFetcher
{
	/**
	 * Adds one row per unit to ds, cell i for the ColumnDescriptor columns.elementAt(i); returns
	 * the number of rows added.
	 */
	int fetch(Server server, MetricResult ds, Vector columns, String hostname);
}
