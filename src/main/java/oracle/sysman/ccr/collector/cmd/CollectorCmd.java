/*
 * Abstract base for collector commands; each subclass supplies processRequest to do the work and
 * toString to give the command name. It also provides the checks and lookups that commands share.
 * The OCM service endpoint from UplinkSystemConfig can be resolved as a URI, as an address object
 * or as a repeater flag. preProcessRequest runs before a command does real work: it first requires
 * an authentication key from SecurityMgr, then, when the collector is connected, refuses to
 * continue if a mandatory component is waiting to be downloaded. The only per-instance state is
 * whether the command was explicitly requested.
 */
package oracle.sysman.ccr.collector.cmd;

import HTTPClient.ParseException;
import HTTPClient.URI;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr;
import oracle.sysman.ccr.collector.softwareMgr.SoftwareUpdateException;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CSIMismatchException;
import oracle.sysman.ccr.common.exception.CredentialsNotFoundException;
import oracle.sysman.ccr.common.exception.InternalException;
import oracle.sysman.ccr.common.exception.InvalidCredentialsException;
import oracle.sysman.ccr.common.exception.InvalidEndPointException;
import oracle.sysman.ccr.common.exception.InvalidRequestException;
import oracle.sysman.ccr.common.exception.InvalidSRException;
import oracle.sysman.ccr.common.exception.KeyMismatchException;
import oracle.sysman.ccr.common.exception.MessageFormatException;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.exception.SRClosedException;
import oracle.sysman.ccr.common.exception.SRFormatException;
import oracle.sysman.ccr.common.exception.network.InvalidResponseException;
import oracle.sysman.ccr.common.exception.network.InvalidSessionException;
import oracle.sysman.ccr.common.exception.network.NotSupportedException;
import oracle.sysman.ccr.common.exception.network.ServerException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.common.network.EndPointAddr;
import oracle.sysman.ccr.diagnostic.common.exception.AlreadyUploadedException;
import oracle.sysman.ccr.diagnostic.common.exception.DuplicateUploadException;
import oracle.sysman.ccr.diagnostic.common.exception.UploadReqExistsException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.InvalidPackageException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageModifiedException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageNotFoundException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateCreationException;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.SessionTimeoutLimitException;
import oracle.sysman.ccr.ocmSDK.component.Component;
import oracle.sysman.ccr.ocmSDK.component.ComponentStateException;

public abstract class CollectorCmd
{
   /**
    * Set only by the constructors; the no-argument constructor leaves it false, and subclasses
    * read it through cmdExplicitlyRequested.
    */
   private boolean m_bExplicitlyRequested;

   private static MessageBundle m_bundle =
           MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");

   private static Logger s_log =
           Logger.getInstance(CollectorCmd.class);

   public static final int CCR_SUCC = 0;

   public CollectorCmd()
   {
      m_bExplicitlyRequested = false;
   }

   public CollectorCmd(boolean bUserRequest)
   {
      m_bExplicitlyRequested = bUserRequest;
   }

   protected boolean cmdExplicitlyRequested()
   {
      return m_bExplicitlyRequested;
   }

   public boolean isInternalCommand()
   {
      return false;
   }

   public abstract int  processRequest() throws CommandException, InvalidQualifierException, SRFormatException,
                                                PackageNotFoundException, InternalException, StateCreationException,
                                                StateAccessException, UploadReqExistsException,
                                                DuplicateUploadException, InvalidEndPointException, NetworkException,
                                                KeyMismatchException, AlreadyUploadedException, PackageAccessException,
                                                PackageModifiedException, InvalidResponseException,
                                                SessionTimeoutLimitException, InvalidStateException,
                                                InvalidRequestException, ServerException, InvalidSessionException,
                                                InvalidSRException, MessageFormatException, NoSuchReqException,
                                                NotSupportedException, CredentialsNotFoundException,
                                                InvalidCredentialsException, UploadReqExistsException,
                                                SRClosedException, CSIMismatchException, InvalidPackageException;
   public abstract String toString();

   /**
    * Keeps the scheme, host and port of the configured endpoint and replaces only the path with
    * the one given. The same endpoint can therefore serve several request paths. A failure from
    * getEndpointUri passes through unchanged, and a ParseException while building the new URI
    * becomes a CommandException that keeps it as the cause.
    */
   protected URI getEndpointUri(String path) throws CommandException
   {
      URI uriEP = getEndpointUri();

      try
      {
         return new URI(uriEP.getScheme(), uriEP.getHost(), uriEP.getPort(), path);

      }
      catch (ParseException e)
      {
         throw new CommandException("Unable to construct URI for Oracle Configuration Manager connection", e);
      }
   }

   /**
    * A ParseException from reading the configured endpoint is turned into a CommandException
    * without the original exception attached.
    */
   public static URI getEndpointUri() throws CommandException
   {
      try
      {
         EndPointAddr epAddr = UplinkSystemConfig.getOCMServiceEndPoint();
         // The endpoint is treated as unknown when it or its endpoint string is null.
         if (epAddr == null || epAddr.getEndPointString() == null)
         {
            throw new CommandException ("Oracle Configuration Manager endpoint unknown");
         }

         return epAddr.getURI();
      }
      catch (ParseException e)
      {
         throw new CommandException ("Invalid Oracle Configuration Manager endpoint.");
      }
   }


   /**
    * Unlike getEndpointUri, this returns the netmgr EndPointAddr type and only checks for a null
    * address. It does not check the endpoint string, so an address whose string is null is still
    * returned.
    */
   public static oracle.sysman.ccr.netmgr.EndPointAddr getEndpointAddr() throws CommandException
   {
      try
      {
         oracle.sysman.ccr.netmgr.EndPointAddr epAddr = UplinkSystemConfig.getOCMServiceEndPoint();
         if (epAddr == null)
         {
            throw new CommandException ("Oracle Configuration Manager endpoint unknown");
         }

         return epAddr;
      }
      catch (ParseException e)
      {
         throw new CommandException ("Invalid Oracle Configuration Manager endpoint.");
      }
   }

   /**
    * Returns false when no endpoint is configured instead of throwing; only an unparseable
    * endpoint raises CommandException.
    */
   public static boolean getEndpointIsRepeater() throws CommandException
   {
      try
      {
         EndPointAddr epAddr = UplinkSystemConfig.getOCMServiceEndPoint();

         return epAddr != null && epAddr.getIsRepeater();
      }
      catch (ParseException e)
      {
         throw new CommandException ("Invalid Oracle Configuration Manager endpoint.");
      }
   }

   /**
    * Pre-checks all the pre-conditions for any command, this is a wrapper method
    * on all the pre-checks that might be performed in the collector.
    */
   protected void  preProcessRequest() throws CommandException, AuthenticationFailure
   {
      // The returned key is not used; the call is made so that an AuthenticationFailure stops the
      // command before any collection work starts.
      SecurityMgr.getInstance().getAuthenticationKey();

      // If connected, ensure that all mandatory packages have been
      // downloaded
      if (!Collector.isDisconnected())
      {
         checkMandPackagesAvailable();
      }
   }

   /**
    * Asks SoftwareMgr which components are available for download. If that list cannot be
    * obtained, because of a network or software update failure, the command fails with the same
    * "unknown availability" message. If any listed component is mandatory, the list is logged and
    * a CommandException blocks the command. A ComponentStateException during that check is
    * reported as an internal error. The method returns normally only when the list was obtained
    * and none of its components is mandatory.
    */
   protected void checkMandPackagesAvailable() throws CommandException
   {
      SoftwareMgr packMgr = SoftwareMgr.getInstance();

      // Retrieve the list of components that are available from OCM
      Component listAvailPacks[] = null;

      try
      {
         listAvailPacks = packMgr.getComponentDownloadList();
      }
      catch (NetworkException e)
      {
         // Couldn't tell what is available for download.
         throw new CommandException(m_bundle.getMessage(CollectorCmdMsgID.MAND_PACKAGE_UNKNOWN_AVAIL_ERR, false), e);
      }
      catch (SoftwareUpdateException e)
      {
         // Couldn't tell what is available for download.
         throw new CommandException(m_bundle.getMessage(CollectorCmdMsgID.MAND_PACKAGE_UNKNOWN_AVAIL_ERR, false), e);
      }

      // Check if any components of the avail list is mandatory.
      try
      {
         if (packMgr.containsMandatoryComponent(listAvailPacks))
         {
            // The formatted list covers every component returned by the download list, not just
            // the mandatory ones, so the log shows everything that is pending.
            String strComponents = SoftwareMgr.formatComponentList(listAvailPacks);
            // At least one component is mandatory.
            // Log the pending components and throw an appropriate message.
            if (s_log.isEnabledFor(Logger.ERROR))
            {
               s_log.error(CollectorCmdMsgID.MAND_PACK_NAME_PENDING_DOWNLOAD, new String[]{strComponents});
            }

            // Throw a command exception to prevent the collection
            throw new CommandException(m_bundle.getMessage(CollectorCmdMsgID.MAND_PACK_PENDING_DOWNLOAD, false));
         }
      }
      catch (ComponentStateException e)
      { throw new CommandException(m_bundle.getMessage(CollectorCmdMsgID.INTERNAL_ERR, false), e); }
   }
}
