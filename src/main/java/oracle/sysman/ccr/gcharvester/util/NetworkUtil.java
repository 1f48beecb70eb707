/*
 * Builds and caches one shared OCMEndPoint for uploads in static fields. The endpoint is made from
 * the endpoint address in the system configuration plus optional proxy settings. ocmEndPoint fills
 * the fields lazily and releaseConnection clears them, so the first ocmEndPoint call after a
 * release builds a fresh endpoint. Both methods first ask GCVersion, which throws
 * IllegalStateException unless GCVersion.init ran, and both do nothing for a pre-11.1 repository,
 * where ocmEndPoint returns null. The proxy realm is read from GCHarvesterEnv, so it is absent
 * unless GCHarvesterEnv.init ran first.
 */
package oracle.sysman.ccr.gcharvester.util;

import HTTPClient.ParseException;

import java.util.Properties;

import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.network.EndPoint;
import oracle.sysman.ccr.common.network.httplog.HTTPThreadLogger;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.netmgr.EndPointAddr;
import oracle.sysman.ccr.netmgr.OCMEndPoint;

import org.apache.log4j.Category;

/**
 * Harvester network utility class
 */
public class NetworkUtil 
{
    private static final Category sLog = Category.getInstance(NetworkUtil.class.getName());

    // Static variables
    private static volatile OCMEndPoint sLiveLinkServer = null;
    private static volatile EndPoint sEndPoint = null;

    private static void enableHTTPLog()
    {
        UplinkHomeConfig uhc = UplinkHomeConfig.getInstance();
        String enable = uhc.getProperty("httpclient.log.enable");
        if("true".equals(enable))
        {
            // Registers the calling thread with the HTTP logger only when the property is exactly
            // true (case-sensitive). This runs on every ocmEndPoint call, before the version
            // check.
            HTTPThreadLogger.addThread();
        }
    }

    /**
     * Method to return single instance of OCMEndPoint
     */
    public static OCMEndPoint ocmEndPoint() throws HarvesterException
    {
        if (sLog.isDebugEnabled())
            sLog.debug("Inside NetworkUtil.ocmEndPoint");
        
        enableHTTPLog();

        // Callers must handle a null endpoint on such repositories.
        if(GCVersion.pre11_1GC()){
            // return Null from ocmEndPoint() for pre 11.1GC repository
            return null;
        }
        //double lock idiom
        if (sLiveLinkServer == null)
        {
            synchronized(NetworkUtil.class)
            {
                // Checked again under the lock so that threads that waited on it reuse the
                // endpoint built by the first thread instead of building another.
                if(sLiveLinkServer == null)
                {
                    OCMEndPoint endpoint = null;
                    EndPoint endPointObj = null;
                    
                    try 
                    {
                        OCMEndPoint.init();
            
                        endPointObj = new EndPoint(getEndpointAddr(), getProxyProps());
                        if (sLog.isDebugEnabled())
                            sLog.debug("Got EndPoint object");
                        endpoint = new OCMEndPoint(endPointObj);
                        
                        // Both fields are assigned only after both objects are built, so any
                        // failure above leaves them null and the next call tries again.
                        sEndPoint = endPointObj;
                        sLiveLinkServer = endpoint;
                    }
                    catch (HarvesterException he) 
                    {
                        // Passed through unchanged so the message from getEndpointAddr is kept;
                        // any other failure is logged and wrapped.
                        throw he;
                    }
                    catch (Throwable t) 
                    {
                        HarvesterUtil.logErrorMessage(sLog, t, "Connection to the endpoint refused. Harvester collection and upload failed.");
                        throw new HarvesterException("Unable to connect to Oracle Configuration Manager content receiver", t);
                    }
                }
            }
        }
        
        return sLiveLinkServer;
    }
    
    public static void releaseConnection()
    {
        if(GCVersion.pre11_1GC()){
            return; // do nothing for pre 11.1 GC
        }
        if(sEndPoint != null)
        {
            // Disconnects the underlying EndPoint and clears both fields, so the cached
            // OCMEndPoint is not handed out afterwards.
            sEndPoint.disconnect();
            sEndPoint = null;
        }
        sLiveLinkServer = null;
    }

    /**
     * Get Oracle Configuration manager endpoint from the registry file.
     */
    private static EndPointAddr getEndpointAddr() throws HarvesterException
    {
        try 
        {
            EndPointAddr addr = UplinkSystemConfig.getOCMServiceEndPoint();
            if (addr == null) 
            {
                sLog.error("Oracle Configuration Manager endpoint unknown");
                // Thrown inside the try but not caught by the ParseException handler, so it
                // reaches ocmEndPoint unchanged.
                throw new HarvesterException("Oracle Configuration Manager endpoint unknown");
            }
            if (sLog.isDebugEnabled())
                sLog.debug("EndPointAddr: " + addr);
            return addr;
        }
        catch (ParseException e) 
        {
            HarvesterUtil.logErrorMessage(sLog, e, "Invalid Oracle Configuration Manager endpoint");
            throw new HarvesterException("Invalid Oracle Configuration Manager endpoint.", e);
        }
    }

    /**
     * Get proxy related properties to pass to the http client
     * 
     * @return Proxy properties
     */
    private static Properties getProxyProps()
    {
        Properties props = new Properties();
        Config config = UplinkSystemConfig.getInstance();

        String proxyHost = config.getProperty("http.proxyHost");
        String proxyPort = config.getProperty("http.proxyPort");
        String basicRealm = GCHarvesterEnv.getProperty("ocm_proxyauth_basic_realm");

        if (sLog.isDebugEnabled()) 
        {
            sLog.debug("Proxy Host: " + proxyHost);
            sLog.debug("Proxy Port: " + proxyPort);
        }

        if (basicRealm != null) 
        {
            props.setProperty("ocm_proxyauth_basic_realm", basicRealm);
        }

        if (proxyHost != null) 
        {
            props.setProperty("http.proxyHost", proxyHost);
            // The port is set only together with a host; for example, a port without a host adds
            // neither key.
            if (proxyPort != null)
                props.setProperty("http.proxyPort", proxyPort);
        }

        return props;
    }
}
