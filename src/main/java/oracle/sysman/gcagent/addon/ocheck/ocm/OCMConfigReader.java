/*
 * Reads single values from serialized collection result files. It finds the column by name in the
 * target type's metric metadata, then takes that column from the first row of the matching
 * collection. The public getValue resolves the column position and hands off to the private
 * getValue, which inflates the file. getTargetVersion and getPlatformId keep their answers in
 * static state, so later calls return the first value found whatever path is passed.
 */
package oracle.sysman.gcagent.addon.ocheck.ocm;

import java.util.HashMap;
import java.util.Vector;

import oracle.sysman.ccr.collector.collectionMgr.CollectionResult;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.targets.metadata.ColumnDescriptor;
import oracle.sysman.ccr.collector.targets.metadata.Metric;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.common.logging.Logger;

public class OCMConfigReader
{
  private static Logger s_log = Logger.getInstance(OCMConfigReader.class);
  private static int s_platformid = 0;
  /**
   * Maps a collection name to its trimmed value. The key is only configBasedName, so different
   * targets with the same name share one entry. Null results are not stored, so a miss is looked
   * up again on the next call.
   */
  private static HashMap fileToVersionTable = new HashMap();

  static final String PLATFORM_TYPE         = "host";
  static final String PLATFORM_METRIC       = "ECM_OS";
  static final String PLATFORM_COLUMN       = "PlatformId";


  public static String getTargetVersion(String serFileLoc, Target tgt, 
                                        String configBasedName, String metricName, String colName)
  {
    String matchedTgt = null; 
    if (s_log.isEnabledFor(Logger.DEBUG))
      s_log.debug(
        "getTargetVersion, configpath: " + serFileLoc
        + ", tgt {" + tgt.getTargetType() + ", " + tgt.getTargetName() + "}, "
        + "collection: " + configBasedName + ", metric: " + metricName
        + ", column: " + colName);

    matchedTgt=(String)fileToVersionTable.get(configBasedName);
    if (matchedTgt != null)
      return matchedTgt; 

    matchedTgt = getValue(serFileLoc, tgt, metricName, colName);
    if (matchedTgt != null)
    {
      matchedTgt = matchedTgt.trim();
      fileToVersionTable.put(configBasedName,matchedTgt);
    }
    return matchedTgt;
  }

  /**
   * A value of 0 means not yet known. A missing value, an unparsable string or a negative number
   * all leave it 0, so the lookup is repeated on the next call. With no host target the method
   * returns -1 and caches nothing. For example, "226" caches 226, while "-5" gives 0.
   */
  public static int getPlatformId(String serFileLoc)
  {
    String tmpSerFileLoc = serFileLoc + "-ll_host_config.ser";
    String matchedTgt = null;
    if( s_platformid == 0)
    {
      TargetManager tmInstance = TargetManager.getInstance(); 
      Target[] targets = tmInstance.getTargetInstances(PLATFORM_TYPE); 
      if( targets == null || targets.length == 0 )
        return -1;
 
      // Only the first host target is consulted.
      matchedTgt = getValue(tmpSerFileLoc, targets[0], PLATFORM_METRIC, PLATFORM_COLUMN);
      if(matchedTgt != null)
      {
        try
        {
          s_platformid = Integer.parseInt(matchedTgt); 
        }
        catch (NumberFormatException ne)
        {
          //ignore exception
        }
        if (s_platformid < 0)
          s_platformid = 0;
      }
      else
        s_platformid = 0;
    }
    return s_platformid;
  }

  public static String getValue(String serFileLoc, Target tgt, String metricName, String colName)
  {
    int j = -1;
    String value = null;
    TargetManager tmInstance = TargetManager.getInstance(); 
    String tgtType = tgt.getTargetType(); 
    String tgtName = tgt.getTargetName(); 
    TargetMetadata tmd = tmInstance.getTargetMetadata(tgtType); 

    Metric metric = null;

    if( tmd == null )
      return value;

    metric = tmd.getMetric(metricName, tgt); 
    if( metric == null )
      return value;

    Vector vcolDesc = metric.getTblDesc().getColDescs();
    int numCols = vcolDesc.size();    
    // Finds the first column whose name equals colName exactly. For columns [Name, PlatformId] and
    // colName "PlatformId", j becomes 1. If nothing matches, j stays -1 and null is returned.
    for ( int k = 0; k < numCols; k++ )
    {
      ColumnDescriptor currDes = (ColumnDescriptor) vcolDesc.elementAt(k);
      if( (currDes.getName()).equals(colName) )
      {
        j = k;
        break;
      }
    }

    if (s_log.isEnabledFor(Logger.DEBUG))
      s_log.debug("OCMConfigReader : Looking up colpos for ["+tgtType+","+tgtName+","+metricName+","+colName+"]:"+j + ", configSerFileLoc=" + serFileLoc);

    if ( j == -1 )
      return value;

    // The metric name also serves as the collection name looked up inside the ser file, and j is
    // the column index within the row.
    value = getValue(serFileLoc, metricName, j);

    if (s_log.isEnabledFor(Logger.DEBUG))
      s_log.debug("Look up result:"+value);

    return value;
  }

  private static String getValue(String serFileLoc, String configBasedName, int colPos)
  {
    CollectionResultList crlist = null;
    String value = null;

    // Any failure to inflate is only logged at debug level. crlist then stays null and the method
    // returns null.
    try 
    {
      crlist = CollectionResultList.inflate(serFileLoc);
    }
    catch(Exception e)
    {
      if (s_log.isEnabledFor(Logger.DEBUG))
      {
        s_log.debug("Failed to inflate ser file "+serFileLoc
          +": " + e.getMessage());
      }
    }

    if( crlist != null )
    {
      CollectionResult cresult =crlist.getResult(configBasedName);
      if (cresult != null)
      {
        MetricResult mresult = cresult.getCollectionResult();
        if( mresult != null)
        {
          Vector vrows  = mresult.getValueRows();
          if( vrows != null && !vrows.isEmpty() )
          {
            // An empty row vector leaves the value null.
            ValueRow currrow = (ValueRow)vrows.get(0);
            if (s_log.isEnabledFor(Logger.DEBUG))
            s_log.debug("currrow: " + currrow.getRowString());
            // Only the first row is read, and any further rows are ignored.
            value=currrow.getValue(colPos);
          }
        }
      }
    }
    return value;
  }
}
