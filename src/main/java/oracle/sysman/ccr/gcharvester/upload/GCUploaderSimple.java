package oracle.sysman.ccr.gcharvester.upload;

import java.sql.Connection;
import java.util.List;

import oracle.sysman.ccr.collector.collectionMgr.CollectionMgr;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.gcharvester.GcCollectionInfo;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.util.HarvesterUtil;

import org.apache.log4j.Category;

public class GCUploaderSimple implements GCUploader 
{
	private static final Category sLog = Category.getInstance(GCUploaderSimple.class.getName());

	public boolean shouldCollectConfigMetricData(GcCollectionInfo aInfo) throws HarvesterException
	{	
		try {
			// Only the first OCM target is checked. An empty target list fails here and is
			// reported as a HarvesterException like any other error.
			return CollectionMgr.isGCUploaded(aInfo.getOcmTargets().get(0), aInfo.getOcmSnapshotType());
		} catch (Throwable t) {
			String msg = "CollectionMgr.isGCUploaded() failed for  target / collection = "+aInfo.getTargetName()+" / "+ aInfo.getOcmSnapshotType() +" : " +t.getMessage();
			HarvesterUtil.logErrorMessage(sLog, t, msg);
			throw new HarvesterException(msg, t);
		} 
	}

	public void uploadCollectionResults(List pMetrics, boolean pIsBatchedClear, UploadCallBack cb, Connection conn) throws HarvesterException 
	{
		// Every element must be a CollectionResultList. This runs before the try, so an empty
		// list throws unwrapped and the callback is never called.
		CollectionResultList crl = (CollectionResultList)pMetrics.get(0);
		boolean flag = false;
		try {	    	
			for (int i = 0; i < pMetrics.size(); i++) {
				crl = (CollectionResultList)pMetrics.get(i);
				CollectionMgr.getInstance().persistCollectionForGCUpload(crl, pIsBatchedClear);
			}
			// Set only after the persist returns, so the finally block reports false for any
			// exception.
			flag = true;
		}
		catch (Throwable t) {
			String msg = "Failed persisting metrics for  target / collection = "+crl.getTargetInstance().getTargetName()+" / "+crl.getCollectionName()+" :" + t.getMessage();
			HarvesterUtil.logErrorMessage(sLog, t, msg);
			throw new HarvesterException(msg, t);
		}
		finally {
			// Report the outcome of the persist, whether it succeeded or not
			cb.callback(flag);
		}
	}

	public void ensureUploadIsComplete()
	{
		//Not applicable for this
	}
	
	public void cleanCollectionData()
	{
		//Not applicable for this
	}
}
