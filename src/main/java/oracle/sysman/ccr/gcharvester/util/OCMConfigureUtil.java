package oracle.sysman.ccr.gcharvester.util;

import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Properties;

import oracle.sysman.ccr.collector.install.AnonymousMailRegistrationPrincipal;
import oracle.sysman.ccr.collector.install.MetaLinkEmailPrincipal;
import oracle.sysman.ccr.collector.install.NetworkConfiguration;
import oracle.sysman.ccr.collector.install.OCMRegistrationPrincipal;
import oracle.sysman.ccr.collector.util.UplinkHomeConfigWriter;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.collector.util.UplinkSystemConfigWriter;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.netmgr.EndPoint;
import oracle.sysman.ccr.netmgr.EndPointAddr;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.Process;

import org.apache.log4j.Category;

/**
 * Configures the collector a host bundles: finds a route to the service (direct or through a
 * proxy), authenticates the registration identity, and applies the settings through a response
 * file, then registers.
 */
public class OCMConfigureUtil
{
    private static final Category sLog = Category.getInstance(OCMConfigureUtil.class.getName());

    private static final String TEST_PATH = "/em/upload";
    private static final String AUTHENTICATE_PATH = "/em/authenticate";

    /**
     * The collector's executable, CCR_HOME/bin/emCCR; null when there is none.
     */
    public static String getConfigCCRFile()
    {
        String ccrHome = System.getProperty("CCR_HOME");
        if (ccrHome == null)
            return null;
        File ccr = new File(FileSpec.catfile(new String[] { ccrHome, "bin", "emCCR" }));
        return ccr.isFile() ? ccr.getPath() : null;
    }

    /**
     * Tests the route the collector is configured with: its own proxy, else direct.
     */
    public static EndPoint proxyFromCCR(NetworkConfiguration netconfig)
    {
        Config config = UplinkSystemConfig.getInstance();
        String proxyHost = config.getProperty("http.proxyHost");
        if (proxyHost != null && proxyHost.trim().length() > 0)
            return testProxyConnection(netconfig, proxyHost, config.getProperty("http.proxyPort"),
                                       config.getProperty("http.proxyUser"),
                                       config.getProperty("http.proxyPassword"));
        try
        {
            return testDirectConnection(netconfig);
        }
        catch (Exception e)
        {
            sLog.debug("No direct connection: " + e.getMessage());
            return null;
        }
    }

    /**
     * Records the proxy in netconfig and tests the service through it; null when that fails.
     */
    public static EndPoint testProxyConnection(NetworkConfiguration netconfig, String host, String port,
                                               String user, String pass)
    {
        netconfig.setProxy(host, port, user, pass);
        try
        {
            return connect(netconfig);
        }
        catch (Exception e)
        {
            sLog.debug("No connection through proxy " + host + ":" + port + ": " + e.getMessage());
            return null;
        }
    }

    public static EndPoint testDirectConnection(NetworkConfiguration netconfig) throws Exception
    {
        netconfig.setProxy(null, null, null, null);
        return connect(netconfig);
    }

    /**
     * Opens the configured endpoint (ccr.endpoint) with the proxy of netconfig and sends the
     * connection test request.
     */
    private static EndPoint connect(NetworkConfiguration netconfig) throws Exception
    {
        EndPointAddr addr = UplinkSystemConfig.getOCMServiceEndPoint();
        if (addr == null)
            throw new Exception("No service endpoint is configured (ccr.endpoint)");
        netconfig.setEndPoint(addr.getEndPointString());
        EndPoint endPoint = new EndPoint(addr, netconfig.getProxyProperties());
        HTTPResponse rsp = endPoint.getConnection().Get(TEST_PATH);
        if (rsp.getStatusCode() != 200)
            throw new Exception("The service answered " + rsp.getStatusCode());
        return endPoint;
    }

    /**
     * An anonymous principal for the address, or the support-site account authenticated by the
     * service, which hands back its registration token.
     */
    public static OCMRegistrationPrincipal createOCMPrincipal(EndPoint endPoint, String user, String pass,
                                                              boolean anonymous) throws Exception
    {
        if (anonymous)
            return new AnonymousMailRegistrationPrincipal(user);
        HTTPResponse rsp = endPoint.getConnection().Post(AUTHENTICATE_PATH, new NVPair[] {
                new NVPair("email", user), new NVPair("password", pass == null ? "" : pass) });
        String text = new String(rsp.getData(), "UTF-8");
        if (rsp.getStatusCode() != 200)
            throw new Exception(text.trim());
        Properties reply = new Properties();
        reply.load(new StringReader(text));
        return new MetaLinkEmailPrincipal(user, reply.getProperty("ciphertext"));
    }

    /**
     * True unless the collector registers with an authenticated identity (csi or email).
     */
    public static boolean ocmInUnauthMode()
    {
        String mode = UplinkSystemConfig.getInstance().getProperty("ccr.registration_mode");
        return !"csi".equals(mode) && !"email".equals(mode);
    }

    public static String getResponseFile() throws Exception
    {
        // Files.createTempFile gives the owner alone access (rw-------), as the file holds secrets.
        return Files.createTempFile("ocmresponse", ".properties").toString();
    }

    /**
     * Writes the route and the registration identity as collector settings.
     */
    public static void createResponseFile(NetworkConfiguration netconfig, OCMRegistrationPrincipal principal,
                                          String responseFile) throws Exception
    {
        Properties response = netconfig.getSettings();
        response.putAll(principal.getSettings());
        OutputStream out = new FileOutputStream(responseFile);
        try
        {
            response.store(out, null);
        }
        finally
        {
            out.close();
        }
    }

    /**
     * Applies the response file to the collector ccr is the executable of: its settings go to
     * ccr.properties, the collector is set connected, and "ccr register" runs, as the collector's
     * own start with its licence check.
     */
    public static void execConfigCCR(String ccr, String responseFile) throws Exception
    {
        sLog.info("Configuring " + ccr + " from " + responseFile);
        Properties response = new Properties();
        InputStream in = new FileInputStream(responseFile);
        try
        {
            response.load(in);
        }
        finally
        {
            in.close();
        }
        UplinkSystemConfigWriter writer = UplinkSystemConfigWriter.getInstance();
        writer.remove("ccr.registration_ct", true);
        for (Iterator i = response.stringPropertyNames().iterator(); i.hasNext();)
        {
            String name = (String) i.next();
            writer.setProperty(name, response.getProperty(name));
        }
        writer.persistProperties();
        UplinkHomeConfigWriter homeWriter = UplinkHomeConfigWriter.getInstance();
        homeWriter.setProperty("ccr.disconnected", "false");
        homeWriter.persistProperties();
        String[] env = { "ORACLE_HOME=" + System.getProperty("ORACLE_HOME"),
                         "CCR_CONFIG_HOME=" + System.getProperty("CCR_CONFIG_HOME"),
                         "PERL5LIB=" + System.getProperty("PERL5LIB", System.getProperty("ORACLE_HOME")),
                         "CCR_CLASSPATH=" + System.getProperty("java.class.path"),
                         "PATH=" + System.getenv("PATH") };
        StringBuffer output = new StringBuffer();
        if (Process.exec(new String[] { ccr, "register" }, env, null).waitFor(output) != 0)
            throw new Exception(ccr + " register failed: " + output.toString().trim());
    }

    public static void deleteResponseFile(String responseFile)
    {
        new File(responseFile).delete();
    }
}
