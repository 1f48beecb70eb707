package oracle.sysman.ccr.collector.diagnosticUpload;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.DiagUploadState;
import oracle.sysman.ccr.diagnostic.common.DiagnosticMsgID;
import oracle.sysman.ccr.diagnostic.common.UploaderMsgID;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateCreationException;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.ccr.util.XMLOps;

/**
 * Class to save upload state information
 * to an xml file in the diagnostic state directory. 
 */
public class UploadState extends DiagUploadState 
{
  /** Retrieves the logger instance */
  private static Logger s_logger    = Logger.getInstance(UploadState.class);

  /** Retrieves the bundle for uploader messages */                
  private static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.diagnostic.common.Uploader");

  /**
   * Common diagnostic messages, such as STATE_ACCESS_ERROR, come from this bundle.
   */
  private static MessageBundle s_msgCommonBundle = MessageBundle.getInstance("oracle.sysman.ccr.diagnostic.common.Diagnostic");

  /** Upload state xml */
  private StringBuffer m_uploadStateXML = null;
  
  /**
   * Creates a state of a new upload request.
   * @param serviceRequest Service request number.
   * @param packageName Name of the diagnostic package to be uploaded.
   * @param packageSize Size of the diagnostic package.
   * @param packageDigest Digest of the diagnostic package.
   * @throws StateCreationException
   * @throws StateAccessException
   */
  public UploadState(String serviceRequest, String packageName, 
                     long packageSize, String packageDigest) 
                     throws StateCreationException, StateAccessException
  {
    // The superclass builds the new state; nothing is written to disk here.
    super (serviceRequest, packageName, packageSize, packageDigest );
  }
  
  /**
   * Retrieves the existing state of an upload request. 
   * @param serviceRequest Service request number.
   * @param packageName Name of the package to be uploaded.
   * @throws NoSuchReqException
   * @throws InvalidStateException
   * @throws StateAccessException
   */
  public UploadState(String serviceRequest, String packageName) throws NoSuchReqException, InvalidStateException, 
                                                                       StateAccessException    
  {
    // Both fields must be set before load(), because the state file path is built from them.
    // load() then replaces the package name with the one stored in the file.
    m_serviceRequest = serviceRequest;
    m_packageName = packageName;
    load ();

    // Times are stored as text, month-day-year with a 24-hour clock, not as parsed dates.
    SimpleDateFormat df = new SimpleDateFormat ( "MM-dd-yyyy HH:mm:ss");
    Date d = new Date();    
    // Reopening a request counts as a restart. The new start time, restart count and process ID -1
    // exist only in memory until the next update() writes them.
    m_restartCount++;
    
    m_startTime = df.format(d);
    m_processID = -1;

  }

  /**
   * Restores a state from an explicit file rather than from a path built from the request and
   * package.
   */
  public UploadState( File savedUploadState) throws InvalidStateException, StateAccessException, NoSuchReqException
  {
    super();
    
    load(savedUploadState);  
  }  

  /**
   * Returns the path to the state file
   * @param serviceRequest Service requesst number.
   * @param packageName Name of the package.
   * @return Absolute path to the upload state file.  
   */
  public static String getStateFilePath(String serviceRequest, String packageName)
  {
    // Only the last path element of the package name is used. For example, "/tmp/pkg.zip" under
    // request "SR1" maps to <config home>/<STATE_DIAGNOSTIC_PATH>/SR1/pkg.zip.xml.
    File packageFile = new File(packageName);
    
    return FileSpec.catfile(new String[] { Collector.getCCRConfigHome(), 
                                           UplinkPath.STATE_DIAGNOSTIC_PATH, 
                                           serviceRequest, 
                                           packageFile.getName() + ".xml" });
  }
  
  /**
   * Returns the path to the state file
   * @return Absolute path to the upload state file.  
   */
  private String getStateFilePath()
  {
    return getStateFilePath(m_serviceRequest, m_packageName);
  }

  /**
   * Loads the upload state from the save xml file.
   * @throws InvalidStateException
   * @throws StateAccessException
   */
  private void load() throws InvalidStateException, StateAccessException, NoSuchReqException
  {   
    load(new File(getStateFilePath()));
  }  
  
  /**
   * Loads the upload state from the xml file
   * passed as parameter. 
   * @param savedUploadState
   * @throws InvalidStateException
   * @throws StateAccessException
   * @throws NoSuchReqException
   */
  private void load(File savedUploadState) throws InvalidStateException, StateAccessException, NoSuchReqException
  {
    if(s_logger.isDebugEnabled())
    {
      s_logger.debug(prefixMsg ("Loading upload state.", savedUploadState.getAbsolutePath()));
    }

    // Use a handler to retrieve state information
    UploadStateHandler handler = new UploadStateHandler(savedUploadState);

    // Every field is overwritten from the file. Values absent from it come back as the handler's
    // defaults, null or -1.
    m_startTime     = handler.getStartTime();
    m_submitTime    = handler.getSubmitTime();
    m_updateTime    = handler.getUpdateTime();
    m_packageName   = handler.getPackageName();
    m_packageSize   = handler.getPackageSize();
    m_packageDigest = handler.getPackageDigest();
    m_state         = handler.getState();
    m_progress      = handler.getProgress();
    m_processID     = handler.getProcessID();
    m_restartCount  = handler.getRestartCount();
    m_endTime       = handler.getEndTime();
  }

  /**
   * Updates the upload state and writes changes
   * to disk.
   * @param state State of the upload
   * @param amount Amount of file uploaded.
   * @throws StateCreationException
   * @throws StateAccessException
   */
  public void update(String state, long amount) throws StateCreationException, StateAccessException           
  {
    m_state = state;
    m_progress = amount; 

    // The end time is stamped only for the exact, case-sensitive state "COMPLETED". state must not
    // be null.
    if(m_state.equals("COMPLETED"))
    {
      SimpleDateFormat df = new SimpleDateFormat ( "MM-dd-yyyy HH:mm:ss");
      Date d = new Date();    
  
      m_endTime =df.format(d);
    }
    
    // Every update rewrites the full state file, not just the changed values.
    writeUploadState();
  }
  
  /**
   * Creates a directory to save the xml
   * files containing the current upload state.
   * @throws StateCreationException
   */
  private void setupStateDir() throws StateCreationException 
  {
     File sfile = new File(getStateFilePath());
     File sdir  = new  File(sfile.getParent());

     if(!sdir.exists())
     {
       if(s_logger.isDebugEnabled()) 
       {             
         s_logger.debug(prefixMsg("Creating directory structure for upload state.", sfile.getAbsolutePath()));
       }
       
       // mkdirs() creates any missing parents. If it returns false, the state cannot be saved and
       // creation fails.
       if (!sdir.mkdirs())
       {
         String errMsg = s_msgBundle.getMessage(UploaderMsgID.STATE_CREATION_ERROR,false);                                    
         throw new StateCreationException(prefixMsg(errMsg, sfile.getAbsolutePath() )); 
       }  
     } 
  }
  
  /**
   * Returns a file URL path to the DiagnosticUpload.dtd
   * under the CCR root.  
   * @return Path to the dtd.
   */
  private String getDTDPath()
  {
    // The DOCTYPE points at this file: URL. UploadStateHandler parses with validation on, so the
    // DTD must be reachable there or reloading fails.
    return FileSpec.catfile(new String [] {new StringBuffer().append("file:").append(Collector.getCCRRoot()).toString(),
                                           UplinkPath.DTD_HOME_PATH,  
                                           "DiagnosticUpload.dtd" });
  }
  
  /**
   * Writes upload state changes to disk.
   * @throws StateCreationException
   * @throws StateAccessException
   */
  private void writeUploadState() throws StateCreationException, StateAccessException
  {
    try
    {
      setupStateDir();
      
      FileOutputStream sOs;
      SimpleDateFormat df = new SimpleDateFormat ("MM-dd-yyyy HH:mm:ss");
      Date d = new Date();    
      // Both update fields come from the same Date, so they always agree.
      m_updateDate = d;
      m_updateTime = df.format(d);

      // Opening the stream truncates any existing state file, so the whole document is always
      // rewritten.
      sOs = new FileOutputStream(getStateFilePath());
      
      if(m_uploadStateXML == null)
      {
        m_uploadStateXML = new StringBuffer();
      }
      
      // The buffer is kept between writes and emptied here, so each write starts from scratch.
      m_uploadStateXML.delete(0, m_uploadStateXML.length());

      // Element and attribute names here must match the constants in UploadStateHandler. It
      // compares element names ignoring case, so "DiagnosticUpload" matches "DIAGNOSTICUPLOAD".
      m_uploadStateXML.append(new StringBuffer().append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?>\n").append("<!DOCTYPE DiagnosticUpload SYSTEM \"").append(getDTDPath()).append("\">").
                              append("<DiagnosticUpload").
                              append(" SUBMITTIME=\"").append(m_submitTime).append("\"").
                              append(" STARTTIME=\"").append(m_startTime).append("\"").
                              append(" UPDATETIME=\"").append(m_updateTime).append("\""));
                              
      // ENDTIME is written only once an end time exists. A reloaded file without it gives a null
      // end time.
      if(m_endTime != null)                        
      {                        
        m_uploadStateXML.append(new StringBuffer().append(" ENDTIME=\"").append(m_endTime).append("\""));
      }                        

      m_uploadStateXML.append(new StringBuffer().append(">").
                              append("  <Package").
                              append(" NAME=\"").append(XMLOps.escape(m_packageName)).append("\"").
                              append(" SIZE=\"").append(m_packageSize).append("\"").
                              append(" DIGEST=\"").append(m_packageDigest).append("\"").
                              append("/>").
                              append("  <Upload").
                              append(" STATE=\"").append(m_state).append("\"").
                              append(" PROGRESS=\"").append(m_progress).append("\"").
                              append("/>").
                              append("  <Process").
                              append(" ID=\"").append(m_processID).append("\"").
                              append("/>").append("  <Restart").
                              append(" COUNT=\"").
                              append(m_restartCount).append("\"").append("/>").
                              append("</DiagnosticUpload>"));

      if(s_logger.isDebugEnabled())
      {
        s_logger.debug(prefixMsg("Writing upload state.", getStateFilePath()));
        s_logger.debug(m_uploadStateXML.toString());
      }

      try
      {
        sOs.write(m_uploadStateXML.toString().getBytes("UTF-8"));

        sOs.flush();
      }
      finally
      {
        sOs.close();
      }
    }
    catch(FileNotFoundException fnfe)
    {
      // FileNotFoundException is a subclass of IOException and must be caught first. Both end up
      // as StateAccessException.
      String errMsg = s_msgCommonBundle.getMessage(DiagnosticMsgID.STATE_ACCESS_ERROR,false,new Object [] {fnfe.getMessage()});  
      throw new StateAccessException(prefixMsg(errMsg, getStateFilePath()));
    }
    catch(IOException ioe)
    {
      String errMsg = s_msgCommonBundle.getMessage(DiagnosticMsgID.STATE_ACCESS_ERROR,false,new Object [] {ioe.getMessage()});    
      throw new StateAccessException(prefixMsg(errMsg, getStateFilePath()));
    }
  }

  /**
   * Adds a text to a specific prefix defined for the class.
   * @param msg Message text to which a prefix has to be added.
   * @param path File containing the current upload state.
   * @return Message text with a prefix.
   */
   public static String prefixMsg(String msg, String path) 
   { 
     // For example, prefixMsg("Loading", "/s/a.xml") returns "[STATE: /s/a.xml] - Loading".
     StringBuffer sb = new StringBuffer(new StringBuffer().append("[STATE: ").append(path).append("] - ").toString());

     return sb.append(msg).toString();
   }
}
