package oracle.sysman.ccr.scheduler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import oracle.sysman.ccr.collector.CollectorMsgID;
import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * This class provides an interface to access the scheduler information.
 * 
 */
public class Scheduler
{
  /**
   * Cached scheduler state; null means the state file has not been read yet. After any read it
   * holds the file's sched_state value or "STOPPED".
   */
  private static String                m_scheduledState = null;

  private static Logger                s_Log          =
    Logger.getInstance(Scheduler.class);

  private static final String          STATE_FILE_NAME  = "sched.state";
  private static final String          STATE_PROP_NAME  = "sched_state";
  private static final String          STATE_STOPPED    = "STOPPED";

  /********************************************************************************************************
   * Description: Force the next call to getScheduleStatus to return the
   * current status from the sched.state file. Normally the status is cached
   * after the first request.
   * 
   *********************************************************************************************************/
  public static void reload ()
  {
    // setScheduledStatus reads the file right away, so the cache is refreshed here rather than on
    // the next get.
    m_scheduledState = null;
    setScheduledStatus ();
  }

  /********************************************************************************************************
   * Description: Get the scheduled status (from sched.state file) and set the
   * m_scheduledState. This should be private since all the get methods will
   * call this method first.
   *********************************************************************************************************/

  private static void setScheduledStatus ()
  {
    Properties prop = new Properties ();
    String schedStateFile =
      FileSpec.catfile (new String[] {AgentConfig.getRootStateDir (),
        UplinkPath.STATE_PATH, STATE_FILE_NAME});

    FileInputStream in = null;
    try
    {
      File sfile = new File (schedStateFile);
      // A missing state file is not an error. The properties stay empty and the state falls back
      // to STOPPED below.
      if (sfile.exists ())
      {
        in = new FileInputStream (schedStateFile);
        prop.load (in);
      }
    }
    catch (FileNotFoundException e)
    {
      // Read failures are only logged. Any properties loaded before the failure still decide the
      // state, and otherwise it is STOPPED.
      s_Log.error (CollectorMsgID.EXIT_ERROR_WRAPPER, new String[] {e
        .getMessage ()});
    }
    catch (IOException e)
    {
      s_Log.error (CollectorMsgID.EXIT_ERROR_WRAPPER, new String[] {e
        .getMessage ()});
    }
    finally
    {
      try
      {
        if (in != null)
        {
          in.close ();
        }
      }
      catch (IOException e)
      {}
    }

    /*
     * if the state props does not exist, then we default to STOPPED so that
     * we don't accidently restart uploads at installation.
     */
    m_scheduledState =
      prop.getProperty (STATE_PROP_NAME, STATE_STOPPED);
  }

  /**
   * Description: Check to see if the agent is "STOPPED" (by looking for the
   * state file) to get the current state.
   * 
   * @return true, if the agent is stopped
   */

  public static boolean isStopped ()
  {
    if (m_scheduledState == null)
    {
      setScheduledStatus ();
    }
    // Never null here, because setScheduledStatus always assigns a value. The match is
    // case-sensitive, so "stopped" counts as not stopped.
    return m_scheduledState.equals (STATE_STOPPED);
  }

  /**
   * Description: Returns the scheduled status, reading it from the state
   * file on first use.
   */
  public static String getScheduledStatus ()
  {
    if (m_scheduledState == null)
    {
      setScheduledStatus ();
    }
    // Returns whatever string the file holds, not only "STOPPED".
    return m_scheduledState;
  }

}
