/*
 * Holds the resource IDs of the Targets facility's messages. MessageBundle turns each ID into
 * text, or into its key and arguments when the bundle lacks the key.
 */
package oracle.sysman.ccr.collector.targets;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Message IDs of the Targets facility. Each key string equals its field name.
 */
public interface TargetsMsgID
{
   /**
    * MessageBundle reads this facility as the resource
    * oracle/sysman/ccr/collector/targets/Targets.properties.
    */
   public static final String FACILITY = "oracle.sysman.ccr.collector.targets.Targets";

   public static final ResourceID STARTING_PARSE_OF_CUSTOM_TARGETS = new ResourceID(FACILITY, "STARTING_PARSE_OF_CUSTOM_TARGETS");
   public static final ResourceID ENDING_PARSE_OF_CUSTOM_TARGETS = new ResourceID(FACILITY, "ENDING_PARSE_OF_CUSTOM_TARGETS");
   public static final ResourceID NESTED_ORACLE_HOME_ELEMENT_ERR = new ResourceID(FACILITY, "NESTED_ORACLE_HOME_ELEMENT_ERR");
   public static final ResourceID NESTED_TARGET_ELEMENT_ERR = new ResourceID(FACILITY, "NESTED_TARGET_ELEMENT_ERR");
}
