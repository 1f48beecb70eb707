/*
 * Builds the harvester snapshot metadata for oracle_exadata_grid targets, or returns null when
 * GCVersion reports a repository older than 11.2. Otherwise addExadataGrid12GCMetrics registers
 * one EM metric whose single OCM query, bound by target name and type, reports the
 * oracle_dbmachine that contains the grid.
 */
package oracle.sysman.ccr.gcharvester.ti.exadata;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.QueryInfo;
import oracle.sysman.ccr.gcharvester.util.GCVersion;

import org.apache.log4j.Category;

/**
 * This class defines the concrete snapshot metadata for
 * <code>oracle_exadata_grid</code> core target type.
 */
public class ExadataGridHarvester
{
  /** logger for this class */
  private static final Category s_log = Category.getInstance(ExadataGridHarvester.class.getName());
  
  /**
   * Create a new <code>HarvesterSnapshotMD</code> for the target type of
   * <code>oracle_exadata_grid</code>.
   * 
   * @return a new <code>HarvesterSnapshotMD</code> object for the
   * <code>oracle_exadata_grid</code> target type, or null before GC 11.2.
   */
  public static HarvesterSnapshotMD createExadataGridSnapshotMD()
  {
    HarvesterSnapshotMD oracleExadataGridSnapshotMD = null;
    // On pre-11.2 repositories no snapshot is built and no metric is added, so callers must accept
    // null.
    if(!GCVersion.pre11_2GC()) 
    {
      oracleExadataGridSnapshotMD =  new HarvesterSnapshotMD(
        "oracle_exadata_grid",
        "orcl_tp_config",
        "oracle_exadata_grid",
        "oracle_exadata_grid_config");
      addExadataGrid12GCMetrics(oracleExadataGridSnapshotMD);
    }
    return oracleExadataGridSnapshotMD;
  }
  
  private static void addExadataGrid12GCMetrics(HarvesterSnapshotMD md)
  {
    md.addEMMetricMD(new HarvesterEMMetricMD(
      "MGMT_ECM_ASSOCIATIONS",
      2,
      30.0F,
      new HarvesterOCMMetricMD[] { 
      new HarvesterOCMMetricMD(new QueryInfo()
      {
        public String getQuery()
        {
          // Follows the app_composite_contains association from the grid, as destination, back to
          // its oracle_dbmachine source. It reads the source's DBMachineID and, through the LEFT
          // JOINs, its optional split_no value. The fourth column becomes id or id_split: 'X1'
          // with split '3' gives 'X1_3', and a missing split leaves 'X1'. The third column is
          // fixed to oracle_dbmachine, and ROWNUM < 2 keeps at most one row.
          return
            "SELECT  'member_of', NULL, 'oracle_dbmachine', TP1.PROPERTY_VALUE || DECODE(TP2.PROPERTY_VALUE, NULL,'', ('_' || TP2.PROPERTY_VALUE) ) AS PROPERTY_VALUE " +
            "FROM GC_ASSOC_INSTANCES ASSOC" +
            " JOIN MGMT_TARGETS SRC_TARGETS ON ASSOC.SOURCE_ME_GUID = SRC_TARGETS.TARGET_GUID " +
            " JOIN MGMT_TARGETS DEST_TARGETS ON ASSOC.DEST_ME_GUID = DEST_TARGETS.TARGET_GUID " +
            " JOIN MGMT$TARGET_PROPERTIES TP1 ON TP1.TARGET_GUID = SRC_TARGETS.TARGET_GUID" +
            " LEFT JOIN MGMT_TARGET_PROP_DEFS TPD ON TPD.TARGET_TYPE = TP1.TARGET_TYPE AND TPD.PROPERTY_DISPLAY_NAME='split_no'" +
            " LEFT JOIN MGMT$TARGET_PROPERTIES TP2 ON TP2.TARGET_GUID = SRC_TARGETS.TARGET_GUID AND TP2.PROPERTY_NAME= tpd.property_name" +
            " WHERE   " +
            "SRC_TARGETS.TARGET_TYPE =  'oracle_dbmachine' " + 
            " AND DEST_TARGETS.TARGET_NAME= :tn " +
            "AND DEST_TARGETS.TARGET_TYPE = :tt " +
            " AND ASSOC.ASSOC_TYPE = 'app_composite_contains' "+ 
            " AND TP1.property_name = 'DBMachineID' " +
            "AND ROWNUM < 2  ";    
        }

        public int getColumnCount()
        {
          // Must equal the four expressions in the SELECT list.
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
