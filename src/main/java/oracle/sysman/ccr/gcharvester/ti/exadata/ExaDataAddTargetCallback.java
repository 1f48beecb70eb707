/*
 * Synthesizes a host target and its configuration results for an Exadata target being added.
 * getCollectionResultList takes the first non-null collected OCM target and reads the cell kernel
 * version through getKernalVersion. It then builds a host Target from that OCM target's host,
 * homes and proxy flag. An ECM_OS result is added only for el5 kernels, and an ECM_HW result is
 * always added; both are filled by populateMetricResultObject, which maps named values onto metric
 * columns. Any failure is logged and rethrown as a HarvesterException.
 */
package oracle.sysman.ccr.gcharvester.ti.exadata;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.sysman.ccr.collector.collectionMgr.CollectionResult;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.metadata.ColumnDescriptor;
import oracle.sysman.ccr.collector.targets.metadata.Metric;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.gcharvester.GcCollectionInfo;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.targettype.HarvesterAddTargetCallback;
import oracle.sysman.ccr.gcharvester.targettype.TargetMetadataUtil;
import oracle.sysman.ccr.gcharvester.util.HarvesterUtil;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

public class ExaDataAddTargetCallback
  implements HarvesterAddTargetCallback
{
  /**
   * Create and return a CollectionResultList for the host target of an Exadata target.
   * 
   * @param    pCollectionInfo    Information about the new target
   * @param    pConn              Repository connection
   * @return   collectionResultList containing the ECM_OS and ECM_HW results for the host
   */
   public CollectionResultList getCollectionResultList(GcCollectionInfo pCollectionInfo, Connection pConn)
                                                      throws HarvesterException
   {
     // Every exception below, including the HarvesterExceptions thrown for missing input, is
     // caught at the end, logged and wrapped again, so callers see one exception type.
     try
     {
           if (null == pCollectionInfo)
           {
             throw new HarvesterException("The GcCollectionInfo object provided is null.");
           }
           
           List ocmTargets = pCollectionInfo.getOcmTargets();
           Target targ =  null;
           
            // A null or empty list ends the call here; later code needs a target to copy host
            // details from.
            if (null == ocmTargets || ocmTargets.isEmpty() == true)
            {
              throw new HarvesterException("No Collected OCM Targets was present in the GCCollection Info object provided. Hence host target cannot be created.");
            }
            
            if (sLog.isDebugEnabled())
            {
              sLog.debug("Number of Exadata System Base Targets is " + ocmTargets.size());
              sLog.debug("Base Targets recieved for ExaDataAddTargetCallback are " + ocmTargets);
            }     
            
            
            // Stops at the first non-null entry; only that target supplies host details. If every
            // entry is null, targ stays null and the check below throws.
            Iterator iter = ocmTargets.iterator();
            while (iter.hasNext())
            {
                targ = (Target) iter.next();
                if (null != targ)
                {
                  break;
                }
            }

            if (null == targ)
            {
              throw new HarvesterException("Collected Exadata OCM target was not found in GcCollectionInfo Object provided. Hence host target cannot be created.");
            }
            
          // Queried by the collection info's name and type, not by targ; null on failure or no
          // row, which only skips the OS result.
          String kernalVersion = getKernalVersion(pCollectionInfo,pConn);
          TargetMetadata targetMd = TargetMetadataUtil.getTargetMetadata("host");
          
          // Builds the host target from the chosen OCM target. Its host name fills three argument
          // positions, its homes and proxy flag are copied, and the timezone comes from the
          // collection info.
          Target target = new Target(targ.getTargetHost(),
                      "host",
                      false,
                      null,
                      false,
                      targ.getTargetHost(),
                      targ.getTargetHome(),
                      targ.getConfigHome(),
                      targ.isProxyTarget(),
                      targ.getTargetHost(),
                      pCollectionInfo.getTargetTimezone(),
                      targetMd.getMetadataVersion(), null, null);
  
          //Returns the host metric results
          CollectionResultList collectionResultList =new CollectionResultList(target,
                                                                                   "ll_host_config",
                                                                                   targetMd.getMetadataVersion());
          

          // A null version skips ECM_OS. Otherwise only a version containing el5 anywhere, e.g.
          // 2.6.18-194.el5, produces it.
          if(kernalVersion !=null)
          {  
            if(kernalVersion.matches(".*el5.*"))
            {  
              String metricName = "ECM_OS";
              // Keys must equal the host metric's column names, because populateMetricResultObject
              // looks values up by column name.
              Map content = new HashMap();
              content.put("Name", "Oracle Enterprise Linux 5");
              content.put("PlatformId", "46");
              content.put("PlatformVersionId", "6021"); 
              
              Metric metric = targetMd.getMetric(metricName, target);
              // A missing metric definition aborts the whole list; the outer catch wraps it.
              if (null == metric)
              {
                throw new HarvesterException("Collected Exadata OCM metric was not found in GcCollectionInfo Object provided. Hence host target cannot be created.");
              }
              
              MetricResult metricResultHost = populateMetricResultObject(metric, content);
              CollectionResult collectionResultHost = new CollectionResult(metricName,
                                                                                metric.isIncremental(),
                                                                                false,
                                                                                metric.getTblDesc(),
                                                                                metricResultHost);
              collectionResultList.put(metricName, collectionResultHost);
            }
          }
          
          // Now we deal with the only other OCM metric we care about, namely ECM_HW
          String metricName = "ECM_HW";
          Map content = new HashMap();
          // The OCM target's unique id becomes the host's system serial number, the only ECM_HW
          // column filled.
          content.put("SystemSerialNumber", targ.getUniqueId());
          
          Metric metric = targetMd.getMetric(metricName, target);
          
          if (null == metric)
          {
            throw new HarvesterException("Collected Exadata OCM metric was not found in GcCollectionInfo Object provided. Hence host target cannot be created.");
          }
          
          MetricResult metricResultHost = populateMetricResultObject(metric, content);
          CollectionResult collectionResultHost = new CollectionResult(metricName,
                                                                            metric.isIncremental(),
                                                                            false,
                                                                            metric.getTblDesc(),
                                                                            metricResultHost);
          collectionResultList.put(metricName, collectionResultHost);
          

          return collectionResultList;
        }
        catch (Exception e)
        {
          String message = "Exception occured while adding Host Target for Exadata.";
          HarvesterUtil.logErrorMessage(sLog, e, message);
          throw new HarvesterException(message, e);
        }
   }
   
   /**
    * Returns the first kernel_version row for the collection info's target, or null when there is
    * no row; on SQLException it logs and returns null.
    */
   private String getKernalVersion(GcCollectionInfo pCollectionInfo, Connection pConn)
   {
     String cellTargetName = pCollectionInfo.getTargetName();
     String cellTargetType = pCollectionInfo.getTargetType();
     String sql = "select kernel_version from CM$EM_EXADATA_CELL where cm_target_name = ? and cm_target_type = ?";
     ResultSet rs = null; 
     PreparedStatement stmt = null;
     String kernalVersion = null;
     try
     {    
        stmt = pConn.prepareStatement(sql);
        stmt.setString(1,cellTargetName);
        stmt.setString(2,cellTargetType);
        
        rs = stmt.executeQuery();
        
        // The break limits this to the first row.
        while (rs.next())
        {    
          kernalVersion = rs.getString(1);
          break;
        }
     }
     catch (SQLException e)
     {
       HarvesterUtil.logErrorMessage(sLog, e, "Exception occured while quring DB.");
     }
     finally
     {
       if(rs!=null)
       {
         JDBCUtil.close(rs);
       }
       if(stmt != null)
       {
         JDBCUtil.close(stmt);
       }
     }

     return kernalVersion;
   }
   /**
    * Initializes the MetricResult object with the value provided in map
    * 
    * @param metric Metric for which MetricResult is being populated
    * @param multiRows Map of values to be populated in Metric Result
    * @return a MetricResult holding one row with the values found in the map
    */
   private MetricResult populateMetricResultObject(Metric metric, Map multiRows)
   {
    
     // The single value row exists from the start, so the result holds one row even if no column
     // gets a value.
     MetricResult metricResult = new MetricResult();
     ValueRow valueRow = metricResult.addValueRow();
          
          try
          {
            // Sets a column only where the map has a non-null value under that column's name.
            // Unmatched columns stay unset and extra map keys are ignored; for ECM_HW only
            // SystemSerialNumber is set.
            Vector columnMetadata = metric.getTblDesc().getColDescs();
            for (int icount = 0; icount < columnMetadata.size(); icount++)
            {
              ColumnDescriptor columnDescriptor = (ColumnDescriptor) columnMetadata.get(icount);
              if (null != multiRows.get(columnDescriptor.getName()))
              {
               
                valueRow.setValue(metric.findColumnId(columnDescriptor.getName()),
                                  
                                  (String)multiRows.get(columnDescriptor.getName()));       
              }
            }
          }
          catch (Exception ex)
          {
            // Errors here are logged at debug level only, and the partly filled result is still
            // returned.
            if(sLog.isDebugEnabled()) 
              sLog.debug(ex, ex);
          }
          return metricResult;
        
   }
   
   private static final Category sLog =
   Category.getInstance(ExaDataAddTargetCallback.class.getName());
}
