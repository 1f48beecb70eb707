package oracle.sysman.ccr.gcharvester.targettype;

import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadataManager;
import oracle.sysman.ccr.gcharvester.HarvesterException;

/**
 * The collector's target metadata, as the harvester reads it: TargetMetadataManager's cached
 * metadata, with failures as HarvesterException.
 */
public class TargetMetadataUtil
{
	/** Null when the collector has no metadata for the type. */
	public static TargetMetadata getTargetMetadata(String targetType) throws HarvesterException
	{
		try
		{
			return TargetMetadataManager.getTargetMetadata(targetType);
		}
		catch (RuntimeException e)
		{
			throw new HarvesterException("Failed to read the metadata of target type " + targetType + ": "
			                             + e.getMessage(), e);
		}
	}
}
