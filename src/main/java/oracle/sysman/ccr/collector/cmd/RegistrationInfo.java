package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;

/**
 * Encapsulation of what it takes to execute registration.
 */
public abstract class RegistrationInfo
{
    /**
     * Mode codes returned by registrationType(); each subclass reports the mode it implements.
     */
    static final int REGISTRATION_MODE_EMAIL     = 0;
    static final int REGISTRATION_MODE_ANONYMOUS = 1;
    static final int REGISTRATION_MODE_CSI       = 2;
    static final int REGISTRATION_MODE_UNKNOWN   = -1;

    /**
     * The base class returns REGISTRATION_MODE_UNKNOWN (-1), so a subclass that does not override
     * this reports itself as unknown.
     */
    int registrationType()
    {
        // must be overriden
        return REGISTRATION_MODE_UNKNOWN;
    }

    /**
     * create a RegistrationInfo object appropriate for the details presently in the collector configuration
     * @throws CommandException extract details
     */
    public static RegistrationInfo getRegistrationInfo()
        throws CommandException
    {
        // Stays null when the mode is "csi" without both properties, or when the mode is none of
        // "csi", "email" or "anon".
        RegistrationInfo result = null;

        Config config = UplinkSystemConfig.getInstance();

        String val = config.getProperty("ccr.registration_mode");

        // Only an absent ccr.registration_mode authenticates immediately and persists the result.
        // Network, write and read failures each map to their own CommandException message.
        if (val == null)
        {
            // no registration mode set: authenticate with the support and metalink ids
            String supportId = config.getProperty("ccr.support_id");

            String metalinkId = config.getProperty("ccr.metalink_id");
            try
            {
                result = CSIRegistrationInfo.authenticateAndPersist(metalinkId, supportId);
            }
            catch (NetworkException ne)
            {
                throw new CommandException(CollectorCmdMsgID.ERR_AUTHENTICATING_REGISTRATION, ne);
            }
            catch (FileWriteException fe)
            {
                throw new CommandException(CollectorCmdMsgID.ERR_WRITING, fe);
            }
            catch (FileReadException fe)
            {
                throw new CommandException(CollectorCmdMsgID.ERR_READING, fe);
            }
        }
        else if (val.equals("csi"))
        {
            String supportId = config.getProperty("ccr.support_id");
            String registrationCt = config.getProperty("ccr.registration_ct");

            if ((supportId != null) &&
                (registrationCt != null))
                result = new CSIRegistrationInfo(supportId,
                                                 registrationCt);
        }
        else if (val.equals("email"))
        {
            String email = config.getProperty("ccr.metalink_email.address");
            String registrationCt = config.getProperty("ccr.registration_ct");
            // Unlike csi, the email and anon modes build an object even when the configured
            // properties are null.
            result = new EmailRegistrationInfo(email,
                                              registrationCt);
        }
        else if (val.equals("anon"))
        {
            String email = config.getProperty("ccr.metalink_email.address");
            result = new AnonRegistrationInfo(email);
        }

        return result;
    }

    /**
     * executes an OCM registration
     *
     * @param endpoint        details of OCM web-service endpoint
     * @param hostname        target host  to be registered with the OCM server
     * @param as_ccr_home     OCM registration's Oracle Home to be registered with the OCM server
     * @param as_config_home  OCM configuration home
     */
    abstract void registerInstallation(OCMEndPoint endpoint,
                                       String hostname,
                                       String as_ccr_home,
                                       String as_config_home)
        throws AuthenticationFailure, NetworkException, CommandException;
}
