package oracle.sysman.ccr.gcharvester.ti.exadata;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.sysman.ccr.gcharvester.util.HarvesterUtil;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * This class provides constants and methods for <code>oracle_exadata_grid</code> target.
 */
public class ExadataGridUtil
{
  /** category to be used for logging */
  private static final Category s_log = Category.getInstance(ExadataGridUtil.class.getName());

  /** oracle home for <code>oracle_exadata_grid</code> targets */
  public static final String oracleHome = "N/A";

  /**
   * Get the host name of the <code>oracle_dbmachine</code> target that contains
   * the given <code>oracle_exadata_grid</code> target.
   * 
   * @param pConn        repository connection
   * @param pTargetName  name of the <code>oracle_exadata_grid</code> target
   * 
   * @return String containing the HostName for Exadata grid, or null if not found
   */

  public static String getDBMachineHostName(Connection pConn, String pTargetName)
  {

    // Reads the host name of the oracle_dbmachine that contains the grid, through the
    // app_composite_contains association. ROWNUM < 2 limits the result to one row.
    String sql = "" +
          "  SELECT   " +
          " SRC_TARGETS.host_name   " + 
          "FROM GC_ASSOC_INSTANCES ASSOC  " +
          " JOIN MGMT_TARGETS SRC_TARGETS ON ASSOC.SOURCE_ME_GUID = SRC_TARGETS.TARGET_GUID  " +
          " JOIN MGMT_TARGETS DEST_TARGETS ON ASSOC.DEST_ME_GUID = DEST_TARGETS.TARGET_GUID  " +
          " WHERE   " +
          "SRC_TARGETS.TARGET_TYPE =  'oracle_dbmachine'  " +
          " AND DEST_TARGETS.TARGET_TYPE = 'oracle_exadata_grid'  " +
          " AND DEST_TARGETS.TARGET_NAME= ?  " + 
          " AND ASSOC.ASSOC_TYPE = 'app_composite_contains'  "+ 
          " AND ROWNUM < 2 ";
    PreparedStatement pstmt = null;
    ResultSet rs = null; 
    String hostName = null;
    
    try
    {    
      pstmt = pConn.prepareStatement(sql);
      pstmt.setString(1, pTargetName);
                 
      rs = pstmt.executeQuery();
      
      // At most one row comes back, so the loop either keeps that value or leaves null.
      while (rs.next())
      {    
          hostName = rs.getString(1);
      }
    }
    catch (SQLException sqle)
    {
      // SQL errors are only logged, and null is returned.
      String message = "Error while getting target hostname for oracle_exadata_grid by query: " + sql ;
      HarvesterUtil.logErrorMessage(s_log, sqle, message);
    }      
    finally
    {
      JDBCUtil.close(pstmt, rs);
    }
    
    return hostName;
  }

  /**
   * Return the <code>DBMachineID</code> property and the split index of the
   * <code>oracle_dbmachine</code> target containing the given <code>oracle_exadata_grid</code>
   * target as a two element array; elements not found are null.
   */
  private static String[] getTargetNameDetails(Connection pConn, String pTargetName)
  {
    String sql ="";
    // Both entries stay null when no containing dbmachine is found or the query fails.
    String dbmachineTargetName[] = {null,null};
    
    // Follows the same association path as the host name lookup. It reads the dbmachine's
    // DBMachineID and, through the split_no definition, its split index. The LEFT JOINs leave
    // splitIndex null when there is none.
    sql = " SELECT " +
          " TP1.PROPERTY_VALUE " +
          "dbmachineId " +  
          ",TP2.PROPERTY_VALUE " +
          "splitIndex " +
          "FROM GC_ASSOC_INSTANCES ASSOC " +
          "JOIN MGMT_TARGETS SRC_TARGETS ON ASSOC.SOURCE_ME_GUID = SRC_TARGETS.TARGET_GUID " +
          "JOIN MGMT_TARGETS DEST_TARGETS ON ASSOC.DEST_ME_GUID = DEST_TARGETS.TARGET_GUID " +
          "JOIN MGMT$TARGET_PROPERTIES TP1 ON TP1.TARGET_GUID = SRC_TARGETS.TARGET_GUID" +
          " LEFT JOIN MGMT_TARGET_PROP_DEFS TPD ON TPD.TARGET_TYPE = TP1.TARGET_TYPE AND TPD.PROPERTY_DISPLAY_NAME='split_no'" +
          " LEFT JOIN MGMT$TARGET_PROPERTIES TP2 ON TP2.TARGET_GUID = SRC_TARGETS.TARGET_GUID AND TP2.PROPERTY_NAME= tpd.property_name" +
          " WHERE " +
          "SRC_TARGETS.TARGET_TYPE =  'oracle_dbmachine' " +
          "AND DEST_TARGETS.TARGET_TYPE = 'oracle_exadata_grid' " +
          "AND DEST_TARGETS.TARGET_NAME= ? " + 
          "AND ASSOC.ASSOC_TYPE = 'app_composite_contains'  AND tp1.property_name = 'DBMachineID' " +
          "AND ROWNUM < 2  ";     
    PreparedStatement pstmt = null;
    ResultSet rs = null; 
    
    try{
    
    pstmt = pConn.prepareStatement(sql);
    pstmt.setString(1, pTargetName);
               
    rs = pstmt.executeQuery();
    
    if (rs.next())
    {
      dbmachineTargetName[0] = rs.getString(1);
      dbmachineTargetName[1] = rs.getString(2);
    }
    }
    catch (SQLException sqle)
    {
      String message = "Error while getting getTargetNameDetails for " + pTargetName + "  by query: " + sql ;
      HarvesterUtil.logErrorMessage(s_log, sqle, message);
    }      
    finally
    {
      JDBCUtil.close(pstmt, rs);
    }
    
    return dbmachineTargetName;
  }
  
  /**
   * Return <code>dbmachineId_splitIndex</code> string for the given <code>oracle_exadata_grid</code>
   * target, or only <code>dbmachineId</code> when no split index is found.
   */
  public static String getDBMachineId(Connection pConn, String pTargetName){
    
    // ID ABC with split 2 gives ABC_2; the result is null when no ID is found.
    String[] dbmachineTargetName = getTargetNameDetails(pConn, pTargetName);
    String targetName = dbmachineTargetName[0];
    
    // Check whether both dbmachineId and splitIndex has value
    if((targetName !=null)&&(dbmachineTargetName[1]!=null))
      targetName = targetName+ "_" + dbmachineTargetName[1];
    
    return targetName;
    
  }
  
  /**
   * Return additional target properties map for <code>oracle_exadata_grid</code> target.
   * <p>
   * This method returns target properties containing old unique id of pTargetName,
   * only if both the dbmachine id and the split index are found; otherwise null.
   */
  public static Map getTargetProperties(String pTargetName, Connection pConn){
    
    String uniqueIdWithScope = null;
    String dbmachineTargetName[] = getTargetNameDetails(pConn,pTargetName);
    
    Map targetProp = null;
    
    // Null is returned when the split index is missing as well as when the lookup fails.
    if((dbmachineTargetName[0] !=null)&&(dbmachineTargetName[1] !=null))
    {
      // The old unique id omits the split index, so ID ABC with split 2 gives exadata_grid_ABC.
      uniqueIdWithScope = "exadata_grid_" + dbmachineTargetName[0] ;
      
      targetProp = new HashMap();
      String propName = "OLD_UNIQUE_ID";
      targetProp.put(propName, uniqueIdWithScope);
    }
    
    return targetProp;
    
  }
}
