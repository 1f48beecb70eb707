/*
 * Stand-in for the remote service's diagnostic receiver: R11 (/emdiag/upload) and R12
 * (/emdiag/restartUpload) of ServiceStandIn, in the wire format of
 * oracle.sysman.ccr.netmgr.UploadConnection: action, key, gcid, sr, package, size, digest (and
 * offset) as query parameters, the validation XML or a piece of the package as the body; a
 * refusal answers Properties text with "error" (the check that failed) and "message".
 *
 * In <dataDir>:
 *   diagnostic.properties          written by the operator: sr.<SR>=<CSI>[,closed] and
 *                                  password.<support user id>=<password>; the user must be the
 *                                  support user of the SR's CSI in accounts.properties
 *   diagnostic/<SR>/<package>.part the bytes received so far of an upload that was validated
 *   diagnostic/<SR>/<package>      a package received whole
 */
package standin.service;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class DiagUploadHandler extends ServiceStandIn.Handler
{
   private final ServiceStandIn m_service;

   /** True for /emdiag/restartUpload, which goes on with a validated upload and takes no credentials */
   private final boolean m_restart;

   DiagUploadHandler(ServiceStandIn service, boolean restart)
   {
      service.super();
      m_service = service;
      m_restart = restart;
   }

   void handle(HttpExchange ex, Map p) throws IOException
   {
      if (!m_service.knownKey((String) p.get("key"), (String) p.get("gcid")))
      {
         refuse(ex, 403, "KeyMismatch", "Unknown registration key");
         return;
      }
      String sr = new File(String.valueOf(p.get("sr"))).getName();
      String pkg = new File(String.valueOf(p.get("package"))).getName();
      File dir = new File(m_service.getDataDir(), "diagnostic" + File.separator + sr);
      File part = new File(dir, pkg + ".part");
      String action = (String) p.get("action");
      synchronized (m_service)
      {
         if ("open".equals(action))
            ServiceStandIn.reply(ex, 200, "");
         else if ("validate".equals(action) && !m_restart)
            validate(ex, sr, (byte[]) p.get(ServiceStandIn.BODY), dir, part, new File(dir, pkg));
         else if (!part.isFile())
            refuse(ex, 404, "NoSuchReq", "No upload of " + pkg + " for SR " + sr + " was started");
         else if ("data".equals(action))
         {
            long offset = Long.parseLong(String.valueOf(p.get("offset")));
            if (offset > part.length())
            {
               refuse(ex, 400, "InvalidRequest", "Offset " + offset + " is past the " + part.length() +
                                                 " bytes received");
               return;
            }
            // A piece sent again replaces what was received from its offset on.
            RandomAccessFile f = new RandomAccessFile(part, "rw");
            f.setLength(offset);
            f.seek(offset);
            f.write((byte[]) p.get(ServiceStandIn.BODY));
            f.close();
            ServiceStandIn.reply(ex, 200, "received=" + part.length() + "\n");
         }
         else if ("complete".equals(action))
         {
            if (part.length() != Long.parseLong(String.valueOf(p.get("size"))) ||
                !digest(part).equalsIgnoreCase(String.valueOf(p.get("digest"))))
            {
               refuse(ex, 400, "InvalidRequest", "The package arrived incomplete or altered");
               return;
            }
            part.renameTo(new File(dir, pkg));
            ServiceStandIn.reply(ex, 200, "stored=" + pkg + "\n");
         }
         else
            refuse(ex, 400, "InvalidRequest", "Unknown action " + action);
      }
   }

   /**
    * Checks the credentials, the SR and its CSI, and that the package is new; then starts
    * receiving it.
    */
   private void validate(HttpExchange ex, String sr, byte[] xml, File dir, File part, File stored)
      throws IOException
   {
      Element req;
      try
      {
         Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().
                        parse(new ByteArrayInputStream(xml));
         req = doc.getDocumentElement();
      }
      catch (Exception e)
      {
         refuse(ex, 400, "MessageFormat", "Unreadable validation request: " + e.getMessage());
         return;
      }
      if (!"1.0".equals(req.getAttribute("VERSION")))
      {
         refuse(ex, 400, "NotSupported", "Validation request version " + req.getAttribute("VERSION"));
         return;
      }
      String user = text(req, "UserName");
      String password = text(req, "Password");
      Properties diag = m_service.load("diagnostic.properties");
      if (user == null || password == null || !password.equals(diag.getProperty("password." + user)))
      {
         refuse(ex, 403, "InvalidCredentials", "Invalid support user id or password");
         return;
      }
      String srDef = diag.getProperty("sr." + sr);
      if (srDef == null)
      {
         refuse(ex, 404, "InvalidSR", "Unknown SR " + sr);
         return;
      }
      String[] csiState = srDef.split(",");
      if (csiState.length > 1 && csiState[1].trim().equals("closed"))
      {
         refuse(ex, 409, "SRClosed", "SR " + sr + " is closed");
         return;
      }
      if (!user.equalsIgnoreCase(m_service.load("accounts.properties").getProperty("csi." + csiState[0].trim())))
      {
         refuse(ex, 403, "CSIMismatch", "SR " + sr + " does not belong to a CSI of " + user);
         return;
      }
      if (stored.exists())
      {
         refuse(ex, 409, "DuplicateUpload", stored.getName() + " was already received for SR " + sr);
         return;
      }
      dir.mkdirs();
      new RandomAccessFile(part, "rw").setLength(0);
      ServiceStandIn.reply(ex, 200, "received=0\n");
   }

   private static String text(Element parent, String name)
   {
      return parent.getElementsByTagName(name).getLength() == 0 ? null :
             parent.getElementsByTagName(name).item(0).getTextContent();
   }

   private static String digest(File f) throws IOException
   {
      try (InputStream in = new FileInputStream(f))
      {
         MessageDigest md = MessageDigest.getInstance("SHA-256");
         byte[] buf = new byte[65536];
         for (int n; (n = in.read(buf)) > 0;)
            md.update(buf, 0, n);
         return HexFormat.of().formatHex(md.digest());
      }
      catch (NoSuchAlgorithmException e)
      {
         throw new IllegalStateException(e.getMessage());
      }
   }

   private static void refuse(HttpExchange ex, int code, String error, String message) throws IOException
   {
      ServiceStandIn.reply(ex, code, ServiceStandIn.props(new String[] { "error", error, "message", message }));
   }
}
