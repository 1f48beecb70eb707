/*
 * Caches harvester settings from mgmt_ocm_upl_props (only rows with a non-null value) in a single
 * instance that init fills once, and exposes them through static getters and boolean flags. Until
 * init succeeds, getProperty returns null, so flags read through checkForTrue report false and
 * flags read through checkForFalse report true. init also initializes GCVersion and the database
 * metric callback on every call, including later ones.
 */
package oracle.sysman.ccr.gcharvester.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.ti.database.DatabaseMetricCallback;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

public class GCHarvesterEnv 
{
	private static final Category sLog = Category.getInstance(GCHarvesterEnv.class.getName());

	private static final String OCM_PROPS_QUERY =
		"select name, str_value from mgmt_ocm_upl_props where str_value is not null";

	private static volatile boolean sInitialize = false;
	private static GCHarvesterEnv instance = null;
	private Map properties = new HashMap();

	// Don't let anyone instantiate this class.
	private GCHarvesterEnv()
	{

	}

	/**
	 * Harvester initialization should be in a single thread
	 */
	public static void init(Connection pOmsConn) throws HarvesterException
	{
		// Only the first successful call queries the table; later calls go straight to the
		// GCVersion and callback setup.
		if(!sInitialize)
		{
			instance = new GCHarvesterEnv();
			instance.initialize(pOmsConn);       
			// Set only after initialize returns, so if the query throws the flag stays false and
			// the next init runs the query again.
			sInitialize = true;
		}
		GCVersion.init(pOmsConn);
		DatabaseMetricCallback.setGCHarvInitProperties();
	}

	public static String getProperty(String pName) 
	{
		if(instance != null)
			return (String)instance.properties.get(pName);      
		return null;
	}

	public static boolean disableCSIAssign()
	{
		return checkForTrue("disable_csi_assignment");    
	}

	public static boolean isGlobalGCForced()
	{
		return checkForTrue("is_gc_force");   
	}

	public static boolean canDeleteFiles()
	{
		return checkForFalse("delete_upload_file");    
	}

	public static boolean isTestEnv()
	{
		return checkForTrue("gc_harvester_test_env");
	}

	public static boolean ignoreErrors()
	{
		return checkForFalse("ignore_errors");
	}

	public static boolean overrideTestConverged()
	{
		return checkForTrue("harvester_test_override");
	}

	public static boolean testPeriodicMetric()
	{
		return checkForTrue("harvester_test_periodic_metric");
	}

	private static boolean checkForTrue(String pName)
	{
		String prop = getProperty(pName);       
		if(prop != null && prop.equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	} 

	private static boolean checkForFalse(String pName)
	{
		String prop = getProperty(pName);       
		// Only a value equal to false, ignoring case, turns the flag off. A missing key or any
		// other text, such as no, leaves it true.
		if(prop != null && prop.equalsIgnoreCase("false")) {
			return false;
		}
		return true;      
	} 

	private void initialize(Connection pOmsConn) throws HarvesterException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = pOmsConn.prepareStatement(OCM_PROPS_QUERY);        
			rs = stmt.executeQuery();
			while(rs.next()) {
				String name = rs.getString(1);
				String value = rs.getString(2);
				// If the table returns the same name twice, the later row overwrites the earlier
				// one.
				properties.put(name, value);               
			}
		}
		catch (SQLException sqle) {
			String msg = "Error in getting data from mgmt_ocm_upl_props";          
			HarvesterUtil.logErrorMessage(sLog, sqle, msg);
			throw new HarvesterException(msg, sqle);            
		}
		finally {
			// Runs on both success and failure, closing the result set before its statement.
			JDBCUtil.close(rs);
			JDBCUtil.close(stmt); 
		}                  
	}
}
