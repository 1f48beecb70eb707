package oracle.sysman.ccr.netmgr;

import HTTPClient.URI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import oracle.sysman.ccr.common.exception.CSIMismatchException;
import oracle.sysman.ccr.common.exception.InvalidCredentialsException;
import oracle.sysman.ccr.common.exception.InvalidEndPointException;
import oracle.sysman.ccr.common.exception.InvalidRequestException;
import oracle.sysman.ccr.common.exception.InvalidSRException;
import oracle.sysman.ccr.common.exception.KeyMismatchException;
import oracle.sysman.ccr.common.exception.MessageFormatException;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.exception.SRClosedException;
import oracle.sysman.ccr.common.exception.network.InvalidResponseException;
import oracle.sysman.ccr.common.exception.network.InvalidSessionException;
import oracle.sysman.ccr.common.exception.network.NotSupportedException;
import oracle.sysman.ccr.common.exception.network.ServerException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.exception.DuplicateUploadException;

/**
 * One diagnostic package upload to the diagnostic receiver (/emdiag/upload, or
 * /emdiag/restartUpload to go on with an upload begun earlier). Every request is a POST to that
 * URI naming its action and the collector, the SR and the package in form-encoded query
 * parameters; the body is the validation XML or a piece of the package. The receiver answers with
 * Properties text; a refusal carries "error", the name of the check that failed, and "message".
 */
public class UploadConnection
{
   private static Logger s_logger = Logger.getInstance(UploadConnection.class);

   private URL m_url = null;

   /** Query parameters naming the collector, the SR and the package, sent with every request */
   private String m_identity = null;

   /**
    * Opens the upload: the receiver checks the registration key.
    */
   public UploadConnection(URI uri, String host, String oracleHome, String cfgHome, String orgId,
                           String regKey, String srNumber, String pkgName, long size, String digest,
                           boolean isRepeater)
      throws NetworkException, ServerAccessException, KeyMismatchException, InvalidEndPointException
   {
      if (uri == null)
      {
         throw new InvalidEndPointException("No diagnostic upload address is configured.");
      }
      try
      {
         m_url = new URL(uri.toExternalForm());
         m_identity = new StringBuffer().append("key=").append(encode(regKey)).
                      append("&gcid=").append(encode(orgId)).
                      append("&host=").append(encode(host)).
                      append("&oraclehome=").append(encode(oracleHome)).
                      append("&confighome=").append(encode(cfgHome)).
                      append("&sr=").append(encode(srNumber)).
                      append("&package=").append(encode(pkgName)).
                      append("&size=").append(size).
                      append("&digest=").append(encode(digest)).toString();
      }
      catch (IOException e)
      {
         throw new InvalidEndPointException("Invalid diagnostic upload address " + uri.toExternalForm() + ": " +
                                            e.getMessage());
      }

      Properties reply = post("open", null, null, 0);
      String error = reply.getProperty("error");
      if ("KeyMismatch".equals(error))
      {
         throw new KeyMismatchException(reply.getProperty("message"));
      }
      if (error != null)
      {
         throw new ServerAccessException(reply.getProperty("message"));
      }
   }

   /**
    * Sends the credentials of a new upload. The receiver checks them, the SR and its CSI, and that
    * it does not hold the package already.
    */
   public void validate(ValidationRequest request)
      throws NetworkException, KeyMismatchException, InvalidCredentialsException, InvalidSRException,
             SRClosedException, CSIMismatchException, DuplicateUploadException, NoSuchReqException,
             InvalidRequestException, MessageFormatException, NotSupportedException,
             SessionTimeoutLimitException, InvalidSessionException, ServerException, InvalidResponseException
   {
      byte[] xml = request.getValidationXML().getBytes(StandardCharsets.UTF_8);
      check(post("validate", null, xml, xml.length));
   }

   /**
    * Sends len bytes of the package that start at offset. The receiver drops whatever it holds
    * past offset first, so a piece may be sent again.
    */
   public void send(byte[] data, int len, long offset)
      throws NetworkException, KeyMismatchException, InvalidCredentialsException, InvalidSRException,
             SRClosedException, CSIMismatchException, DuplicateUploadException, NoSuchReqException,
             InvalidRequestException, MessageFormatException, NotSupportedException,
             SessionTimeoutLimitException, InvalidSessionException, ServerException, InvalidResponseException
   {
      check(post("data", "&offset=" + offset, data, len));
   }

   /**
    * Ends the upload: the receiver checks the size and digest of what it holds and keeps it.
    */
   public void complete()
      throws NetworkException, KeyMismatchException, InvalidCredentialsException, InvalidSRException,
             SRClosedException, CSIMismatchException, DuplicateUploadException, NoSuchReqException,
             InvalidRequestException, MessageFormatException, NotSupportedException,
             SessionTimeoutLimitException, InvalidSessionException, ServerException, InvalidResponseException
   {
      check(post("complete", null, null, 0));
   }

   /**
    * Posts one request and returns the reply; a refusal comes back with "error" set.
    */
   private Properties post(String action, String extra, byte[] body, int len)
      throws NetworkException, ServerAccessException
   {
      HttpURLConnection con = null;
      try
      {
         URL url = new URL(m_url.toExternalForm() + "?action=" + action + "&" + m_identity +
                           (extra == null ? "" : extra));
         if (s_logger.isDebugEnabled())
         {
            s_logger.debug("Diagnostic upload request " + action + " to " + m_url + " (" + len + " bytes)");
         }
         con = (HttpURLConnection) url.openConnection();
         con.setRequestMethod("POST");
         con.setDoOutput(true);
         con.setRequestProperty("Content-Type", "application/octet-stream");
         con.setFixedLengthStreamingMode(len);
         OutputStream out = con.getOutputStream();
         if (body != null)
         {
            out.write(body, 0, len);
         }
         out.close();

         int status = con.getResponseCode();
         InputStream in = (status == HttpURLConnection.HTTP_OK) ? con.getInputStream() : con.getErrorStream();
         Properties reply = new Properties();
         if (in != null)
         {
            reply.load(in);
         }
         if (status != HttpURLConnection.HTTP_OK && reply.getProperty("error") == null)
         {
            // Not a refusal of the receiver's own: the address does not lead to it.
            throw new ServerAccessException("The diagnostic receiver at " + m_url + " answered " + status + " " +
                                            con.getResponseMessage());
         }
         return reply;
      }
      catch (ConnectException e)
      {
         throw new ServerAccessException("Cannot connect to the diagnostic receiver at " + m_url + ": " +
                                         e.getMessage(), e);
      }
      catch (IOException e)
      {
         throw new NetworkException("Diagnostic upload request " + action + " to " + m_url + " failed: " +
                                    e.getMessage(), e);
      }
      finally
      {
         if (con != null)
         {
            con.disconnect();
         }
      }
   }

   /**
    * Raises the exception for a refusal.
    */
   private static void check(Properties reply)
      throws KeyMismatchException, InvalidCredentialsException, InvalidSRException, SRClosedException,
             CSIMismatchException, DuplicateUploadException, NoSuchReqException, InvalidRequestException,
             MessageFormatException, NotSupportedException, SessionTimeoutLimitException,
             InvalidSessionException, ServerException, InvalidResponseException
   {
      String error = reply.getProperty("error");
      String msg = reply.getProperty("message");
      if (error == null)
         return;
      else if (error.equals("KeyMismatch"))
         throw new KeyMismatchException(msg);
      else if (error.equals("InvalidCredentials"))
         throw new InvalidCredentialsException(msg);
      else if (error.equals("InvalidSR"))
         throw new InvalidSRException(msg);
      else if (error.equals("SRClosed"))
         throw new SRClosedException(msg);
      else if (error.equals("CSIMismatch"))
         throw new CSIMismatchException(msg);
      else if (error.equals("DuplicateUpload"))
         throw new DuplicateUploadException(msg);
      else if (error.equals("NoSuchReq"))
         throw new NoSuchReqException(msg);
      else if (error.equals("InvalidRequest"))
         throw new InvalidRequestException(msg);
      else if (error.equals("MessageFormat"))
         throw new MessageFormatException(msg);
      else if (error.equals("NotSupported"))
         throw new NotSupportedException(msg);
      else if (error.equals("SessionTimeoutLimit"))
         throw new SessionTimeoutLimitException(msg);
      else if (error.equals("InvalidSession"))
         throw new InvalidSessionException(msg);
      else if (error.equals("Server"))
         throw new ServerException(msg);
      throw new InvalidResponseException("Unknown refusal from the diagnostic receiver: " + error + " " + msg);
   }

   private static String encode(String value) throws UnsupportedEncodingException
   {
      return URLEncoder.encode(value == null ? "" : value, "UTF-8");
   }
}
