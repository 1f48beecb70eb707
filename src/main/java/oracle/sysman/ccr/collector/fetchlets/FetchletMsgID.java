/*
 * Declares the ResourceID constants for fetchlet messages. Each one pairs the shared FACILITY with
 * a key, so a new message needs a field here and a matching key under that facility.
 */
package oracle.sysman.ccr.collector.fetchlets;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Message IDs of the Fetchlet facility. Each key string equals its field name.
 */
public interface FetchletMsgID
{
   /**
    * Every ID below reads this string when the interface is initialized, so changing it moves them
    * all to another facility.
    */
   public static final String FACILITY = "oracle.sysman.ccr.collector.fetchlets.Fetchlet";

   public static final ResourceID MISSING_ARGS = new ResourceID(FACILITY, "MISSING_ARGS");
   public static final ResourceID DELIMITER_ESCAPE = new ResourceID(FACILITY, "DELIMITER_ESCAPE");
   public static final ResourceID TIMEOUT_ERROR = new ResourceID(FACILITY, "TIMEOUT_ERROR");
   public static final ResourceID INTERNAL_ERROR = new ResourceID(FACILITY, "INTERNAL_ERROR");
   public static final ResourceID SCRIPT_TRACE = new ResourceID(FACILITY, "SCRIPT_TRACE");
   public static final ResourceID MISSING_PROPERTIES = new ResourceID(FACILITY, "MISSING_PROPERTIES");
}
