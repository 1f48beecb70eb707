/*
 * Holds the resource IDs of the HostPlatformMap facility's messages. Each ID carries this
 * facility, so MessageBundle looks up its text in this facility's bundle, whichever bundle it is
 * passed to.
 */
package oracle.sysman.ccr.collector.targets.host;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Message IDs of the HostPlatformMap facility. Each key string equals its field name.
 */
public interface HostPlatformMapMsgID
{
   /**
    * MessageBundle reads this facility as the resource
    * oracle/sysman/ccr/collector/targets/host/HostPlatformMap.properties.
    */
   public static final String FACILITY = "oracle.sysman.ccr.collector.targets.host.HostPlatformMap";

   public static final ResourceID HOST_PLATFORM_MAP_RESOURCE_NF = new ResourceID(FACILITY, "HOST_PLATFORM_MAP_RESOURCE_NF");
   public static final ResourceID MALFORMED_XML_RESOURCE = new ResourceID(FACILITY, "MALFORMED_XML_RESOURCE");
   public static final ResourceID UNKNOWN_ERR = new ResourceID(FACILITY, "UNKNOWN_ERR");
   public static final ResourceID XML_PARSE_ERR = new ResourceID(FACILITY, "XML_PARSE_ERR");
   public static final ResourceID REGEXP_ERROR = new ResourceID(FACILITY, "REGEXP_ERROR");
}
