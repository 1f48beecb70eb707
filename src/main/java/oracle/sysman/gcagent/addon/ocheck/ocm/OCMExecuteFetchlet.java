package oracle.sysman.gcagent.addon.ocheck.ocm;

import java.io.IOException;
import java.util.Properties;

import oracle.sysman.ccr.collector.fetchlets.Fetchlet;
import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.FetchletManager;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.gcagent.addon.fetchlet.InterruptibleFetchlet;

/**
 * Runs one check's fetchlet by registry id and lets the watchdog thread interrupt it.
 */
public class OCMExecuteFetchlet
{
  /**
   * The fetchlet now running; set and cleared by the checker thread, read by the watchdog.
   */
  private volatile Fetchlet m_fetchlet = null;

  /**
   * Each call takes a fresh fetchlet instance, since fetchlets keep state between calls.
   */
  public MetricResult executeFetchlet(String fetchletId, Properties props)
    throws FetchletException
  {
    try
    {
      m_fetchlet = FetchletManager.getInstance().getFetchlet(fetchletId);
      return m_fetchlet.getMetric(props);
    }
    catch (IOException e)
    {
      throw new FetchletException(e.getMessage(), e);
    }
    finally
    {
      m_fetchlet = null;
    }
  }

  public boolean interruptFetchlet() throws FetchletException
  {
    Fetchlet fetchlet = m_fetchlet;
    if (fetchlet instanceof InterruptibleFetchlet)
    {
      return ((InterruptibleFetchlet) fetchlet).interruptFetchlet();
    }
    return false;
  }
}
