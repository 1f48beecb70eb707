/*
 * Maps a target-type string to the ConvergedTargetTypeInfo object that handles it, after
 * confirming through TargetMetadataUtil that the type has metadata and that this metadata is
 * converged. A static initializer fills a shared map with type-specific instances. A lookup for a
 * type not in the map tries a prefix match for two Fusion families, else falls back to a plain
 * ConvergedTargetTypeInfo. The result is stored back in the map, so later calls for the same type
 * get the same instance. All state lives in that one static map.
 */
package oracle.sysman.ccr.gcharvester.ti.common;

import java.util.HashMap;

import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.targettype.TargetMetadataUtil;
import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;
import oracle.sysman.ccr.gcharvester.ti.bi.BIClusterControllerHarvester;
import oracle.sysman.ccr.gcharvester.ti.bi.BIInstanceHarvester;
import oracle.sysman.ccr.gcharvester.ti.bi.BIJavaHostHarvester;
import oracle.sysman.ccr.gcharvester.ti.bi.BIPresentationServicesHarvester;
import oracle.sysman.ccr.gcharvester.ti.bi.BISchedulerHarvester;
import oracle.sysman.ccr.gcharvester.ti.bi.BIServerHarvester;
import oracle.sysman.ccr.gcharvester.ti.database.HarvesterForClusterTarget;
import oracle.sysman.ccr.gcharvester.ti.database.HarvesterForDatabaseTarget;
import oracle.sysman.ccr.gcharvester.ti.database.HarvesterForPdbTarget;
import oracle.sysman.ccr.gcharvester.ti.database.HarvesterForRacTarget;
import oracle.sysman.ccr.gcharvester.ti.exalogic.ELSystemConvergedTargetInfo;
import oracle.sysman.ccr.gcharvester.ti.exalogic.ExaRackConvergedTargetInfo;
import oracle.sysman.ccr.gcharvester.ti.fusionapps.HarvesterForFusionClusterApp;
import oracle.sysman.ccr.gcharvester.ti.fusionapps.HarvesterForFusionInstance;
import oracle.sysman.ccr.gcharvester.ti.fusionapps.HarvesterForFusionJ2eeApp;
import oracle.sysman.ccr.gcharvester.ti.fusionapps.HarvesterForFusionPf;
import oracle.sysman.ccr.gcharvester.ti.fusionapps.HarvesterForFusionProduct;
import oracle.sysman.ccr.gcharvester.ti.host.HarvesterForHost;
import oracle.sysman.ccr.gcharvester.ti.oh.HarvesterForOracleHome;
import oracle.sysman.ccr.gcharvester.ti.otd.OTDHarvester;
import oracle.sysman.ccr.gcharvester.ti.self_monitor.HarvesterForEmrepTarget;
import oracle.sysman.ccr.gcharvester.ti.self_monitor.HarvesterForOmsTarget;
import oracle.sysman.ccr.gcharvester.ti.soa.SOAHarvester;
import oracle.sysman.ccr.gcharvester.ti.soa.bpel.BPELHarvester;
import oracle.sysman.ccr.gcharvester.ti.test.HarvesterTestConvergedTargetType;
import oracle.sysman.ccr.gcharvester.ti.vt.HarvesterForGuestTarget;
import oracle.sysman.ccr.gcharvester.ti.vt.HarvesterForServerPoolTarget;
import oracle.sysman.ccr.gcharvester.ti.vt.HarvesterForServerTarget;
import oracle.sysman.ccr.gcharvester.ti.vt.HarvesterForZoneTarget;
import oracle.sysman.ccr.gcharvester.ti.weblogic.FarmConvergedTargetInfo;
import oracle.sysman.ccr.gcharvester.ti.weblogic.J2eeAppConvergedTargetInfo;
import oracle.sysman.ccr.gcharvester.ti.weblogic.WLClusterConvergedTargetInfo;
import oracle.sysman.ccr.gcharvester.ti.weblogic.WLDomainConvergedTargetInfo;
import oracle.sysman.ccr.gcharvester.ti.weblogic.WLServerConvergedTargetInfo;
import oracle.sysman.ccr.gcharvester.util.GCHarvesterEnv;

import org.apache.log4j.Category;

public class ConvergedTargetTypeManager
{
	/**
	 * Used only on the two error paths in getConvergedTargetTypeInfo, just before each
	 * HarvesterException is thrown.
	 */
	private static final Category sLog = Category.getInstance(ConvergedTargetTypeManager.class.getName());
	/**
	 * Keyed by target-type string, with one ConvergedTargetTypeInfo per type as the value. It is
	 * filled in the static initializer and grows as getConvergedTargetTypeInfo meets new types.
	 */
	private static HashMap sTargetTypeInfoMap = null;
	
	/**
	 * Each constant serves both as the map key and as the constructor argument, so the key and the
	 * instance's type name agree.
	 */
	private static final String SOA_TARGET_TYPE = "oracle_soainfra";
	private static final String BPEL_TARGET_TYPE = "oracle_integrationbpm";
	private static final String OTD_CL_TARGET_TYPE = "oracle_otd_cluster";
	
	/**
	 * Fallback for types with no exact entry. It returns a Fusion handler when the type begins
	 * with one of two prefixes, else null so the caller can use the generic class. For example,
	 * "fusion_apps_product_x" fails the first test and gets a HarvesterForFusionProduct built with
	 * the full string. Neither prefix begins the other, so the order of the two tests does not
	 * change the result.
	 */
	private static ConvergedTargetTypeInfo basedOnStartWith(String targetType)
	{		
		if( targetType.startsWith("fusion_apps_pf"))
		{
			return new HarvesterForFusionPf(targetType);
		}
		
		if( targetType.startsWith("fusion_apps_product"))
		{
			return new HarvesterForFusionProduct(targetType);			
		}
	
		return null;
	}
	
	/**
	 * Runs once when the class loads, before any lookup can happen. Each entry is built with its
	 * own type name, except the two Exalogic-family entries at the end, which use no-argument
	 * constructors.
	 */
	static 
	{
		sTargetTypeInfoMap = new HashMap();
		// The test handler is added only when both flags are on. In any other run, "test_target_1"
		// goes through the prefix check and the generic path like any unlisted type.
		if(GCHarvesterEnv.isTestEnv() && GCHarvesterEnv.overrideTestConverged()) 
		{
			sTargetTypeInfoMap.put("test_target_1",new HarvesterTestConvergedTargetType("test_target_1"));
		}
		sTargetTypeInfoMap.put("oracle_database",new HarvesterForDatabaseTarget("oracle_database"));
		sTargetTypeInfoMap.put("rac_database",new HarvesterForRacTarget("rac_database"));
		sTargetTypeInfoMap.put("cluster",new HarvesterForClusterTarget("cluster"));
		sTargetTypeInfoMap.put("oracle_pdb",new HarvesterForPdbTarget("oracle_pdb"));
		sTargetTypeInfoMap.put("host",new HarvesterForHost("host")); 
		sTargetTypeInfoMap.put("oracle_home",new HarvesterForOracleHome("oracle_home"));
		sTargetTypeInfoMap.put(SOA_TARGET_TYPE,new SOAHarvester(SOA_TARGET_TYPE));
		sTargetTypeInfoMap.put(OTD_CL_TARGET_TYPE,new OTDHarvester(OTD_CL_TARGET_TYPE));
		sTargetTypeInfoMap.put(BPEL_TARGET_TYPE, new BPELHarvester(BPEL_TARGET_TYPE));
		sTargetTypeInfoMap.put("oracle_emrep", new HarvesterForEmrepTarget("oracle_emrep"));
		sTargetTypeInfoMap.put("oracle_oms", new HarvesterForOmsTarget("oracle_oms"));
		
		sTargetTypeInfoMap.put("oracle_vm_server", new HarvesterForServerTarget("oracle_vm_server"));
		sTargetTypeInfoMap.put("oracle_vm_server_pool", new HarvesterForServerPoolTarget("oracle_vm_server_pool"));
		sTargetTypeInfoMap.put("oracle_vm_zone", new HarvesterForZoneTarget("oracle_vm_zone"));
		sTargetTypeInfoMap.put("oracle_vm_guest", new HarvesterForGuestTarget("oracle_vm_guest"));

		sTargetTypeInfoMap.put("fusion_apps_instance", new HarvesterForFusionInstance("fusion_apps_instance"));
		sTargetTypeInfoMap.put("fusion_apps_cluster_app", new HarvesterForFusionClusterApp("fusion_apps_cluster_app"));
		sTargetTypeInfoMap.put("fusion_apps_j2ee_app",new HarvesterForFusionJ2eeApp("fusion_apps_j2ee_app"));
		
		// Weblogic
		sTargetTypeInfoMap.put("weblogic_j2eeserver", new WLServerConvergedTargetInfo("weblogic_j2eeserver"));
		sTargetTypeInfoMap.put("weblogic_domain", new WLDomainConvergedTargetInfo("weblogic_domain"));
		sTargetTypeInfoMap.put("weblogic_cluster", new WLClusterConvergedTargetInfo("weblogic_cluster"));
		sTargetTypeInfoMap.put("oracle_ias_farm", new FarmConvergedTargetInfo("oracle_ias_farm"));
		sTargetTypeInfoMap.put("j2ee_application", new J2eeAppConvergedTargetInfo("j2ee_application"));
		// Business Intelligence
		sTargetTypeInfoMap.put("oracle_bi_instance", new BIInstanceHarvester("oracle_bi_instance"));
		sTargetTypeInfoMap.put("oracle_bi_server", new BIServerHarvester("oracle_bi_server"));
		sTargetTypeInfoMap.put("oracle_bi_presentation_services", new BIPresentationServicesHarvester("oracle_bi_presentation_services"));
		sTargetTypeInfoMap.put("oracle_bi_java_host", new BIJavaHostHarvester("oracle_bi_java_host"));
		sTargetTypeInfoMap.put("oracle_bi_scheduler", new BISchedulerHarvester("oracle_bi_scheduler"));
		sTargetTypeInfoMap.put("oracle_bi_cluster_controller", new BIClusterControllerHarvester("oracle_bi_cluster_controller"));
		sTargetTypeInfoMap.put("exa_rack", new ExaRackConvergedTargetInfo());
		sTargetTypeInfoMap.put("exalogic_system", new ELSystemConvergedTargetInfo());

	}
	
	/**
	 * Returns the handler for a converged target type and throws HarvesterException if the type
	 * has no metadata or its metadata is not converged. These checks run before the map lookup, so
	 * even a type registered in the map is refused when its metadata fails them.
	 */
	public static ConvergedTargetTypeInfo getConvergedTargetTypeInfo(String targetType) throws HarvesterException
	{
		// check if targetType is converged or not.
		TargetMetadata targetMetadata = TargetMetadataUtil.getTargetMetadata(targetType);
		if( targetMetadata == null)
		{		
			String msg = "Unable to get metadata for target type "+targetType;
			sLog.error(msg);
			throw new HarvesterException(msg);
		}
		
		if( !targetMetadata.isMetadataConverged())
		{		
			String msg = "Trying to ConvergedTargetTypeInfo object for unconverged target type "+targetType;
			sLog.error(msg);
			throw new HarvesterException(msg);
		}		
		
		// Exact match comes first. The cast is needed because the map is a raw HashMap.
		ConvergedTargetTypeInfo cti = (ConvergedTargetTypeInfo)sTargetTypeInfoMap.get(targetType);
		if( cti == null)
		{
			cti = basedOnStartWith(targetType);
			if( cti == null)
			{
				// Generic handler for a converged type that has neither an exact entry nor a
				// matching prefix.
				cti = new ConvergedTargetTypeInfo(targetType); 
			}			
			// Caching the computed handler means later calls for this type return the stored
			// instance without rebuilding it.
			sTargetTypeInfoMap.put(targetType, cti);
		}
		
		return cti;		
	}
	

}
