/*
 * Decides whether a metric may be collected for a target type. A lazily built singleton loads a
 * MetricStore from the CCR root once. isMetricCollectionAllowed calls isAnonymous on each request
 * and consults the store only when the collector counts as anonymous. Otherwise every metric is
 * allowed.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import java.io.File;
import java.util.ArrayList;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.gcontext.GCContextManager;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * Lazily created singleton. Metric filtering applies only when the collector counts as anonymous.
 */
public class MetricCollectionLimiterMgr
{
  /**
   * Declared volatile so that the double-checked locking in getInstance publishes a fully
   * constructed instance to other threads.
   */
  private static volatile MetricCollectionLimiterMgr m_instance = null;
  private static ArrayList m_configMetricArray = null;
  private MetricStore metricStore = null;
  private final static String METRIC_XML_LOC = new StringBuffer()
                                                .append(File.separator).append("ccr")
                                                .append(File.separator).append("data")
                                                .append(File.separator)
                                                .append("CollectionMetrics.xml")
                                                .toString();
  private Logger m_log = Logger.getInstance(MetricCollectionLimiterMgr.class);
  
  
  private MetricCollectionLimiterMgr()
  {
    // Resolves to <CCR root>/ccr/data/CollectionMetrics.xml, read once for the life of the
    // instance.
    String collectionMetricsPath = new StringBuffer()
                                  .append(Collector.getCCRRoot())
                                  .append(METRIC_XML_LOC).toString();
    metricStore = new MetricStore(collectionMetricsPath);
  }
  

  public static MetricCollectionLimiterMgr getInstance()
  {
    if (m_instance == null)
    {
      synchronized (MetricCollectionLimiterMgr.class)
      {
        // The second null check inside the lock stops two threads that both saw null from each
        // building an instance.
        if (m_instance == null)
          m_instance = new MetricCollectionLimiterMgr();
      }
    }
    return m_instance;
  }
  
  /*
   * Determines whether the collector runs unauthenticated (GC mode) or
   * with an anonymous registration.
   */
  private boolean isAnonymous() throws CCRException
  {
    boolean retval = false;
    // In GC mode the result depends only on whether the GC context is authenticated.
    if(UplinkPath.isGCMode())
    {
      if(!GCContextManager.getGCContext().isAuthenticated())
      {
        retval = true;
        if(m_log.isDebugEnabled())
        {
          m_log.debug("GCcontext in harvester mode is anonymous");
        }
      }
    }
    else
    {
      // A disconnected collector outside GC mode is never treated as anonymous, so all of its
      // metrics are allowed.
      if(Collector.isDisconnected())
      {
        return retval;
      } 
      else
      {
        Config config = UplinkSystemConfig.getInstance();
        // The match on "anon" is case-sensitive, and a missing property counts as not anonymous.
        if((config.getProperty("ccr.registration_mode") != null) && (config.getProperty("ccr.registration_mode").equals("anon")))
        {
          retval = true;
        }
      }
    
    }
    return retval;
  }
 
  /**
   * Non-anonymous collectors may collect every metric. Anonymous ones may collect only metrics
   * listed in the metric store.
   */
  public boolean isMetricCollectionAllowed ( String targetType, String metricName) throws CCRException 
  {
    boolean rval = true;
    if (isAnonymous())
    {
      // Metrics absent from the store are refused for anonymous collectors. Each call re-evaluates
      // anonymity, so a change in mode or registration takes effect without rebuilding the
      // singleton.
      rval = metricStore.isMetricPresent(targetType, metricName);
      if(m_log.isDebugEnabled())
      {
        m_log.debug("Inside ismetricallowed TargetType: "+targetType+", MetricName: "+metricName+", Allowed: "+rval);
      }
    }
    return rval;
  }
}
