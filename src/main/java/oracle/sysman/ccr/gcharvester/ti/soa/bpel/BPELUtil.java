/*
 * Holds the BPEL type names and builds the association metric that BPELHarvester attaches to
 * configuration snapshots. The metric wraps one query-backed metric whose SQL is ASSOC_QUERY and
 * whose column count of four matches that query's select list.
 */
package oracle.sysman.ccr.gcharvester.ti.soa.bpel;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.QueryInfo;

public class BPELUtil
{

  static HarvesterEMMetricMD getAssocMetric()
  {
    return new HarvesterEMMetricMD("MGMT_ECM_ASSOCIATIONS",  2, 30f, new HarvesterOCMMetricMD[] {
          new HarvesterOCMMetricMD(new QueryInfo() {
            public String getQuery()
            {
              return  ASSOC_QUERY;
            }

            public int getParameterLayout()
            {
              return 2;
            }

            public int getColumnCount()
            {
              return 4;
            }

            public String getMetricName()
            {
              return "ECM_ASSOCIATIONS";
            }
          })});
  }

  public static final String BPEL_TARGET_TYPE = "oracle_integrationbpm";
  /**
   * BPELHarvester compares each snapshot's type against this value with equals, so it must match
   * the snapshot type exactly.
   */
  public static final String BPEL_CONFIG_SNAP_TYPE = "oracle_integrationbpm_config";
  /**
   * Starts from the target bound to :tn and :tt and follows mgmt_target_assocs to each target
   * whose association points at it, then follows that target's 'hosted_by' link to a host.
   * TARGET_PROPERTY joins the host name and the first target's OracleHome with a colon, so host h1
   * and home /u01/oh give h1:/u01/oh. All joins are inner, so a target without an OracleHome
   * property yields no rows.
   */
  public static final String ASSOC_QUERY =
    "select 'runs_on' as ASSOCIATION_TYPE, ias.target_name as TARGET_NAME, ias.target_type as TARGET_TYPE ," +
    "host.target_name || ':' ||  prop.property_value as TARGET_PROPERTY " +
    "from mgmt_targets bpel, mgmt_targets ias, mgmt_target_assocs bp_ias, " +
    "mgmt_target_properties prop, mgmt_targets host, gc$assoc_instances ias_host " +
    "where bpel.target_name = :tn " +
    " and bpel.target_type = :tt " +
    " and bpel.target_guid = bp_ias.assoc_target_guid " +
    "and ias.target_guid = bp_ias.source_target_guid " +
    " and prop.target_guid = bpel.target_guid " +
    "and prop.property_name = 'OracleHome' " +
    "and ias_host.source_me_guid = ias.target_guid " +
    "and ias_host.dest_me_guid= host.target_guid " +
    "and ias_host.assoc_type = 'hosted_by' ";
}
