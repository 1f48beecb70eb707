/*
 * Describes the Fusion Apps J2EE application target type for the converged harvester.
 * getHarvesterSnapshotMDs adds the association metric from getPeriodicMetric to each
 * j2ee_application_config snapshot the parent class produced. The metric's query reports the
 * fusion_apps_cluster_app targets that have the application as a member, pairing them with the
 * application's admin server host and APPL_TOP. Oracle home, host and name come from FAUtil
 * lookups keyed on agent name and hex GUID.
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
 *  This class is used to define:
 *   	harvester targettype 
 *      set of harvester snapshot type and queries for each snapshots
 *
 */
public class HarvesterForFusionJ2eeApp extends ConvergedTargetTypeInfo
{
	private final static Category sLog = Category.getInstance(HarvesterForFusionJ2eeApp.class.getName());	
	
	public HarvesterForFusionJ2eeApp(String aTargetType)
	{
		super(aTargetType);
	}

	/**
	 *  @param   aConn    GC repository connection
	 *  @return  aListOfOracleTargetType containing periodic metric for OCMDiscovery target so that 
	 *	         aSnapshotType j2ee_application_config will send all config 
	 *			 data needed by discovery process
	 *  @throws  HarvesterException
	 */
	public List getHarvesterSnapshotMDs(Connection aConn) throws HarvesterException
	{
		// Unlike the cluster app and instance types, no snapshot is created when none matches, so
		// in that case the metric is not added at all.
		List aListOfOracleTargetType = super.getHarvesterSnapshotMDs(aConn);
		HarvesterSnapshotMD aSnapshotMD = null;
		for (Iterator iter = aListOfOracleTargetType.iterator(); iter.hasNext(); )
		{
			aSnapshotMD = (HarvesterSnapshotMD)iter.next();
			if (aSnapshotMD.getHarvesterSnapshotType().equals("j2ee_application_config"))
			{
				aSnapshotMD.addEMMetricMD(getPeriodicMetric());				
			}
		}
		
		return aListOfOracleTargetType;
	}
	
	/**
	 * Uses the same MGMT_ECM_ASSOCIATIONS collection type and refresh settings of 2 and 30 as the
	 * other Fusion Apps types.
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
			// assocstable reverses the association direction. The application is the associated
			// target and the source must be a fusion_apps_cluster_app, so the cluster app becomes
			// assoc_target_name while applTop is read from the application's own properties.
			// hosttable holds the hosts of admin servers associated with the application. The
			// /Farm_ name is rebuilt from the segment between the second and third slash of the
			// cluster app name, so /Farm_X/Dom/App gives /Farm_Dom/App.
			public String getQuery()
			{
				/**
				 * Gets the cluster app associations of the target together with the admin server host
				 * and the APPL_TOP of the associated targets.
				 */
				String aQuery = "with hosttable as ("+
						"SELECT assocTgt.host_name, sourceTgt.target_name, sourceTgt.target_type  "+
						"FROM mgmt_targets sourceTgt, mgmt_targets assocTgt, mgmt_target_assocs tgtAssocs, mgmt_target_properties tgtProps  "+
						"WHERE sourceTgt.target_name = :tn and sourceTgt.target_type = :tt  "+
						"AND tgtAssocs.source_target_guid = sourceTgt.target_guid  "+
						"AND tgtAssocs.assoc_target_guid = assocTgt.target_guid  "+
						"AND tgtProps.target_guid = assocTgt.target_guid  "+
						"AND tgtProps.property_name = 'isAdminServer'  "+
						"AND tgtProps.property_value = 'YES'), "+
						

						"assocstable as (select a.assoc_target_name as target_name,  'member_of' as association_type, a.source_target_name as assoc_target_name, a.source_target_type as assoc_target_type,  a.assoc_target_type as target_type, p.property_value as target_property  "+
							"from mgmt$target_associations a, mgmt$target_properties p  "+
							"where a.assoc_target_name = p.target_name and a.assoc_target_type = p.target_type  "+
							"and a.assoc_target_name = :tn and a.assoc_target_type = :tt  "+
							"and a.source_target_type = 'fusion_apps_cluster_app' " +
							"and p.property_name = 'applTop') "+

						"select b.association_type, ('/Farm_' || substr(b.assoc_target_name, instr(b.assoc_target_name, substr "+
						" (substr(b.assoc_target_name, instr(b.assoc_target_name, '/', 1, 2)), 2,  "+
						"(instr((substr(b.assoc_target_name, instr(b.assoc_target_name, '/', 1, 2))),'/',1,2))-2),1))) as target_name, "+
						" b.assoc_target_type as target_type, a.host_name || ':' || b.target_property as target_property "+
						" from hosttable a, assocstable b where a.target_name = b.target_name and a.target_type = b.target_type";
						
				return aQuery;
			}
		
			public int getParameterLayout()
			{
				return 6;
			}



			// Matches the four selected columns: association type, derived name, type and
			// host:applTop.
			public int getColumnCount()
			{
				return 4;
			}
		};
		aOcmMetricMD[0] = new HarvesterOCMMetricMD(aQueryInfo);
		
		return new HarvesterEMMetricMD(collectionType, refreshIntervalUnits, refreshInterval, aOcmMetricMD);	
		
	}
	
	/**
	 * Always true, so the APPL_TOP lookup below replaces the real oracle home.
	 */
	public boolean hasFakeOracleHome(Connection aConn) throws HarvesterException
	{
		return true;
	}
		
	public String  getOracleHome(String aAgentName, String aHexGuid, Connection aConn) throws HarvesterException
	{
		return FAUtil.getApplTop(aAgentName, getTargetType(), aHexGuid, aConn);
	}
	
	public boolean hasFakeHost(Connection aConn) throws HarvesterException
	{
		return true;
	}
		
	/**
	 * The admin server host found for this target type replaces the real host.
	 */
	public String getHostName(String aAgentName, String aHexGuid, Connection aConn) throws HarvesterException
	{
		return FAUtil.getAdminserverHost(aAgentName, getTargetType(), aHexGuid, aConn);
	}

	
	public String getTargetName(String aAgentName, String aHexGuid, Connection aConn) throws HarvesterException
	{
		return FAUtil.getTargetName(aAgentName, aHexGuid);
	}

	

}
