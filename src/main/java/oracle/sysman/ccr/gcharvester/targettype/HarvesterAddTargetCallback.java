package oracle.sysman.ccr.gcharvester.targettype;

import java.sql.Connection;

import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;
import oracle.sysman.ccr.gcharvester.GcCollectionInfo;
import oracle.sysman.ccr.gcharvester.HarvesterException;

/**
 * Callback interface through which a target type implementation obtains the
 * collection results for a target described by a GcCollectionInfo.
 */
public interface HarvesterAddTargetCallback
{
	/**
	 * Retrieves the collection results for the target identified by the
	 * information supplied in the GcCollectionInfo container.
	 *
	 * @param aCollectionToRun
	 *            Describes the collection to run
	 * @param connection
	 *            A DB connection to use
	 * @return The list of collection results
	 * @throws HarvesterException
	 *             If the collection results cannot be obtained
	 */
	public CollectionResultList getCollectionResultList(GcCollectionInfo aCollectionToRun, Connection connection)
			throws HarvesterException;
}
