package oracle.sysman.ccr.collector.cmd;

import java.io.File;
import java.io.FilenameFilter;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.collectionMgr.CollectionMgr;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * Sends the upload files the last collect left in the upload state directory, then clears that
 * directory.
 */
public class UploadCmd extends CollectorCmd
{
   static final String COMMAND = "upload";
   private static final Logger s_log = Logger.getInstance(UploadCmd.class);

   public UploadCmd()
   {
      super();
   }

   public UploadCmd(boolean bExplicit)
   {
      super(bExplicit);
   }

   public int processRequest() throws CommandException
   {
      try
      {
         preProcessRequest();
      }
      catch (AuthenticationFailure e)
      {
         throw new CommandException("Unable to upload the collected configuration.", e);
      }

      // Disconnected, collect has already packed the upload files into the configuration jar.
      if (Collector.isDisconnected())
         return CCR_SUCC;

      File uploadDir = new File(FileSpec.catfile(new String[] { Collector.getCCRConfigHome(), UplinkPath.STATE_UPLOAD_PATH }));
      File[] files = uploadDir.listFiles(new FilenameFilter()
      {
         public boolean accept(File dir, String name)
         {
            return name.endsWith(".xml");
         }
      });
      if (files == null || files.length == 0)
         return CCR_SUCC;

      SecurityMgr securityMgr = SecurityMgr.getInstance();
      try
      {
         OCMEndPoint endpoint = new OCMEndPoint(getEndpointAddr());
         for (int i = 0; i < files.length; i++)
         {
            s_log.info(CollectorCmdMsgID.UPLOADING_FILE, new String[] { files[i].getName() });
            endpoint.upload(files[i], securityMgr.getAuthenticationKeyString(), securityMgr.getCustomerOrgId());
         }
         CollectionMgr.getInstance().clearCollectionUpload();
      }
      catch (NetworkException e)
      {
         throw new CommandException("Unable to upload the collected configuration to Oracle Configuration Manager.", e);
      }
      return CCR_SUCC;
   }

   public String toString()
   {
      return COMMAND;
   }
}
