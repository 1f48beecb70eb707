/*
 * Describes the fusion_apps_instance target type for the converged harvester.
 * getHarvesterSnapshotMDs attaches the association metric from getPeriodicMetric to the
 * fusion_apps_instance_config snapshots built by the parent class, adding such a snapshot when
 * none exists. The metric's query lists the instance's fusion_apps_pf_ members, each with the host
 * of that member's own admin server and its APPL_TOP. The instance is always reported under the
 * fixed name FusionInstance, with its oracle home and host looked up through FAUtil.
 */
package oracle.sysman.ccr.gcharvester.ti.fusionapps;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.QueryInfo;
import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;

import org.apache.log4j.Category;

/**
 * Info about FUSION APPS INSTANCE target type
 */
public class HarvesterForFusionInstance extends ConvergedTargetTypeInfo
{
	private final static Category sLog = Category.getInstance(HarvesterForFusionInstance.class.getName());

	/**
	 * Sets the target type name
	 *
	 * @param    aTargetTypeName
	 */
	public HarvesterForFusionInstance(String aTargetTypeName)
	{
		super(aTargetTypeName);
	}

	/**
	 *  @param   aConn    GC repository connection
	 *  @return  aListOfOracleTargetType containing periodic metric for OCMDiscovery target so that 
	 *	         aSnapshotType fusion_apps_instance_config will send all config 
	 *			 data needed by discovery process
	 *  @throws  HarvesterException
	 */
	public List getHarvesterSnapshotMDs(Connection aConn) throws HarvesterException
	{
		List aListOfOracleTargetType = super.getHarvesterSnapshotMDs(aConn);
		HarvesterSnapshotMD aSnapshotMD = null;
		boolean flag = false;
		// Every matching snapshot receives the metric; flag notes whether at least one was found.
		for (Iterator iter = aListOfOracleTargetType.iterator(); iter.hasNext(); )
		{
			aSnapshotMD = (HarvesterSnapshotMD)iter.next();
			if (aSnapshotMD.getHarvesterSnapshotType().equals("fusion_apps_instance_config"))
			{
				flag = true;
				aSnapshotMD.addEMMetricMD(getPeriodicMetric());	
			}
		}
		// Appending a new snapshot keeps the association metric collected when the parent list has
		// none of this type.
		if (!flag)
		{
		HarvesterSnapshotMD aSnapshotInstance = new HarvesterSnapshotMD("fusion_apps_instance", "orcl_tp_config",
			"fusion_apps_instance", "fusion_apps_instance_config");
		aSnapshotInstance.addEMMetricMD(getPeriodicMetric());
		aListOfOracleTargetType.add(aSnapshotInstance);
		}
		
		return aListOfOracleTargetType;
	}
	
	/**
	 * Uses the same collection type and refresh settings as the other Fusion Apps types; only the
	 * query and its parameter layout differ.
	 */
	public HarvesterEMMetricMD getPeriodicMetric()
	{
		String collectionType = "MGMT_ECM_ASSOCIATIONS";
		int refreshIntervalUnits = 2;
		float refreshInterval = 30.0F;
		QueryInfo aQueryInfo;
		HarvesterOCMMetricMD[] aOcmMetricMD = new HarvesterOCMMetricMD[1];
		aQueryInfo =  new QueryInfo()
		{
			public String getMetricName()
			{
				return "ECM_ASSOCIATIONS";
			}
			// Unlike the cluster app query, assocstable comes first and uses 'contains'. hosttable
			// looks for admin servers associated with each listed pf target rather than with the
			// instance, and joins back on the pf name and type. :tn and :tt each appear once. The
			// target_name expression rebuilds a /Farm_ name from the segment between the second
			// and third slash, so /Farm_X/Dom/App becomes /Farm_Dom/App.
			public String getQuery()
			{
				/**
				 * Gets the associations of the instance together with the admin server host
				 * and the APPL_TOP of the associated targets.
				 */
				String aQuery = "with assocstable as (select a.source_target_name as target_name,  'contains' as association_type, a.assoc_target_name as assoc_target_name, a.assoc_target_type as assoc_target_type,  a.source_target_type as target_type, p.property_value as target_property  "+
						"from mgmt$target_associations a, mgmt$target_properties p  where a.assoc_target_name = p.target_name and a.assoc_target_type = p.target_type "+
						"  and a.source_target_name = :tn and a.source_target_type = :tt  "+
						"and assoc_target_type like 'fusion_apps_pf_%' and p.property_name = 'applTop'), "+

						"hosttable as (SELECT assocTgt.host_name, sourceTgt.target_name, sourceTgt.target_type, a.assoc_target_name  "+
						"FROM mgmt_targets sourceTgt, mgmt_targets assocTgt, mgmt_target_assocs tgtAssocs,  "+
						"mgmt_target_properties tgtProps, assocstable a  "+
						"WHERE  tgtAssocs.source_target_guid = sourceTgt.target_guid  "+
						"AND tgtAssocs.assoc_target_guid = assocTgt.target_guid  "+
						"AND tgtProps.target_guid = assocTgt.target_guid  "+
						"AND tgtProps.property_name = 'isAdminServer'  "+
						"AND tgtProps.property_value = 'YES'  "+
						"AND a.assoc_target_name = sourceTgt.target_name  "+
						"AND a.assoc_target_type = sourceTgt.target_type)"+

						"select b.association_type, ('/Farm_' || substr(b.assoc_target_name, instr(b.assoc_target_name, substr "+
						" (substr(b.assoc_target_name, instr(b.assoc_target_name, '/', 1, 2)), 2,  "+
						"(instr((substr(b.assoc_target_name, instr(b.assoc_target_name, '/', 1, 2))),'/',1,2))-2),1))) as target_name, b.assoc_target_type as target_type,  "+
						"a.host_name || ':' || b.target_property as target_property  "+
						"from hosttable a, assocstable b where a.target_name = b.assoc_target_name and a.target_type = b.assoc_target_type";
						
				return aQuery;
			}
		
			public int getParameterLayout()
			{
				return 2;
			}



			// One column for each item in the query's select list.
			public int getColumnCount()
			{
				return 4;
			}
		};
		aOcmMetricMD[0] = new HarvesterOCMMetricMD(aQueryInfo);
		
		return new HarvesterEMMetricMD(collectionType, refreshIntervalUnits, refreshInterval, aOcmMetricMD);	
		
	}
	
	public boolean hasFakeOracleHome(Connection aConn) throws HarvesterException
	{
		return true;
	}
		
	/**
	 * The Fusion instance top stands in for the oracle home.
	 */
	public String  getOracleHome(String aAgentName, String aHexGuid, Connection aConn) throws HarvesterException
	{
		return FAUtil.getFusionInstanceTop(aAgentName, aHexGuid, aConn);
	}
	
	public boolean hasFakeHost(Connection aConn) throws HarvesterException
	{
		return true;
	}
		
	public String getHostName(String aAgentName, String aHexGuid, Connection aConn) throws HarvesterException
	{
		return FAUtil.getFusionInstanceHost(aAgentName, aHexGuid, aConn);
	}

	
	/**
	 * The name is constant, so every instance harvested through this type is reported as
	 * FusionInstance whatever the agent or GUID.
	 */
	public String getTargetName(String aAgentName, String aHexGuid, Connection aConn) throws HarvesterException
	{
		return "FusionInstance";
	}

	
}
