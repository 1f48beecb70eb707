package oracle.sysman.ccr.collector.targets.metadata;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Message IDs of the TargetsMetadata facility. Each key string equals its field name.
 */
public interface TargetsMetadataMsgID
{
   public static final String FACILITY = "oracle.sysman.ccr.collector.targets.metadata.TargetsMetadata";

   public static final ResourceID DUPLICATE_QUERY_DESCRIPTOR = new ResourceID(FACILITY, "DUPLICATE_QUERY_DESCRIPTOR");
   public static final ResourceID META_VER_MISSING = new ResourceID(FACILITY, "META_VER_MISSING");
   public static final ResourceID METADATA_PARSE_ERR = new ResourceID(FACILITY, "METADATA_PARSE_ERR");
}
