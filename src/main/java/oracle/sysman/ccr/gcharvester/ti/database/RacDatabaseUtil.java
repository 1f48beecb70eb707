package oracle.sysman.ccr.gcharvester.ti.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * Target properties of database targets, as the repository holds them.
 */
public class RacDatabaseUtil
{
  private static final String TARGET_PROPS =
    "SELECT p.property_name, p.property_value FROM mgmt_targets t, mgmt_target_properties p " +
    " WHERE p.target_guid = t.target_guid AND t.target_name = NVL(?, t.target_name) AND t.target_type = ?";

  public static Map databaseTargetProperties(String tn, Connection conn) throws HarvesterException
  {
    return targetProperties(tn, "oracle_database", conn);
  }

  public static Map racTargetProperties(String tn, Connection conn) throws HarvesterException
  {
    return targetProperties(tn, "rac_database", conn);
  }

  /**
   * Name to value, for the repository properties of one target (empty when it has none); a null
   * name stands for the one target of the type.
   */
  public static Map targetProperties(String tn, String tt, Connection conn) throws HarvesterException
  {
    Map props = new HashMap();
    PreparedStatement ps = null;
    ResultSet rs = null;
    try
    {
      ps = conn.prepareStatement(TARGET_PROPS);
      ps.setString(1, tn);
      ps.setString(2, tt);
      rs = ps.executeQuery();
      while (rs.next())
      {
        if (rs.getString(2) != null)
          props.put(rs.getString(1), rs.getString(2));
      }
      return props;
    }
    catch (SQLException e)
    {
      throw new HarvesterException("Failed to read the properties of target / type = " + tn + " / " + tt + ": "
                                   + e.getMessage(), e);
    }
    finally
    {
      JDBCUtil.close(ps, rs);
    }
  }
}
