/*
 * Checks the credentials version, then that the user name and password are present, then that they
 * are non-empty, before building the XML. Those checks run in that order, so a bad version is
 * reported even when the credentials are also missing. The password array is blanked whether the
 * build succeeds or throws. getValidationXML returns null until a call succeeds.
 */
package oracle.sysman.ccr.netmgr;

import java.util.Arrays;

import oracle.sysman.ccr.common.exception.CredentialsNotFoundException;
import oracle.sysman.ccr.common.exception.InvalidCredentialsException;
import oracle.sysman.ccr.common.exception.network.NotSupportedException;
import oracle.sysman.ccr.util.XMLOps;

/**
 * The support credentials that open a new diagnostic upload, as the XML the diagnostic receiver
 * validates before it takes a package.
 */
public class ValidationRequest
{
   /** The only credentials version known */
   private static final String CRD_VERSION = "1.0";

   /**
    * Set only when every check passes; a failed call leaves any earlier value in place.
    */
   private String m_validationXML = null;

   /**
    * Builds the validation XML and clears the password.
    */
   public void createValidationXML(String crdVersion, String user, char[] password)
      throws CredentialsNotFoundException, InvalidCredentialsException, NotSupportedException
   {
      try
      {
         if (!CRD_VERSION.equals(crdVersion))
         {
            throw new NotSupportedException("Credentials version " + crdVersion + " is not supported.");
         }
         if (user == null || password == null)
         {
            throw new CredentialsNotFoundException("No credentials were given.");
         }
         if (user.length() == 0 || password.length == 0)
         {
            throw new InvalidCredentialsException("The user name and the password must not be empty.");
         }
         // The user name and password are escaped through XMLOps.escape, so markup characters in
         // them cannot alter the element structure.
         m_validationXML = new StringBuffer().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n").
                           append("<ValidationRequest VERSION=\"").append(crdVersion).append("\">").
                           append("<UserName>").append(XMLOps.escape(user)).append("</UserName>").
                           append("<Password>").append(XMLOps.escape(new String(password))).append("</Password>").
                           append("</ValidationRequest>").toString();
      }
      finally
      {
         if (password != null)
         {
            // Runs in finally, so the caller's array is overwritten with spaces even when a check
            // throws.
            Arrays.fill(password, ' ');
         }
      }
   }

   public String getValidationXML()
   {
      return m_validationXML;
   }
}
