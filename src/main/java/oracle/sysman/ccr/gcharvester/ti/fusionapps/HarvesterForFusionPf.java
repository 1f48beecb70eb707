/*
 * Describes Fusion Apps pf targets for the converged harvester, leaving the parent's snapshots
 * unchanged and resolving oracle home, host and target name through FAUtil from the agent name and
 * hex GUID.
 */
package oracle.sysman.ccr.gcharvester.ti.fusionapps;

import java.sql.Connection;

import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;

import org.apache.log4j.Category;

/**
 * Info about FUSION APPS PF target type
 */
public class HarvesterForFusionPf extends ConvergedTargetTypeInfo
{
	private final static Category sLog = Category.getInstance(HarvesterForFusionPf.class.getName());

	/**
	 * Sets the target type name
	 *
	 * @param    aTargetTypeName
	 */
	public HarvesterForFusionPf(String aTargetTypeName)
	{
		super(aTargetTypeName);
	}

	/**
	 * Always true, so getOracleHome below supplies the home instead of the target's own value.
	 */
	public boolean hasFakeOracleHome(Connection aConn) throws HarvesterException
	{
		return true;
	}
		
	/**
	 * Uses the APPL_TOP recorded for this target type as the oracle home.
	 */
	public String  getOracleHome(String aAgentName, String aHexGuid, Connection aConn) throws HarvesterException
	{
		return FAUtil.getApplTop(aAgentName, getTargetType(), aHexGuid, aConn);
	}
	
	public boolean hasFakeHost(Connection aConn) throws HarvesterException
	{
		return true;
	}
		
	/**
	 * The host of the admin server found for this target type stands in for the target host.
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
