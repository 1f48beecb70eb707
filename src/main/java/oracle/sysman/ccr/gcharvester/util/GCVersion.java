package oracle.sysman.ccr.gcharvester.util;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.util.Utils;
import oracle.sysman.eml.ecm.track.TrackUtilities;

import org.apache.log4j.Category;

/**
 * <p>
 * Helper class for managing harvester features based on
 * GC repository version.
 * </p>
 */
public class GCVersion 
{
    private static final Category sLog = Category.getInstance(GCVersion.class.getName());
    
    private static final String GET_OMS_VERSION = " SELECT version FROM mgmt_versions WHERE component_name= 'CORE' ";
    
    /**
     * Written only by init and never reset, so later init calls with another connection keep the
     * first value.
     */
    private static volatile String sGCVersion = null;
    
    /**
     * Initialize this helper
     * 
     * @param pConn A connection to gc repository
     * @throws HarvesterException on errors
     */
    public static void init(Connection pConn) throws HarvesterException
    {
        // Queries only while no version is cached. Once one is stored, later calls return it
        // without using pConn.
        gcRepositoryVersion(pConn);
    }
    
    /**
     * Get the gc repository version 
     * 
     * @return the gc repository version as String
     */
    public static String gcRepositoryVersion()
    {
        // The pre* checks call this, so each of them throws IllegalStateException if init has not
        // succeeded.
        if (sGCVersion == null)
            throw new IllegalStateException("GCVersion.init should be called before calling this method");
        return sGCVersion;
    }
    
    /**
     * Checks if GC Repository version is pre11.1GC
     * 
     * @return true if GC version is pre11.1GC
     */
    public static boolean pre11_1GC()
    {
        //Make sure, call init before calling this
        return Utils.compareVersions("11.1.0.1.0", gcRepositoryVersion()) == 1;
    }
    
    /**
     * Checks if GC Repository version is pre11.2GC
     * 
     * @return true if GC version is pre11.2GC
     */
    public static boolean pre11_2GC()
    {
        //Make sure, call init before calling this
        return Utils.compareVersions("11.2", gcRepositoryVersion()) == 1;
    }
    
    /**
     * Checks if GC Repository version is pre12.1.0.2GC
     * 
     * @return true if GC version is pre12.1.0.2GC
     */
    public static boolean pre12_102GC()
    {
        //Make sure, call init before calling this
        return Utils.compareVersions("12.1.0.2.0", gcRepositoryVersion()) == 1;
    }
    
    /**
     * Internal method to get the version. This is called by init
     * 
     * @param pConn A connection to gc repository
     * @return the gc repository version as String
     * @throws HarvesterException on errors
     */
    private static String gcRepositoryVersion(Connection pConn) throws HarvesterException
    {
        // Unsynchronized check. Concurrent first calls may each query, and the last write wins.
        if (sGCVersion == null)
        { 
          ArrayList result = null;
          try 
          {
            // No bind parameters. One CHAR column is read for the CORE component.
            result = TrackUtilities.executePreparedStatement((OracleConnection)pConn,
                                                           GET_OMS_VERSION,  
                                                           null,  
                                                           null,  
                                                           new int[]{Types.CHAR}, 
                                                           new int[]{64},  
                                                           false );
          }
          catch (Exception e)
          {
              String msg = "Failed to get OMS version : "+e.getMessage();
              HarvesterUtil.logErrorMessage(sLog, e, msg);
              throw new HarvesterException(msg, e);
          }
          // Validate the result
          if ( (result == null) || (result.isEmpty()) ) 
          {
              // No row leaves sGCVersion null, so the next init queries again.
              throw new HarvesterException("Failed to get OMS version");
          }
          // Only the first row's first column is used. A null value keeps sGCVersion null, so
          // gcRepositoryVersion() throws until a later init reads a value.
          sGCVersion = (String)(((Object[])result.get(0))[0]);
          
          if(sLog.isDebugEnabled())
              sLog.debug("GC Version: "+sGCVersion);
        }
        return sGCVersion;
    }
}
