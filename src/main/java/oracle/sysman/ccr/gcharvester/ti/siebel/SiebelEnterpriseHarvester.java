/*
 * Builds the snapshot description for harvesting a Siebel enterprise target. The public factory
 * creates a HarvesterSnapshotMD, and the private helper adds two metrics to it: configuration
 * properties and associations. Each metric goes through an anonymous QueryInfo that supplies one
 * of the SQL strings below. Only the logger and the constant queries are shared.
 */
package oracle.sysman.ccr.gcharvester.ti.siebel;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.QueryInfo;

import org.apache.log4j.Category;

/**
 * Siebel Enterprise Config Harvester. Handles snapshot for target_type "siebel_enterprise".
 */
public class SiebelEnterpriseHarvester
{

    //-----------------    Fields   -----------------------------
    private static final Category s_log;

    //######################################################
    // QUERY  to get Siebel Enterprise Configuration Info
    //######################################################
    
    
    private static final String SBL_GTW_TO_SIEBEL_ENTERPRISE_QUERY = 
    "SELECT property,VALUE\n"
    + "FROM mgmt_ecm_gen_snapshot s,\n"
    + "  siebel_gtw_config_siebnsdat t1,\n"
    + "  gc_assoc_instances gwayassoc,\n" 
    + "  mgmt_targets target\n"
    + "WHERE s.is_current = 'Y'\n "
    + "AND s.target_name = :tn \n "
    + "AND s.target_type = :tt \n "
    + "AND s.snapshot_guid = t1.ecm_snapshot_id\n " 
    + "AND t1.sbl_target_name = target.target_name\n "
    + "AND t1.target_type = target.target_type\n "
    + "AND gwayassoc.source_me_guid = target.target_guid\n "
    + "AND gwayassoc.assoc_type = 'internal_contains'\n "
    + "AND gwayassoc.dest_me_guid = s.target_guid";
    
    //######################################################
    // QUERY  to get Siebel Enterprise Associations Info
    //######################################################
    
    private static final String SBL_ENTERPRISE_ASSOC_QUERY = 
    "       (SELECT 'depends_on' AS    association_type,      dest.target_name AS    target_name,      dest.target_type AS    target_type,      dest.host_name || ';' || destprop.property_value || ';' AS    target_property    FROM mgmt_targets dest,      mgmt_target_properties destprop    WHERE destprop.target_guid = dest.target_guid    AND destprop.property_type = 'INSTANCE'    AND destprop.property_name = 'filesystem:installdir'    AND dest.target_name = :tn    AND dest.target_type = :tt )   "
    + "     UNION   (SELECT 'connects_to' AS    association_type,      '' AS    target_name,      'oracle_database' AS    target_type,      dest.host_name || ';' || destprop.property_value || ';' AS    target_property    FROM mgmt_targets dest,      mgmt_target_properties destprop    WHERE destprop.target_guid = dest.target_guid    AND destprop.property_type = 'INSTANCE'    AND destprop.property_name = 'SIEBEL_ENTERPRISE'    AND dest.target_name = :tn    AND dest.target_type = :tt ) ";

    /**
     * Sets up the logger when the class loads, before any static method uses it.
     */
    static
    {
        s_log  = Category.getInstance(SiebelEnterpriseHarvester.class.getName());
    }


    public static HarvesterSnapshotMD createSiebelEnterpriseSnapshotMD() {
        if (s_log.isInfoEnabled()) {
            s_log.info("Create Siebel Enterprise  Harvester ");
        }

        // The first string is "siebel_gateway" while the third is "siebel_enterprise"; both are
        // passed to HarvesterSnapshotMD as given.
        HarvesterSnapshotMD md = new HarvesterSnapshotMD("siebel_gateway", "orcl_tp_config", "siebel_enterprise", "siebel_enterprise_snap");

        // Add metrics for siebel enterprise.
        addSiebelEnterpriseMetrics(md);

        return md;
    }





    /**
     * Adds the configuration metric and then the association metric. Each is a one-element
     * HarvesterOCMMetricMD array built with the same 2 and 30.0F arguments as the other Siebel
     * harvesters.
     */
    private static void addSiebelEnterpriseMetrics(HarvesterSnapshotMD md) {


      if (s_log.isInfoEnabled()) {
            s_log.info("Add Siebel Enterprise  Metrics");
      }
        // Enterprise configuration properties
        md.addEMMetricMD(new HarvesterEMMetricMD("SIEBEL_ENTERPRISE_CONFIG", 2, 30.0F, new HarvesterOCMMetricMD[]
                {
                    new HarvesterOCMMetricMD(new QueryInfo() {

                        public String getMetricName() {

                            return "siebel_enterprise_configInfo";
                        }

                        public String getQuery() {

                            // This query differs from the component queries in three ways. It
                            // filters the current snapshot itself by :tn and :tt rather than
                            // filtering the associated target. It does not restrict the snapshot's
                            // target type to siebel_gateway. It follows an 'internal_contains'
                            // association from the siebnsdat row's target to the snapshot's
                            // target. Rows come back as property/value pairs.
                            return SiebelEnterpriseHarvester.SBL_GTW_TO_SIEBEL_ENTERPRISE_QUERY;

                        }


                        public int getParameterLayout() {

                            return 2;

                        }

                        public int getColumnCount() { // number of columns in the actual table

                            return 2;

                        }

                    })
                }));


        // Associations; the query binds :tn and :tt in both parts of the UNION

       md.addEMMetricMD(new HarvesterEMMetricMD("MGMT_ECM_ASSOCIATIONS", 2, 30.0F, new HarvesterOCMMetricMD[]
                {
                    new HarvesterOCMMetricMD(new QueryInfo() {

                        public String getMetricName() {

                            return "ECM_ASSOCIATIONS";

                        }

                        public String getQuery() {


                            // Combines two lookups on the target bound by :tn and :tt. The first
                            // gives a 'depends_on' row naming the target itself, with its full
                            // host name and its filesystem:installdir value. The second gives a
                            // 'connects_to' row of type 'oracle_database' whose target_property
                            // carries the SIEBEL_ENTERPRISE property value. Each part returns
                            // nothing if its property is absent, and UNION drops duplicate rows.
                            // No dot trimming is done here, so host 'gw.domain' with install dir
                            // '/sba' gives 'gw.domain;/sba;'.
                            return SBL_ENTERPRISE_ASSOC_QUERY;

                        }


                        public int getParameterLayout() {

                            return 6;

                        }

                        public int getColumnCount() {

                            // Both UNION parts return the same four columns: association_type,
                            // target_name, target_type and target_property.
                            return 4;

                        }

                    })

                }));

    }


}
