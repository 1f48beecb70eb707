/*
 * Holds this package's message keys as ResourceID constants. Each constant pairs the shared
 * FACILITY with a key string equal to the constant's own name, which the message bundle resolves
 * to text.
 */
package oracle.sysman.ccr.dsf;

import oracle.sysman.ccr.common.ResourceID;

/**
 * A utility class used for containing Dsf message identifiers and, at the
 * same time, act as message keys.
 */

public interface DsfMsgID
{

    /**
     * The facility of Dsf messages.
     */
    String FACILITY = "oracle.sysman.ccr.dsf.Dsf";

    ResourceID DSF_FAILED_TO_CONNECT = new ResourceID(FACILITY, "DSF_FAILED_TO_CONNECT");
    ResourceID DSF_OUI_ERROR = new ResourceID(FACILITY,
                                              "DSF_OUI_ERROR");
    ResourceID DSF_OUI_LOC_NOT_DEFINED = new ResourceID(FACILITY,
                                                        "DSF_OUI_LOC_NOT_DEFINED");
    ResourceID DSF_INVPTRLOC_NOT_DEFINED = new ResourceID(FACILITY,
                                                          "DSF_INVPTRLOC_NOT_DEFINED");
    ResourceID DSF_CONFIG_HOME_NOT_DEFINED = new ResourceID(FACILITY,
                                                            "DSF_CONFIG_HOME_NOT_DEFINED");
    /**
     * Takes one argument, which DsfInventoryManager fills with the failing exception's class name
     * and message.
     */
    ResourceID DSF_INTERNAL_ERROR = new ResourceID(FACILITY,
                                                   "DSF_INTERNAL_ERROR");
    /**
     * Raised by setOuiLocation when the client root is null or empty.
     */
    ResourceID DSF_CCR_HOME_NOT_DEFINED = new ResourceID(FACILITY,
                                                         "DSF_CCR_HOME_NOT_DEFINED");
    ResourceID DSF_FAILED_TO_INITIALIZE = new ResourceID(FACILITY,
                                                         "DSF_FAILED_TO_INITIALIZE");
    /**
     * Used when beginSession finds the inventory lock held by another process.
     */
    ResourceID DSF_INPUT_SOURCE_INPUT_IS_LOCKED = new ResourceID(FACILITY,
                                                                 "DSF_INPUT_SOURCE_INPUT_IS_LOCKED");
}
