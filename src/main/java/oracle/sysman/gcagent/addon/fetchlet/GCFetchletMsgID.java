/*
 * Declares the message keys of one facility as ResourceID constants, each pairing the shared
 * FACILITY string with a key string, so a message is looked up by facility plus key.
 */
package oracle.sysman.gcagent.addon.fetchlet;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Message IDs of the GCFetchlet facility. Each key string equals its field name.
 */
public interface GCFetchletMsgID
{
   /**
    * A plain literal naming a class in the collector's fetchlets package rather than this one;
    * every constant below takes it, so changing it moves all nine keys to another facility at
    * once.
    */
   public static final String FACILITY = "oracle.sysman.ccr.collector.fetchlets.GCFetchlet";

   public static final ResourceID MISSING_PARAM = new ResourceID(FACILITY, "MISSING_PARAM");
   public static final ResourceID INVALID_VALUE = new ResourceID(FACILITY, "INVALID_VALUE");
   public static final ResourceID MISSING_BOTH_PARAMS = new ResourceID(FACILITY, "MISSING_BOTH_PARAMS");
   public static final ResourceID CLASS_NOT_FOUND = new ResourceID(FACILITY, "CLASS_NOT_FOUND");
   public static final ResourceID DB_CONNECT_ERR = new ResourceID(FACILITY, "DB_CONNECT_ERR");
   public static final ResourceID SQL_ERROR = new ResourceID(FACILITY, "SQL_ERROR");
   public static final ResourceID SQL_RESULT_ERROR = new ResourceID(FACILITY, "SQL_RESULT_ERROR");
   public static final ResourceID FILE_NOT_FOUND = new ResourceID(FACILITY, "FILE_NOT_FOUND");
   public static final ResourceID FILE_READ_ERR = new ResourceID(FACILITY, "FILE_READ_ERR");
}
