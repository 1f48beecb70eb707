/*
 * Registers this installation with the configured server endpoint, then discards local collection
 * state and pending uploads so that later collections start over under the new registration.
 * processRequest builds the endpoint from getEndpointAddr and asks RegistrationInfo for a
 * registration object chosen from the configured registration mode. It then delegates the exchange
 * to that object's registerInstallation. Network and authentication failures are wrapped in
 * RegisterCmdException, and 0 is returned only when every step completes without an exception.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.collectionMgr.CollectionMgr;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;

/**
 * Handle registration of state with an Oracle Configuration Manager server
 */
public class RegisterCmd
    extends CollectorCmd
{
    static final String COMMAND = "register";
    private static final MessageBundle s_msgBundle  = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");
    /**
     * The logger is keyed by this class.
     */
    private static       Logger        s_logger     = Logger.getInstance(RegisterCmd.class);

    public RegisterCmd()
    {
        super();
    }

    public RegisterCmd(boolean quiet)
    {
        super(quiet);
    }

    /**
     *  returns 0 when the registration succeeded
     *
     *  @exception oracle.sysman.ccr.collector.cmd.CommandException command processing error
     */
    public int processRequest()
        throws CommandException
    {
        String hostname = Hostname.getHostname();
        String as_ccr_home = Collector.getOracleHome();
        String as_config_home = Collector.getConfigHome();

        try
        {
            OCMEndPoint endpoint = new OCMEndPoint(getEndpointAddr());

            RegistrationInfo reg_info = RegistrationInfo.getRegistrationInfo();
            // RegistrationInfo returns null for an unrecognized mode, and for mode "csi" when the
            // support id or registration_ct property is missing.
            if (reg_info == null)
                throw new CommandException("Oracle Configuration Manager registration information is not present.");

            // Registration runs before any local state is cleared, so a failed registration throws
            // past the clearing steps and leaves existing collection state and uploads untouched.
            reg_info.registerInstallation(endpoint, hostname, as_ccr_home, as_config_home);

            // clear any collection state and pending uploads
            CollectionMgr collectionMgr = CollectionMgr.getInstance();
            // Collection state, review files, regular uploads and GC uploads are all cleared, so
            // nothing gathered under the earlier registration is sent afterwards.
            collectionMgr.clearCollectionState();
            collectionMgr.clearCollectionReviewFiles();
            collectionMgr.clearCollectionUpload();
            collectionMgr.clearGCCollectionUpload();
        }
        catch (NetworkException ne)
        {
            throw new RegisterCmdException("Failure in registering with Oracle Configuration Manager server", ne);
        }
        catch (AuthenticationFailure af)
        {
            throw new RegisterCmdException("Registration failure", af);
        }

        return 0;
    }

    /**
     *  COMMAND NAME for this command
     */
    public String toString()
    {
        return COMMAND;
    }
}
