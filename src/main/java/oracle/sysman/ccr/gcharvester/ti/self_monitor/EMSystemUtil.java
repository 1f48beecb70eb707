package oracle.sysman.ccr.gcharvester.ti.self_monitor;

import java.sql.Connection;
import java.util.Map;

import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.ti.database.RacDatabaseUtil;

/**
 * Properties of the management system itself: those of its repository target.
 */
public class EMSystemUtil
{
  public static Map targetProperties(Connection conn) throws HarvesterException
  {
    return RacDatabaseUtil.targetProperties(null, "oracle_emrep", conn);
  }
}
