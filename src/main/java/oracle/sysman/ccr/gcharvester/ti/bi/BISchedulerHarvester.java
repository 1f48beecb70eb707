/*
 * Supplies harvesting metadata for the oracle_bi_scheduler target type by adding one association
 * metric to the converged target-type behaviour. getHarvesterSnapshotMDs starts from the
 * superclass snapshot list, attaches the metric from getBISchedulerMetrics to each orcl_tp_config
 * entry, and appends a new orcl_tp_config snapshot with it if none was present. The metric is one
 * SQL query, bound by target name and type, that relates the scheduler component to its BI domain.
 * Oracle home and host lookups go to BIUtil with the scheduler target type, and both hasFake
 * methods return true unconditionally.
 */
package oracle.sysman.ccr.gcharvester.ti.bi;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.QueryInfo;
import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;

public class BISchedulerHarvester extends ConvergedTargetTypeInfo {
	public BISchedulerHarvester(String targetType) {
		super(targetType);
	}

	public List getHarvesterSnapshotMDs(Connection con) throws HarvesterException
	{
		// The list from the superclass is changed in place and returned; existing snapshots keep
		// their metrics and only gain this one.
		List harvesterSnapshotMDs = super.getHarvesterSnapshotMDs(con);
		//Add the metrics to every orcl_tp_config snapshot; create one if there is none
		Iterator iterOfHarvesterSSMD = harvesterSnapshotMDs.iterator();
		// Set once any orcl_tp_config snapshot is seen, so the fallback below never adds a second
		// one.
		boolean alreadyAdded = false;
		while(iterOfHarvesterSSMD.hasNext()) {
			HarvesterSnapshotMD harvSSMD=(HarvesterSnapshotMD)iterOfHarvesterSSMD.next();
			if(harvSSMD.getHarvesterSnapshotType().equals("orcl_tp_config")) {
				// Every match receives a separate metric instance, because getBISchedulerMetrics
				// constructs a new one per call.
				harvSSMD.addEMMetricMD(getBISchedulerMetrics());
				alreadyAdded = true;
			}
		}
		if(!alreadyAdded) {
			// Used only when no orcl_tp_config snapshot came back from the superclass, such as an
			// empty list; the new snapshot is added to the end.
			HarvesterSnapshotMD harvesterSSMD= new HarvesterSnapshotMD("oracle_bi_scheduler", "orcl_tp_config", "oracle_bi_scheduler", "oracle_bi_scheduler_config");
			harvesterSSMD.addEMMetricMD(this.getBISchedulerMetrics());
			harvesterSnapshotMDs.add(harvesterSSMD);
		}
		return harvesterSnapshotMDs;
	}

	public HarvesterEMMetricMD getBISchedulerMetrics() {
	    // Creates a new MGMT_ECM_ASSOCIATIONS metric holding a single query, with its column count
	    // and parameter layout defined alongside.
	    HarvesterEMMetricMD metric = new HarvesterEMMetricMD("MGMT_ECM_ASSOCIATIONS", 2, 30.0f,
            new HarvesterOCMMetricMD[] {
                            new HarvesterOCMMetricMD(new QueryInfo() {
                public String getMetricName() {
                    return "ECM_ASSOCIATIONS";
                }

                public String getQuery() {
                // TARGET_NAME is '/Farm_' followed by whatever comes after the first underscore in
                // the application name: for 'ab_cd', '_' sits at 3, the suffix 'cd' is located at
                // 4, so the result is '/Farm_cd'; a name with no underscore is used whole. The
                // joins link the named component to its BI instance, that instance to its WebLogic
                // domain, and the domain to j2ee applications in the same farm whose names contain
                // 'analytics('. TARGET_PROPERTY is the domain's MachineName, a colon, then the
                // component's OracleHome.
                return  "SELECT 'member_of'     AS ASSOCIATION_TYPE, ('/Farm_'" +
                        " || substr(assocTgt.target_name," +
                        " instr(assocTgt.target_name," +
                        " substr(assocTgt.target_name," +
                        "instr(assocTgt.target_name," +
                        " '_'," +
                        " 1, 1) + 1)))) as TARGET_NAME,"+
                        "'oracle_bi_domain'   AS TARGET_TYPE,"+
                         " prop1.property_value  || ':' ||"+
                         " prop2.property_value AS TARGET_PROPERTY"+
                         " FROM mgmt_targets assocTgt,"+
                        "  mgmt_targets bi,"+
                        "  mgmt_targets biSysComp,"+
                        "  mgmt_assoc_instances assoc,"+
                        "  mgmt_assoc_instances assoc1,"+
                        "  mgmt_targets wl,"+
                        " mgmt_assoc_instances wlasso,"+
                        " mgmt_target_properties prop1,"+
                        " mgmt_target_properties prop2"+
                        " WHERE biSysComp.target_name = :tn"+
                        " AND biSysComp.target_type   = :tt"+
                        " AND bi.target_type          ='oracle_bi_instance'"+
                        " AND assoc.assoc_type        ='app_composite_contains'"+
                        " AND assoc.source_me_guid    =bi.target_guid"+
                        " AND assoc.assoc_type        ='app_composite_contains'"+
                        " AND assoc.dest_me_guid      =biSysComp.target_guid"+
                        " AND prop2.target_guid       = biSysComp.target_guid AND prop2.property_type     = 'INSTANCE' AND prop2.property_name     = 'OracleHome'"+
                        " AND wl.target_type          ='weblogic_domain'"+
                        " AND wlasso.source_me_guid   =bi.target_guid"+
                        " AND wlasso.dest_me_guid     =wl.target_guid"+
                        " AND wlasso.assoc_type       ='farm'"+
                        " AND prop1.target_guid       =wlasso.dest_me_guid AND prop1.property_type     = 'INSTANCE' AND prop1.property_name     = 'MachineName'"+
                        " AND assoc1.dest_me_guid     =wlasso.dest_me_guid"+
                        " AND assoc1.assoc_type       ='farm'"+
                        " AND assoc1.source_me_guid   =assocTgt.target_guid"+
                        " AND assocTgt.target_name LIKE '%analytics(%'"+
                        " AND assocTgt.target_type='j2ee_application'";
                }
                public int getParameterLayout() {
                    return 2;
                }
                public int getColumnCount() {
                    // association type, target name, target type and target property
                    return 4;
                }
                }) });
	    return metric;
	}

	/**
	* Retrieves the oracle home of the system component for the given target
	*/
	public String getOracleHome(String tName, String tagNameValue, Connection con) throws HarvesterException {
		// The target type is the class's own string, not a parameter, so the home is always looked
		// up for oracle_bi_scheduler.
		return BIUtil.getBIOH(tName, "oracle_bi_scheduler", con, tagNameValue);
	}
	
	//Oracle home is always reported as fake for this target type.
	public boolean hasFakeOracleHome(Connection con) throws HarvesterException {
		return true;
	}

	//Host name is always reported as fake for this target type.
	public boolean hasFakeHost(Connection con) throws HarvesterException {
		return true;
	}
	
	/**
	 * Returns host name of system component
	 */
	public String getHostName(String oracleHome, String tagNameValue, Connection con) throws HarvesterException {
		// Keyed by the Oracle home, with the same scheduler target type string as getOracleHome.
		return BIUtil.getBISystemComponentHost(oracleHome, "oracle_bi_scheduler", con, tagNameValue);
	}
}
