/*
 * Builds the harvester snapshot metadata for oracle_exadata_clustergrp targets.
 * createClusterGrpSnapshotMD constructs a HarvesterSnapshotMD from four fixed names.
 * addDbmachine12GCMetrics then attaches one EM metric whose single OCM query reports the cluster
 * group's membership in a dbmachine. That query binds the target name and type and returns one
 * four-column association row.
 */
package oracle.sysman.ccr.gcharvester.ti.exadata;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.QueryInfo;

import org.apache.log4j.Category;

/**
 * This class defines the concrete snapshot metadata for <code>oracle_exadata_clustergrp</code>
 * core target type.
 *
 */
public class ClusterGrpHarvester
{
  /** logger for this class */
  private static final Category s_log = Category.getInstance(ClusterGrpHarvester.class.getName());

  /**
   * Create a new <code>HarvesterSnapshotMD</code> for the target type of
   * <code>oracle_exadata_clustergrp</code>.
   * 
   * @return a new <code>HarvesterSnapshotMD</code> object for the
   * <code>oracle_exadata_clustergrp</code> target type.
   */
  public static HarvesterSnapshotMD createClusterGrpSnapshotMD()
  {
    // The snapshot is filled by addDbmachine12GCMetrics before it is returned, so callers get it
    // with the association metric already attached.
    HarvesterSnapshotMD oracleExadataClustergrpSnapshotMD =  new HarvesterSnapshotMD(
      "oracle_dbmachine",
      "orcl_tp_config",
      "oracle_exadata_clustergrp",
      "oracle_exadata_clustergrp_config");
    
    addDbmachine12GCMetrics(oracleExadataClustergrpSnapshotMD); 
    return oracleExadataClustergrpSnapshotMD;
  }
  
  private static void addDbmachine12GCMetrics(HarvesterSnapshotMD md)
  {
    // Registers one EM metric that carries a one-element array of OCM metric definitions; the
    // numeric arguments are passed through unchanged.
    md.addEMMetricMD(new HarvesterEMMetricMD(
      "MGMT_ECM_ASSOCIATIONS",
      2,
      30.0F,
      new HarvesterOCMMetricMD[] { 
      new HarvesterOCMMetricMD(new QueryInfo()
      {
        public String getQuery()
        {
          // The fourth column appends the split_no property to DBMachineID with an underscore only
          // when a split value exists: ID 'X1' with split '2' gives 'X1_2', and with no split
          // DECODE yields '' so it stays 'X1'. The LEFT JOINs keep the row even when no split_no
          // property is defined, and ROWNUM < 2 caps the result at one row.
          return
            "SELECT  'member_of', NULL, TP1.TARGET_TYPE,  TP1.PROPERTY_VALUE || DECODE(TP2.PROPERTY_VALUE, NULL,'', ('_' || TP2.PROPERTY_VALUE) ) AS PROPERTY_VALUE " +
            " FROM MGMT$TARGET_PROPERTIES TP1 " +
            " LEFT JOIN MGMT_TARGET_PROP_DEFS TPD ON TPD.TARGET_TYPE = TP1.TARGET_TYPE AND TPD.PROPERTY_DISPLAY_NAME='split_no' " +
            " LEFT JOIN MGMT$TARGET_PROPERTIES TP2 ON TP2.TARGET_GUID=TP1.TARGET_GUID AND TP2.PROPERTY_NAME= tpd.property_name " +
            " WHERE TP1.TARGET_NAME= :tn " +
            " AND TP1.TARGET_TYPE= :tt " +
            " AND TP1.PROPERTY_NAME= 'DBMachineID' " +
            " AND ROWNUM < 2 ";    
        }

        public int getColumnCount()
        {
          // Must equal the number of expressions in the SELECT list above.
          return 4;
        }

        public int getParameterLayout()
        {
          return 2;
        }

        public String getMetricName()
        {
          return "ECM_ASSOCIATIONS";
        }
      })}));
  }
}
