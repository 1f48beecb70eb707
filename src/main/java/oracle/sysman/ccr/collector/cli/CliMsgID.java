/*
 * Message resource IDs for the CLI commands, all under one facility. Callers pass an ID to
 * MessageBundle.getMessage, as Cli.main does for an empty argv, an unknown command word and a
 * successful command. Fields of an interface are implicitly public, static and final, so the
 * modifiers written here add nothing. Each ResourceID is created once, when the interface is
 * initialized, and every lookup shares that instance.
 */
package oracle.sysman.ccr.collector.cli;

import oracle.sysman.ccr.common.ResourceID;

/**
 * CLI command message bundle resource IDs.
 */
public interface CliMsgID {

    /**
     * Every ID below shares this facility. It equals the bundle name that ConfigDiagcheckCmd
     * passes to MessageBundle.getInstance, so the IDs and that bundle address the same resource
     * set.
     */
    public static final String FACILITY = "oracle.sysman.ccr.collector.cli.Cli";

    /**
     * Each key string repeats its field name exactly. Renaming one without the other puts them out
     * of step, and the bundle has to hold an entry under the key string, not the field name.
     */
    public static final ResourceID COMMAND_SUCCESSFUL = new ResourceID(FACILITY, "COMMAND_SUCCESSFUL");
    /**
     * Cli.main prints this when argv[0] matches no known command word, then exits with
     * ERR_COMMAND_PROCESSING.
     */
    public static final ResourceID INVAL_COMMAND_ERR = new ResourceID(FACILITY, "INVAL_COMMAND_ERR");
    /**
     * ConfigDiagcheckCmd prints this when it gets a single argument or more than five.
     */
    public static final ResourceID INVAL_COMMAND_VAL_ERR = new ResourceID(FACILITY, "INVAL_COMMAND_VAL_ERR");
    /**
     * Cli.main prints this when argv is empty, before any command is chosen.
     */
    public static final ResourceID NO_ARGS_ERR = new ResourceID(FACILITY, "NO_ARGS_ERR");
    /**
     * Only the key string ties an ID to its text, so the order of these declarations carries no
     * meaning. A new ID needs only a field here plus a bundle entry under the same key.
     */
    public static final ResourceID PROPERTY_VALUE_ALREADY_SET_ERR = new ResourceID(FACILITY, "PROPERTY_VALUE_ALREADY_SET_ERR");
    public static final ResourceID NO_SUCH_PROP_ERR = new ResourceID(FACILITY, "NO_SUCH_PROP_ERR");
    public static final ResourceID NAME_VAL_MISSING = new ResourceID(FACILITY, "NAME_VAL_MISSING");
    public static final ResourceID TARGET_LIST_HEADER = new ResourceID(FACILITY, "TARGET_LIST_HEADER");
    public static final ResourceID TARGET_LIST_INPUT = new ResourceID(FACILITY, "TARGET_LIST_INPUT");
    public static final ResourceID TARGET_LIST_INVALID_INPUT = new ResourceID(FACILITY, "TARGET_LIST_INVALID_INPUT");
    public static final ResourceID TARGET_NUM_OUT_OF_RANGE = new ResourceID(FACILITY, "TARGET_NUM_OUT_OF_RANGE");
    public static final ResourceID TARGET_LIST_FOOTER = new ResourceID(FACILITY, "TARGET_LIST_FOOTER");
    public static final ResourceID NO_TARGETS_TO_ACT_ON = new ResourceID(FACILITY, "NO_TARGETS_TO_ACT_ON");
    public static final ResourceID TOO_MANY_TARGETS = new ResourceID(FACILITY, "TOO_MANY_TARGETS");
    public static final ResourceID INVALID_TARGET = new ResourceID(FACILITY, "INVALID_TARGET");
    public static final ResourceID NO_SUCH_TARGET = new ResourceID(FACILITY, "NO_SUCH_TARGET");
    public static final ResourceID CUSTOM_TARGETS_WRITE_ERR = new ResourceID(FACILITY, "CUSTOM_TARGETS_WRITE_ERR");
    public static final ResourceID DELETE = new ResourceID(FACILITY, "DELETE");
    public static final ResourceID ENABLE = new ResourceID(FACILITY, "ENABLE");
    public static final ResourceID DISABLE = new ResourceID(FACILITY, "DISABLE");
    public static final ResourceID CATEGORY = new ResourceID(FACILITY, "CATEGORY");
    public static final ResourceID TARGET_NAME = new ResourceID(FACILITY, "TARGET_NAME");
    public static final ResourceID AT = new ResourceID(FACILITY, "AT");
    public static final ResourceID SNO = new ResourceID(FACILITY, "SNO");
    // Diagcheck config message ID
    public static final ResourceID DIAGCHECKS_ALREADY_ENABLED = new ResourceID(FACILITY, "DIAGCHECKS_ALREADY_ENABLED");
    /**
     * The DIAGCHECKS_* IDs use the same FACILITY as the target-command IDs above, so both groups
     * are read from one bundle. Splitting them would need a second facility constant and bundle.
     */
    public static final ResourceID DIAGCHECKS_ALREADY_DISABLED = new ResourceID(FACILITY, "DIAGCHECKS_ALREADY_DISABLED");
    public static final ResourceID DIAGCHECKS_ENABLED = new ResourceID(FACILITY, "DIAGCHECKS_ENABLED");
    public static final ResourceID DIAGCHECKS_DISABLED = new ResourceID(FACILITY, "DIAGCHECKS_DISABLED");
    public static final ResourceID DIAGCHECKS_STATUS_DISABLED = new ResourceID(FACILITY, "DIAGCHECKS_STATUS_DISABLED");
    public static final ResourceID DIAGCHECKS_STATUS = new ResourceID(FACILITY,"DIAGCHECKS_STATUS");
    public static final ResourceID DIAGCHECKS_ERROR_DETAILS = new ResourceID(FACILITY,"DIAGCHECKS_ERROR_DETAILS");    
    public static final ResourceID DIAGCHECKS_NEEDS_CONFIG = new ResourceID(FACILITY,"DIAGCHECKS_NEEDS_CONFIG");
    public static final ResourceID DIAGCHECKS_MISSING_PROPS = new ResourceID(FACILITY,"DIAGCHECKS_MISSING_PROPS");
    public static final ResourceID DIAGCHECKS_AUTH_FAILURE = new ResourceID(FACILITY,"DIAGCHECKS_AUTH_FAILURE");
    /**
     * Formatted with one argument, the configCCR usage string that ends the report-mode listing.
     */
    public static final ResourceID DIAGCHECKS_RUN_CONFIGCCR_CMD  = new ResourceID(FACILITY,"DIAGCHECKS_RUN_CONFIGCCR_CMD");
    public static final ResourceID DIAGCHECKS_SAVING_FILE  = new ResourceID(FACILITY,"DIAGCHECKS_SAVING_FILE");
    public static final ResourceID DIAGCHECKS_PROP_CONFIGURED  = new ResourceID(FACILITY,"DIAGCHECKS_PROP_CONFIGURED");
    public static final ResourceID DIAGCHECKS_PROP_NOT_CONFIGURED  = new ResourceID(FACILITY,"DIAGCHECKS_PROP_NOT_CONFIGURED");
    public static final ResourceID DIAGCHECKS_TARGET_PROMPT  = new ResourceID(FACILITY,"DIAGCHECKS_TARGET_PROMPT");
    public static final ResourceID DIAGCHECKS_PROPERTY_PROMPT  = new ResourceID(FACILITY,"DIAGCHECKS_PROPERTY_PROMPT");
    public static final ResourceID DIAGCHECKS_PROPS_NEED_CONFIG_PROMPT  = new ResourceID(FACILITY,"DIAGCHECKS_PROPS_NEED_CONFIG_PROMPT");
    public static final ResourceID DIAGCHECKS_CONFIG_PROPS_PROMPT  = new ResourceID(FACILITY,"DIAGCHECKS_CONFIG_PROPS_PROMPT");
    public static final ResourceID DIAGCHECKS_CONFIG_AUTH_ERRORS  = new ResourceID(FACILITY,"DIAGCHECKS_CONFIG_AUTH_ERRORS");
    public static final ResourceID DIAGCHECKS_SKIPPED  = new ResourceID(FACILITY,"DIAGCHECKS_SKIPPED");
    public static final ResourceID DIAGCHECKS_PROP_ENTRY_PROMPT  = new ResourceID(FACILITY,"DIAGCHECKS_PROP_ENTRY_PROMPT");
    public static final ResourceID DIAGCHECKS_PROPVAL_CANNOT_EMPTY  = new ResourceID(FACILITY,"DIAGCHECKS_PROPVAL_CANNOT_EMPTY");
    public static final ResourceID DIAGCHECKS_PROP_ENTRY_CONFIRM  = new ResourceID(FACILITY,"DIAGCHECKS_PROP_ENTRY_CONFIRM");
    public static final ResourceID DIAGCHECKS_PROP_ENTRY_MISMATCH  = new ResourceID(FACILITY,"DIAGCHECKS_PROP_ENTRY_MISMATCH"); 
    public static final ResourceID DIAGCHECKS_ERR_READING_DIAGCHECKSERR  = new ResourceID(FACILITY,"DIAGCHECKS_ERR_READING_DIAGCHECKSERR");
    /**
     * Formatted with two arguments in this order: target type, then target name.
     */
    public static final ResourceID DIAGCHECKS_TGT_NOT_EXIST  = new ResourceID(FACILITY,"DIAGCHECKS_TGT_NOT_EXIST");
    
}
