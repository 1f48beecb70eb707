/*
 * Declares message resource IDs under one facility, the DiagChecker class name. Each ID pairs that
 * facility with a key string equal to the constant's own name. The keys cover duplicate checks,
 * rows with undeclared keys, timeouts, bad version config paths, fetchlet errors, failed
 * error-file writes, metadata and check-file parsing or missing files, and invalid or unreadable
 * exclusion entries.
 */
package oracle.sysman.gcagent.addon.ocheck;

import oracle.sysman.ccr.common.ResourceID;

public interface DiagCheckerMsgID_de
{
    public static final String FACILITY = "oracle.sysman.gcagent.addon.ocheck.DiagChecker";
    /**
     * Each ResourceID repeats the facility literal rather than referring to FACILITY, so renaming
     * the facility means changing every line; the key is the constant's name, here
     * "DUPLICATE_CHECK".
     */
    public static final ResourceID DUPLICATE_CHECK = new ResourceID("oracle.sysman.gcagent.addon.ocheck.DiagChecker", "DUPLICATE_CHECK");
    public static final ResourceID INVALID_KEY = new ResourceID("oracle.sysman.gcagent.addon.ocheck.DiagChecker", "INVALID_KEY");
    public static final ResourceID CHECK_TIMED_OUT = new ResourceID("oracle.sysman.gcagent.addon.ocheck.DiagChecker", "CHECK_TIMED_OUT");
    public static final ResourceID INVALID_VERSION_CFGPATH = new ResourceID("oracle.sysman.gcagent.addon.ocheck.DiagChecker", "INVALID_VERSION_CFGPATH");
    public static final ResourceID DCHECK_EXCEPTION = new ResourceID("oracle.sysman.gcagent.addon.ocheck.DiagChecker", "DCHECK_EXCEPTION");
    public static final ResourceID DIAGERR_WRITE_FAILURE = new ResourceID("oracle.sysman.gcagent.addon.ocheck.DiagChecker", "DIAGERR_WRITE_FAILURE");
    public static final ResourceID PARSING_ERROR_DIAGCHECKS = new ResourceID("oracle.sysman.gcagent.addon.ocheck.DiagChecker", "PARSING_ERROR_DIAGCHECKS");
    public static final ResourceID MISSING_DIAGCHECK_FILE = new ResourceID("oracle.sysman.gcagent.addon.ocheck.DiagChecker", "MISSING_DIAGCHECK_FILE");
    public static final ResourceID PARSING_ERROR_DIAGMETA = new ResourceID("oracle.sysman.gcagent.addon.ocheck.DiagChecker", "PARSING_ERROR_DIAGMETA");
    public static final ResourceID MISSING_DIAGMETA_FILE = new ResourceID("oracle.sysman.gcagent.addon.ocheck.DiagChecker", "MISSING_DIAGMETA_FILE");
    public static final ResourceID DIAG_EXCL_INVALID_ENTRY = new ResourceID("oracle.sysman.gcagent.addon.ocheck.DiagChecker", "DIAG_EXCL_INVALID_ENTRY");
    public static final ResourceID DIAG_EXCL_READ_ERROR = new ResourceID("oracle.sysman.gcagent.addon.ocheck.DiagChecker", "DIAG_EXCL_READ_ERROR");
}
