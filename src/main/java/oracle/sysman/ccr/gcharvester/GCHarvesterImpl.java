/*
 * Runs one harvester pass against the repository connection supplied by the command manager and
 * records its outcome in the 'harv_error' row of mgmt_ocm_upl_props. Before the OCM collections
 * run, the row is set to the "NO_HARVESTER_ERROR" text with flag 0; after they succeed, it gets
 * the same text with flag 1. When anything fails, the message is written to the repository log and
 * to the same row with flag 1, and the throwable is rethrown. The "perf_all" timing brackets the
 * whole run. In every case it is ended, committed through the connection and followed by closing
 * the connection.
 */
package oracle.sysman.ccr.gcharvester;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.gcharvester.perf.GCHarvesterPerf;
import oracle.sysman.ccr.gcharvester.util.HarvesterUtil;
import oracle.sysman.emSDK.job.CommandManager;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

public class GCHarvesterImpl
{
    /**
     * The prop map is not read. The order is fixed: get the connection, reset the flag, collect,
     * then mark the flag done. Every exit path, normal or exceptional, passes through the finally
     * block.
     */
    public void harvesterMain( HashMap prop, CommandManager cmgr )
        throws Exception
    {

        OracleConnection conn = null;

        // Timing starts before the connection is requested, so "perf_all" also covers getting the
        // connection.
        GCHarvesterPerf.init();
        GCHarvesterPerf.startPerf( "perf_all" );

        try
        {
            try
            {
                conn = (OracleConnection) cmgr.getConnection();
                try
                {
                    // Auto-commit is switched off so the flag update can commit its own work
                    // explicitly. If switching fails, the run goes on in whatever mode the
                    // connection already had.
                    conn.setAutoCommit( false );
                }
                catch ( Throwable t )
                {
                    // ignored
                }
            }
            catch ( SQLException e )
            {
                String errMsg = "Failed to get connection from repository: " + e.getMessage();
                s_log.error( "GC OCM Harvester: " + errMsg );
                throw new HarvesterException( errMsg, e );

            }

            // The command manager can hand back null without throwing, and that case counts as a
            // failure too.
            if ( conn == null )
            {
                String errMsg = "Failed to get connection from repository";
                s_log.error( "GC OCM Harvester: " + errMsg );
                throw new HarvesterException( errMsg );
            }

            // Reset the error flag before the run and mark it as done afterwards
            updateReportedHarvesterErrorInfo(conn, "NO_HARVESTER_ERROR", 0);

            HarvesterJobUtils.performOCMCollections( conn, cmgr.getServletContext() );

            // A clean run ends with the "NO_HARVESTER_ERROR" text and flag 1. A failed run also
            // ends with flag 1, but with the error text in str_value.
            updateReportedHarvesterErrorInfo(conn, "NO_HARVESTER_ERROR", 1);
        }
        catch ( Throwable t )
        {
            // This is called even when no connection was obtained, so conn can be null here.
            HarvesterUtil.logToRepository(conn, t.getMessage());

            if ( !(t instanceof HarvesterException) )
                s_log.error( "GC OCM Harvester: Caught non-harvester exception: " + t.getMessage(), t );

            if ( s_log.isDebugEnabled() )
            {
                s_log.debug( "GC OCM Harvester: Error stacktrace for the harvester error", t );
            }

            String testErrorMsg = null;

            // Cut the message down to fit the str_value column
            if ( t.getMessage() != null && t.getMessage().length() > 4000 )
            {
                // Keeps the first 3999 characters, so a 5000-character message is stored as 3999.
                // A message of exactly 4000 characters is stored whole, and a null message is
                // stored as null.
                testErrorMsg = t.getMessage().substring(0, 3999);
            }
            else
            {
                testErrorMsg = t.getMessage();
            }

            // If this write itself fails, its HarvesterException propagates in place of the
            // original throwable.
            if ( conn != null )
                updateReportedHarvesterErrorInfo(conn, testErrorMsg, 1);

            // Checked and runtime exceptions are rethrown unchanged. An Error is wrapped so it
            // fits the declared throws Exception.
            if ( t instanceof Exception )
            {
                throw (Exception) t;
            }
            throw new Exception( t.getMessage(), t );
        }
        finally
        {
            GCHarvesterPerf.endPerf( "perf_all" );
            // The commit comes after endPerf so the final timing is part of what is committed. It
            // receives conn even when no connection was obtained.
            GCHarvesterPerf.commit(conn);
            JDBCUtil.close( conn );
        }
    } // end of harvesterMain()


    /**
     * Upserts the single 'harv_error' row: it updates str_value, num_value and ts_value if the row
     * exists and inserts it if not. Both branches take the same message and flag, which is why
     * there are four binds. It commits the connection's whole open transaction and turns a
     * SQLException into a HarvesterException.
     */
    private static void updateReportedHarvesterErrorInfo(OracleConnection conn, String errorMsg, int hasError)
            throws HarvesterException
    {

        PreparedStatement ps = null;

        try
        {
            String flagUpdateSql = "      MERGE INTO mgmt_ocm_upl_props p\n"
                    + "      USING dual\n"
                    + "      ON ( name = 'harv_error' )\n"
                    + "      WHEN MATCHED THEN UPDATE SET p.str_value = ?, p.num_value = ?, p.ts_value = systimestamp\n"
                    + "      WHEN NOT MATCHED THEN INSERT (name, str_value, num_value, ts_value)\n"
                    + "      VALUES ('harv_error', ?, ?, systimestamp)\n";

            ps = conn.prepareStatement( flagUpdateSql );

            ps.setString( 1, errorMsg );
            ps.setInt( 2, hasError );
            ps.setString( 3, errorMsg );
            ps.setInt( 4, hasError);

            ps.executeUpdate();
            conn.commit();
        }
        catch ( SQLException e )
        {
            String errMsg = "Failed to insert or update harvester error flag from mgmt_ocm_upl_props: " + e.getMessage();
            s_log.error( "GC OCM Harvester: " + errMsg );
            throw new HarvesterException( errMsg, e );
        }

        finally
        {
            if ( ps != null )
            {
                JDBCUtil.close( ps );
            }

        }

    }


    /* ================Static section================== */
    /**
     * The logger category is the name of HarvesterJobUtils, not of this class.
     */
    private static final Category s_log = Category.getInstance( HarvesterJobUtils.class.getName() );
} // end of GCHarvesterImpl
