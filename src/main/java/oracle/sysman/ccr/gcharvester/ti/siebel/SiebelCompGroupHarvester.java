/*
 * Builds the snapshot description used to harvest configuration for a Siebel component group
 * target. The public factory creates a HarvesterSnapshotMD and hands it to the private helper,
 * which registers three metrics on it. Each metric wraps an anonymous QueryInfo that supplies a
 * metric name, one of the three SQL strings held in this class, a parameter layout and a column
 * count. The only shared state is the logger and the constant queries, and each factory call
 * builds a new, independent metadata object.
 */
package oracle.sysman.ccr.gcharvester.ti.siebel;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.QueryInfo;

import org.apache.log4j.Category;

/**
 * Siebel Component Group Config Harvester. Handles snapshot for target_type "siebel_component_group".
 */
public class SiebelCompGroupHarvester
{

    //-----------------    Fields   -----------------------------
    private static final Category s_log;

    //######################################################
    // QUERY  to get Siebel Component Group Configuration Info
    //######################################################
    private static final String SBL_GTW_TO_SIEBEL_COMPONENT_GRP_QUERY =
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
    // QUERY  to get Siebel Product Info
    //######################################################
    private static final String SBL_GTW_TO_SIEBEL_COMPGRP_SUDO_QUERY =
            "SELECT \n" +
            "MAX(decode(t1.property,   'COMP_GROUP_FULL_NAME',   t1.VALUE,   NULL)) ProductName, \n" +
            "MAX(decode(t1.property,   'SERVER_VERSION',   t1.VALUE,   NULL)) ProductVersion \n" +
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
            " AND gwayassoc.dest_me_guid = s.target_guid \n" +
            " AND t1.property in ('COMP_GROUP_FULL_NAME','SERVER_VERSION') ";



    //######################################################
    // QUERY  to get Siebel Component Group Associations Info
    //######################################################
    private static final String SBL_COMPONENT_GROUP_ASSOC_QUERY =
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
            "   AND source.target_type = 'siebel_server'\n" +
            "   AND assoc.dest_me_guid = dest.target_guid\n" +
            "   AND dest.target_name = :tn \n" +
            "   AND dest.target_type = :tp \n" +
            "   AND sourceprop.property_type = 'INSTANCE'\n" +
            "   AND sourceprop.property_name IN('filesystem:installdir',    'INTERNAL_NAME',    'host')\n" +
            "   GROUP BY sourceprop.target_guid,\n" +
            "     source.target_name,\n" +
            "     source.target_type)";


    /**
     * Initializes the logger once when the class loads, before either static method can run, which
     * is why s_log can be final yet assigned outside its declaration.
     */
    static
    {
        s_log  = Category.getInstance(SiebelCompGroupHarvester.class.getName());
    }


    public static HarvesterSnapshotMD createSiebelCompGroupSnapshotMD() {
        // The guard skips building the log call when INFO is off; the helper method uses the same
        // pattern.
        if (s_log.isInfoEnabled()) {
            s_log.info("Create Siebel Component Group Harvester ");
        }

        // The four strings are passed to HarvesterSnapshotMD exactly as given;
        // "siebel_component_group" appears as both the first and the third argument.
        HarvesterSnapshotMD md = new HarvesterSnapshotMD("siebel_component_group", "orcl_tp_config", "siebel_component_group", "siebel_component_group_snap");

        // Add metrics for siebel component group.
        addSiebelCompGroupMetrics(md);

        // The returned object already holds all three metrics, because the helper adds them to md
        // in place.
        return md;
    }





    /**
     * Adds metrics to md in a fixed order: configuration properties, then installed product, then
     * associations. Each HarvesterEMMetricMD wraps a one-element array holding a single
     * HarvesterOCMMetricMD, and all three are built with the same 2 and 30.0F arguments; only the
     * metric names and the QueryInfo differ.
     */
    private static void addSiebelCompGroupMetrics(HarvesterSnapshotMD md) {


      if (s_log.isInfoEnabled()) {
            s_log.info("Add Siebel Comp Group Metrics");
      }
        // Component group configuration properties
        md.addEMMetricMD(new HarvesterEMMetricMD("SIEBEL_COMPONENT_GROUP_CONFIG", 2, 30.0F, new HarvesterOCMMetricMD[]
                {
                    new HarvesterOCMMetricMD(new QueryInfo() {

                        public String getMetricName() {

                            return "siebel_component_group_configInfo";
                        }

                        public String getQuery() {

                            // Returns name/value rows for the component group. The query finds the
                            // current (is_current = 'Y') snapshot of a siebel_gateway target that
                            // the group reaches through a 'connects_through' association, then
                            // keeps that snapshot's siebnsdat rows whose sbl_target_name and
                            // target_type match the target bound to :tn and :tt. No rows come back
                            // if the group has no such gateway or if the gateway has no current
                            // snapshot.
                            return SiebelCompGroupHarvester.SBL_GTW_TO_SIEBEL_COMPONENT_GRP_QUERY;

                        }


                        public int getParameterLayout() {

                            return 2;

                        }

                        public int getColumnCount() { // number of columns in the actual table

                            // Matches the two selected columns, property and VALUE.
                            return 2;

                        }

                    })
                }));


        // Installed product name and version

       md.addEMMetricMD(new HarvesterEMMetricMD("MGMT_ECM_INSTALLED_PRODUCT", 2, 30.0F, new HarvesterOCMMetricMD[]
                {
                    new HarvesterOCMMetricMD(new QueryInfo() {

                        public String getMetricName() {

                            return "ECM_INSTALLED_PRODUCT";

                        }

                        public String getQuery() {


                            // Uses the same joins as the configuration query but keeps only the
                            // COMP_GROUP_FULL_NAME and SERVER_VERSION properties, pivoting them
                            // with MAX(decode(...)) into the ProductName and ProductVersion
                            // columns. Because it aggregates without GROUP BY, it always yields
                            // exactly one row. A missing property leaves its column NULL; for
                            // example, a group with only SERVER_VERSION gives a NULL ProductName.
                            return SBL_GTW_TO_SIEBEL_COMPGRP_SUDO_QUERY;


                        }


                        public int getParameterLayout() {

                            return 2;

                        }

                        public int getColumnCount() {

                            // Two columns: ProductName and ProductVersion.
                            return 2;

                        }

                    })

                }));


        //Add host and install directory info , to associate with components
        md.addEMMetricMD(new HarvesterEMMetricMD("MGMT_ECM_ASSOCIATIONS", 2, 30.0F, new HarvesterOCMMetricMD[]
                {
                    new HarvesterOCMMetricMD(new QueryInfo() {

                        public String getMetricName() {

                            return "ECM_ASSOCIATIONS";

                        }

                        public String getQuery() {


                            // Lists the siebel_server targets that hold an
                            // 'app_composite_contains' association to the group bound by :tn and
                            // :tp, with one row per server. The inner query pivots each server's
                            // INSTANCE properties INTERNAL_NAME, filesystem:installdir and host
                            // into columns. The outer query reports the internal name as
                            // target_name, with association type 'member_of'. target_property
                            // keeps the host only up to its first dot, so host 'srv1.domain' with
                            // install dir '/siebel' gives 'srv1;/siebel;'.
                            return SBL_COMPONENT_GROUP_ASSOC_QUERY;

                        }


                        public int getParameterLayout() {

                            return 2;

                        }

                        public int getColumnCount() {

                            // Four columns: association_type, target_name, target_type and
                            // target_property.
                            return 4;

                        }

                    })

                }));

    }

}
