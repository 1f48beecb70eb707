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
 * This class provides constants and methods for <code>dbmachine</code> target.
 */
public class DbmachineUtil
{
  /** category to be used for logging */
  private static final Category s_log = Category.getInstance(DbmachineUtil.class.getName());

  /** oracle home for <code>dbmachine</code> targets */
  public static final String oracleHome = "N/A";

 
  /**
   * Return the <code>DBMachineID</code> property and the split index of the given
   * <code>oracle_dbmachine</code> target as a two element array; elements not found are null.
   */
  private static String[] getTargetNameDetails(Connection pConn, String pTargetName)
  {
    String sql ="";
    
    // Both entries stay null when no row matches or the query fails, so callers must check each
    // entry.
    String dbmachineTargetName[] = {null,null};
    
    // The dbmachine ID lookup is bound by position and fixed to oracle_dbmachine. ROWNUM < 2 keeps
    // at most one row. The LEFT JOINs leave splitIndex null when the type defines no split_no
    // property or the target has no value for it.
    sql = " SELECT " +
            "TP1.PROPERTY_VALUE " +
            " dbmachineId, " +
            "TP2.PROPERTY_VALUE splitIndex " +
          " FROM MGMT$TARGET_PROPERTIES TP1 " +
          "LEFT JOIN MGMT_TARGET_PROP_DEFS TPD " +
          "ON TPD.TARGET_TYPE = TP1.TARGET_TYPE " +
          "AND TPD.PROPERTY_DISPLAY_NAME='split_no' " +
          "LEFT JOIN MGMT$TARGET_PROPERTIES TP2 " +
          "ON TP2.TARGET_GUID=TP1.TARGET_GUID " +
          "AND TP2.PROPERTY_NAME= tpd.property_name " +
          "WHERE " +
          "TP1.TARGET_TYPE='oracle_dbmachine' AND " +  
          "tp1.TARGET_NAME= ? AND " +
          "TP1.PROPERTY_NAME= 'DBMachineID' " +
          "AND ROWNUM < 2";
    
    PreparedStatement pstmt = null;
    ResultSet rs = null; 
    
    try
    {    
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
      // SQL errors are only logged; the method then returns the array with both entries still
      // null.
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
   * Return <code>dbmachineId_splitIndex</code> string of given <code>targetName</code>,
   * or only <code>dbmachineId</code> when no split index is found.
   */
  public static String getDbmachineTargetName(Connection pConn, String pTargetName)
  {
    // Null when no DBMachineID is found; ID ABC with split 2 gives ABC_2.
    String[] dbmachineTargetName = getTargetNameDetails(pConn, pTargetName);
    String targetName = dbmachineTargetName[0];
    
    // Check whether both dbmachineId and splitIndex has value
    if((targetName !=null)&&(dbmachineTargetName[1]!=null))
      targetName = targetName+ "_" + dbmachineTargetName[1];
    
    return targetName;
  }
  
  /**
   * Return additional target properties map for <code>oracle_dbmachine</code> target.
   * <p>
   * This method returns target properties containing old unique id of pTargetName,
   * only if both the dbmachine id and the split index are found; otherwise null.
   */
  public static Map getTargetProperties(String pMdVersion, String pTargetName, String pTargetType, 
                                        String pOracleHome, Connection pConn)
  {
    String dbmachineTargetName[] = getTargetNameDetails(pConn,pTargetName);
    
    Map targetProp = null;
    
    // Null is returned both when the lookup fails and when the target has an ID but no split
    // index.
    if((dbmachineTargetName[0] !=null)&&(dbmachineTargetName[1] !=null))
    {
      
      // The old unique id drops the split index. ID ABC with split 2 gives ABC, or
      // exadata_databasesystem_ABC for a cluster group.
      String uniqueId = dbmachineTargetName[0];
      if("oracle_exadata_clustergrp".equals(pTargetType))
      {
        // cluster groups carry the exadata_databasesystem prefix in their old unique id
        uniqueId = "exadata_databasesystem_" + uniqueId;
      }
      
      targetProp = new HashMap();
      String propName = "OLD_UNIQUE_ID";
      targetProp.put(propName, uniqueId);
    }
    
    return targetProp;
  }
}
