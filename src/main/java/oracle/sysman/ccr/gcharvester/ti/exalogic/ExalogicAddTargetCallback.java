/*
 * Builds a synthetic oracle_home target for an Exalogic system and returns it as a collection
 * result list holding one empty HomeInfo metric result. The target's name and home are both the
 * fixed path /opt/exalogic. Its host and proxy flag come from the first non-null collected OCM
 * target, and its time zone from the collection info. Metadata for the oracle_home type supplies
 * the metadata version and the HomeInfo metric description. Every failure, including the
 * validation errors thrown here, surfaces as a HarvesterException carrying one generic message.
 */
package oracle.sysman.ccr.gcharvester.ti.exalogic;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

import oracle.sysman.ccr.collector.collectionMgr.CollectionResult;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.metadata.Metric;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.gcharvester.GcCollectionInfo;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.targettype.HarvesterAddTargetCallback;
import oracle.sysman.ccr.gcharvester.targettype.TargetMetadataUtil;
import oracle.sysman.ccr.gcharvester.util.HarvesterUtil;

import org.apache.log4j.Category;

public class ExalogicAddTargetCallback implements HarvesterAddTargetCallback
{
	private final static Category sLog = Category.getInstance(ExalogicAddTargetCallback.class.getName());
	/**
	 * constructor
	 */
	public ExalogicAddTargetCallback()
	{		
	}
	
	public CollectionResultList getCollectionResultList(GcCollectionInfo aGcCollectionInfo, Connection aConn) throws HarvesterException
	{
		// variable to hold Collection Result List
	    CollectionResultList vCollectionResultList=null;		
		try
		{
			if(null==aGcCollectionInfo)
				throw new HarvesterException("The GcCollectionInfo object provided is null.");
			List vOCMTargets = aGcCollectionInfo.getOcmTargets();
			// An empty list is rejected as well as a null one, because the created target takes
			// its host from a collected target.
			if(null==vOCMTargets||true==vOCMTargets.isEmpty())
				throw new HarvesterException("No Collected OCM Targets was present in the GCCollection Info object provided. Hence oracle_home target cannot be created.");
			if(sLog.isDebugEnabled())
			{
				sLog.debug("Number of Exalogic System Base Targets is "+vOCMTargets.size());
				sLog.debug("Base Targets recieved for ExalogicAddTargetCallback are "+vOCMTargets);
			}
			// Harvesting Flow: Harvester Collection Framework can create this Target only if atleast one GCCollected Target is present
			// Get the first collected Target Object
			Target vTarget=null;
			// Stops at the first non-null entry. If every entry is null, vTarget ends as null and
			// the check below throws.
			for(Iterator vOCMTargetsIter=vOCMTargets.iterator(); vOCMTargetsIter.hasNext(); )
			{
				vTarget=(Target)vOCMTargetsIter.next();
				if(null!=vTarget)
					break;
			}
			if(null==vTarget)
				throw new HarvesterException("Collected Exalogic OCM target was not found in GcCollectionInfo Object provided."+
										  " Hence oracle_home target cannot be created.");
			// Create the target object directly and set up a Collection results list
			String vTargetName, vTargetType, vTargetOracleHome, vUserName, vTimeZoneRegion, vMetadataVersion, vTargetHost, vLifeCycleStatus;
			boolean vIsTargetProxy;
			//Getting target values
			vTargetType="oracle_home";
			vTargetName="/opt/exalogic";		
			boolean vIsBroken=false;
			vTargetOracleHome="/opt/exalogic";
			vUserName=null;
			//Getting target properties value
			vIsTargetProxy=vTarget.isProxyTarget();
			vTargetHost=vTarget.getTargetHost();
			vTimeZoneRegion=aGcCollectionInfo.getTargetTimezone();
			//Getting target defined property value
			vLifeCycleStatus=null;
			TargetMetadata vTargetMetadata = TargetMetadataUtil.getTargetMetadata(vTargetType);
			// there is no previous target version
			vMetadataVersion=vTargetMetadata.getMetadataVersion();
			// The collected target's host fills both host arguments. The target is created as not
			// broken, so no previous metadata version is given.
			Target vCreatedTarget=new Target(vTargetName,vTargetType,vIsBroken,null,false,vTargetHost,vTargetOracleHome,
									 vUserName,vIsTargetProxy,vTargetHost,vTimeZoneRegion,vMetadataVersion,
									 null/*Previous metadata version(only in case of a broken target)*/, vLifeCycleStatus);
			String vMetricName="HomeInfo";
			Metric vMetric=vTargetMetadata.getMetric(vMetricName, vCreatedTarget);
			// Collection result list to collect the results
			vCollectionResultList=new CollectionResultList(vCreatedTarget,"oracle_home_config",vTargetMetadata.getMetadataVersion());
			MetricResult vMetricResult = new MetricResult(); 
			// The MetricResult is left empty. Only the metric's incremental flag and table
			// description are taken from the metadata, under the same HomeInfo name.
			vCollectionResultList.put(vMetricName, new CollectionResult(vMetricName,vMetric.isIncremental(), false,
																 vMetric.getTblDesc(),vMetricResult));
			return vCollectionResultList;
		}
		catch(Exception aException)
		{
			// This also catches the HarvesterExceptions thrown above, so callers always get this
			// message with the original exception attached as the cause.
			String vErrorMessage="Exception occured while adding Oracle Home for Exalogic.";
			HarvesterUtil.logErrorMessage(sLog,aException,vErrorMessage);
			throw new HarvesterException(vErrorMessage,aException);
		}
	}
}
