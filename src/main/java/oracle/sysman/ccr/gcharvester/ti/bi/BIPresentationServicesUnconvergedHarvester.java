/*
 * Builds a standalone orcl_tp_config snapshot for oracle_bi_presentation_services that carries the
 * association metric, without going through the converged superclass list. A temporary
 * BIPresentationServicesHarvester is created only to obtain that metric, so the query matches the
 * one the converged harvester attaches.
 */
package oracle.sysman.ccr.gcharvester.ti.bi;

import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;

import org.apache.log4j.Category;

public class BIPresentationServicesUnconvergedHarvester {	 
	private static final Category s_log =  Category.getInstance(BIPresentationServicesUnconvergedHarvester.class.getName());	
	public static HarvesterSnapshotMD createBIPresentationServicesSnapshotMD() {
	    // The level check skips building the log message when info logging is off.
	    if (s_log.isInfoEnabled())
		s_log.info("Comes to createBIPresentationServicesSnapshotMD");
	    HarvesterSnapshotMD ssmd = new HarvesterSnapshotMD("oracle_bi_presentation_services",
							       "orcl_tp_config",
							       "oracle_bi_presentation_services",
							       "oracle_bi_presentation_services_config");
	    addBIPresentationServicesMetrics(ssmd);
	    return ssmd;
	}
	private static void addBIPresentationServicesMetrics(HarvesterSnapshotMD ssmd) {
	    BIPresentationServicesHarvester mbisHarvester = new BIPresentationServicesHarvester("oracle_bi_presentation_services");
	    ssmd.addEMMetricMD(mbisHarvester.getBIPresentationServicesMetrics());
	}
}
