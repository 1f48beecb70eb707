/*
 * Runs the diagupload command: it reads the SR number and package file from the diagnostic
 * qualifier through the inherited DiagnosticCmd steps, checks them, and passes them to an
 * Uploader. The Uploader either restarts an earlier upload or starts a new one with a
 * ValidationRequest built from credentials. Credentials come from the SR's CRD file when
 * nointeractive is given, and from console prompts otherwise. processRequest must run
 * preProcessRequest and initializeParams first, because they fill m_SRNumber and m_pkgName, which
 * every later step reads. Whatever the outcome, the CRD file for the SR is removed on the way out.
 */
package oracle.sysman.ccr.collector.cmd;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Properties;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.diagnosticUpload.Uploader;
import oracle.sysman.ccr.common.MessageBundle;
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
import oracle.sysman.ccr.common.exception.SRFormatException;
import oracle.sysman.ccr.common.exception.network.InvalidResponseException;
import oracle.sysman.ccr.common.exception.network.InvalidSessionException;
import oracle.sysman.ccr.common.exception.network.NotSupportedException;
import oracle.sysman.ccr.common.exception.network.ServerException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.DiagnosticUtil;
import oracle.sysman.ccr.diagnostic.common.UploaderMsgID;
import oracle.sysman.ccr.diagnostic.common.exception.AlreadyUploadedException;
import oracle.sysman.ccr.diagnostic.common.exception.DuplicateUploadException;
import oracle.sysman.ccr.diagnostic.common.exception.UploadReqExistsException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.InvalidPackageException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageModifiedException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageNotFoundException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateCreationException;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.SessionTimeoutLimitException;
import oracle.sysman.ccr.netmgr.ValidationRequest;
import oracle.sysman.ccr.util.SecurePrompter;
import oracle.sysman.ccr.util.Utils;

public class DiagUploadCmd extends DiagnosticCmd {
	private static Logger s_logger = Logger.getInstance(DiagUploadCmd.class);

	/** Diagnostic uploader message bundle */
	private static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.diagnostic.common.Uploader");

	/** Collector command message bundle */
	private static MessageBundle s_cmdMsgBundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");

	/**
	 * Autoflush wrapper over System.out used for the credential prompts, so prompt text is written
	 * out before input is read.
	 */
	private PrintStream Stdout = new PrintStream(System.out, true);

	public static final String COMMAND = "diagupload";

	// CRD file now also supports a version attribute. Initial version free of
	// version attribute will be default
	private static final String DEFAULT_VERSION = "1.0";

	/**
	 * Processes diagupload request
	 * 
	 * @return int Returns exit code 0 on success, non 0 exit code on failure
	 * @throws InvalidQualifierException
	 * @throws PackageNotFoundException
	 * @throws SRFormatException
	 * @throws InternalException
	 * @throws StateAccessException
	 * @throws UploadReqExistsException
	 * @throws InvalidEndPointException
	 * @throws NetworkException
	 * @throws PackageAccessException
	 * @throws InvalidResponseException
	 * @throws InvalidStateException
	 * @throws InvalidRequestException
	 * @throws NotSupportedException
	 * @throws ServerException
	 * @throws InvalidSRException
	 * @throws MessageFormatException
	 * @throws NoSuchReqException
	 * @throws InvalidPackageException
	 * @throws CSIMismatchException
	 */
	public int processRequest() throws InvalidQualifierException, SRFormatException, PackageNotFoundException,
			InternalException, StateCreationException, StateAccessException, UploadReqExistsException,
			DuplicateUploadException, InvalidEndPointException, NetworkException, KeyMismatchException,
			AlreadyUploadedException, PackageAccessException, PackageModifiedException, InvalidResponseException,
			SessionTimeoutLimitException, InvalidStateException, InvalidRequestException, ServerException,
			InvalidSessionException, InvalidSRException, MessageFormatException, NoSuchReqException,
			NotSupportedException, CredentialsNotFoundException, InvalidCredentialsException, UploadReqExistsException,
			SRClosedException, CSIMismatchException, InvalidPackageException {
		// The try is here only for its finally block; no exception is caught, so each failure
		// reaches the caller unchanged, where getDiagExitCode in DiagnosticCmd can map it to a
		// non-zero code.
		try {
			// extract params
			preProcessRequest();
			// initializeParams leaves both fields null when the diagnostic qualifier is missing or
			// has no value, and throws by itself when a value gives FILE without SR, so the checks
			// below cover the remaining cases.
			initializeParams();

			// validate params
			if ((m_SRNumber == null) && (m_pkgName == null)) {
				String message = s_msgBundle.getMessage(UploaderMsgID.INVALID_COMMAND_NO_SR_FILE, false);
				throw new InvalidQualifierException(message);
			}
			// Reached with an SR but no FILE; for example, a qualifier value of (SR=1-234) ends
			// here with NO_FILE.
			if (m_pkgName == null) {
				String message = s_msgBundle.getMessage(UploaderMsgID.INVALID_COMMAND_NO_FILE, false);
				throw new InvalidQualifierException(message);
			}

			// validate SR number and CSI mapping
			DiagnosticUtil.validateSRFormat(m_SRNumber, m_pkgName);

			// The restart path builds no ValidationRequest, so no credentials are read or prompted
			// for; only a fresh start needs them.
			if (Collector.qualifierSpecified("restart"))
			{
				if (s_logger.isDebugEnabled())
				{
					s_logger.debug(DiagnosticUtil.prefixMsg("Restarting diagnsotic upload.", m_SRNumber, m_pkgName));
				}
				new Uploader(m_SRNumber, m_pkgName).restart();
			}
			else
			{
				if (s_logger.isDebugEnabled())
				{
					s_logger.debug(DiagnosticUtil.prefixMsg("Starting diagnsotic upload.", m_SRNumber, m_pkgName));
				}
				// create validation request object
				ValidationRequest request = new ValidationRequest();

				// Fills the request with credentials, either by prompting on the console or by
				// reading the CRD file, and throws before any upload starts if they are missing or
				// unreadable.
				prepareValidationRequest(m_SRNumber, request);

				new Uploader(m_SRNumber, m_pkgName).start(request);
			}

			// Reached only when restart or start returned normally; the success message goes to
			// System.out after a blank line.
			System.out.println();
			System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.CMD_SUCCESS, false));
			return 0;
		} finally {
			// remove the CRD file if available and if a diag request is
			// processed
			if (m_SRNumber != null) {
				// Runs on success and on failure alike, so a CRD file holding credentials does not
				// outlive one command run; the SR check skips this when parsing never set an SR.
				String crdPath = DiagnosticCmd.getCRDFilePath(m_SRNumber);
				if (crdPath != null) {
					File crd = new File(crdPath);
					// If the file cannot be deleted now, deletion is requested again for when the
					// JVM exits.
					if (!crd.delete()) {
						crd.deleteOnExit();
					}
				}
			}
		}
	}

	/**
	 * Prepares validation request
	 * 
	 * @param srNumber
	 * @param request
	 * @throws CredentialsNotFoundException
	 * @throws InvalidCredentialsException
	 * @throws NotSupportedException
	 */
	private void prepareValidationRequest(String srNumber, ValidationRequest request)
			throws CredentialsNotFoundException, InvalidCredentialsException, NotSupportedException {
		// Chooses the credential source from the nointeractive qualifier, and both branches end in
		// a single createValidationXML call with the version, user name and password characters.
		String userName = null;
		String version = null;
		Properties credInfo = null;
		char[] passwdData = null;
		String cryptSeed = null;
		String encryptedPd = null;
		String encryptedUserName = null;
		if (Collector.qualifierSpecified("nointeractive")) {
			if (s_logger.isDebugEnabled()) {
				s_logger.debug("nointeractive qualifier specified. Loading CRD file.");
			}
			// Obtain credentials information from CRD file
			credInfo = Utils.getCredInfo(DiagnosticCmd.getCRDFilePath(srNumber));
			// The CRD file is read as properties, where CRD_VERSION is optional and METALINK_USER,
			// METALINK_PSWD and CRYPT_SEED hold the encrypted user name, the encrypted password
			// and the seed.
			version = credInfo.getProperty("CRD_VERSION");
			// if the version attribute is not available, that means this CRD
			// file is of initial version
			version = version != null ? version : DEFAULT_VERSION;
			encryptedUserName = credInfo.getProperty("METALINK_USER");
			encryptedPd = credInfo.getProperty("METALINK_PSWD");
			cryptSeed = credInfo.getProperty("CRYPT_SEED");
			if (s_logger.isDebugEnabled()) {
				s_logger.debug("Credentials information loaded.");
				// Only the encrypted user name is logged; the password and seed are masked with
				// asterisks.
				s_logger.debug("user name: " + encryptedUserName + ", encrypted passwd: ****"
						+ ", encryption key: ****" + ", version: " + version);
			}

			// If any of the three values is missing, the file is rejected before decryption is
			// tried.
			if ((encryptedUserName == null) || (encryptedPd == null) || (cryptSeed == null)) {
				throw new InvalidCredentialsException("Invalid credentials information.");
			}
			try {
				// Both values are decrypted with the same seed; the user name becomes a String,
				// while the password stays a char array for the request.
				userName = new String(Utils.decryptValue(encryptedUserName, cryptSeed));
				passwdData = Utils.decryptValue(encryptedPd, cryptSeed);
			} catch (ArrayIndexOutOfBoundsException ex) {
				throw new InvalidCredentialsException(
						"Error occurred while de-obfuscating credentials information. Please make sure the obfuscated information is correctly provided.");
			}
		} else {
			// Prompted credentials carry no version, so the default 1.0 is always used on this
			// path.
			version = DEFAULT_VERSION;
			try {
				Stdout.println();
				userName = promptForInput(s_msgBundle.getMessage(UploaderMsgID.ML_USERNAME_PROMPT, false));
				// The password is read through SecurePrompter as a char array, apart from the line
				// reader used for the user name.
				passwdData = SecurePrompter.readResponse(s_msgBundle.getMessage(UploaderMsgID.ML_PASSWORD_PROMPT, false));
			} catch (IOException e) {
				// An IOException from either prompt, including end of input on the user name
				// prompt, becomes CredentialsNotFoundException.
				throw new CredentialsNotFoundException("Could not obtain credentials information.", e);
			}
		}

		if (s_logger.isDebugEnabled()) {
			s_logger.debug("Credentials information obtained and validated. Preparing validation request XML.");
		}

		request.createValidationXML(version, userName, passwdData);
	}

	/**
	 * Prompts for user input and returns user input
	 * 
	 * @param prompt
	 * @return String Returns user input
	 * @throws IOException
	 */
	String promptForInput(String prompt) throws IOException {
		/* Use stdin, stdout for interactive prompts */
		InputStreamReader in = new InputStreamReader(System.in);
		// Wraps System.in in a new reader on each call and leaves it open, so System.in stays
		// usable for the password prompt that follows.
		BufferedReader reader = new BufferedReader(in);

		Stdout.print(prompt);
		Stdout.flush();
		String readInput = reader.readLine();
		// readLine returns null at end of stream, for example when stdin is closed; that case
		// becomes an IOException, so a missing answer is never passed on as a user name.
		if (readInput == null) {
			throw new IOException("End of input stream.");
		}
		// Leading and trailing whitespace is dropped, so an answer of "  user1 " becomes "user1".
		readInput = readInput.trim();

		return readInput;
	}

	/**
	 * Returns command
	 * 
	 * @return String
	 */
	public String toString() {
		// Returns the command name diagupload, the same string held in COMMAND.
		return COMMAND;
	}
}
