/*
 * Message keys for collection messages: each ResourceID pairs the FACILITY bundle name with a key
 * that CollectionMgr's logging looks up.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import oracle.sysman.ccr.common.ResourceID;

public interface CollectionMgrMsgID
{
	/**
    *  The messages in this file are intended to be translated.
	*/

	String FACILITY = "oracle.sysman.ccr.collector.collectionMgr.CollectionMgr"; 
	/**
	 * Logged with the metric name as its only argument before each metric is collected.
	 */
	ResourceID PROCESSING_METRIC = new ResourceID(FACILITY, "PROCESSING_METRIC");
	ResourceID COLLECTION_METADATA_MISMATCH = new ResourceID(FACILITY, "COLLECTION_METADATA_MISMATCH");
	ResourceID COLLECTION_INFLATION_ERR = new ResourceID(FACILITY, "COLLECTION_INFLATION_ERR");
	ResourceID FAILED_TO_CLOSE_INPUT_STREAM = new ResourceID(FACILITY, "FAILED_TO_CLOSE_INPUT_STREAM");
	ResourceID ERROR_PARSING_CMDB_INSTANCE_DATA = new ResourceID(FACILITY, "ERROR_PARSING_CMDB_INSTANCE_DATA");
	ResourceID INVALID_CHARS = new ResourceID(FACILITY, "INVALID_CHARS");
	public static final ResourceID DIAGCHECK_JAVA_VERSION_REQ = new ResourceID(FACILITY, "DIAGCHECK_JAVA_VERSION_REQ");
	/**
	 * Warning with the metric name, target and fetchlet error; that metric is skipped.
	 */
	public static final ResourceID METRIC_COLLECTION_ERR = new ResourceID(FACILITY, "METRIC_COLLECTION_ERR");
}
