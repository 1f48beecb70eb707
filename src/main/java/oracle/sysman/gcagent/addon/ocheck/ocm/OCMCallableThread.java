/*
 * Runs a diagnostic check evaluation on a worker thread and lets the launching thread wait for it
 * with a time limit. run calls the checker's evalChecks, stores either the result or the caught
 * exception, and then calls notifyCompletion. notifyCompletion sets the completed flag and wakes
 * waitForCompletion. If the wait ends with the flag still false, the waiter asks the checker and
 * the fetchlet to stop and then interrupts the worker thread. The result and exception getters are
 * meant to be read after the wait returns.
 */
package oracle.sysman.gcagent.addon.ocheck.ocm;

import java.util.Properties;

import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.gcagent.addon.ocheck.DiagChecker;
import oracle.sysman.gcagent.addon.ocheck.DiagCheckerException;
import oracle.sysman.gcagent.addon.ocheck.DiagParserException;

public class OCMCallableThread implements Runnable
{
  private DiagChecker m_diagChecker = null;
  private OCMExecuteFetchlet m_execFetchlet = null;
  private OCMResultOperations m_resultOp = null;
  private Properties m_props = null;
  private String m_targetType = null;
  private String m_diagDir = null;
  private String m_diagCfgDir = null;

  protected long m_startTime = 0;
  private boolean m_completed = false;
  private volatile MetricResult m_result = null;
  private Exception m_exception = null;
  

  public OCMCallableThread(
    DiagChecker diagchecker,
    String diagDir,
    String diagCfgDir,
    String targetType,
    Properties props,
    OCMExecuteFetchlet execFetchlet,
    OCMResultOperations resultOp)
  {
    m_diagChecker = diagchecker;
    m_execFetchlet = execFetchlet;
    m_resultOp = resultOp;
    m_props = props;
    m_targetType = targetType;
    m_diagCfgDir = diagCfgDir;
    m_diagDir = diagDir;
  }

  /**
   * There is only one wait and no loop, so a timeout or a spurious wakeup ends it, and m_completed
   * is checked again below. Both methods are synchronized, so a worker that finishes before the
   * wait begins is seen through m_completed rather than through a notify that came too early.
   */
  public synchronized void waitForCompletion(final Thread myThread, long timeoutValue)
  {
    try
    {
      if (!m_completed)
      {
        wait(timeoutValue);
      }
    }
    catch (InterruptedException ie)
    {
      // An interrupted caller keeps its interrupt status and stops the worker if it is still running.
      Thread.currentThread().interrupt();
    }

    // The stop steps run in order: checker, fetchlet, then thread. A FetchletException from
    // interruptFetchlet skips the thread interrupt.
    if (!m_completed)
    {
      try
      {
        m_diagChecker.stopChecks();
        m_execFetchlet.interruptFetchlet();
        myThread.interrupt();
      }
      catch (FetchletException ee)
      {/* In the worst case let the thread run away */}
    }
  }

  public synchronized void notifyCompletion()
  {
    m_completed = true;
    notifyAll();
  }

  public void run()
  {
    try
    {
      m_result = m_diagChecker.evalChecks(
        m_diagDir,
        m_diagCfgDir,
        m_targetType,
        m_props,
        m_execFetchlet,
        m_resultOp); 
    }
    catch (DiagParserException e)
    {
      m_exception = e;
    }      
    catch (DiagCheckerException e)
    {
      m_exception = e;      
    } 
    catch (RuntimeException e)
    {
      m_exception = e;
    }

    // Reached on success and on the caught exceptions. An Error skips it and leaves
    // m_completed false.
    notifyCompletion();
  }  

  public MetricResult getResult() 
  { 
    return m_result; 
  }

  public Exception getException()
  {
    return m_exception;
  }
}
