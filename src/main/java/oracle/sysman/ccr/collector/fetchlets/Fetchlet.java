package oracle.sysman.ccr.collector.fetchlets;

import java.util.Properties;

/**
 * A fetchlet collects one metric: it gets the properties of a query descriptor and returns the
 * rows it fetched.
 */
public interface Fetchlet
{
   public MetricResult getMetric(Properties props) throws FetchletException;
}
