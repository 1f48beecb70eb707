/*
 * Downloads pending component updates through SoftwareMgr, or only reports them when automatic
 * updates are off and the command was not run explicitly. In that report-only case, a mandatory
 * pending component is an error and anything else is a warning. The result is 0 when nothing was
 * downloaded, 5 when downloadUpdates reports success, and 6 when an explicitly requested
 * non-mandatory download failed. Failures of mandatory downloads, network failures and update
 * request errors become UpdateCommandException.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr;
import oracle.sysman.ccr.collector.softwareMgr.SoftwareUpdateException;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.FileDownloadException;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.ocmSDK.component.Component;
import oracle.sysman.ccr.ocmSDK.component.ComponentStateException;

/**
 *  handle collector update requests
 */
public class UpdateCmd
    extends CollectorCmd
{
    public UpdateCmd()
    {
        super();
    }

    public UpdateCmd(boolean quietLoggingDesired)
    {
        super(quietLoggingDesired);
    }

    /**
     *  returns 0 on success, 5 when updates were downloaded, or 6 when a
     *  download failed for an explicitly requested command
     *
     *  @exception oracle.sysman.ccr.collector.cmd.CommandException command processing error
     */
    public int processRequest()
        throws CommandException
    {
        int result = 0;
        // Declared outside the try so the FileDownloadException handler can read it. A download
        // failure raised before it is computed is handled as non-mandatory.
        boolean hasMandatoryPendingDownloads = false;

        try
        {
            SoftwareMgr softmgr = SoftwareMgr.getInstance();

            Component[] downloadList = softmgr.getComponentDownloadList();

            // if there is a mandatory component/update pending then we should try to download it and report errors
            hasMandatoryPendingDownloads = softmgr.containsMandatoryComponent(downloadList);

            // An empty download list leaves the result at 0 and logs nothing.
            if (downloadList.length > 0)
            {
                // if updates are disabled AND the getupdates command wasn't requested directly
                if ((!SoftwareMgr.autoUpdateEnabled()) && (!cmdExplicitlyRequested()))
                {
                    // The same formatted list feeds both the log entry and the error message.
                    String pendingDownloads = SoftwareMgr.formatComponentList(downloadList);

                    if (hasMandatoryPendingDownloads)
                    {
                        if (s_log.isEnabledFor(Logger.ERROR))
                            s_log.error(CollectorCmdMsgID.MANDATORY_PENDING_DOWNLOAD, new String[]{pendingDownloads});

                        String errorMsg = s_msgBundle.getMessage(CollectorCmdMsgID.MANDATORY_PENDING_DOWNLOAD, false, new String[]{pendingDownloads});

                        // This exception is caught by the UpdateCommandException handler below and
                        // rethrown wrapped with "Unable to get product updates.".
                        throw new UpdateCommandException(errorMsg);
                    }
                    else
                    {
                        if (s_log.isEnabledFor(Logger.WARN))
                            s_log.warn(CollectorCmdMsgID.DISABLED_PENDING_DOWNLOAD, new String[]{pendingDownloads});
                    }
                }
                else
                {
                    // A true return sets 5. For example, with auto-update on and two components
                    // listed that download successfully, processRequest returns 5; a false return
                    // keeps 0.
                    if (softmgr.downloadUpdates(downloadList))
                        result = 5;
                }
            }
        }
        catch (FileDownloadException fde)
        {
            // only throw an error if a mandatory one fails
            if (hasMandatoryPendingDownloads)
            {
                throw new UpdateCommandException(s_msgBundle.getMessage(CollectorCmdMsgID.UPDATE_DOWNLOAD_FAILURE, false),
                                                 fde);
            }
            else
            {
                // An implicit run records the failure only in the log and returns 0; an explicit
                // run also prints to stderr and returns 6.
                if (cmdExplicitlyRequested())
                {
                    result = 6;

                    System.err.println(s_msgBundle.getMessage(CollectorCmdMsgID.UPDATE_DOWNLOAD_FAILURE, false));
                    System.err.println(fde.getMessage());
                }

                s_log.error(CollectorCmdMsgID.UPDATE_DOWNLOAD_FAILURE, fde);
            }
        }
        catch (NetworkException ne)
        {
            throw new UpdateCommandException(s_msgBundle.getMessage(CollectorCmdMsgID.UPDATE_COMM_FAILURE, false), ne);
        }
        catch (SoftwareUpdateException ue)
        {
            throw new UpdateCommandException(s_msgBundle.getMessage(CollectorCmdMsgID.UPDATE_REQUEST_ERR, false), ue);
        }
        catch (ComponentStateException cse)
        {
            // A component state error is wrapped in a plain CommandException, not an
            // UpdateCommandException.
            throw new CommandException("Internal error encountered during component update", cse);
        }
        catch (UpdateCommandException ucex)
        {
            throw new UpdateCommandException("Unable to get product updates.", ucex);
        }

        return result;
    }

    /**
     *  COMMAND NAME for this command
     */
    public String toString()
    {
        return COMMAND;
    }

    /**
     * The logger is keyed by this class.
     */
    static Logger  s_log  = Logger.getInstance(UpdateCmd.class);
    static MessageBundle s_msgBundle  = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");

    /**
     * Command name returned by toString; cmdExplicitlyRequested decides whether disabled
     * auto-update still allows downloading.
     */
    public final static String COMMAND = "getupdates";
}
