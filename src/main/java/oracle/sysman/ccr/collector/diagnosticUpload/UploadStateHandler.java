/*
 * Reads a saved upload-state XML file with a validating SAX parser and exposes the values it finds
 * through getters. The constructor runs the whole parse. It opens the file, registers this object
 * as both content handler and error handler, and lets startElement fill the fields as each known
 * element arrives. An unparsable number, or any parser error or warning, surfaces as a
 * SAXException, which the constructor reports as InvalidStateException. A missing file becomes
 * NoSuchReqException and other I/O failures become StateAccessException. Only the getters are used
 * after construction, so a handler holds one file's state.
 */
package oracle.sysman.ccr.collector.diagnosticUpload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.DiagnosticMsgID;
import oracle.sysman.ccr.diagnostic.common.UploaderMsgID;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class handles the upload state events sent by the parser
 */
public class UploadStateHandler extends DefaultHandler 
{
  /** Retrieves the logger instance */
  private static Logger s_logger    = Logger.getInstance(UploadStateHandler.class);

  /** Retrieves the bundle for uploader messages */                
  private static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.diagnostic.common.Uploader");

  private static MessageBundle s_msgCommonBundle = MessageBundle.getInstance("oracle.sysman.ccr.diagnostic.common.Diagnostic");
  
  /** Upload state file */
  private File m_stateFile = null;

  /**
   * These defaults of null or -1 survive only when the matching element never appears in the file.
   * A present element with a missing string attribute yields null from getValue instead.
   */
  private String m_packageName   = null; 
  private long   m_packageSize   = -1; 
  private String m_packageDigest = null;

  private String m_submitTime    = null;
  private String m_startTime     = null;
  private String m_endTime       = null;
  private String m_updateTime    = null;
  
  private String m_state         = null;
  private long   m_progress      = -1;
  
  private int    m_processID     = -1;
  private int    m_restartCount  = -1;
    
  /**
   * startElement compares element names with equalsIgnoreCase, so "DiagnosticUpload" or "Package"
   * as written in the file still matches these upper-case constants. Attribute names are matched
   * exactly by Attributes.getValue, so they must appear in upper case in the file.
   */
  private static final String EL_DIAGNOSTIC_UPOLOAD = "DIAGNOSTICUPLOAD";
  private static final String AT_SUBMIT_TIME        = "SUBMITTIME"; 
  private static final String AT_START_TIME         = "STARTTIME"; 
  private static final String AT_END_TIME           = "ENDTIME"; 
  private static final String AT_UPDATE_TIME        = "UPDATETIME"; 

  private static final String EL_PACKAGE            = "PACKAGE";            
  private static final String AT_PACKAGE_NAME       = "NAME"; 
  private static final String AT_PACKAGE_SIZE       = "SIZE";
  private static final String AT_PACKAGE_DIGEST     = "DIGEST"; 
  
  private static final String EL_UPLOAD             = "UPLOAD";      
  private static final String AT_STATE              = "STATE"; 
  private static final String AT_PROGRESS           = "PROGRESS"; 

  private static final String EL_PROCESS            = "PROCESS";
  private static final String AT_PROCESS_ID         = "ID"; 

  private static final String EL_RESTART            = "RESTART"; 
  private static final String AT_COUNT              = "COUNT";

  
  /**
   * Constructor
   * @param savedUploadState File containing the upload state.
   * @throws InvalidStateException
   * @throws StateAccessException
   * @throws NoSuchReqException
   */
  public  UploadStateHandler(File savedUploadState) throws InvalidStateException, StateAccessException, NoSuchReqException
  {   
      FileInputStream fis = null;
      
      try 
      {
        m_stateFile = savedUploadState;  
      
        // A FileNotFoundException from this open is sorted below into a missing request or an
        // unreadable file.
        fis = new FileInputStream(m_stateFile);
  
        // The reader class is named explicitly. If it cannot be loaded, createXMLReader throws
        // SAXException, which is also reported as an invalid state.
        XMLReader parser = XMLReaderFactory.createXMLReader("oracle.xml.parser.v2.SAXParser");
        // With validation on, the document is checked against its DOCTYPE. Because error()
        // rethrows, any DTD violation ends the parse.
        parser.setFeature("http://xml.org/sax/features/validation", true);
  
        parser.setContentHandler(this);
        parser.setErrorHandler(this);
        // Parsing is synchronous: by the time parse returns, every startElement callback has
        // already stored its values.
        parser.parse(new InputSource(fis));
      } 
      catch(SAXException saxe) 
      {
        // This catch covers parser setup failures, the number-format failures rethrown by
        // startElement, and every error, warning or fatal error callback.
        String errMsg = s_msgBundle.getMessage(UploaderMsgID.INVALID_UPLOAD_STATE, false);              
        throw new InvalidStateException(UploadState.prefixMsg(errMsg, m_stateFile.getAbsolutePath()));
      } 
      catch (FileNotFoundException fnfe)
      {
        // The open can fail on a file that exists, for example when it lacks read permission.
        // exists() separates that access problem from an upload request that was never saved.
        if(m_stateFile.exists())
        {
          String errMsg = s_msgCommonBundle.getMessage(DiagnosticMsgID.STATE_ACCESS_ERROR,false, new Object [] {fnfe.getMessage()});
          throw new StateAccessException(UploadState.prefixMsg(errMsg,m_stateFile.getAbsolutePath()));
        }
        else
        {
          String errMsg = s_msgBundle.getMessage(UploaderMsgID.NO_SUCH_REQ, false);
          throw new NoSuchReqException(UploadState.prefixMsg(errMsg, m_stateFile.getAbsolutePath()));
        }
      } 
      catch(IOException ioe) 
      {
        String errMsg = s_msgCommonBundle.getMessage(DiagnosticMsgID.STATE_ACCESS_ERROR, false,new Object [] {ioe.getMessage()});  
        throw new StateAccessException(UploadState.prefixMsg(errMsg,m_stateFile.getAbsolutePath()));
      }
      finally 
      {
        // The stream is closed whichever way the parse ended. A failure while closing is ignored
        // so it cannot replace the result or exception already decided.
        if (fis != null)
        {
          try
          {
            fis.close();
          }
          catch (IOException ignore)
          {
          }
        }
      }
  }

  public void startDocument() throws SAXException   
  {
    if(s_logger.isDebugEnabled())    
    {      
      s_logger.debug(UploadState.prefixMsg("Started parsing upload state.",m_stateFile.getAbsolutePath()));
    }
    return; 
  } 

  public void endDocument() throws SAXException 
  {
    if(s_logger.isDebugEnabled())    
    {      
      s_logger.debug(UploadState.prefixMsg("End of upload state.",m_stateFile.getAbsolutePath()));
    }
    return; 
  } 

  public void startElement(String namespaceURI,String localName, String qName, Attributes atts ) throws SAXException   
  {
    // ENDTIME is optional at the root. When it is absent, getValue returns null and m_endTime
    // stays null.
    if(qName.equalsIgnoreCase(EL_DIAGNOSTIC_UPOLOAD))   
    {     
      m_startTime      = atts.getValue(AT_START_TIME);     
      m_submitTime     = atts.getValue(AT_SUBMIT_TIME);
      m_endTime        = atts.getValue(AT_END_TIME);     
      m_updateTime     = atts.getValue(AT_UPDATE_TIME);
    }
    else if(qName.equalsIgnoreCase(EL_PACKAGE))   
    {
      m_packageName   = atts.getValue(AT_PACKAGE_NAME);  
      m_packageDigest = atts.getValue(AT_PACKAGE_DIGEST);    
      try
      {
        // Long.parseLong(null) also throws NumberFormatException, so a missing SIZE attribute
        // fails the same way as text such as "12kb".
        m_packageSize   = Long.parseLong(atts.getValue(AT_PACKAGE_SIZE));
      }
      catch(NumberFormatException nfe)
      {
        if(s_logger.isDebugEnabled())
        {
          s_logger.debug(UploadState.prefixMsg("Failed to convert package size: " + atts.getValue(AT_PACKAGE_SIZE) + " to number",
                                                m_stateFile.getAbsolutePath()));
        }
        // Wrapping the failure in SAXException stops the parse, and the constructor turns it into
        // InvalidStateException.
        throw new SAXException(nfe.getMessage());              
      }
    }
    else if(qName.equalsIgnoreCase(EL_UPLOAD))
    {
      m_state     = atts.getValue(AT_STATE);      
      try
      {
        // A missing or non-numeric PROGRESS fails here, while the STATE string just read is kept
        // as given, null included.
        m_progress  = Long.parseLong(atts.getValue(AT_PROGRESS));
      }
      catch(NumberFormatException nfe)
      {
          if(s_logger.isDebugEnabled())
          {
            s_logger.debug(UploadState.prefixMsg("Failed to convert upload progress: " + atts.getValue(AT_PROGRESS) + " to number",
                                                  m_stateFile.getAbsolutePath()));
          }
          throw new SAXException(nfe.getMessage());              
      }
    }
    else if(qName.equalsIgnoreCase(EL_PROCESS))
    {
      try
      {
        // A stored value of "-1" parses normally, so -1 here does not show whether the element was
        // present.
        m_processID = Integer.parseInt(atts.getValue(AT_PROCESS_ID));
      }
      catch(NumberFormatException nfe)
      {
          if(s_logger.isDebugEnabled())
          {
            s_logger.debug(UploadState.prefixMsg("Failed to convert upload process id: " + atts.getValue(AT_PROCESS_ID) +  " to number",
                                                  m_stateFile.getAbsolutePath()));
          }
          throw new SAXException(nfe.getMessage());              
      }
    }
    else if(qName.equalsIgnoreCase(EL_RESTART))
    {
      try
      {
        m_restartCount = Integer.parseInt(atts.getValue(AT_COUNT));
      }
      catch(NumberFormatException nfe)
      {
          if(s_logger.isDebugEnabled())
          {
            s_logger.debug(UploadState.prefixMsg("Failed to convert restart count " + atts.getValue(AT_COUNT) + " to number",
                                                  m_stateFile.getAbsolutePath()));
          }
          throw new SAXException(nfe.getMessage());              
      }
    }
  }

  /**
   * Ignored because every value in this format is carried in attributes; element text is never
   * read.
   */
  public void endElement(String namespaceURI,String local_name, String qualified_name) throws SAXException 
  { 
    return;
  } 

  public void characters(char[] ch, int start, int length) throws SAXException      
  { 
    return;
  } 

  /**
   * Recoverable errors, including validation errors, are escalated so that a partly valid file is
   * never accepted.
   */
  public void error(SAXParseException e) throws SAXException     
  {
    if(s_logger.isDebugEnabled())
    {
      s_logger.debug(UploadState.prefixMsg(e.getMessage(), m_stateFile.getAbsolutePath()));    
    }
    throw(new SAXException(e)); 
  }

  /**
   * Warnings are treated as strictly as errors: a file that draws any warning is rejected as an
   * invalid state.
   */
  public void warning(SAXParseException e) throws SAXException    
  {
    if(s_logger.isDebugEnabled())
    {
      s_logger.debug(UploadState.prefixMsg(e.getMessage(), m_stateFile.getAbsolutePath()));    
    }
    throw(new SAXException(e)); 
  }

  /**
   * Logged only at debug level; the exception carries the detail up to the constructor's
   * SAXException handler.
   */
  public void fatalError(SAXParseException e) throws SAXException  
  { 
    if(s_logger.isDebugEnabled())
    {
      s_logger.debug(UploadState.prefixMsg(e.getMessage(), m_stateFile.getAbsolutePath()));    
    }
    throw(new SAXException(e));
  }

  /**
   * Each getter returns what the parse stored; values are never reformatted, so time strings come
   * back exactly as written in the file.
   */
  public String getStartTime()
  {
    return m_startTime;
  }

  public String getSubmitTime()
  {
    return m_submitTime;
  }

  public String getEndTime()
  {
    return m_endTime;
  }

  public String getUpdateTime()
  {
    return m_updateTime;
  }


  public String getPackageName()
  {
    return m_packageName;
  }

  public String getPackageDigest()
  {
    return m_packageDigest;
  }

  /**
   * Returns -1 when no Package element was present, since a present one without a valid SIZE
   * aborts the parse instead.
   */
  public long getPackageSize()
  {
    return m_packageSize;
  }

  /**
   * Returns -1 only when no Restart element appeared; a stored count is returned unchanged.
   */
  public int  getRestartCount()
  {
    return m_restartCount;
  }

  public int getProcessID()
  {
    return m_processID;
  }
  
  public String getState()
  {
    return m_state;
  }

  /**
   * Returns -1 when no Upload element was present; otherwise it is the parsed PROGRESS value.
   */
  public long getProgress()
  {
    return m_progress;
  }
}
