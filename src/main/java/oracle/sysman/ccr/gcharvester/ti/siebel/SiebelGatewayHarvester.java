/*
 * Builds harvester metadata for a siebel_gateway target: a snapshot descriptor carrying one
 * metric, SIEBEL_GATEWAY_CONFIG, whose only query source reads property/value pairs from the
 * target's current snapshot. createSiebelGatewaySnapshotMD constructs the descriptor and hands it
 * to addSiebelGatewayMetrics, which attaches the metric in place before the descriptor is
 * returned.
 */
package oracle.sysman.ccr.gcharvester.ti.siebel;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.QueryInfo;

import org.apache.log4j.Category;

public class SiebelGatewayHarvester {


    /**
     * Rows come only from the current snapshot of the target bound to :tn and :tt, and only config
     * rows filed under that same target name and type.
     */
    private static final String SBL_GTW_TO_SIEBEL_GTW_QUERY =
    "SELECT property,\n" +
    "  VALUE\n" +
    "FROM mgmt_ecm_gen_snapshot s,\n" +
    "  siebel_gtw_config_siebnsdat t1\n" +
    "WHERE s.is_current = 'Y'\n"+ 
    " AND s.target_name = :tn \n"+ 
    " AND s.target_type = :tt \n"+ 
    " AND s.snapshot_guid = t1.ecm_snapshot_id\n" +
    " AND t1.sbl_target_name = s.target_name\n"+ 
    " AND t1.target_type = s.target_type";


    public static HarvesterSnapshotMD createSiebelGatewaySnapshotMD()
    {
        if (s_log.isInfoEnabled())
        {
            s_log.info("Create Siebel Gateway  Harvester ");
        }
        HarvesterSnapshotMD snapshotMD = new HarvesterSnapshotMD("siebel_gateway", 
                                                                    "siebel_enterprise_snap", 
                                                                    "siebel_gateway", 
                                                                    "siebel_gateway_snap");


        
        // The descriptor is filled in place, so the caller gets it back with the config metric
        // already added.
        addSiebelGatewayMetrics(snapshotMD);
  
        return snapshotMD;
    }
 


    private static void addSiebelGatewayMetrics(HarvesterSnapshotMD snapshotMD)
    {
        if (s_log.isInfoEnabled())
        {
            s_log.info("Add Siebel Gateway  Metrics");
        }   

        String metricName = "SIEBEL_GATEWAY_CONFIG";

        // The anonymous QueryInfo ties the metric name to the SQL above and tells the harvester to
        // expect the two bound parameters, :tn and :tt, and two result columns.
        HarvesterOCMMetricMD harvesterIncOCMMetricMD =
            new HarvesterOCMMetricMD(new QueryInfo()
        {

            public String getMetricName()
            {
                return "siebel_gateway_configInfo";
            }

            public String getQuery()
            {
                return SiebelGatewayHarvester.SBL_GTW_TO_SIEBEL_GTW_QUERY;
            }

            public int getParameterLayout()
            {
                return 2;
            }

            // Two columns, matching property and VALUE in the select list.
            public int getColumnCount()
            {
                return 2;
            }

        });        

        // The single query source is wrapped in a one-element array; 2 and 30.0F are the same
        // values SiebelServerHarvester passes for its query-backed metrics.
        HarvesterEMMetricMD harvesterIncEMMetricMD = new HarvesterEMMetricMD(metricName,
                                                                             2,
                                                                             30.0F,
                                                                             new HarvesterOCMMetricMD[] {harvesterIncOCMMetricMD});
        snapshotMD.addEMMetricMD(harvesterIncEMMetricMD);
    }

    /**
     * Declared after the methods, but static initialization finishes before any static method of
     * this class runs, so s_log is set before either method logs.
     */
    private static final Category s_log = Category.getInstance(SiebelGatewayHarvester.class.getName());



}
