/*
 * Each endPing call builds a new OCMEndPoint from CollectorCmd.getEndpointAddr() and forwards its
 * six strings unchanged. A NetworkException or CommandException from either step is swallowed and
 * logged only at debug level, so callers get no sign of failure. Other exceptions are not caught.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;

public class Lifecycle
{

    static Logger s_log = Logger.getInstance(Lifecycle.class);

    /**
      * Sends an end ping to the endpoint. Failures are only logged.
      */
    public static void endPing(String inited, String method, String ver, String errorInfo, String errorStack, String timestamp)
    {

        try
        {
            OCMEndPoint endPoint = new OCMEndPoint(CollectorCmd.getEndpointAddr());


            endPoint.endPing(inited, method, ver, errorInfo, errorStack, timestamp);



        } catch (NetworkException e)
        {
            if (s_log.isDebugEnabled())
            {
                s_log.debug("NetworkException from lifecycle.java.  " + e.getMessage());
            }
        } catch (oracle.sysman.ccr.collector.cmd.CommandException e)
        {
            if (s_log.isDebugEnabled())
            {
                s_log.debug("CommandException from lifecycle.java.  " + e.getMessage());
            }
        }


    }

}
