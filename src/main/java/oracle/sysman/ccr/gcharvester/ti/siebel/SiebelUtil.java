/*
 * Provides static helpers that look up Siebel target names and install locations in the management
 * repository. getProperty runs one bound query that returns a single INSTANCE property of a
 * target, and it is the only method here that touches the database. getNewTargetName and
 * getHostAndOracleHome pick which property to fetch based on the target type and its parent type.
 * getHostAndOracleHome also shortens the host through getHostFromFQHN. Any failure of the query
 * surfaces as a HarvesterException.
 */
package oracle.sysman.ccr.gcharvester.ti.siebel;

import java.sql.Connection;
import java.util.ArrayList;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.eml.ecm.track.TrackUtilities;

import org.apache.log4j.Category;

public class SiebelUtil
{

    /**
     * These three names are bound as :pn in getProperty.
     */
    public static final String SIEBEL_ENTERPRISE = "SIEBEL_ENTERPRISE";    
    public static final String INTERNAL_NAME     = "INTERNAL_NAME";
    public static final String INSTALL_DIR       = "filesystem:installdir";
    
    private static final Category s_log = Category.getInstance(SiebelUtil.class.getName());

    
    /**
     * This method can be used to get the short name of the host name from a fully
     * qualified host name.
     *
     * @param hostname The hostname that user wished to strip off
     *                 the domain.
     * @return String The short host name without domain.
     */
    public static String getHostFromFQHN(String hostname)
    {
        String shortName;
        // The name is cut at the first dot, so "db1.example.com" becomes "db1", and a name without
        // a dot is returned unchanged. A null hostname throws NullPointerException here.
        int    index = hostname.indexOf(".");

        if(index == -1)
        {
            shortName = hostname;
        }
        else
        {
            shortName = hostname.substring(0, index);
        }
        return shortName;
    }

    /**
     * A gateway under an enterprise yields its SIEBEL_ENTERPRISE property, and a gateway with any
     * other parent keeps its own name. Server, component group and component types yield
     * INTERNAL_NAME. Any other type yields the empty string.
     */
    public static String getNewTargetName(String type,String parentType,String targetName,Connection con) throws  HarvesterException 
    {
        String sblTarget = "";

        if ("siebel_gateway".equals(type))
        {
            if("siebel_enterprise".equals(parentType))
            {
                // get the name of the enterprise using the sbaTargetName
                sblTarget = getProperty(targetName,type,SIEBEL_ENTERPRISE,con);
            }
            else
            {
                // if we are root the name is already good
                sblTarget = targetName;
            }
        } 
        else if ("siebel_server".equals(type)|| "siebel_component_group".equals(type) || "siebel_component".equals(type))
        {
                // get the name of the Server or component group using the
                // target Name
                sblTarget = getProperty(targetName,type,INTERNAL_NAME,con);
        }
        return sblTarget;
    }

    /**
     * Returns a two-element list, [host, oracleHome]. Both inputs pass through unchanged unless
     * one of the cases below replaces them.
     */
    public static ArrayList getHostAndOracleHome(String type,String parentType,String targetName,String host,String oracleHome,Connection con) throws  HarvesterException 
    {
        ArrayList oracleHostInfo = new ArrayList();
        // get the name of the Server oracle home 
        if ("siebel_server".equals(type) || "siebel_component".equals(type) || "siebel_component_group".equals(type)) 
        {
            // For server-like types, the host and home are replaced only when the parent is also
            // one of the three server-like types.
            if ("siebel_server".equals(parentType) || "siebel_component".equals(parentType)||  "siebel_component_group".equals(parentType)) 
            {
                host  =  getHostFromFQHN(host);        
                oracleHome = getProperty(targetName,type,INSTALL_DIR,con);
            }
        }
        else if ("siebel_gateway".equals(type)) 
        {
            // The install dir is queried for every gateway, even when parentType matches neither
            // branch below.
            String siebelHome = getProperty(targetName,type,INSTALL_DIR,con);
            
            if ("siebel_gateway".equals(parentType))
            {
                oracleHome = siebelHome;
            }
            else if("siebel_enterprise".equals(parentType))
            {
                // remove "gtwysrvr" from the path to get the siebel home
                oracleHome = siebelHome.substring(0,siebelHome.indexOf("gtwysrvr")-1);
            }
        }
        oracleHostInfo.add(host);
        oracleHostInfo.add(oracleHome);

        return oracleHostInfo;
    }
    
    public static String getProperty(String targetName,String type,String property,Connection con) throws  HarvesterException 
    {
        		
        // The placeholders :tt, :tn and :pn are filled positionally from the row built below, in
        // the order type, targetName, property.
        String sqlQuery =
            "select props.PROPERTY_VALUE "+
            " from mgmt_target_properties props, mgmt_targets target"+
            " where  props.target_guid = target.target_guid and target.target_type = :tt and target_name = :tn "+
            " AND props.PROPERTY_TYPE ='INSTANCE'"+
            " AND props.PROPERTY_NAME= :pn ";

        String outValue = "";

        ArrayList predefineVariableRows = new ArrayList(1);
        // Holds a single row of bind values, ordered to match the placeholders.
        predefineVariableRows.add(new Object[] {type,targetName,property});
        Object[] argBindObjectTypes = null;
        // Describes one output column, read with a buffer length of 1024.
        int[] argBindNumericTypes = new int[] {
           1}; //out
        int[] argBindLengths = new int[] {
           1024};
        ArrayList temp = null;

        try
        {
            // The three-entry int array gives one bind type for each of the three input values.
            temp = TrackUtilities.executePreparedStatement((OracleConnection)con, sqlQuery,
                                                           new int[] {
                                                                 1,
                                                                 1,
                                                                 1},
                                                           predefineVariableRows,
                                                           argBindNumericTypes,
                                                           argBindLengths, false);
        }
        catch (Throwable throwable)
        {
            // Any Throwable, including errors, is logged and rethrown as a HarvesterException that
            // keeps the original as its cause.
            String s = "Getting property "+property+" for siebel target failed: "+throwable.getMessage();
            
            s_log.error("GC OCM Harvester: " + s);
            throw new HarvesterException(s, throwable);
        }
        // Only the first column of the first row is used. With a null result, the empty-string
        // default is returned.
        if(null != temp)
        {
            Object[] valueRow = (Object[])temp.get(0);

            outValue      = (String)valueRow[0]; 
        }    

        return outValue;
    } 

}
