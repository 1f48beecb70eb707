/*
 * Keeps per-target key/value properties as rows of mgmt_ocm_upl_metrics whose snapshot_type is
 * 'internal_props'. Each row is keyed by target name, target type and table_name, which holds the
 * property name, and the value sits in addl_target_info. The write, read and delete methods all go
 * through TrackUtilities.executePreparedStatement with every input bound as CHAR. Writes commit
 * right after their statement, and any failure is logged and rethrown as a HarvesterException that
 * wraps the cause.
 */
package oracle.sysman.ccr.gcharvester.targettype;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.eml.ecm.track.TrackUtilities;

import org.apache.log4j.Category;

public class HarvesterTargetPropUtil
{

	private static final Category	s_log	= Category.getInstance(HarvesterTargetPropUtil.class.getName());

	// Store harvester target property info in MGMT_OCM_UPL_METRICS.
	public static void persistHarvesterTargetProperties(Connection conn, Map pairs, String aTargetName, String targetType)
			throws HarvesterException
	{
		// A null map stores nothing and raises no error, and an empty map does the same because
		// the loop never runs.
		if ( pairs != null )
		{
			Iterator propNames = pairs.keySet().iterator();

			while ( propNames.hasNext() )
			{
				// Go thru all props and values and save them.
				String propName = (String) propNames.next();
				String value = (String) pairs.get(propName);

				// Each pair runs as its own statement with its own commit, so if a later pair
				// fails, the pairs before it stay committed.
				ArrayList stmtInputs = new ArrayList(1);
				stmtInputs
						.add(new Object[] { aTargetName, targetType, propName, value });

				try
				{
					// The MERGE acts as an upsert. Storing "k" = "v2" for a target that already
					// has "k" = "v1" updates addl_target_info in place and adds no second row.
					String sqlStmt = "BEGIN \n"
					        + "    MERGE INTO mgmt_ocm_upl_metrics um \n"
					        + "      USING ( \n"
					        + "       SELECT ? target_name, ? target_type, ? table_name, ? addl_target_info FROM dual) tmp \n"
					        + "         ON (   um.target_name = tmp.target_name \n"
					        + "             AND um.target_type = tmp.target_type \n"
					        + "             AND um.snapshot_type = 'internal_props' \n"
					        + "             AND um.table_name = tmp.table_name \n"
					        + "             ) \n"
					        + "        WHEN MATCHED THEN UPDATE SET um.addl_target_info = tmp.addl_target_info \n"
					        + "        WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info) \n"
					        + "             VALUES (tmp.target_name, tmp.target_type, 'internal_props', tmp.table_name, tmp.addl_target_info); \n"
					        + "END; \n";

					// The connection must be an OracleConnection. Any other type fails the cast,
					// and the catch below turns that into a HarvesterException.
					TrackUtilities.executePreparedStatement(
							(OracleConnection) conn,
							sqlStmt,
							new int[] { java.sql.Types.CHAR,
							        java.sql.Types.CHAR, java.sql.Types.CHAR,
							        java.sql.Types.CHAR }, stmtInputs, null,
							null, true);

					((OracleConnection) conn).commit();
				} catch (Exception e)
				{
					String errorMsg = "Failed to update harvester properties: "
					        + e.getMessage();
					s_log.error("GC OCM Harvester: " + errorMsg);
					throw new HarvesterException(errorMsg, e);
				}
			}
		}
	}

	/**
	 * Returns the value for the specified target property
	 */
	public static String getHarvesterTargetProperty(Connection conn,
			String targetName, String targetType, String propName)
			throws HarvesterException
	{
		String value = null;

		ArrayList stmtInputs = new ArrayList(1);
		stmtInputs.add(new Object[] { targetName, targetType, propName });

		ArrayList resultList;
		try
		{
			String sqlStmt = "SELECT addl_target_info FROM mgmt_ocm_upl_metrics \n" + 
							 "         WHERE snapshot_type='internal_props' \n" + 
							 "         AND target_name = ? \n" + 
							 "         AND target_type = ? \n" + 
							 "         AND table_name = ? \n";

			// Declares a single CHAR output column so that each result row holds just the
			// addl_target_info value.
			resultList = TrackUtilities.executePreparedStatement(
					(OracleConnection) conn,
					sqlStmt,
					new int[] { java.sql.Types.CHAR, java.sql.Types.CHAR,
							java.sql.Types.CHAR }, stmtInputs,
					new int[] { java.sql.Types.CHAR }, new int[] { 1024 },
					false);
		} catch (Exception e)
		{
			String errorMsg = "Failed to get harvester properties: "
			        + e.getMessage();
			s_log.error("GC OCM Harvester: " + errorMsg);
			throw new HarvesterException(errorMsg, e);
		}

		// Only the first row is read. If no row matches, the method returns null, the same result
		// as a stored null value.
		if ( resultList != null && resultList.size() > 0 )
		{
			Object[] row = (Object[]) resultList.get(0);
			if ( row != null )
			{
				value = (String) row[0];
			}
		}

		return value;
	}

	/**
	 * Clears the value for the specified target property
	 */
	public static void deleteHarvesterTargetProperty(OracleConnection conn,
			String targetName, String targetType, String propName)
			throws HarvesterException
	{

		ArrayList stmtInputs = new ArrayList(1);
		stmtInputs.add(new Object[] { targetName, targetType, propName });

		try
		{
			String sqlStmt = "DELETE FROM mgmt_ocm_upl_metrics \n" + 
							 "         WHERE snapshot_type = 'internal_props' \n" + 
							 "         AND target_name = ? \n" + 
							 "         AND target_type = ? \n" + 
							 "         AND table_name = ? \n";

			TrackUtilities.executePreparedStatement(
					conn, sqlStmt, new int[] { java.sql.Types.CHAR,
							java.sql.Types.CHAR, java.sql.Types.CHAR },
					stmtInputs, null, null, true);
			// Commits the delete at once. A key that matches no row deletes nothing and still
			// succeeds.
			conn.commit();
		} catch (Exception e)
		{
			String errorMsg = "Failed to clear harvester properties: "
			        + e.getMessage();
			s_log.error("GC OCM Harvester: " + errorMsg);
			throw new HarvesterException(errorMsg, e);
		}
	}
}
