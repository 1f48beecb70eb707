package oracle.sysman.gcagent.addon.fetchlet;

import oracle.sysman.ccr.collector.fetchlets.Fetchlet;
import oracle.sysman.ccr.collector.fetchlets.FetchletException;

/**
 * A fetchlet that a watchdog may ask to stop while getMetric runs.
 */
public interface InterruptibleFetchlet extends Fetchlet
{
  /**
   * Asks the running fetchlet to stop; true when it will.
   */
  public boolean interruptFetchlet() throws FetchletException;
}
