/*
 * Registration details for e-mail mode: the e-mail ID is kept here and the cipher text is handed
 * to the parent class. registerInstallation sends the cipher text, with the application version,
 * hash and installation key, to the endpoint. It stores the returned document as the
 * authentication key in the SecurityMgr singleton. When the document reports a unique CSI, it also
 * rewrites ccr.support_id in the system configuration.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.EmailAuthenticationKey;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.util.UplinkSystemConfigWriter;
import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;
import oracle.sysman.ccr.netmgr.RegistrationKeyDoc;

public class EmailRegistrationInfo extends CipherTextRegistrationInfo
{
    private static final Logger s_logger = Logger.getInstance(EmailRegistrationInfo.class);

    private String m_strMetaLinkEmail;

    EmailRegistrationInfo(String strMetaLinkEmail, String cipherText)
    {
        super(cipherText);

        m_strMetaLinkEmail = strMetaLinkEmail;
    }

    public int registrationType()
    {
        // E-mail mode reports registration type 0.
        int type = 0;
        return type;
    }

    public String getMetaLinkEmailID()
    {
        return m_strMetaLinkEmail;
    }

    void registerInstallation(OCMEndPoint endPoint, String appVersion, String appHash, String installationKey) throws AuthenticationFailure, NetworkException, CommandException
    {
        SecurityMgr securityMgr = SecurityMgr.getInstance();

        if (s_logger.isDebugEnabled())
            s_logger.debug("Registering in EMAIL mode");

        RegistrationKeyDoc regKeyDoc = endPoint.registerUser(getCipherText(), appVersion, appHash, installationKey);
        // The authentication key is set before the configuration is touched, so a later file error
        // still leaves the key in place.
        securityMgr.setAuthenticationKey(new EmailAuthenticationKey(regKeyDoc, this));

        // only if the registration doc holds a unique CSI we reset the
        // support id in the system configuration
        if (Boolean.TRUE.equals(regKeyDoc.holdsUniqueCSI()))
        {
            try
            {
                // Boolean.TRUE.equals treats a null answer as false, so only an explicit true
                // reaches this block; the old support id is removed before the new CSI is set, and
                // the change is then written out by persistProperties.
                ConfigWriter configWriter = UplinkSystemConfigWriter.getInstance();
                // remove the old values
                configWriter.remove("ccr.support_id", true);
                // now set the new one
                configWriter.setProperty("ccr.support_id", regKeyDoc.getCSI());
                configWriter.persistProperties();
            } catch (FileWriteException e)
            {
                // File errors are wrapped in CommandException with the write or read message ID.
                throw new CommandException(CollectorCmdMsgID.ERR_WRITING, e);
            } catch (FileReadException e)
            {
                throw new CommandException(CollectorCmdMsgID.ERR_READING, e);
            }
        }
    }
}
