/*
 * Shared base for diagnostic collector commands: it checks that only the six allowed qualifiers
 * were given and parses the diagnostic qualifier value into the SR number and package file held in
 * m_SRNumber and m_pkgName. It also maps diagnostic exceptions to numeric exit codes and builds
 * the per-SR path of the CRD credentials file. Subclasses call preProcessRequest and then
 * initializeParams before reading the two fields, which stay null until initializeParams sets
 * them. The exit-code and path helpers are static and need no instance.
 */
package oracle.sysman.ccr.collector.cmd;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import oracle.sysman.ccr.collector.Collector;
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
import oracle.sysman.ccr.netmgr.ServerAccessException;
import oracle.sysman.ccr.netmgr.SessionTimeoutLimitException;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * Represents diagnostic command.
 */
public abstract class DiagnosticCmd extends CollectorCmd
{
	/** Logger instance */
	private static Logger s_logger = Logger.getInstance(DiagnosticCmd.class);

	/** Diagnostic uploader message bundle */
	private static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.diagnostic.common.Uploader");

	/** SR Number */
	protected String m_SRNumber = null;

	/** Package file name */
	protected String m_pkgName = null;

	/**
	 * Pre-process diagnostic request
	 * @throws InvalidQualifierException
	 */
	protected void preProcessRequest() throws InvalidQualifierException
	{
		// validate qualifiers
		validateQualifiers();
	}

	/**
	 * Initializes parameters
	 * @throws InvalidQualifierException
	 */
	protected void initializeParams() throws InvalidQualifierException
	{
		// check if diagnostic qualifier is specified
		CommandQualifier diagQual = Collector.getQualifier("diagnostic");
		// With no diagnostic qualifier, both fields stay null and no error is raised; the subclass
		// decides whether that is acceptable.
		if (diagQual == null)
		{
			return;
		}
		else
		{
			String qualValue = diagQual.getQualifierValue();
			// A qualifier given without a value is treated the same as an absent one.
			if (qualValue != null)
			{
				// extract parameters
				HashMap paramQualMap = extractParams(qualValue);

				// Keys are looked up in upper case because extractParams upper-cases them, so
				// sr=... and SR=... both work; any other keys are ignored.
				m_SRNumber = (String) paramQualMap.get("SR");
				m_pkgName = (String) paramQualMap.get("FILE");
				
				if (s_logger.isDebugEnabled())
				{
					s_logger.debug("Extracted SR: " + m_SRNumber + ", FILE: "  + m_pkgName);
				}

				// do some simple validation to ensure complete information
				if ((m_SRNumber == null) && (m_pkgName == null))
				{
					String message = s_msgBundle.getMessage(UploaderMsgID.INVALID_COMMAND_NO_SR_FILE, false);
					throw new InvalidQualifierException(message);
				}
				// FILE alone is rejected here, while SR alone passes; the upload command checks
				// FILE itself.
				if (m_SRNumber == null)
				{
					String message = s_msgBundle.getMessage(UploaderMsgID.INVALID_COMMAND_NO_SR, false);
					throw new InvalidQualifierException(message);
				}
			}
		}
	}

	/**
	 * Extracts parameters from given qualifier value. 
	 * Implemented using Regular expressions
	 * 
	 * Usage example:
	 * HashMap paramQualMap = extractParams(qualValue);
	 * 
	 * @param qualValue
	 * @return HashMap Returns HashMap containing given parameters as keys and their values
	 */ 
	private HashMap extractParams(String qualValue)
	{
		// HashMap to be returned
		HashMap paramQualMap = new HashMap(); 

		// The pattern skips an optional leading "(", then takes everything up to "=" as the key
		// (group 1) and everything up to the next comma or ")" as the value (group 2). For
		// (sr=1-234,file=/tmp/p.zip), the first match gives SR -> 1-234. The offset then moves one
		// past the value to skip the comma, and the second match gives FILE -> /tmp/p.zip,
		// stopping at ")".
		RE regex = null;
		try
		{
			// Get the reg ex
			regex = new RE("\\(?([^=]*)=([^,)]*)");
		}
		catch (RESyntaxException ex)
		{
			if (s_logger.isDebugEnabled())
			{
				s_logger.debug(DiagnosticUtil.prefixMsg(ex.getMessage(), m_SRNumber, m_pkgName));
			}
		}

		int offset = 0;
		// match searches from offset onward, and the loop ends when no further "=" is found, so a
		// value with no "=" gives an empty map. Keys and values are not trimmed, so a space after
		// a comma becomes part of the next key, and a repeated key keeps its last value.
		while (regex.match(qualValue, offset))
		{
			paramQualMap.put(regex.getParen(1).toUpperCase(), regex.getParen(2));
			// Adding one skips the single separator character after the value; when the value ends
			// the string, offset simply moves past the end and the next match fails.
			offset = regex.getParenEnd(2) + 1;
		}

		return paramQualMap;
	}

	/**
	 * Validates command qualifiers and throws InvalidQualifierException if any of 
	 * the qualifiers is invalid
	 * @throws InvalidQualifierException
	 */
	private void validateQualifiers() throws InvalidQualifierException
	{
		if (s_logger.isDebugEnabled())
		{
			s_logger.debug("Validating qualifiers...");
		}

		// Every qualifier on the command line must be one of completed, diagnostic, restart,
		// force, silent or nointeractive, compared case-insensitively; the first other name found
		// aborts with INVALID_COMMAND_QUAL naming it.
		Set specifiedQualifiers = Collector.getQualifierMap().keySet();
		for (Iterator iter = specifiedQualifiers.iterator(); iter.hasNext();)
		{
			String qual = (String) iter.next();
			if (s_logger.isDebugEnabled())
			{
				s_logger.debug("Validating qualifier: " + qual);
			}

			if (("completed".equalsIgnoreCase(qual))
					|| ("diagnostic".equalsIgnoreCase(qual))
					|| ("restart".equalsIgnoreCase(qual))
					|| ("force".equalsIgnoreCase(qual))
					|| ("silent".equalsIgnoreCase(qual))
					|| ("nointeractive".equalsIgnoreCase(qual)))
			{
				continue;
			}
			else
			{
				String message = s_msgBundle.getMessage(UploaderMsgID.INVALID_COMMAND_QUAL, false, new Object[]
				{
					qual
				});
				throw new InvalidQualifierException(message);
			}
		}
	}

	/**
	 * Determines exit code for the given exception
	 * @param e
	 * @return int
	 */
	public static int getDiagExitCode(Exception e)
	{
		// Any exception that matches none of the branches, including a null argument, keeps the
		// generic code 56.
		int retCode = 56; // initialize to the generic error code

		if (s_logger.isDebugEnabled())
		{
			s_logger.debug("Retrieving diagnostic exit code for exception: " + e);
		}

		// The chain stops at the first instanceof that matches, so a class tested earlier wins
		// over any of its supertypes tested later, and reordering the branches can change the
		// codes returned.
		if (e instanceof InvalidQualifierException)
		{
			retCode = 55;
		}
		else if (e instanceof InvalidSRException)
		{
			retCode = 60;
		}
		else if (e instanceof SRFormatException)
		{
			retCode = 51;
		}
		else if (e instanceof InvalidEndPointException)
		{
			retCode = 68;
		}
		else if (e instanceof InternalException)
		{
			retCode = 56;
		}
		else if (e instanceof SessionTimeoutLimitException)
		{
			retCode = 63;
		}
		else if (e instanceof ServerAccessException)
		{
			retCode = 61;
		}
		else if (e instanceof NetworkException)
		{
			retCode = 62;
		}
		else if (e instanceof MessageFormatException)
		{
			// MessageFormatException and InvalidRequestException both map to 69.
			retCode = 69;
		}
		else if (e instanceof InvalidRequestException)
		{
			retCode = 69;
		}
		else if (e instanceof NotSupportedException)
		{
			retCode = 72;
		}
		else if (e instanceof KeyMismatchException)
		{
			retCode = 22;
		}
		else if (e instanceof InvalidResponseException)
		{
			retCode = 67;
		}
		else if (e instanceof ServerException)
		{
			retCode = 70;
		}
		else if (e instanceof NoSuchReqException)
		{
			retCode = 52;
		}
		else if (e instanceof AlreadyUploadedException)
		{
			retCode = 54;
		}
		else if (e instanceof UploadReqExistsException)
		{
			retCode = 65;
		}
		else if (e instanceof DuplicateUploadException)
		{
			retCode = 64;
		}
		else if (e instanceof PackageAccessException)
		{
			retCode = 59;
		}
		else if (e instanceof PackageNotFoundException)
		{
			retCode = 58;
		}
		else if (e instanceof PackageModifiedException)
		{
			retCode = 66;
		}
		else if (e instanceof InvalidPackageException)
		{
			retCode = 76;
		}
		else if (e instanceof InvalidStateException)
		{
			retCode = 53;
		}
		else if (e instanceof StateCreationException)
		{
			retCode = 71;
		}
		else if (e instanceof StateAccessException)
		{
			retCode = 57;
		}
		else if (e instanceof InvalidCredentialsException)
		{
			retCode = 73;
		}
		else if (e instanceof CredentialsNotFoundException)
		{
			retCode = 74;
		}
		else if (e instanceof SRClosedException)
		{
			retCode = 75;
		}
		else if (e instanceof CSIMismatchException)
		{
			// CSIMismatchException shares 60 with InvalidSRException, and InternalException shares
			// 56 with the default, so these codes alone do not identify the exception.
			retCode = 60;
		}
		if (s_logger.isDebugEnabled())
		{
			s_logger.debug("Diagnostic exit code for exception is: " + retCode);
		}
		return retCode;
	}

	/**
	 * Gets the CRD file path for given srNumber
	 * @param srNumber
	 * @return String Returns file path. Returns null if srNumber is null.
	 */
	public static String getCRDFilePath(String srNumber)
	{
		String crdPath = null;
		if (srNumber != null)
		{
			// Joins the config home, the diagnostic state directory, the SR number and "<SR>.crd",
			// so SR 3-123 gives <config home>/<state dir>/3-123/3-123.crd; DiagUploadCmd reads
			// credentials from this path and deletes the file after each run.
			crdPath = FileSpec.catfile(new String[]
			{
				Collector.getCCRConfigHome(), UplinkPath.STATE_DIAGNOSTIC_PATH, srNumber, srNumber + ".crd"
			});
		}
		return crdPath;
	}
}
