/*
 * Creates a standalone orcl_tp_config snapshot for oracle_bi_scheduler carrying the association
 * metric, without the converged superclass list. A temporary BISchedulerHarvester exists only to
 * supply that metric, which keeps the query the same as the converged harvester's.
 */
package oracle.sysman.ccr.gcharvester.ti.bi;

import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;

import org.apache.log4j.Category;

public class BISchedulerUnconvergedHarvester {	 
	private static final Category s_log =  Category.getInstance(BISchedulerUnconvergedHarvester.class.getName());	
	public static HarvesterSnapshotMD createBISchedulerSnapshotMD() {
	    // Guarding with the level check avoids building the message when info logging is disabled.
	    if (s_log.isInfoEnabled())
		s_log.info("Comes to createBISchedulerSnapshotMD");
	    HarvesterSnapshotMD ssmd = new HarvesterSnapshotMD("oracle_bi_scheduler",
							       "orcl_tp_config",
							       "oracle_bi_scheduler",
							       "oracle_bi_scheduler_config");
	    addBISchedulerMetrics(ssmd);
	    return ssmd;
	}
	private static void addBISchedulerMetrics(HarvesterSnapshotMD ssmd) {
	    BISchedulerHarvester mbisHarvester = new BISchedulerHarvester("oracle_bi_scheduler");
	    ssmd.addEMMetricMD(mbisHarvester.getBISchedulerMetrics());
	}
}
