/*
 * Stand-in for the remote collection service the collector registers with, tests against, pings,
 * uploads to and gets its updates from. It cannot be had here, so this small HTTP server answers
 * the same requests on loopback, in a plain wire format agreed with oracle.sysman.ccr.netmgr:
 * parameters form-encoded (POST body or query), replies as java.util.Properties text or XML.
 *
 * Start: java -cp target/classes standin.service.ServiceStandIn <port> <dataDir>
 *
 * <dataDir> holds:
 *   accounts.properties            written by the operator: csi.<CSI>=<support user id> and
 *                                  email.<address>=<CSI>; nothing else authenticates
 *   tokens.properties, keys.properties
 *                                  the registration tokens (token=CSI or email:<address>) and the
 *                                  keys (key=GCID) this service issued; unknown ones are refused
 *   components/components.properties
 *                                  <name>=<version>[,mandatory]; the bytes are
 *                                  components/<name>-<version>.jar
 *   actions/<GCID>.xml             client-action elements carried once in that collector's
 *                                  update list
 *   uploads/<GCID>/                every upload file received, kept per registered collector
 *   pings.log                      one line per end ping
 */
package standin.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class ServiceStandIn
{
   private final File m_dataDir;
   private HttpServer m_server;
   private final SecureRandom m_random = new SecureRandom();

   /**
    * Path → handler. A new request kind is one more line in the constructor.
    */
   private final Map m_handlers = new LinkedHashMap();

   public ServiceStandIn(File dataDir)
   {
      m_dataDir = dataDir;
      m_handlers.put("/em/upload", new UploadHandler());
      m_handlers.put("/em/authenticate", new AuthenticateHandler());
      m_handlers.put("/em/register", new RegisterHandler());
      m_handlers.put("/em/registerAnonymous", new RegisterAnonymousHandler());
      m_handlers.put("/em/ping", new PingHandler());
      m_handlers.put("/em/updates", new UpdatesHandler());
      m_handlers.put("/em/components/", new ComponentHandler());
      m_handlers.put("/emdiag/upload", new DiagUploadHandler(this, false));
      m_handlers.put("/emdiag/restartUpload", new DiagUploadHandler(this, true));
   }

   public static void main(String[] args) throws IOException
   {
      if (args.length != 2)
      {
         System.err.println("usage: ServiceStandIn <port> <dataDir>");
         System.exit(2);
      }
      ServiceStandIn s = new ServiceStandIn(new File(args[1]));
      s.start(Integer.parseInt(args[0]));
      System.out.println("listening on 127.0.0.1:" + s.getPort() + ", data in " + args[1]);
   }

   /**
    * Listens on loopback; port 0 picks a free one.
    */
   public void start(int port) throws IOException
   {
      m_dataDir.mkdirs();
      m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      for (Iterator i = m_handlers.entrySet().iterator(); i.hasNext();)
      {
         Map.Entry e = (Map.Entry) i.next();
         m_server.createContext((String) e.getKey(), (HttpHandler) e.getValue());
      }
      m_server.start();
   }

   public void stop()
   {
      m_server.stop(0);
   }

   public int getPort()
   {
      return m_server.getAddress().getPort();
   }

   public File getDataDir()
   {
      return m_dataDir;
   }

   /**
    * True when this service issued the key to the collector with that GCID.
    */
   public synchronized boolean knownKey(String key, String gcid)
   {
      return key != null && gcid != null && gcid.equals(load("keys.properties").getProperty(key));
   }

   // ---------------------------------------------------------------- handlers

   /** R1 (GET, the connection test) and R10 (POST, one upload file). */
   class UploadHandler extends Handler
   {
      void handle(HttpExchange ex, Map p) throws IOException
      {
         if (ex.getRequestMethod().equals("GET"))
         {
            reply(ex, 200, "ready\n");
            return;
         }
         String gcid = (String) p.get("gcid");
         if (!knownKey((String) p.get("key"), gcid))
         {
            reply(ex, 403, "Unknown registration key\n");
            return;
         }
         String name = new File(String.valueOf(p.get("file"))).getName();
         File dir = new File(m_dataDir, "uploads" + File.separator + gcid);
         dir.mkdirs();
         Files.write(new File(dir, name).toPath(), (byte[]) p.get(BODY));
         reply(ex, 200, "received=" + name + "\n");
      }
   }

   /** R3: support user id and CSI, or an e-mail address of an account, give a token. */
   class AuthenticateHandler extends Handler
   {
      void handle(HttpExchange ex, Map p) throws IOException
      {
         Properties accounts = load("accounts.properties");
         String csi = (String) p.get("csi");
         String email = (String) p.get("email");
         String subject = null;
         if (csi != null && p.get("mlid") != null &&
             String.valueOf(p.get("mlid")).equalsIgnoreCase(accounts.getProperty("csi." + csi)))
            subject = csi;
         else if (csi == null && email != null && accounts.getProperty("email." + email) != null)
            subject = "email:" + email;
         if (subject == null)
         {
            reply(ex, 403, "Authentication failed: unknown CSI, support user id or e-mail address\n");
            return;
         }
         String token = newId();
         remember("tokens.properties", token, subject);
         reply(ex, 200, props(new String[] { "ciphertext", token }));
      }
   }

   /** R4: a token this service issued gives a key. */
   class RegisterHandler extends Handler
   {
      void handle(HttpExchange ex, Map p) throws IOException
      {
         String subject = load("tokens.properties").getProperty(String.valueOf(p.get("ciphertext")));
         if (subject == null)
         {
            reply(ex, 403, "Registration refused: unknown registration token\n");
            return;
         }
         String csi = subject;
         if (subject.startsWith("email:"))
            csi = load("accounts.properties").getProperty("email." + subject.substring(6));
         reply(ex, 200, issueKey(newId(), csi, !subject.equals(csi)));
      }
   }

   /** R5 (e-mail or nothing) and R6 (a key and GCID this service issued) give a key. */
   class RegisterAnonymousHandler extends Handler
   {
      void handle(HttpExchange ex, Map p) throws IOException
      {
         String gcid = (String) p.get("gcid");
         if (p.get("key") != null || gcid != null)
         {
            if (!knownKey((String) p.get("key"), gcid))
            {
               reply(ex, 403, "Registration refused: unknown registration key\n");
               return;
            }
         }
         else
            gcid = newId();
         reply(ex, 200, issueKey(gcid, null, false));
      }
   }

   /** R7: recorded, never refused. */
   class PingHandler extends Handler
   {
      void handle(HttpExchange ex, Map p) throws IOException
      {
         synchronized (ServiceStandIn.this)
         {
            FileWriter w = new FileWriter(new File(m_dataDir, "pings.log"), true);
            w.write("gcid=" + p.get("orgid") + " host=" + p.get("host") + " command=[" + p.get("cmdline") +
                    "] error=[" + p.get("error") + "]\n");
            w.close();
         }
         reply(ex, 200, "");
      }
   }

   /** R8: the component list, plus the client actions waiting for this collector. */
   class UpdatesHandler extends Handler
   {
      void handle(HttpExchange ex, Map p) throws IOException
      {
         String gcid = (String) p.get("gcid");
         if (!knownKey((String) p.get("key"), gcid))
         {
            reply(ex, 403, "Unknown registration key\n");
            return;
         }
         StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\n<UPDATES>\n");
         Properties comps = load("components" + File.separator + "components.properties");
         for (Iterator i = comps.stringPropertyNames().iterator(); i.hasNext();)
         {
            String name = (String) i.next();
            String[] v = comps.getProperty(name).split(",");
            xml.append("  <COMPONENT NAME=\"" + name + "\" VERSION=\"" + v[0].trim() + "\" MANDATORY=\"" +
                       (v.length > 1 && v[1].trim().equals("mandatory")) + "\" LOCATION=\"/em/components/" +
                       name + "-" + v[0].trim() + ".jar\"/>\n");
         }
         File actions = new File(m_dataDir, "actions" + File.separator + gcid + ".xml");
         synchronized (ServiceStandIn.this)
         {
            if (actions.isFile())
            {
               xml.append(new String(Files.readAllBytes(actions.toPath()), StandardCharsets.UTF_8));
               actions.renameTo(new File(actions.getPath() + ".sent"));
            }
         }
         xml.append("</UPDATES>\n");
         reply(ex, 200, xml.toString());
      }
   }

   /** R9: one component's bytes. */
   class ComponentHandler extends Handler
   {
      void handle(HttpExchange ex, Map p) throws IOException
      {
         if (!knownKey((String) p.get("key"), (String) p.get("gcid")))
         {
            reply(ex, 403, "Unknown registration key\n");
            return;
         }
         File f = new File(m_dataDir, "components" + File.separator +
                                      new File(ex.getRequestURI().getPath()).getName());
         if (!f.isFile())
         {
            reply(ex, 404, "No such component\n");
            return;
         }
         byte[] data = Files.readAllBytes(f.toPath());
         ex.sendResponseHeaders(200, data.length);
         ex.getResponseBody().write(data);
         ex.close();
      }
   }

   // ---------------------------------------------------------------- helpers

   static final String BODY = " body";

   /**
    * Reads the query and, for form posts, the body into one map; any other body stays as bytes
    * under BODY.
    */
   abstract class Handler implements HttpHandler
   {
      abstract void handle(HttpExchange ex, Map params) throws IOException;

      public void handle(HttpExchange ex) throws IOException
      {
         try
         {
            Map p = new HashMap();
            parse(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
               parse(new String(body, StandardCharsets.UTF_8), p);
            p.put(BODY, body);
            handle(ex, p);
         }
         catch (RuntimeException e)
         {
            reply(ex, 500, "Server error: " + e + "\n");
         }
      }
   }

   private static void parse(String s, Map p)
   {
      if (s == null || s.length() == 0)
         return;
      String[] pairs = s.split("&");
      for (int i = 0; i < pairs.length; i++)
      {
         int eq = pairs[i].indexOf('=');
         if (eq > 0)
            p.put(URLDecoder.decode(pairs[i].substring(0, eq), StandardCharsets.UTF_8),
                  URLDecoder.decode(pairs[i].substring(eq + 1), StandardCharsets.UTF_8));
      }
   }

   static void reply(HttpExchange ex, int code, String text) throws IOException
   {
      byte[] data = text.getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
      OutputStream os = ex.getResponseBody();
      os.write(data);
      ex.close();
   }

   private String issueKey(String gcid, String csi, boolean uniqueCSI) throws IOException
   {
      String key = newId();
      remember("keys.properties", key, gcid);
      return props(new String[] { "key", key, "GCID", gcid, "uniqueCSI", String.valueOf(uniqueCSI),
                                  "CSI", csi == null ? "" : csi });
   }

   private String newId()
   {
      byte[] b = new byte[16];
      m_random.nextBytes(b);
      return HexFormat.of().withUpperCase().formatHex(b);
   }

   static String props(String[] kv) throws IOException
   {
      Properties p = new Properties();
      for (int i = 0; i < kv.length; i += 2)
         p.setProperty(kv[i], kv[i + 1]);
      StringWriter w = new StringWriter();
      p.store(w, null);
      return w.toString();
   }

   synchronized Properties load(String name)
   {
      Properties p = new Properties();
      File f = new File(m_dataDir, name);
      if (f.isFile())
      {
         try (InputStream in = new FileInputStream(f))
         {
            p.load(in);
         }
         catch (IOException e)
         {
            throw new IllegalStateException("cannot read " + f + ": " + e.getMessage());
         }
      }
      return p;
   }

   private synchronized void remember(String name, String key, String value) throws IOException
   {
      Properties p = load(name);
      p.setProperty(key, value);
      try (OutputStream out = new FileOutputStream(new File(m_dataDir, name)))
      {
         p.store(out, null);
      }
   }
}
