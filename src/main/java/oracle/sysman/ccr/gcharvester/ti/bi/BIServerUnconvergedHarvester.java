/*
 * Produces a standalone orcl_tp_config snapshot for oracle_bi_server with the association metric,
 * outside the converged superclass list. A temporary BIServerHarvester is made solely to provide
 * that metric, so the query matches the converged harvester's.
 */
package oracle.sysman.ccr.gcharvester.ti.bi;

import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;

import org.apache.log4j.Category;

public class BIServerUnconvergedHarvester {	 
	private static final Category s_log =  Category.getInstance(BIServerUnconvergedHarvester.class.getName());	
	public static HarvesterSnapshotMD createBIServerSnapshotMD() {
	    // The level check avoids building the message when info logging is off.
	    if (s_log.isInfoEnabled())
		s_log.info("Comes to createBIServerSnapshotMD");
	    HarvesterSnapshotMD ssmd = new HarvesterSnapshotMD("oracle_bi_server",
							       "orcl_tp_config",
							       "oracle_bi_server",
							       "oracle_bi_server_config");
	    addBIServerMetrics(ssmd);
	    return ssmd;
	}
	private static void addBIServerMetrics(HarvesterSnapshotMD ssmd) {
	    BIServerHarvester mbisHarvester = new BIServerHarvester("oracle_bi_server");
	    ssmd.addEMMetricMD(mbisHarvester.getBIServerMetrics());
	}
}
