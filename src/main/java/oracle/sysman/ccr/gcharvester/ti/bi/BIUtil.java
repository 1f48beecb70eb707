package oracle.sysman.ccr.gcharvester.ti.bi;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.eml.ecm.track.TrackUtilities;

import org.apache.log4j.Category;

/**
 * <P>
 * This class is used to perform BI specific queries.
 * </P>
 */
public class BIUtil
{
  /**
   * Defined logger
   */
  private static final Category s_log = Category.getInstance (BIUtil.class.getName());

  /**
   * This method returns the BI Oracle home value.
   *
   * @param targetName String target name
   * @param targetType  String target type
   * @param connection Connection to Grid Control DB repository
   * @param oracleHome String default oraclehome value
   *
   * @return  String , BI Oraclehome value or default Oraclehome
   * @throws HarvesterException If there is any application error
   */
  public static String getBIOH(String targetName, String targetType, Connection connection, String oracleHome)
    throws HarvesterException
  {
    String sql;
    // The caller's value is the fallback, returned unchanged when the query gives back no list.
    String result = oracleHome;
    String biSql = "SELECT DISTINCT prop.property_value from mgmt_targets biinst, mgmt_targets bisrvr,mgmt_assoc_instances assoc, mgmt_target_properties prop  WHERE biinst.target_name = :tn  AND biinst.target_type = :tt AND bisrvr.target_type='oracle_bi_server' AND assoc.source_me_guid=biinst.target_guid AND assoc.dest_me_guid=bisrvr.target_guid AND assoc.assoc_type='app_composite_contains' AND prop.target_guid=assoc.dest_me_guid AND prop.property_name='OracleHome'";
    sql = "select prop.property_value from mgmt_targets tgt,mgmt_target_properties prop where tgt.target_type= :tt and tgt.target_name = :tn  and prop.target_guid=tgt.target_guid and prop.property_name='OracleHome'";
    // An oracle_bi_instance has no OracleHome property of its own, so its home is read from the
    // oracle_bi_server it contains; every other type reads OracleHome from the target itself. A
    // null targetType throws here, before any query runs.
    if (targetType.equalsIgnoreCase("oracle_bi_instance"))
    {
      sql = biSql;
    }
    
    
    ArrayList bindParamList = new ArrayList (1);
    // One Object[] means one execution; binds go by position, so the values follow the order of
    // the :tn and :tt placeholders in the chosen query.
    bindParamList.add (sql == biSql ? new Object[] {targetName, targetType} : new Object[] {targetType, targetName});

    String[] schema = null;
    // A single CHAR column up to 1024 characters is read, matching the one property_value the
    // query selects.
    int[] columnTypes = new int[] {Types.CHAR};
    int[] columnMaxLengths = new int[] {1024};

    ArrayList values = null;
    try
    {
      // The cast and the query both sit inside the try, so a connection that is not an
      // OracleConnection also ends up as a HarvesterException.
      values = TrackUtilities.executePreparedStatement((OracleConnection) connection, sql, new int[] {Types.CHAR,Types.CHAR}, bindParamList,
                                                       columnTypes, columnMaxLengths, false);
    }
    catch (Throwable t)
    {
      String msg = "Getting BI  ORACLE HOME for targetName/targetType : " + targetName + " / " + targetType + t.getMessage ();
      s_log.error ("GC OCM Harvester: " + msg);
      throw new HarvesterException (msg, t);
    }
    if (null != values)
    {
    // Only the first row is used. The DISTINCT query can return several homes if the instance
    // contains several servers, and then the one that wins depends on the row order the database
    // returns.
    result = (String)((Object[])values.get(0))[0];
    }
    return result;
  }
  
   /**
    * This method returns the host name of the admin server in the farm of a BI target.
    *
    * @param targetName String target name
    * @param targetType  String target type
    * @param connection Connection to Grid Control DB repository
    * @param hostName String default hostname value
    *
    * @return  String , admin server host name or default hostname
    * @throws HarvesterException If there is any application error
    */
   public static String getAdminserverHost(String targetName, String targetType, Connection connection, String hostName)
     throws HarvesterException
   {
     String sql;
     String result = hostName;
     // The host comes from the HostName property of whatever the target's farm is managedBy, not
     // from the BI target itself.
     sql = "SELECT DISTINCT adminSrvrProps.property_value FROM mgmt_targets biTgt, mgmt_assoc_instances farmAssoc, mgmt_assoc_instances adminsrvrAssoc, mgmt_target_properties adminSrvrProps  WHERE biTgt.target_name = :tn AND biTgt.target_type = :tt AND farmAssoc.source_me_guid = biTgt.target_guid AND farmAssoc.assoc_type = 'farm' AND adminsrvrAssoc.source_me_guid = farmAssoc.dest_me_guid AND adminsrvrAssoc.assoc_type = 'managedBy' AND adminSrvrProps.target_guid = adminsrvrAssoc.dest_me_guid AND adminSrvrProps.property_name = 'HostName'";
     ArrayList bindParamList = new ArrayList (1);
     bindParamList.add (new Object[] {targetName, targetType});

     String[] schema = null;
     int[] columnTypes = new int[] {Types.CHAR};
     int[] columnMaxLengths = new int[] {1024};

     ArrayList values = null;
     try
     {
       values = TrackUtilities.executePreparedStatement((OracleConnection) connection, sql, new int[] {Types.CHAR,Types.CHAR}, bindParamList,
                                                        columnTypes, columnMaxLengths, false);
     }
     catch (Throwable t)
     {
       String msg = "Getting Adminserver host for targetName/targetType : " + targetName + " / " + targetType + t.getMessage ();
       s_log.error ("GC OCM Harvester: " + msg);
       throw new HarvesterException (msg, t);
     }
     if (null != values)
     {
       
     // Only the first row is used; when several distinct host names come back, the database's row
     // order decides.
     result = (String)((Object[])values.get(0))[0];
     }
     return result;
   }  
  
  /**
   * This method returns the host name of a BI system component.
   *
   * @param targetName String target name
   * @param targetType  String target type
   * @param connection Connection to Grid Control DB repository
   * @param hostName String default hostname value
   *
   * @return  String , BI system component host name or default hostname
   * @throws HarvesterException If there is any application error
   */
  public static String getBISystemComponentHost(String targetName, String targetType, Connection connection, String hostName)
    throws HarvesterException
  {
    String sql;
    String result = hostName;
    // A system component's host is read straight from its own mgmt_targets row, with no
    // association walk.
    sql = "select host_name from mgmt_targets tgt where tgt.target_type= :tt and tgt.target_name= :tn";
    ArrayList bindParamList = new ArrayList (1);
    bindParamList.add (new Object[] {targetType, targetName});

    String[] schema = null;
    int[] columnTypes = new int[] {Types.CHAR};
    int[] columnMaxLengths = new int[] {1024};

    ArrayList values = null;
    try
    {
      values = TrackUtilities.executePreparedStatement((OracleConnection) connection, sql, new int[] {Types.CHAR,Types.CHAR}, bindParamList,
                                                       columnTypes, columnMaxLengths, false);
    }
    catch (Throwable t)
    {
      String msg = "Getting BISystemComponent host for targetName/targetType : " + targetName + " / " + targetType + t.getMessage ();
      s_log.error ("GC OCM Harvester: " + msg);
      throw new HarvesterException (msg, t);
    }
    if (null != values)
    {
    result = (String)((Object[])values.get(0))[0];
    }
    return result;
  }

  /**
   * This method returns the analytics application target name in the farm of a BI target,
   * or the given target name as default.
   */
  public static String getAnalyticsAppTargetName(String targetName, String targetType, Connection connection)
    throws HarvesterException
  {
    String sql = BISql.ANALYTICS_APP_TARGET_NAME_QUERY;
    // When nothing is found, the BI target's own name is returned in place of the analytics
    // application's name.
    String result = targetName;
    ArrayList bindParamList = new ArrayList (1);
    bindParamList.add (new Object[] {targetName, targetType});

    String[] schema = null;
    int[] columnTypes = new int[] {Types.CHAR};
    int[] columnMaxLengths = new int[] {1024};

    ArrayList values = null;
    try
    {
      values = TrackUtilities.executePreparedStatement((OracleConnection) connection, sql, new int[] {Types.CHAR,Types.CHAR}, bindParamList,
                                                       columnTypes, columnMaxLengths, false);
    }
    catch (Throwable t)
    {
      String msg = "Getting Analytics app target_name for targetName/targetType : " + targetName + " / " + targetType + t.getMessage ();
      s_log.error ("GC OCM Harvester: " + msg);
      throw new HarvesterException (msg, t);
    }
    if (null != values)
    {
    result = (String)((Object[])values.get(0))[0];
    }
    return result;
  }
}
