/*
 * Holds the names and query that OTDHarvester uses for traffic director clusters.
 * OTD_CONFIG_SNAP_TYPE selects the snapshot that receives the metric, and TRAFFIC_DIRECTOR_PREFIX
 * replaces a segment of target names. getAssocMetric wraps ASSOC_QUERY in an association metric
 * that returns the racks sharing a host with the bound target.
 */
package oracle.sysman.ccr.gcharvester.ti.otd;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.QueryInfo;

public class OTDUtil
{
  /**
   * In OTDHarvester this value appears in the parse-failure message.
   */
  public static final String OTD_TARGET_TYPE = "oracle_otd_cluster";
  /**
   * Compared exactly against each snapshot's type in OTDHarvester.getHarvesterSnapshotMDs.
   */
  public static final String OTD_CONFIG_SNAP_TYPE = "otd_cluster_config";
  /**
   * Replacement text for the first path segment in OTDHarvester.getTargetName.
   */
  public static final String TRAFFIC_DIRECTOR_PREFIX = "Traffic_Director";
  
  /**
   * ex_hosts pairs each exa_rack with its associated hosts. otd_hosts_configs lists the hosts
   * associated with :tn/:tt. The join matches one row per rack and shared host, and DISTINCT keeps
   * one of them. A rack sharing two hosts with the target therefore appears once.
   * TARGET_PROPERTY is the literal text 'RackId', not a property value.
   */
  public static final String ASSOC_QUERY = "SELECT DISTINCT 'member_of' as ASSOCIATION_TYPE, ex_hosts.config_name as TARGET_NAME, " +
                                           "ex_hosts.config_type as TARGET_TYPE, 'RackId' as TARGET_PROPERTY " +
                                           "from (select distinct t1.target_name config_name, t1.target_type config_type, " +
                                           "t2.target_name host_name, t2.target_type host_type " +
                                           "from gc$assoc_instances g, mgmt_targets t1, mgmt_targets t2 " +
                                           "where g.source_me_guid = t1.target_guid " +
                                           "and g.dest_me_guid = t2.target_guid " +
                                           "and t1.target_type='exa_rack' " +
                                           "and t2.target_type='host') ex_hosts, " +
                                              "(select distinct t2.target_name host_name, t2.target_type host_type " +
                                              "from gc$assoc_instances g, mgmt_targets t1, mgmt_targets t2 " +
                                              "where g.source_me_guid = t1.target_guid and g.dest_me_guid = t2.target_guid " +
                                                "and t1.target_name=:tn and t1.target_type=:tt and t2.target_type='host') otd_hosts_configs " +
                                 "where ex_hosts.host_name = otd_hosts_configs.host_name and ex_hosts.host_type = otd_hosts_configs.host_type ";
  
  /**
   * Package-private, so only classes in this package can call it. Each call builds a new metric,
   * so every matching snapshot gets its own instance. Its QueryInfo names the metric
   * "ECM_ASSOCIATIONS" and returns ASSOC_QUERY. It declares four columns, matching
   * ASSOCIATION_TYPE, TARGET_NAME, TARGET_TYPE and TARGET_PROPERTY.
   */
  static HarvesterEMMetricMD getAssocMetric()
  {
    return (new HarvesterEMMetricMD("MGMT_ECM_ASSOCIATIONS", 2, 30.0F, new HarvesterOCMMetricMD[] {
                                        new HarvesterOCMMetricMD(new QueryInfo()
                                        {
                                          public String getMetricName()
                                          {
                                            return "ECM_ASSOCIATIONS";
                                          }

                                          // The query binds :tn and :tt once each, inside
                                          // otd_hosts_configs.
                                          public String getQuery()
                                          {
                                            return OTDUtil.ASSOC_QUERY;
                                          }

                                          public int getParameterLayout()
                                          {
                                            return 2;
                                          }

                                          public int getColumnCount()
                                          {
                                            return 4;
                                          }
                                        })
                                      }));
  }
}
