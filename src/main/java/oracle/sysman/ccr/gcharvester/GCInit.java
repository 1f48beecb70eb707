package oracle.sysman.ccr.gcharvester;

import java.io.File;

import oracle.sysman.ccr.collector.collectionMgr.CollectionMgr;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * Brings up the collector runtime inside the host (management server): the collector home from
 * ORACLE_HOME, GC mode, and the collection manager that persists for upload. It may be called
 * on every pass; only the first successful call does the work.
 */
public class GCInit
{
    private static boolean s_initialized = false;

    public static synchronized void init() throws HarvesterException
    {
        if ( s_initialized )
            return;
        try
        {
            String oracleHome = System.getProperty( "ORACLE_HOME" );
            if ( oracleHome == null )
                throw new HarvesterException( "ORACLE_HOME (the collector's home) is not set" );
            if ( System.getProperty( "CCR_HOME" ) == null )
                System.setProperty( "CCR_HOME", oracleHome + File.separator + UplinkPath.LIVE_LINK_DIR );
            UplinkPath.setGCMode( true );
            CollectionMgr.getInstance();
            s_initialized = true;
        }
        catch ( HarvesterException e )
        {
            throw e;
        }
        catch ( Throwable t )
        {
            throw new HarvesterException( "Failed to initialize the collector for the harvester: " + t.getMessage(), t );
        }
    }
}
