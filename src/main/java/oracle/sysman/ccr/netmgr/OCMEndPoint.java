/*
 * Turns an endpoint address and proxy setting into a base URL and an HTTP proxy, then sends every
 * service call through one private send method. Form parameters pass through query, which drops
 * pairs whose value is null. Replies are either parsed as Properties, read as UTF-8 text, or
 * handed back as bytes. A 404 becomes FileNotFoundException: getFile and download pass it on,
 * while post and upload wrap it in NetworkException. The SSL context is static and shared by all
 * instances, and it is built on the first https request.
 */
package oracle.sysman.ccr.netmgr;

import HTTPClient.URI;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;

import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.common.network.EndPoint;
import oracle.sysman.ccr.common.network.OCMSSLContext;
import oracle.sysman.ccr.common.network.OCMSSLContextFactory;
import oracle.sysman.ccr.common.network.SSLInitializationException;
import oracle.sysman.ccr.util.OCMProxySpec;
import oracle.sysman.ccr.util.OCMProxySpecException;

/**
 * The client of the remote collection service. Every request is an HTTP request to the endpoint's
 * scheme, host and port; parameters are form-encoded, and the replies are properties text, XML or
 * the bytes asked for. The proxy comes from http.proxyHost and http.proxyPort of the system
 * configuration, or from the connection an EndPoint was opened with. An https endpoint uses the
 * socket factories of OCMSSLContextFactory.
 */
public class OCMEndPoint
{
   private static final Logger s_log = Logger.getInstance(OCMEndPoint.class);

   /**
    * Each path is appended directly to m_strBase, which has no trailing slash, so every path must
    * begin with "/".
    */
   private static final String UPLOAD_PATH       = "/em/upload";
   private static final String AUTHENTICATE_PATH = "/em/authenticate";
   private static final String REGISTER_PATH     = "/em/register";
   private static final String ANON_PATH         = "/em/registerAnonymous";
   private static final String PING_PATH         = "/em/ping";
   private static final String UPDATES_PATH      = "/em/updates";
   private static final String REPEATER_PATH     = "/em/repeaterTest";

   /**
    * Shared by all instances and guarded by the synchronized init(); it stays null until a context
    * has been initialized successfully.
    */
   private static OCMSSLContext s_sslContext = null;

   /**
    * Holds scheme, host and port only; any path in the endpoint address is dropped, so request
    * paths always start from the server root.
    */
   private String m_strBase;
   /**
    * Chooses the hub socket factory instead of the ordinary one for https requests.
    */
   private boolean m_bRepeater;
   /**
    * Stays NO_PROXY, meaning a direct connection, unless a non-blank proxy host is given.
    */
   private Proxy m_proxy;

   public OCMEndPoint(EndPointAddr addr) throws NetworkException
   {
      Config config = UplinkSystemConfig.getInstance();
      init(addr, config.getProperty("http.proxyHost"), config.getProperty("http.proxyPort"));
   }

   public OCMEndPoint(EndPoint endPoint) throws NetworkException
   {
      String proxyHost = endPoint.getConnection().getProxyHost();
      // The port is an int turned into text, so a port string exists even when there is no proxy
      // host; init ignores it in that case.
      init(endPoint.getEndPointAddr(), proxyHost, String.valueOf(endPoint.getConnection().getProxyPort()));
   }

   private void init(oracle.sysman.ccr.common.network.EndPointAddr addr, String proxyHost, String proxyPort)
      throws NetworkException
   {
      URI uri = addr.getURI();
      // Fails before any field is set, so no usable instance exists without a host.
      if (uri == null || uri.getHost() == null)
         throw new NetworkException("Invalid service endpoint: " + addr.getEndPointString());
      m_strBase = uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
      m_bRepeater = addr.getIsRepeater();
      m_proxy = Proxy.NO_PROXY;
      // A null or blank host means a direct connection; the port is not consulted.
      if (proxyHost != null && proxyHost.trim().length() > 0)
      {
         OCMProxySpec spec = new OCMProxySpec();
         try
         {
            // Joins host and port as "host:port", for example " proxy " and "8080" give
            // "proxy:8080"; a null port passes the host alone.
            spec.validateAndParse(proxyHost.trim() + (proxyPort == null ? "" : ":" + proxyPort.trim()));
         }
         catch (OCMProxySpecException e)
         {
            throw new NetworkException("Invalid proxy setting", e);
         }
         m_proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(spec.getProxyHost(), spec.getProxyPort()));
      }
   }

   /**
    * Sets up the SSL context for https endpoints, once.
    */
   public static synchronized void init() throws NetworkException
   {
      // Returns early once set up, so only the first successful call builds the context, even if
      // several https requests race here.
      if (s_sslContext != null)
         return;
      OCMSSLContext context = OCMSSLContextFactory.getOCMSSLContext();
      try
      {
         context.init(null, new SecureRandom());
      }
      catch (SSLInitializationException e)
      {
         throw new NetworkException("Unable to initialize SSL for the service", e);
      }
      // Assigned only after context.init succeeds, so a failed attempt leaves the field null and
      // the next https request tries again.
      s_sslContext = context;
   }

   /**
    * Logs that the collector runs disconnected, so nothing is sent.
    */
   public static void logConnectFailure()
   {
      s_log.debug("Running in disconnected mode: no connection is made to the service");
   }

   /** R1: fetches a path of the service. A 404 raises FileNotFoundException. */
   public InputStream getFile(String path) throws NetworkException, FileNotFoundException
   {
      // The whole body is read into memory and the connection is closed before the stream is
      // returned.
      return new ByteArrayInputStream(send("GET", path, null, null));
   }

   /** R2: asks a repeater to test its own connection to the service; returns its XML report. */
   public String processRepeaterTestRequest() throws NetworkException
   {
      // An empty parameter array gives an empty form body.
      return text(post(REPEATER_PATH, new String[0]));
   }

   /** R3: the support user id and CSI give a registration cipher-text token. */
   public String authenticateUser(String strMLID, String strCSI) throws NetworkException
   {
      // The reply is parsed as Properties, and a reply without a "ciphertext" entry is treated as
      // a failure.
      String ct = props(post(AUTHENTICATE_PATH, new String[] { "mlid", strMLID, "csi", strCSI })).getProperty("ciphertext");
      if (ct == null)
         throw new NetworkException("No registration token returned by the service");
      return ct;
   }

   /** R4: registers with a cipher-text token. */
   public RegistrationKeyDoc registerUser(String cipherText, String host, String oracleHome, String configHome)
      throws NetworkException
   {
      // RegistrationKeyDoc rejects a reply lacking key or GCID; any null argument is left out of
      // the form.
      return new RegistrationKeyDoc(props(post(REGISTER_PATH, new String[] { "ciphertext", cipherText, "host", host,
                                                                           "oraclehome", oracleHome, "confighome", configHome })));
   }

   /** R5: registers anonymously, with an e-mail address that may be null. */
   public RegistrationKeyDoc registerAnonymous(String email, String host, String oracleHome, String configHome)
      throws NetworkException
   {
      // A null email is omitted from the form rather than sent empty, because query skips null
      // values.
      return new RegistrationKeyDoc(props(post(ANON_PATH, new String[] { "email", email, "host", host,
                                                                       "oraclehome", oracleHome, "confighome", configHome })));
   }

   /** R6: registers again with the anonymous key and GCID held. */
   public RegistrationKeyDoc registerAnonymous(String key, String gcid, String host, String oracleHome, String configHome)
      throws NetworkException
   {
      // Posts to the same path as the e-mail variant, but sends key and gcid in place of email.
      return new RegistrationKeyDoc(props(post(ANON_PATH, new String[] { "key", key, "gcid", gcid, "host", host,
                                                                       "oraclehome", oracleHome, "confighome", configHome })));
   }

   /** R7: reports the command line that ran and its error text. */
   public void endPing(String cmdLine, String errMsg, String host, String oracleHome, String configHome, String orgId)
      throws NetworkException
   {
      // The reply body is discarded; only a non-200 status or a connection error is reported.
      post(PING_PATH, new String[] { "cmdline", cmdLine, "error", errMsg, "host", host, "oraclehome", oracleHome,
                                     "confighome", configHome, "orgid", orgId });
   }

   /** R8: the update list (XML) for the collector holding key and gcid. */
   public InputStream getUpdates(String key, String gcid) throws NetworkException
   {
      return new ByteArrayInputStream(post(UPDATES_PATH, new String[] { "key", key, "gcid", gcid }));
   }

   /** R9: one component's bytes, from the location the update list gives. */
   public byte[] download(String location, String key, String gcid) throws NetworkException, FileNotFoundException
   {
      // Unlike post, key and gcid go in the URL query with no body, and a 404 reaches the caller
      // as FileNotFoundException.
      return send("GET", location + "?" + query(new String[] { "key", key, "gcid", gcid }), null, null);
   }

   /** R10: sends one upload file. */
   public void upload(File file, String key, String gcid) throws NetworkException
   {
      byte[] data;
      try
      {
         // The whole file is held in memory, and a read failure is reported before any connection
         // is opened.
         data = Files.readAllBytes(file.toPath());
      }
      catch (IOException e)
      {
         throw new NetworkException("Unable to read " + file, e);
      }
      try
      {
         // The identity and file name travel in the URL query because the body carries the raw
         // file bytes.
         send("POST", UPLOAD_PATH + "?" + query(new String[] { "key", key, "gcid", gcid, "file", file.getName() }),
              "application/octet-stream", data);
      }
      catch (FileNotFoundException e)
      {
         throw new NetworkException("Upload refused: " + e.getMessage(), e);
      }
   }

   private byte[] post(String path, String[] params) throws NetworkException
   {
      try
      {
         // The form body is the same name=value text query builds for URLs, encoded as UTF-8; a
         // 404 is wrapped so callers of post see only NetworkException.
         return send("POST", path, "application/x-www-form-urlencoded",
                     query(params).getBytes(StandardCharsets.UTF_8));
      }
      catch (FileNotFoundException e)
      {
         throw new NetworkException("Request not known to the service: " + e.getMessage(), e);
      }
   }

   /**
    * Sends one request and returns the reply body. 404 becomes FileNotFoundException, any other
    * status but 200 a NetworkException holding the service's text.
    */
   private byte[] send(String method, String path, String contentType, byte[] body)
      throws NetworkException, FileNotFoundException
   {
      HttpURLConnection conn = null;
      try
      {
         conn = (HttpURLConnection) new URL(m_strBase + path).openConnection(m_proxy);
         // Only https connections get SSL setup, so the shared context is created lazily on the
         // first https request.
         if (conn instanceof HttpsURLConnection)
         {
            init();
            ((HttpsURLConnection) conn).setSSLSocketFactory(m_bRepeater ? s_sslContext.getHubSocketFactory()
                                                                       : s_sslContext.getSocketFactory());
         }
         conn.setRequestMethod(method);
         // A null body means no output stream is opened, which is how GET requests are sent.
         if (body != null)
         {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();
         }
         // Reading the status sends the request, so the body must already be written and closed.
         int status = conn.getResponseCode();
         // A 404 is tested before the general check so that it gets its own exception type.
         if (status == HttpURLConnection.HTTP_NOT_FOUND)
            throw new FileNotFoundException(m_strBase + path);
         if (status != HttpURLConnection.HTTP_OK)
            throw new NetworkException("The service refused the request (" + status + "): " +
                                       text(readAll(conn.getErrorStream())).trim());
         return readAll(conn.getInputStream());
      }
      catch (FileNotFoundException e)
      {
         // FileNotFoundException is a subclass of IOException, so without this rethrow the next
         // catch would wrap it as a connection failure.
         throw e;
      }
      catch (IOException e)
      {
         throw new NetworkException("Unable to connect to the service at " + m_strBase, e);
      }
      finally
      {
         // Runs on every path, including thrown exceptions, so no connection is left open.
         if (conn != null)
            conn.disconnect();
      }
   }

   /**
    * Reads params as name/value pairs, so the array needs an even length; a pair with a null value
    * is skipped, so {"mlid","a b","csi",null} gives "mlid=a+b".
    */
   private static String query(String[] params)
   {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < params.length; i += 2)
      {
         if (params[i + 1] == null)
            continue;
         if (sb.length() > 0)
            sb.append('&');
         sb.append(URLEncoder.encode(params[i], StandardCharsets.UTF_8)).append('=')
           .append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
      }
      return sb.toString();
   }

   private static byte[] readAll(InputStream in) throws IOException
   {
      // A null stream (an error reply with no body) yields an empty array, not an exception.
      if (in == null)
         return new byte[0];
      byte[] data = in.readAllBytes();
      in.close();
      return data;
   }

   private static String text(byte[] data)
   {
      return new String(data, StandardCharsets.UTF_8);
   }

   private static Properties props(byte[] data) throws NetworkException
   {
      Properties p = new Properties();
      try
      {
         // Each "name=value" line of the reply becomes one property; a missing entry later reads
         // as null.
         p.load(new StringReader(text(data)));
      }
      catch (IOException e)
      {
         throw new NetworkException("Unreadable reply from the service", e);
      }
      return p;
   }
}
