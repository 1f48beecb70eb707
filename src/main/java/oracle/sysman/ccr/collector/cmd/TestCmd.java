/*
 * Checks connectivity to the upload endpoint one step at a time, printing a message before each
 * step. The steps are: report and probe any proxy, read the endpoint URI, resolve the server host
 * name when no http.proxyHost is configured, and then connect. A repeater endpoint answers a test
 * request; otherwise the test URI is fetched. The first failing step throws a TestCmdException and
 * stops the sequence. The register qualifier additionally runs RegisterCmd once the connection
 * succeeds, and the verbose qualifier turns up HTTPClient logging before any request.
 */
package oracle.sysman.ccr.collector.cmd;

import HTTPClient.HTTPConnection;
import HTTPClient.URI;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;

/**
 *  Test an installation by attempting access to the OCM web-service endpoint
 */
public class TestCmd
    extends CollectorCmd
{
    public TestCmd()
    {
        super();
    }

    public TestCmd(boolean shouldLog)
    {
        super(shouldLog);
    }

    public String toString()
    {
        return COMMAND;
    }

    /**
     *  returns 0 when all tests succeeded
     *
     *  @exception oracle.sysman.ccr.collector.cmd.CommandException command processing error
     */
    public int processRequest()
        throws CommandException
    {
        UplinkSystemConfig.getInstance();

        // test to see if we put out more verbose HTTPClient logging
        boolean verboseLogSpecified = Collector.qualifierSpecified(VERBOSE_QUALIFIER);

        // -1 has every bit set, so the mask enables every bit HTTPClient checks against. It is set
        // before any connection is made.
        if (verboseLogSpecified)
            System.setProperty("HTTPClient.log.mask", Integer.toString(-1));

        // now do the testing
        execute();

        System.out.println();
        System.out.println(s_bundle.getMessage(CollectorCmdMsgID.CMD_SUCCESS, false));

        return 0;
    }

    private void execute()
        throws CommandException
    {
        // The name is only used in messages; it reads "Support Hub" when the endpoint is a
        // repeater.
        String serverName = "Configuration Manager";

        if (getEndpointIsRepeater())
            serverName = "Support Hub";

        OCMEndPoint endpoint     = null;

        System.out.println(s_bundle.getMessage(CollectorCmdMsgID.VERIFY_PROXY, false));

        // The proxy check runs before the server URI is read, so a proxy problem is reported
        // first.
        verifyProxy();

        URI serverURI = null;

        try
        {
            serverURI = getEndpointUri();
            System.out.println(s_bundle.getMessage(CollectorCmdMsgID.CCR_SERVER, false, new String[] { serverName, serverURI.getHost() }));
        }
        catch (CommandException se)
        {
            throw new TestCmdException(s_bundle.getMessage(CollectorCmdMsgID.SERVER_ADDR_ERR, false, new String[] { serverName }), se);
        }

        // the server address is only resolved when no proxy is configured

        try
        {
            // This checks the http.proxyHost property in the collector configuration. An
            // unresolvable host surfaces as UnknownHostException, which is reported as a server
            // lookup error.
            if (UplinkSystemConfig.getInstance().getProperty("http.proxyHost") == null)
            {
                System.out.println(s_bundle.getMessage(CollectorCmdMsgID.RESOLVE_SERVER_ADDR, false, new String[] { serverName }));

                resolveAddr(serverURI.getHost());
            }
            else
            {
                System.out.println(s_bundle.getMessage(CollectorCmdMsgID.SKIP_SERVER_ADDR_RESOLVE, false, new String[] { serverName } ));
            }
        }
        catch (UnknownHostException he)
        {
            throw new TestCmdException(s_bundle.getMessage(CollectorCmdMsgID.SERVER_ADDR_LOOKUP_ERR, false, new String[] { serverName }));
        }

        System.out.println(s_bundle.getMessage(CollectorCmdMsgID.CONNECT_SERVER, false, new String[] { serverName }));

        endpoint     = connect(serverName);

        boolean register = Collector.qualifierSpecified(REGISTER_QUALIFIER);

        // Registration runs only after a successful connect, and its CommandException propagates
        // out, so the test command fails if registration fails.
        if (register)
        {
            System.out.println(s_bundle.getMessage(CollectorCmdMsgID.REGISTERING, false));

            RegisterCmd  registerCmd = new RegisterCmd();

            registerCmd.processRequest();
        }
    }

    /**
     * Works in two phases: building the endpoint, where address and network errors get distinct
     * messages, and then a single request to prove the server answers. For a repeater, the test
     * response XML is printed. Otherwise the stream for TEST_URI is only opened, never read, and
     * it is closed in the finally block.
     */
    private OCMEndPoint connect(String serverName)
        throws TestCmdException
    {
        OCMEndPoint   endpoint = null;
        InputStream   is       = null;

        try
        {
            endpoint = new OCMEndPoint(getEndpointAddr());
        }
        catch (CommandException e)
        {
            throw new TestCmdException(s_bundle.getMessage(CollectorCmdMsgID.SERVER_ADDR_ERR, false, new String[] { serverName }), e);
        }
        catch (NetworkException ne)
        {
            throw new TestCmdException(s_bundle.getMessage(CollectorCmdMsgID.SERVER_CONNECT_ERR, false, new String[] { serverName }), ne);
        }

        try
        {
            if (getEndpointIsRepeater())
            {
                String  xml = endpoint.processRepeaterTestRequest();
                System.out.println(xml);
            }
            else
                is = endpoint.getFile(TEST_URI);
        }
        catch (NetworkException ne)
        {
            throw new TestCmdException(s_bundle.getMessage(CollectorCmdMsgID.REQUEST_ERR, false), ne);
        }
        catch (FileNotFoundException fe)
        {
            throw new TestCmdException(s_bundle.getMessage(CollectorCmdMsgID.TEST_URI_GET_ERR, false), fe);
        }
        catch (CommandException fe)
        {
            throw new TestCmdException(s_bundle.getMessage(CollectorCmdMsgID.REQUEST_ERR, false), fe);
        }
        finally
        {
            try
            {
                // The stream is null on the repeater path or when getFile threw; close failures
                // are ignored because the request has already shown the server answered.
                if (is != null)
                    is.close();
            }
            catch (IOException ie)
            {
            }
        }

        return endpoint;
    }

    /**
     * A null host name fails with NO_HOSTNAME. A SecurityException only prints a notice and
     * returns null, so a forbidden lookup does not fail the test. UnknownHostException is left to
     * the caller, which picks the message.
     */
    private InetAddress  resolveAddr(String hostname)
        throws TestCmdException, UnknownHostException
    {
        InetAddress      inetAddr = null;

        if (hostname == null)
            throw new TestCmdException(s_bundle.getMessage(CollectorCmdMsgID.NO_HOSTNAME, false));

        try
        {
            inetAddr = InetAddress.getByName(hostname);
        }
        catch (SecurityException se)
        {
            System.out.println(s_bundle.getMessage(CollectorCmdMsgID.NO_ADDR_LOOKUP_ALLOWED, false));
        }

        return inetAddr;
    }

    /**
     * The HTTPConnection with an empty host is used to read the proxy host and port the connection
     * was given. With no proxy, only a notice is printed. With a proxy, the proxy host must
     * resolve, and then a HEAD request for "/" must succeed; any exception from it is reported as
     * no connectivity.
     */
    private void verifyProxy()
        throws TestCmdException
    {
        HTTPConnection  httpConn = null;

        httpConn  = new HTTPClient.HTTPConnection("");

        String proxyHost  = httpConn.getProxyHost();
        // The port stays 0 when there is no proxy and is only printed when a proxy host exists.
        int    proxyPort  = 0;

        if (proxyHost != null )
        {
            proxyPort            = httpConn.getProxyPort();

            System.out.println(s_bundle.getMessage(CollectorCmdMsgID.PROXY_SETTINGS, false, new String[] { proxyHost, String.valueOf(proxyPort) }));

            try
            {
                InetAddress inetAddr = resolveAddr(proxyHost);
            }
            catch (UnknownHostException he)
            {
                throw new TestCmdException(s_bundle.getMessage(CollectorCmdMsgID.PROXY_ADDR_LOOKUP_ERR, false));
            }

            try
            {
                httpConn.Head("/");
            }
            catch (Exception e)
            {
                throw new TestCmdException(s_bundle.getMessage(CollectorCmdMsgID.NO_CONNECTIVITY, false), e);
            }
        }
        else
        {
            System.out.println(s_bundle.getMessage(CollectorCmdMsgID.NO_PROXY, false));
        }
    }

    static final String COMMAND          = "test";
    /**
     * Path fetched as the connectivity probe when the endpoint is not a repeater.
     */
    private static final String TEST_URI = "/em/upload";

    public static final String REGISTER_QUALIFIER     = "register";
    public static final String VERBOSE_QUALIFIER      = "verbose";

    static private Logger s_log = Logger.getInstance(TestCmd.class);

    private static final MessageBundle  s_bundle  = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");
}
