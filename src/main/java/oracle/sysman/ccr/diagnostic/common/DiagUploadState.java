package oracle.sysman.ccr.diagnostic.common;

import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateCreationException;

/**
 * State of one diagnostic package upload for a service request. Subclasses decide where the
 * state is kept; update() saves it.
 */
public abstract class DiagUploadState
{
   /** State of a request that has been submitted but has sent nothing yet */
   public static final String SUBMITTED = "SUBMITTED";

   protected String m_serviceRequest = null;
   protected String m_packageName = null;
   protected String m_packageDigest = null;
   protected String m_state = null;
   protected String m_startTime = null;
   protected String m_submitTime = null;
   protected String m_updateTime = null;
   protected String m_endTime = null;
   protected long m_packageSize = -1;
   protected long m_progress = -1;
   protected int m_processID = -1;
   protected int m_restartCount = -1;
   protected Date m_updateDate = null;

   protected DiagUploadState()
   {
   }

   /**
    * Creates the state of a new upload request. Nothing is saved until update() is called.
    */
   public DiagUploadState(String serviceRequest, String packageName, long packageSize,
                          String packageDigest) throws StateCreationException, StateAccessException
   {
      m_serviceRequest = serviceRequest;
      m_packageName = packageName;
      m_packageSize = packageSize;
      m_packageDigest = packageDigest;
      m_state = SUBMITTED;
      m_progress = 0;
      m_restartCount = 0;
      m_processID = (int) ProcessHandle.current().pid();

      SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
      m_submitTime = df.format(new Date());
      m_startTime = m_submitTime;
   }

   /**
    * Records the state and the number of bytes sent, and saves them.
    */
   public abstract void update(String state, long amount) throws StateCreationException, StateAccessException;

   public String getState()
   {
      return m_state;
   }

   public String getPackageName()
   {
      return m_packageName;
   }

   public String getPackageDigest()
   {
      return m_packageDigest;
   }

   public long getProgress()
   {
      return m_progress;
   }

   public String getSubmitTime()
   {
      return m_submitTime;
   }

   public String getStartTime()
   {
      return m_startTime;
   }

   public String getUpdateTime()
   {
      return m_updateTime;
   }

   public String getEndTime()
   {
      return m_endTime;
   }

   public int getRestartCount()
   {
      return m_restartCount;
   }
}
