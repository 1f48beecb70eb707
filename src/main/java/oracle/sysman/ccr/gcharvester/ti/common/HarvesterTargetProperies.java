/*
 * Supplies the property map for a target by dispatching on its type name to a type-specific helper
 * that reads through the given JDBC connection. It also defines property-name constants. Two of
 * these reuse the out-of-place-upgrade attribute names from OutOfPlaceUpgradeClient, so the names
 * stay identical.
 */
package oracle.sysman.ccr.gcharvester.ti.common;

import java.sql.Connection;
import java.util.Map;

import oracle.sysman.ccr.collector.util.OutOfPlaceUpgradeClient;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.ti.database.RacDatabaseUtil;
import oracle.sysman.ccr.gcharvester.ti.exadata.DbmachineUtil;
import oracle.sysman.ccr.gcharvester.ti.exadata.ExadataGridUtil;
import oracle.sysman.ccr.gcharvester.ti.self_monitor.EMSystemUtil;

public class HarvesterTargetProperies 
{
	public static final String OLD_NAME_PROP            = "OLD_NAME";
	public static final String OLD_HOST_PROP            = OutOfPlaceUpgradeClient.OLD_HOST_ATTR;
	public static final String OLD_OH_PROP              = OutOfPlaceUpgradeClient.OLD_ORACLE_HOME_ATTR;
	public static final String OLD_OCM_PROP             = "OLD_ORACLE_CONFIG_HOME";
	public static final String OLD_UNIQUE_ID_PROP       = "OLD_UNIQUE_ID";
	public static final String ORACLE_CCR_DISPLAY_NAME  = "orcl_ccr_display_name"; 
	public static final String IS_OUT_OF_PLACE_PROP     = "IS_OUT_OF_PLACE_UPGRADE";
	public static final String OCM_TARGET_GUID_PROP     = "OCM_TARGET_GUID";

	
	/**
	 * Matches the type name exactly and case-sensitively. A null type name throws
	 * NullPointerException at the first equals call. Any HarvesterException from a helper
	 * propagates to the caller.
	 */
	public static Map getTargetProperties(String emwhName, String emwhTargetTypeName, String emwhHostName, 
										String emwhTargetOracleHome, String targetVersion, String targetTimeZoneOffset, 
											String gcOmsName, Connection conn)
		throws HarvesterException
	{
		if( emwhTargetTypeName.equals("oracle_emrep"))
		{
			return EMSystemUtil.targetProperties(conn);
		}
		else if(emwhTargetTypeName.equals("oracle_database"))
		{			
			return RacDatabaseUtil.databaseTargetProperties(emwhName, conn);			
		}
		else if(emwhTargetTypeName.equals("rac_database"))
		{
			return RacDatabaseUtil.racTargetProperties(emwhName, conn);			
		}
		else if(emwhTargetTypeName.equals("oracle_dbmachine"))
		{
			// Only this branch passes the version, type name and Oracle home on to the helper.
			return DbmachineUtil.getTargetProperties(targetVersion,emwhName,emwhTargetTypeName,emwhTargetOracleHome,conn);			
		}
		else if(emwhTargetTypeName.equals("oracle_exadata_grid"))
		{
			return ExadataGridUtil.getTargetProperties(emwhName,conn);			
		}
		
		// Any type other than the five handled ones yields null, not an empty map.
		return null;
	}
}
