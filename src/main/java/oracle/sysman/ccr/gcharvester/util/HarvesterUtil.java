package oracle.sysman.ccr.gcharvester.util;

import java.sql.CallableStatement;
import java.sql.Connection;

import oracle.sysman.ccr.gcharvester.HarvesterSql;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * Error reporting shared by the harvester classes.
 */
public class HarvesterUtil
{
    private static final Category sLog = Category.getInstance( HarvesterUtil.class.getName() );

    /** Logs the message with the cause's message at error level; the stack trace at debug. */
    public static void logErrorMessage( Category log, Throwable t, String msg )
    {
        log.error( "Repository harvester: " + msg + ( t == null ? "" : ": " + t.getMessage() ) );
        if ( log.isDebugEnabled() )
            log.debug( "Repository harvester: " + msg, t );
    }

    /**
     * Writes the message to the repository log. Called from catch blocks, so it takes a null
     * connection and never throws.
     */
    public static void logToRepository( Connection conn, String msg )
    {
        if ( conn == null )
            return;
        CallableStatement st = null;
        try
        {
            st = conn.prepareCall( HarvesterSql.LOG_ERROR_TO_REP );
            st.setString( 1, msg );
            st.execute();
        }
        catch ( Throwable t )
        {
            sLog.debug( "Repository harvester: could not log to repository", t );
        }
        finally
        {
            JDBCUtil.close( st );
        }
    }
}
