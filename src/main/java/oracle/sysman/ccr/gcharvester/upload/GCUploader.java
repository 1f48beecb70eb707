package oracle.sysman.ccr.gcharvester.upload;

import java.sql.Connection;
import java.util.List;

import oracle.sysman.ccr.gcharvester.GcCollectionInfo;
import oracle.sysman.ccr.gcharvester.HarvesterException;

/**
 * How the harvester hands collected results on for upload.
 */
public interface GCUploader
{
	/** False while an earlier collection of the same target and collection waits for upload. */
	boolean shouldCollectConfigMetricData(GcCollectionInfo aInfo) throws HarvesterException;

	/** Persists the CollectionResultLists, then reports the outcome to the callback. */
	void uploadCollectionResults(List pMetrics, boolean pIsBatchedClear, UploadCallBack cb, Connection conn)
		throws HarvesterException;

	void ensureUploadIsComplete();
}
