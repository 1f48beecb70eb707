/*
 * Builds the harvester snapshot metadata for the siebel_server target type and attaches three
 * metric descriptors to it. createSiebelServerSnapshotMD constructs the HarvesterSnapshotMD and
 * passes it to addSiebelServerMetrics, which registers the descriptors in a fixed order: a
 * query-backed configuration metric, then a general-configuration metric built from names only,
 * then a query-backed association metric. The two SQL constants are the queries the query-backed
 * descriptors return, and both bind the target name and type as :tn and :tt. The class-wide logger
 * is written only at info level, and only when info is enabled.
 */
package oracle.sysman.ccr.gcharvester.ti.siebel;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.QueryInfo;

import org.apache.log4j.Category;

public class SiebelServerHarvester {


    
    /**
     * Reads property/value pairs from the current snapshot of the siebel_gateway that the given
     * target reaches through a 'connects_through' association. The gateway config rows are matched
     * on the given target's own name and type, and the query returns exactly two columns.
     */
    private static final String SBL_GTW_TO_SIEBEL_SERVER_QUERY =
    "SELECT property,VALUE \n" +
    "FROM mgmt_ecm_gen_snapshot s,\n" +
    "  siebel_gtw_config_siebnsdat t1,\n" +
    "  mgmt_targets target,\n" +
    "  gc_assoc_instances gwayassoc\n" +
    "WHERE s.is_current = 'Y'\n" +
    " AND s.target_type = 'siebel_gateway'\n" +
    " AND s.snapshot_guid = t1.ecm_snapshot_id\n" +
    " AND target.target_name = :tn \n" +
    " AND target.target_type = :tt \n" +
    " AND t1.sbl_target_name = target.target_name\n" +
    " AND t1.target_type = target.target_type\n" +
    " AND gwayassoc.source_me_guid = target.target_guid\n" +
    " AND gwayassoc.assoc_type = 'connects_through'\n" +
    " AND gwayassoc.dest_me_guid = s.target_guid";
    
    /**
     * Returns one 'member_of' row for each siebel_enterprise that contains a gateway
     * ('internal_contains') and is linked by 'app_composite_contains' to the given target.
     * target_property is the gateway host, then ';', then the install dir cut before its last
     * 'gtwysrvr', then ';'; for "/u01/siebel/gtwysrvr", instr gives 13 and SUBSTR(…,1,11) yields
     * "/u01/siebel", which drops the trailing separator.
     */
    private static final String SBL_SERVER_ASSOC_QUERY =
        "SELECT \n"+
        "  'member_of' AS association_type,\n"+
        "  entertargetprop.property_value AS target_name,\n"+
        "  enter.target_type AS target_type,\n"+
        "  gway.host_name || ';' || SUBSTR(gwaytargetprop.property_value,   1,   instr(gwaytargetprop.property_value,   'gtwysrvr',   -1) -2) || ';' AS\n"+
        "  target_property\n"+
        "FROM mgmt_targets gway,\n"+
        "  mgmt_targets enter,\n"+
        "  gc_assoc_instances gwayassoc,\n"+
        "  mgmt_target_properties gwaytargetprop,\n"+
        "  mgmt_target_properties entertargetprop\n"+
        "WHERE gway.target_type = 'siebel_gateway'\n"+
        " AND enter.target_type = 'siebel_enterprise'\n"+
        " AND gwayassoc.source_me_guid = enter.target_guid\n"+
        " AND gwayassoc.dest_me_guid = gway.target_guid\n"+
        " AND assoc_type = 'internal_contains'\n"+
        " AND gwaytargetprop.target_guid = gway.target_guid\n"+
        " AND gwaytargetprop.property_type = 'INSTANCE'\n"+
        " AND gwaytargetprop.property_name = 'filesystem:installdir'\n"+
        " AND entertargetprop.target_guid = enter.target_guid\n"+
        " AND entertargetprop.property_type = 'INSTANCE'\n"+
        " AND entertargetprop.property_name = 'INTERNAL_NAME'\n"+
        " AND gwayassoc.source_me_guid IN\n"+
        "  (SELECT source.target_guid\n"+
        "   FROM gc_assoc_instances assoc,\n"+
        "     mgmt_targets source,\n"+
        "     mgmt_targets dest\n"+
        "   WHERE assoc.source_me_guid = source.target_guid\n"+
        "   AND assoc.assoc_type = 'app_composite_contains'\n"+
        "   AND source.target_type = 'siebel_enterprise'\n"+
        "   AND assoc.dest_me_guid = dest.target_guid\n"+
        "   AND dest.target_name = :tn \n"+
        "   AND dest.target_type = :tt )\n";

     /**
      * Builds a new snapshot descriptor on each call, using the siebel_server names, and fills in
      * its metrics before returning it.
      */
     public static HarvesterSnapshotMD createSiebelServerSnapshotMD()
    {
        if (s_log.isInfoEnabled())
        {
            s_log.info("Create Siebel Server Harvester ");
        }
        HarvesterSnapshotMD snapshotMD = new HarvesterSnapshotMD("siebel_server",
                                                                 "siebel_server_snap",
                                                                 "siebel_server",
                                                                 "siebel_server_snap");
        addSiebelServerMetrics(snapshotMD);
  
        return snapshotMD;
    }
    
    

    
    /**
     * Registers the three EM metrics in the order shown. metricName and harvesterIncOCMMetricMD
     * are reused for the third metric after the first one has already been added.
     */
    private static void addSiebelServerMetrics(HarvesterSnapshotMD snapshotMD)
    {
        if (s_log.isInfoEnabled())
        {
            s_log.info("Add SiebelServerMetrics");
        }   

        String metricName = "SIEBEL_SERVER_CONFIG";

        // Ties the gateway-config query to the OCM metric name "siebel_server_configInfo". Like
        // the association query below, it binds :tn and :tt and reports parameter layout 2.
        HarvesterOCMMetricMD harvesterIncOCMMetricMD =
            new HarvesterOCMMetricMD(new QueryInfo()
        {

            public String getMetricName()
            {
                return "siebel_server_configInfo";
            }

            public String getQuery() 
            {
                return SiebelServerHarvester.SBL_GTW_TO_SIEBEL_SERVER_QUERY;
            }

            public int getParameterLayout()
            {
                return 2;
            }

            public int getColumnCount()
            {
                // Matches the two selected columns, property and VALUE.
                return 2;
            }

        });        

        // Wraps the config descriptor in the SIEBEL_SERVER_CONFIG EM metric. It is added to the
        // snapshot before the general-config metric.
        HarvesterEMMetricMD harvesterIncEMMetricMD = new HarvesterEMMetricMD(metricName,
                                                                             2,
                                                                             30.0F,
                                                                             new HarvesterOCMMetricMD[] {harvesterIncOCMMetricMD});
        snapshotMD.addEMMetricMD(harvesterIncEMMetricMD);


        String genConfigMetricName = "SIEBEL_SERVER_GEN_CONFIG";

        // Index 0 of this name array stays null and index 1 carries the EM metric name. The array
        // is passed together with the row-name array to the descriptor constructor.
        String[] metricNamesGenConfig =       new String[2];
        metricNamesGenConfig[0] =  null;
        metricNamesGenConfig[1] =  genConfigMetricName;

        // column names of the local config rows
        String[] rowNamesGenConfig =       new String[2];
        rowNamesGenConfig[0] = "property";
        rowNamesGenConfig[1] = "value";

        // Unlike the other two descriptors, this one gets names instead of a QueryInfo, so no SQL
        // is attached to it here.
        HarvesterOCMMetricMD harvesterOCMMetricGeneralConfig =
            new HarvesterOCMMetricMD("siebel_server_local_config",
                                     metricNamesGenConfig,
                                     rowNamesGenConfig);

        // Takes different numeric arguments (1, 0.0F) from the two query-backed EM metrics, which
        // both use 2 and 30.0F.
        HarvesterEMMetricMD harvesterIncEMMetricGeneralConfig = new HarvesterEMMetricMD(genConfigMetricName,
                                                                                        1,
                                                                                        0.0F,
                                                                                        new HarvesterOCMMetricMD[] {harvesterOCMMetricGeneralConfig});

        snapshotMD.addEMMetricMD(harvesterIncEMMetricGeneralConfig);


        metricName = "MGMT_ECM_ASSOCIATIONS";

        // Reassigning the local does not affect the first descriptor, which the
        // SIEBEL_SERVER_CONFIG metric already holds.
        harvesterIncOCMMetricMD =  new HarvesterOCMMetricMD(new QueryInfo()
        {

            public String getMetricName()
            {
                return "ECM_ASSOCIATIONS";
            }
        
            public String getQuery()
            {
                return SiebelServerHarvester.SBL_SERVER_ASSOC_QUERY;
            }

            public int getParameterLayout()
            {
                return 2;
            }

            public int getColumnCount()
            {
                // Matches the four selected columns: association_type, target_name, target_type
                // and target_property.
                return 4;
            }
        });

        harvesterIncEMMetricMD = new HarvesterEMMetricMD(metricName,
                                                         2,
                                                         30.0F,
                                                         new HarvesterOCMMetricMD[] {harvesterIncOCMMetricMD});

        snapshotMD.addEMMetricMD(harvesterIncEMMetricMD);
    }

    

    
    /**
     * Shared by both static methods for their info-level trace messages.
     */
    private static final Category s_log = Category.getInstance(SiebelServerHarvester.class.getName());

}
