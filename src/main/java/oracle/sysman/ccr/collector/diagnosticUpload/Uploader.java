/*
 * Drives the upload of a diagnostic package for a service request, either as a fresh start or as a
 * restart of an earlier request. start and restart each set the inherited restart flag, check the
 * saved upload state, connect, and then call the inherited upload. The flag matters because
 * getEndpoint reads it to choose the receiver path. Saved state comes from a state file for each
 * SR and package, read through UploadState. connect fills the connection fields from the
 * collector's homes, the host name and the SecurityMgr credentials.
 */
package oracle.sysman.ccr.collector.diagnosticUpload;

import HTTPClient.ParseException;
import HTTPClient.URI;

import java.io.File;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.ResourceID;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.exception.CSIMismatchException;
import oracle.sysman.ccr.common.exception.CredentialsNotFoundException;
import oracle.sysman.ccr.common.exception.InternalException;
import oracle.sysman.ccr.common.exception.InvalidCredentialsException;
import oracle.sysman.ccr.common.exception.InvalidEndPointException;
import oracle.sysman.ccr.common.exception.InvalidRequestException;
import oracle.sysman.ccr.common.exception.InvalidSRException;
import oracle.sysman.ccr.common.exception.KeyMismatchException;
import oracle.sysman.ccr.common.exception.MessageFormatException;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.exception.SRClosedException;
import oracle.sysman.ccr.common.exception.network.InvalidResponseException;
import oracle.sysman.ccr.common.exception.network.InvalidSessionException;
import oracle.sysman.ccr.common.exception.network.NotSupportedException;
import oracle.sysman.ccr.common.exception.network.ServerException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.DiagUploadState;
import oracle.sysman.ccr.diagnostic.common.DiagnosticUtil;
import oracle.sysman.ccr.diagnostic.common.UploaderMsgID;
import oracle.sysman.ccr.diagnostic.common.exception.AlreadyUploadedException;
import oracle.sysman.ccr.diagnostic.common.exception.DuplicateUploadException;
import oracle.sysman.ccr.diagnostic.common.exception.UploadReqExistsException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.InvalidPackageException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageModifiedException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageNotFoundException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.DiagnosticStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateCreationException;
import oracle.sysman.ccr.netmgr.EndPointAddr;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.ServerAccessException;
import oracle.sysman.ccr.netmgr.SessionTimeoutLimitException;
import oracle.sysman.ccr.netmgr.UploadConnection;
import oracle.sysman.ccr.netmgr.ValidationRequest;
import oracle.sysman.ccr.ocmSDK.diagUpload.DiagUploader;

/**
 * Relies on fields and methods inherited from DiagUploader: the SR number, package, connection,
 * upload state, progress, state and restart flag are read or set here but declared there.
 */
public class Uploader extends DiagUploader
{
  private static Logger s_logger = Logger.getInstance(Uploader.class);
  /**
   * Every user message and exception text below is looked up by UploaderMsgID in this bundle.
   */
  private static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.diagnostic.common.Uploader");
  /**
   * Set by connect from Collector and null until the first connection attempt.
   */
  private String m_oracleHome = null;
  private String m_cfgHome = null;
  
  /**
   * Delegates entirely to DiagUploader, whose constructor can raise the package and internal
   * exceptions declared here.
   */
  public Uploader(String srNumber, String idType)
           throws InvalidPackageException, PackageNotFoundException, PackageAccessException, InternalException
  {
    super(srNumber, idType);
  }
  
  /**
   * Keeps only the scheme, host and port of the configured service endpoint and replaces its path.
   * For example, a configured https endpoint on port 443 with any path becomes the same scheme,
   * host and port with path /emdiag/upload when restart is false, or /emdiag/restartUpload when it
   * is true. Returns an address or throws.
   */
  private EndPointAddr getEndpoint() throws InvalidEndPointException {
	    EndPointAddr endpoint = null;
	    
	    try {
	    	oracle.sysman.ccr.common.network.EndPointAddr addr = UplinkSystemConfig.getOCMServiceEndPoint();
	      if (addr == null)
	      {
	        String msg = s_msgBundle.getMessage(UploaderMsgID.DIAGNOSTIC_ENDPOINT_ERROR,
	                                            false);
	        throw new InvalidEndPointException(DiagnosticUtil.prefixMsg(msg, m_SRNumber,
	                                                                    m_diagPkg.getName()));

	      }
	      URI endptUri = addr.getURI();
	      String path = "/emdiag/upload";
	      // restart must already be set by the caller: start clears it and restart sets it before
	      // connect runs.
	      if (restart)
	        path = "/emdiag/restartUpload";
	      URI uploadUri = new URI(endptUri.getScheme(), endptUri.getHost(), endptUri.getPort(), path);
	      // The first argument is null, and the repeater flag is copied unchanged from the
	      // configured endpoint.
	      endpoint = new EndPointAddr(null, addr.getIsRepeater(), uploadUri);
	    }
	    catch (ParseException e) {
	      String msg = s_msgBundle.getMessage(UploaderMsgID.DIAGNOSTIC_ENDPOINT_ERROR,
	                                          false);
	      throw new InvalidEndPointException(DiagnosticUtil.prefixMsg(msg, m_SRNumber,
	                                                                  m_diagPkg.getName()));
	    }
	    return endpoint;
	  }
  
  /**
   * Must run after the restart flag is set, because getEndpoint picks the path from it. Stores the
   * Oracle home, config home and host name in fields before building m_diagCon.
   */
  private void connect() throws InvalidEndPointException, NetworkException,
    ServerAccessException, KeyMismatchException
  {
    printMesgID(UploaderMsgID.CONNECTING);
    if (s_logger.isDebugEnabled())
      s_logger.debug(DiagnosticUtil.prefixMsg("Retrieving connection parameters for diagnostic upload.",
                                              m_SRNumber, m_diagPkg.getName()));

    
    URI uri = null;
    EndPointAddr endpoint = getEndpoint();
    
    boolean isRepeater = false;
    // getEndpoint either returns an address or throws, so this branch runs whenever it is reached.
    if (endpoint != null) {
    	uri = endpoint.getURI();
    	isRepeater = endpoint.getIsRepeater();
    }
    
    m_oracleHome = Collector.getOracleHome();
    m_cfgHome = Collector.getConfigHome();
    m_hostName = Hostname.getHostname(); 
    
    SecurityMgr securityMgr = SecurityMgr.getInstance();
    
    if (s_logger.isDebugEnabled())
    {
      s_logger.debug(DiagnosticUtil.prefixMsg(new StringBuffer().append("Establishing connection to diagnostic receiver: ").append(uri.toExternalForm()).toString(),
                                              m_SRNumber, m_diagPkg.getName()));
      // The registration key is logged only as a fixed mask; the org id and host details are
      // logged in full.
      s_logger.debug(DiagnosticUtil.prefixMsg(new StringBuffer().append("host name: ").append(m_hostName).append(", oracle home: ").append(m_oracleHome).append(", org id: ").append(securityMgr.getCustomerOrgId()).append(", registration key: ").append("****").toString(),
                                              m_SRNumber, m_diagPkg.getName()));
    }
    
    // Pairs the org id and authentication key from SecurityMgr with the SR number and the package
    // name, size and digest. The size and digest are the same values that start records in
    // UploadState.
    m_diagCon = new UploadConnection(uri, m_hostName, m_oracleHome, m_cfgHome,
                                     securityMgr.getCustomerOrgId(),
                                     securityMgr.getAuthenticationKeyString(),
                                     m_SRNumber, m_diagPkg.getName(),
                                     m_diagPkg.getSize(), m_diagPkg.getDigest(), isRepeater);
  }

  /**
   * Begins a new upload at zero progress. The in-memory UploadState is built first, and the
   * existing state file is then checked. That check can still stop the start with
   * UploadReqExistsException before any connection is made.
   */
  public void start(ValidationRequest valRequest)
    throws StateCreationException, StateAccessException,
    UploadReqExistsException,
    DuplicateUploadException, InvalidEndPointException, NetworkException,
    KeyMismatchException, AlreadyUploadedException, PackageAccessException,
    PackageModifiedException, InvalidResponseException,
    SessionTimeoutLimitException, InvalidStateException,
    InvalidRequestException, ServerException, InvalidSessionException,
    InvalidSRException, MessageFormatException,
    NoSuchReqException, NotSupportedException,CredentialsNotFoundException,
    InvalidCredentialsException, UploadReqExistsException, 
    SRClosedException, CSIMismatchException
  {
    restart = false;
    System.out.println(s_msgBundle.getMessage(UploaderMsgID.STARTING_UPLOAD,
                                              false));

    // Records the package size and digest so that a later restart can compare the digest against
    // the package on disk.
    m_uploadState = new UploadState(m_SRNumber, m_diagPkg.getName(),
                                    m_diagPkg.getSize(),
                                    m_diagPkg.getDigest());
    m_progress = 0;
    m_valRequest = valRequest;

    preProcessStartRequest();

    // connect must precede upload, since upload works through the m_diagCon that connect creates.
    connect();
    upload();
  }

  /**
   * Decides whether a new request may replace a saved one. If the state file cannot be read, or no
   * request is found, the code treats this as no prior request and lets the start go ahead. A
   * saved COMPLETED request is overwritten. Any other state, including the FAILED state that
   * restart writes, blocks the start unless the force qualifier was given.
   */
  private void preProcessStartRequest()
    throws UploadReqExistsException
  {
    File stateFile = null;
    DiagUploadState existingUploadState = null;

    try
    {
      String stateFilePath = UploadState.getStateFilePath(m_SRNumber,
                                                          m_diagPkg.getName());
      stateFile = new File(stateFilePath);

      existingUploadState = new UploadState(stateFile);
    }
    catch (DiagnosticStateException se)
    {
      return;
    }
    catch (NoSuchReqException ne)
    {
      return;
    }

    final String exitingUploadStateString = existingUploadState.getState();

    // if it is already COMPLETED then proceed normally and overwrite it.
    if ("COMPLETED".equals(exitingUploadStateString))
    {
      if (s_logger.isDebugEnabled())
      {
        s_logger.debug(DiagnosticUtil.prefixMsg("Old upload request is in COMPLETED state. Overwriting...",
                                                m_SRNumber, m_diagPkg.getName()));
      }
    }
    else
    {
      // If in other state, check for -force option.
      if (Collector.qualifierSpecified("force"))
      {
      }
      else
      {
        // Reached when the saved request is not COMPLETED and force was not given, so the old
        // request stands and the new one is refused.
        if (s_logger.isDebugEnabled())
        {
          s_logger.debug(DiagnosticUtil.prefixMsg("Old upload request is not in COMPLETED state and not forced. Exiting...",
                                                  m_SRNumber, m_diagPkg.getName()));
        }
        String msg = s_msgBundle.getMessage(UploaderMsgID.UPLOAD_REQUEST_EXISTS,
                                            false);
        throw new UploadReqExistsException(DiagnosticUtil.prefixMsg(msg,
                                                                    m_SRNumber,
                                                                    m_diagPkg.getName()));
      }
    }
  }

  /**
   * Loads the saved state for this SR and package into m_uploadState and validates it. The checks
   * run in order: the request must exist, the current package digest must match the saved one
   * ignoring case, and the state must not be COMPLETED.
   */
  private void preProcessRestartRequest()
    throws InvalidStateException, StateAccessException,
           NoSuchReqException, PackageModifiedException,
           AlreadyUploadedException
  {
    try
    {
      m_uploadState = new UploadState(m_SRNumber, m_diagPkg.getName());
    }
    catch (NoSuchReqException nsre)
    {
      final String msg = s_msgBundle.getMessage(UploaderMsgID.NO_SUCH_REQ_RESTART,
                                                false);
      // Replaces the message with the restart-specific one but keeps the original cause.
      Throwable nestedCCRExcep = ((CCRException) nsre).getCause();
      throw new NoSuchReqException(DiagnosticUtil.prefixMsg(msg, m_SRNumber,
                                                                 m_diagPkg.getName()), nestedCCRExcep);
    }

    // Check if the digest of the package is different. If yes, throw an
    // exception.
    // Else we will be uploading different packages for one SR's
    // upload request.
    String curDigest = m_diagPkg.getDigest();
    if (!(curDigest.equalsIgnoreCase(m_uploadState.getPackageDigest())))
    {
      String msg = s_msgBundle.getMessage(UploaderMsgID.PACKAGE_MODIFIED_ERR,
                                          false);
      throw new PackageModifiedException(DiagnosticUtil.prefixMsg(msg,
                                                                  m_SRNumber,
                                                                  m_diagPkg.getName()));
    }
    
    // A matching digest alone is not enough; a request that already finished cannot be restarted.
    if("COMPLETED".equals(m_uploadState.getState())) {
    	String msg = s_msgBundle.getMessage(UploaderMsgID.ALREADY_UPLOADED, false);
        throw new AlreadyUploadedException(DiagnosticUtil.prefixMsg(msg, m_SRNumber, m_diagPkg.getName()));
    }

    // Resuming from the saved progress instead of zero is what separates a restart from start.
    m_progress = m_uploadState.getProgress();
  }

  /**
   * Resumes a saved upload for the same package. The state checks run before any connection is
   * attempted, so a modified, finished or missing request fails without touching the network.
   */
  public void restart()
    throws DuplicateUploadException, InvalidStateException,
    StateAccessException, NoSuchReqException,
    PackageModifiedException,
    AlreadyUploadedException,
    InvalidEndPointException, NetworkException, ServerAccessException,
    KeyMismatchException, StateCreationException,
    PackageAccessException,
    InvalidResponseException, SessionTimeoutLimitException,
    InvalidRequestException, ServerException,
    InvalidSessionException, InvalidSRException,
    MessageFormatException,
    NotSupportedException,
    CredentialsNotFoundException, InvalidCredentialsException, 
    UploadReqExistsException, SRClosedException, CSIMismatchException
  {
    restart = true;
    printMesgID(UploaderMsgID.RESTARTING_UPLOAD);
    preProcessRestartRequest();

    try
    {
      connect();
    }
    finally
    {
      // This finally block runs whether or not connect throws. If connect fails, the state becomes
      // FAILED and updateState is called before the exception propagates. If connect succeeds, the
      // same happens before upload begins.
      m_state = "FAILED";
      updateState();
    }

    upload();
  }

  /**
   * Writes the bundle text for the given ID to standard output, as start does for its own starting
   * message.
   */
  protected void printMesgID(ResourceID id) {
    System.out.println(s_msgBundle.getMessage(id, false));
  }
}
