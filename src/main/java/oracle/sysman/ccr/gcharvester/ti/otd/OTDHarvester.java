/*
 * Adjusts converged target-type metadata for a traffic director cluster. The snapshot whose type
 * equals OTDUtil.OTD_CONFIG_SNAP_TYPE gets the association metric from OTDUtil.getAssocMetric.
 * getTargetName replaces the first path segment of a target name with
 * OTDUtil.TRAFFIC_DIRECTOR_PREFIX.
 */
package oracle.sysman.ccr.gcharvester.ti.otd;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;

import org.apache.log4j.Category;

public class OTDHarvester
  extends ConvergedTargetTypeInfo
{
  private static final Category log = Category.getInstance (OTDHarvester.class.getName()); 
  
  public OTDHarvester(String p_tiName)
  {
    super(p_tiName);
  }

  public List getHarvesterSnapshotMDs (Connection p_con)
    throws HarvesterException
  {
    //
    // Get list of all snapshots from the base class
    //
    List harvesterSnapshotList = super.getHarvesterSnapshotMDs (p_con);

    //
    // Iterate and add the association metric to the OTD config snapshot
    //
    Iterator iter = harvesterSnapshotList.iterator();

    while (iter.hasNext())
    {
      HarvesterSnapshotMD harvesterSnapshotMD = (HarvesterSnapshotMD)iter.next();

      if (harvesterSnapshotMD.getHarvesterSnapshotType().equals(OTDUtil.OTD_CONFIG_SNAP_TYPE))
        harvesterSnapshotMD.addEMMetricMD (OTDUtil.getAssocMetric()); 
    }
    
    return harvesterSnapshotList;
  }

  /**
   * Uses emTgtName, falling back to defaultTgtName only when it is null; a null result is returned
   * as is. For "/myotd/cfg", split gives ["", "myotd", "cfg"], so arr[1] is "myotd" and the result
   * is "/Traffic_Director/cfg". Names with at most two parts stay unchanged, such as "a/b", or
   * "/a/", since split drops trailing empty parts.
   */
  public String getTargetName(String defaultTgtName, String emTgtName, Connection p_con)
      throws HarvesterException
  {
    String tgtName = emTgtName;
    
    if (emTgtName == null)
      tgtName = defaultTgtName;
    
    try
    {
      if ((log.isDebugEnabled()))
      {
        log.debug("target name = " + tgtName);
      }

      if ((tgtName != null))
      {
        String arr[] = tgtName.split("/");
        if (arr.length > 2)
        {
          String trafficDirectorPrefixByUser = arr[1];
          if ((log.isDebugEnabled()))
          {
            log.debug("trafficDirectorPrefixByUser = " +trafficDirectorPrefixByUser);
          }
    
            // The segment is quoted, so replaceFirst matches it as literal text and replaces its
            // first occurrence anywhere in the name.
            tgtName = tgtName.replaceFirst( Pattern.quote(trafficDirectorPrefixByUser) ,OTDUtil.TRAFFIC_DIRECTOR_PREFIX);
        }
      }

    }
    catch (Exception e)
    {
      // Any failure while rewriting is rethrown as a HarvesterException that names the target and
      // OTD_TARGET_TYPE and carries the cause.
      String errMsg = "Failed to parse em target name - " + tgtName + "\t target type - " + OTDUtil.OTD_TARGET_TYPE + " -" +e.getMessage() ;

      if ((log.isDebugEnabled()))
        log.debug(errMsg);

      throw new HarvesterException(errMsg, e);
    }
    return tgtName;
  }
}
