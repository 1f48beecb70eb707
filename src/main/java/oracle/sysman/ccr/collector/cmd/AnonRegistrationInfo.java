package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.security.AnonAuthenticationKey;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.AuthenticationKey;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.security.UnregisteredException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;
import oracle.sysman.ccr.netmgr.RegistrationKeyDoc;

/**
 * Registration in anonymous mode. An existing anonymous key is reused; otherwise the email address
 * given at construction is sent.
 */
public class AnonRegistrationInfo extends RegistrationInfo
{
   private static final Logger s_logger = Logger.getInstance(AnonRegistrationInfo.class);

   private String m_strEmailAddress = null;

   public AnonRegistrationInfo(String email)
   {
      m_strEmailAddress = email;
   }

   public int registrationType()
   {
      // Marks anonymous mode; CSI registration returns 2.
      return 1;
   }

   void registerInstallation(OCMEndPoint ep, String strCustomerName,
                             String strContact, String strCM) throws AuthenticationFailure, NetworkException
   {
      RegistrationKeyDoc regKey = null;
      AuthenticationKey authKey = null;
      SecurityMgr securityMgr = SecurityMgr.getInstance();

      if (s_logger.isDebugEnabled())
         s_logger.debug("Registering as Anonymous");

      // Need to determine if we are already registered anonymous or not and call the
      // appropriate registration method
      try
      {
         // An unregistered installation throws here instead of returning null, so the catch maps
         // that case to "no key".
         authKey = securityMgr.getAuthenticationKey();
      }
      catch (UnregisteredException e)
      {
         authKey = null;
      }

      // If an anonymous authentication key already exists, reuse its key and GCID
      // for the registration.  Otherwise use the email address stored in our
      // member variable.
      if (authKey != null && authKey instanceof AnonAuthenticationKey)
         regKey = ep.registerAnonymous(authKey.getKey(), authKey.getGCID(), strCustomerName,
                                       strContact, strCM);
      else
         regKey = ep.registerAnonymous(m_strEmailAddress, strCustomerName, strContact,
                                       strCM);
      // Reached only when registerAnonymous returns; a NetworkException leaves the security
      // manager's key untouched.
      securityMgr.setAuthenticationKey(new AnonAuthenticationKey(regKey, this));
   }
}
