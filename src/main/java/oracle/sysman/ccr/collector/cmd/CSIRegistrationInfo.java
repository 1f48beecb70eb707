/*
 * Holds the credentials used to register this installation in "csi" mode: the CSI, the MLID and
 * the cipher text held by the CipherTextRegistrationInfo superclass. There are two ways to obtain
 * the cipher text. authenticateAndPersist gets it from the endpoint's authenticateUser call, while
 * persist takes it as given. Both write the values to the uplink system configuration through
 * persistRegistrationInfo. Later, registerInstallation sends that cipher text to the endpoint and
 * hands the resulting key to SecurityMgr as a CSIAuthenticationKey.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.CSIAuthenticationKey;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.collector.util.UplinkSystemConfigWriter;
import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;
import oracle.sysman.ccr.netmgr.RegistrationKeyDoc;

public class CSIRegistrationInfo extends CipherTextRegistrationInfo
{
   private static final Logger s_logger = Logger.getInstance(CSIRegistrationInfo.class);

   private String m_strCSI;
   private String m_strMLID;

   CSIRegistrationInfo(String strCSI, String strMLID, int countryCode, String strCipherText)
   {
      super(strCipherText);

      m_strCSI = strCSI;
      m_strMLID = strMLID;
   }

   CSIRegistrationInfo(String strCSI, String strMLID, String strCipherText)
   {
      super(strCipherText);

      m_strCSI = strCSI;
      m_strMLID = strMLID;
   }

   /**
    * Used by persist, which has no MLID, so the MLID is set to the literal "UNKNOWN".
    */
   CSIRegistrationInfo(String strCSI, String strCipherText)
   {
      super(strCipherText);

      m_strCSI = strCSI;
      m_strMLID = "UNKNOWN";
   }

   public String getCSI()
   {
      return m_strCSI;
   }

   public String getMLID()
   {
      return m_strMLID;
   }

   public int registrationType()
   {
      return 2;
   }

   public int getCountryCode()
   {
      return -99;
   }

   /**
    * Runs in a fixed order: authenticate against the configured endpoint, write the CSI and cipher
    * text, reload UplinkSystemConfig so later reads see the new values, then build the instance.
    * If authenticateUser throws, nothing is written or reloaded.
    */
   public static CSIRegistrationInfo authenticateAndPersist(String strMLID, String strCSI) throws NetworkException, CommandException, FileWriteException, FileReadException
   {
      OCMEndPoint ep = new OCMEndPoint(CollectorCmd.getEndpointAddr());

      String cipherText = ep.authenticateUser(strMLID, strCSI);
      persistRegistrationInfo(strCSI, cipherText);
      UplinkSystemConfig.reload();

      return new CSIRegistrationInfo(strCSI, strMLID, cipherText);
   }

   public static CSIRegistrationInfo persist(String strCSI, String strCipherText)
             throws  NetworkException,
                     CommandException,
                     FileWriteException,
                     FileReadException
   {
      persistRegistrationInfo(strCSI, strCipherText);
      return new CSIRegistrationInfo(strCSI, strCipherText);
   }

   /**
    * The MLID, support id and country code keys are removed before the new values are set. A value
    * from an earlier registration therefore cannot survive, and the MLID is never written in this
    * mode. The changes reach storage only when persistProperties runs at the end.
    */
   static void persistRegistrationInfo(String strCSI, String strCipherText)
                                      throws FileReadException, FileWriteException
   {
      ConfigWriter configWriter = UplinkSystemConfigWriter.getInstance();
      configWriter.remove("ccr.metalink_id", true);
      configWriter.remove("ccr.support_id", true);
      configWriter.remove("ccr.country_code", true);

      configWriter.setProperty("ccr.registration_mode", "csi");
      configWriter.setProperty("ccr.support_id", strCSI);
      configWriter.setProperty("ccr.registration_ct", strCipherText);
      configWriter.persistProperties();
   }

   /**
    * Registration depends on the cipher text alone; the customer name, contact and strCM are only
    * forwarded to registerUser, and the returned key document is wrapped with this instance before
    * being passed to SecurityMgr.
    */
   public void registerInstallation(OCMEndPoint ep, String strCustomerName, String strContact, String strCM) throws AuthenticationFailure, NetworkException
   {
      SecurityMgr securityMgr = SecurityMgr.getInstance();
      RegistrationKeyDoc rkd = null;

      if (s_logger.isDebugEnabled())
         s_logger.debug("Registering in CSI mode");

      rkd = ep.registerUser(getCipherText(), strCustomerName, strContact, strCM);
      securityMgr.setAuthenticationKey(new CSIAuthenticationKey(rkd, this));
   }
}
