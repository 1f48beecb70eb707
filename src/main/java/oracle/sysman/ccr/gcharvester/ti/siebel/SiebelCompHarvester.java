/*
 * Builds the snapshot description used to harvest configuration for a Siebel component target. The
 * public factory creates a HarvesterSnapshotMD and passes it to the private helper, which
 * registers two metrics on it. Each metric wraps an anonymous QueryInfo that names the metric and
 * supplies one of the two SQL strings below, together with its parameter layout and column count.
 * Nothing but the logger and the constant queries is shared, and each factory call builds a new
 * metadata object.
 */
package oracle.sysman.ccr.gcharvester.ti.siebel;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.QueryInfo;

import org.apache.log4j.Category;

/**
 * Siebel Component  Config Harvester. Handles snapshot for target_type "siebel_component".
 */
public class SiebelCompHarvester
{

    //-----------------    Fields   -----------------------------
    private static final Category s_log;

    //######################################################
    // QUERY  to get Siebel Component Configuration Info
    //######################################################
    private static final String SBL_GTW_TO_SIEBEL_COMPONENT_QUERY =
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


    //######################################################
    // QUERY  to get Siebel Component Associations Info
    //######################################################
    private static final String SBL_COMPONENT_ASSOC_QUERY =
    			"SELECT \n" +
            "  'member_of' AS association_type,\n" +
            "  internal_name AS  target_name,\n" +
            "  target_type,\n" +
            "  SUBSTR(host_name,   1,   instr(host_name,   '.',   1) -1) || ';' || installdir || ';' AS target_property\n" +
            "FROM\n" +
            "  (SELECT sourceprop.target_guid,\n" +
            "     source.target_name AS\n" +
            "   target_name,\n" +
            "     source.target_type AS\n" +
            "   target_type,\n" +
            "     MAX(decode(sourceprop.property_name,    'INTERNAL_NAME',    sourceprop.property_value,    NULL)) internal_name,\n" +
            "     MAX(decode(sourceprop.property_name,    'filesystem:installdir',    sourceprop.property_value,    NULL)) installdir,\n" +
            "     MAX(decode(sourceprop.property_name,    'host',    sourceprop.property_value,    NULL)) host_name\n" +
            "   FROM gc_assoc_instances assoc,\n" +
            "     mgmt_targets source,\n" +
            "     mgmt_target_properties sourceprop,\n" +
            "     mgmt_targets dest\n" +
            "   WHERE assoc.source_me_guid = source.target_guid\n" +
            "   AND assoc.assoc_type = 'app_composite_contains'\n" +
            "   AND sourceprop.target_guid = source.target_guid\n" +
            "   AND source.target_type = 'siebel_component_group'\n" +
            "   AND assoc.dest_me_guid = dest.target_guid\n" +
            "   AND dest.target_name = :tn \n" +
            "   AND dest.target_type = :tp \n" +
            "   AND sourceprop.property_type = 'INSTANCE'\n" +
            "   AND sourceprop.property_name IN('filesystem:installdir',    'INTERNAL_NAME',    'host')\n" +
            "   GROUP BY sourceprop.target_guid,\n" +
            "     source.target_name,\n" +
            "     source.target_type)\n" ;

    /**
     * Creates the class logger at load time so that both static methods can use it.
     */
    static
    {
        s_log  = Category.getInstance(SiebelCompHarvester.class.getName());
    }


    public static HarvesterSnapshotMD createSiebelCompSnapshotMD() {
        if (s_log.isInfoEnabled()) {
            s_log.info("Create Siebel Component  Harvester ");
        }

        // Unlike the component group harvester, the second string here is "siebel_component_snap"
        // rather than "orcl_tp_config"; all four values are handed to HarvesterSnapshotMD
        // unchanged.
        HarvesterSnapshotMD md = new HarvesterSnapshotMD("siebel_component", "siebel_component_snap", "siebel_component", "siebel_component_snap");

        // Add metrics for siebel component.
        addSiebelCompMetrics(md);

        return md;
    }





    /**
     * Registers the configuration metric and then the association metric on md; components get no
     * installed-product metric. Both metrics are built with the same 2 and 30.0F arguments as the
     * other Siebel harvesters.
     */
    private static void addSiebelCompMetrics(HarvesterSnapshotMD md) {


      if (s_log.isInfoEnabled()) {
            s_log.info("Add Siebel Comp  Metrics");
      }
        // Component configuration properties
        md.addEMMetricMD(new HarvesterEMMetricMD("SIEBEL_COMPONENT_CONFIG", 2, 30.0F, new HarvesterOCMMetricMD[]
                {
                    new HarvesterOCMMetricMD(new QueryInfo() {

                        public String getMetricName() {

                            return "siebel_component_configInfo";
                        }

                        public String getQuery() {

                            // Returns property/value rows taken from the current siebel_gateway
                            // snapshot that the component reaches through a 'connects_through'
                            // association. It keeps only rows whose sbl_target_name and
                            // target_type equal the target bound to :tn and :tt. The SQL text is
                            // the same as the component group configuration query.
                            return SiebelCompHarvester.SBL_GTW_TO_SIEBEL_COMPONENT_QUERY;

                        }


                        public int getParameterLayout() {

                            return 2;

                        }

                        public int getColumnCount() { // number of columns in the actual table

                            return 2;

                        }

                    })
                }));


        //Add host and install directory info , to associate with component groups
        md.addEMMetricMD(new HarvesterEMMetricMD("MGMT_ECM_ASSOCIATIONS", 2, 30.0F, new HarvesterOCMMetricMD[]
                {
                    new HarvesterOCMMetricMD(new QueryInfo() {

                        public String getMetricName() {

                            return "ECM_ASSOCIATIONS";

                        }

                        public String getQuery() {

                            // Returns one 'member_of' row per siebel_component_group target that
                            // holds an 'app_composite_contains' association to the component bound
                            // by :tn and :tp. The group's INTERNAL_NAME becomes target_name. Its
                            // host, cut at the first dot, and its install directory form
                            // target_property; for example, host 'grp.domain' with dir '/s' gives
                            // 'grp;/s;'. If the host has no dot, INSTR returns 0 and SUBSTR gets
                            // length -1, which yields NULL, so the property starts with ';'.
                            return SBL_COMPONENT_ASSOC_QUERY;

                        }


                        public int getParameterLayout() {

                            return 2;

                        }

                        public int getColumnCount() {

                            // Matches the four SELECT columns: association_type, target_name,
                            // target_type and target_property.
                            return 4;

                        }

                    })

                }));

    }


}
