package oracle.sysman.ccr.diagnostic.common;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Message IDs of the Diagnostic facility. Each key string equals its field name.
 */
public interface DiagnosticMsgID
{
   public static final String FACILITY = "oracle.sysman.ccr.diagnostic.common.Diagnostic";

   public static final ResourceID COMMON_MSG_PREFIX = new ResourceID(FACILITY, "COMMON_MSG_PREFIX");
   public static final ResourceID STATE_ACCESS_ERROR = new ResourceID(FACILITY, "STATE_ACCESS_ERROR");
}
