/*
 * A fetchlet that evaluates diagnostic checks for one target and returns the result rows sorted.
 * getMetric merges security store and target properties into the caller's Properties. It makes
 * sure an exclude directory holding a template copy exists under the config home. It then runs
 * DiagChecker on a separate thread through OCMCallableThread, waiting up to a configured number of
 * minutes. A timeout, or an exception captured by the worker, becomes a FetchletException.
 * Otherwise the metadata version is recorded and the rows are sorted by the text of their fifth
 * column.
 */
package oracle.sysman.gcagent.addon.ocheck.ocm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import oracle.sysman.ccr.collector.diagcheck.ConfigDiagcheckProps;
import oracle.sysman.ccr.collector.fetchlets.Fetchlet;
import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.targets.metadata.OCheckMetric;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.gcagent.addon.ocheck.DiagChecker;
import oracle.sysman.gcagent.addon.ocheck.DiagCheckerMsgID;

public class OCheckFetchletOCM implements Fetchlet
{
  private static Logger s_log=Logger.getInstance(OCheckFetchletOCM.class);
  private static MessageBundle s_bundle=MessageBundle.getInstance("oracle.sysman.ccr.collector.fetchlets.Fetchlet");


  // Default timeout = 15 mins
  private static int DEFAULT_TARGET_EVAL_TIMEOUT = 15;


  private static MessageBundle s_dbundle=MessageBundle.getInstance("oracle.sysman.gcagent.addon.ocheck.DiagChecker");

  static final String CONFIG_COLLECTION = "CONFIG_COLLECTION";
  static final String TARGET_TYPE       = "TYPE";
  static final String TARGET_NAME       = "NAME";


  public OCheckFetchletOCM()
  {
  }


  public MetricResult getMetric(Properties props) throws FetchletException
  {
    // Blend in some security store properties.
    getSecStoreParams(props);

    if (props.get(CONFIG_COLLECTION)==null)
      props.put(CONFIG_COLLECTION,OCheckMetric.getConfigCollectionName());

    if (s_log.isEnabledFor(Logger.DEBUG))
      s_log.debug("OCheck getMetric for target [ "+props.getProperty(TARGET_TYPE)+", "+props.getProperty(TARGET_NAME)+"]");

    String targetType = props.getProperty(TARGET_TYPE);
    String targetName = props.getProperty(TARGET_NAME);

    String configHome = props.getProperty("ENVCCR_CONFIG_HOME");
    String diagHome = props.getProperty("ENVORACLE_HOME");
    
    // An unknown target adds no properties, and evaluation goes on with props as they stand.
    Target target = TargetManager.getInstance().getTargetByNameType(targetName, targetType);
    if (target != null)
    {
      Set targetPropKeys = target.getTargetAllProperties().keySet();
      for (Iterator iter = targetPropKeys.iterator(); iter.hasNext();)
      {
        String key = (String)iter.next();
        props.put(key, target.getTargetProperty(key));        
      }
    }

    if (s_log.isEnabledFor(Logger.DEBUG))
    {
      for (Enumeration propnames=props.propertyNames(); propnames.hasMoreElements();)
      {
        String propname=(String)propnames.nextElement();
        String propval=props.getProperty(propname);
        if (s_log.isEnabledFor(Logger.DEBUG))
          s_log.debug("OCheck fetchlet called with property {"+propname+", "+propval+"}");
      }
    }


    String diagExcludeDir = FileSpec.catfile(new String[] {configHome, UplinkPath.CONFIG_PATH, "diagchecks_exclude"});
    String diagDir = FileSpec.catfile(new String[] {diagHome, UplinkPath.DIAGCHECKS_PATH});
	
    if (s_log.isEnabledFor(Logger.DEBUG)) {
      s_log.debug("diagExcludeDir: " + diagExcludeDir);
      s_log.debug("diagDir: " + diagDir);
    }
    
    //Check if the folder exist in ccr_config_home, if not create the folder and copy the template there
    String sourceDirFileName;
    String targetDirFileName;
    File diagExclDir = new File(diagExcludeDir);
    // When the exclude directory is absent, or a file sits at its path, the file is removed, the
    // directory is created and the template is copied from the home's live link config. Copy
    // errors are only logged at debug level, and evaluation continues either way.
    if (!diagExclDir.isDirectory())
    {
        if (diagExclDir.exists())
            diagExclDir.delete();
        diagExclDir.mkdir();
        sourceDirFileName = FileSpec.catfile(  new String[] {diagHome, UplinkPath.LIVE_LINK_PATH, "config", "diagchecks_exclude", "diagexclude.template" });
        targetDirFileName = FileSpec.catfile(  new String[] {diagExcludeDir, "diagexclude.template" });
        File         sourceDir    = new File(sourceDirFileName);
        File         targetDir    = new File(targetDirFileName);
        
        BufferedReader tbuff = null;
        BufferedWriter tbw = null;
        
        try
        {
            tbuff = new BufferedReader(new FileReader( sourceDir ));
            tbw = new BufferedWriter(new FileWriter( targetDir ));
            String line;
            // readLine drops line terminators and newLine writes the platform separator, so the
            // copy can differ from the source in line endings.
            while ( (line = tbuff.readLine()) != null)
            {
                tbw.write(line);
                tbw.newLine();
            }
            tbw.flush();
        }
        catch (FileNotFoundException fe)
        {
            if (s_log.isDebugEnabled())
            {
                s_log.debug("Error while copying diagexclusion.template file: " + fe.getMessage());
            }
        }
        catch (IOException ie)
        {
            if (s_log.isDebugEnabled())
            {
                s_log.debug("Error while copying diagexclusion.template file: " + ie.getMessage());
            }
        }
        finally
        {
            try
            {
                if (tbuff != null)
                    tbuff.close();
            }
            catch(IOException ie)
            {
                // Ignore
            }
            try
            {
                if (tbw != null)
                    tbw.close();
            }
            catch(IOException ie)
            {
                // Ignore
            }
        }
    }
    //End copy exclude template file

    OCMExecuteFetchlet execFetchlet = new OCMExecuteFetchlet();
    OCMResultOperations resultOp = new OCMResultOperations();


    Config configProvider = UplinkHomeConfig.getInstance();
    
    
    // A configured value of 15 gives 15*60000 = 900000 ms. The L suffix makes the product a long.
    long timeoutValue = configProvider.getProperty("ocheck.maxtargetevaltimeout", DEFAULT_TARGET_EVAL_TIMEOUT)*60000L;
    if (s_log.isEnabledFor(Logger.DEBUG))
    {
        s_log.debug("timeoutValue:"+timeoutValue);
    }
    
    MetricResult result = null;
    
    DiagChecker diagCheckerThread = new DiagChecker();    
    
    OCMCallableThread callable = new OCMCallableThread(
      diagCheckerThread,
      diagDir, 
      diagExcludeDir, 
      targetType, 
      props, 
      execFetchlet, 
      resultOp);
        
    Thread myThread = new Thread(callable);
    myThread.start();
    long startTime = System.currentTimeMillis();
    // Blocks until the worker notifies or the limit passes. When it returns incomplete, the
    // checker, the fetchlet and the thread have been told to stop.
    callable.waitForCompletion(myThread, timeoutValue);
    
    long totalTime = System.currentTimeMillis() - startTime;
    // Timeout is judged by elapsed wall time, not by the completion flag, so a worker that
    // finishes right at the limit still counts as timed out. The message gives seconds: 900000 ms
    // becomes "900".
    if (totalTime >= timeoutValue)
    {
        String timingDataStr = diagCheckerThread.getTimingDataStr();
        String totalTimeStr = Long.toString(totalTime/1000);
        String message = s_dbundle.getMessage(
            DiagCheckerMsgID.CHECK_TIMED_OUT, 
            false, 
            new String[]{totalTimeStr,targetName, targetType, timingDataStr});
          
        throw new FetchletException(message);
    }
    
    // Here the thread has completed so retrieve the return values
      
    result = callable.getResult();

    Exception exception = callable.getException();

    if (exception != null)
    {
      throw new FetchletException(exception.getMessage());
    }

    // This runs before the null check on result, so the version is set even when no rows came
    // back.
    OCheckMetric.setMetadataVersion(diagCheckerThread.getMetadataVersion());

    if (result != null) {
      Vector vr = result.getValueRows();
      if (vr != null) {
        Iterator iter = vr.iterator();
        while (iter.hasNext()) {
          s_log.debug(((ValueRow)iter.next()).getRowString());
        }

        // The row vector is sorted in place by string comparison of column 4, so numbers held as
        // text sort by character, for example "10" before "9". setValueRows then stores that same
        // sorted vector.
        Collections.sort(vr, new Comparator() {
            public int compare(Object opr1, Object opr2) {
              return( ((ValueRow)opr1).getRowString(4).
                      compareTo((((ValueRow)opr2).getRowString(4))) );
            }
          }
        );

        result.setValueRows(vr);
      }
    }
    return result;
  }

  // Blend in some security store properties.
  private void getSecStoreParams(Properties props) throws FetchletException
  {
    HashMap defprops=null;
    try
      {
        defprops=ConfigDiagcheckProps.getPropertiesForTarget(props.getProperty(TARGET_TYPE), props.getProperty(TARGET_NAME));
      }
    catch (CCRException eae)
      {
        throw new FetchletException(eae.getMessage());
      }

    props.putAll(defprops);
  }

}
