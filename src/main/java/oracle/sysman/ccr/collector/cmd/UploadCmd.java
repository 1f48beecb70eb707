/*
 * Sends collected configuration to the service. After preProcessRequest, it lists the .xml files
 * in the upload state directory and the harvested .ser files under its external area. It uploads
 * each through one OCMEndPoint with the authentication key and customer org id, then removes what
 * was sent. In disconnected mode nothing is sent, and authentication or network failures are
 * rethrown as CommandException.
 */
package oracle.sysman.ccr.collector.cmd;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Iterator;
import java.util.List;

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
 * directory. The harvesters' results waiting in its external area are sent too, each removed once
 * sent.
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
      // listFiles returns null when the directory is missing or unreadable; the null checks below
      // treat that the same as no files.
      File[] files = uploadDir.listFiles(new SuffixFilter(".xml"));
      List gcFiles = CollectionMgr.getInstance().getGCUploadFiles();
      // Returning here means no endpoint is created when nothing is waiting.
      if ((files == null || files.length == 0) && gcFiles.isEmpty())
         return CCR_SUCC;

      SecurityMgr securityMgr = SecurityMgr.getInstance();
      try
      {
         OCMEndPoint endpoint = new OCMEndPoint(getEndpointAddr());
         for (int i = 0; files != null && i < files.length; i++)
         {
            s_log.info(CollectorCmdMsgID.UPLOADING_FILE, new String[] { files[i].getName() });
            endpoint.upload(files[i], securityMgr.getAuthenticationKeyString(), securityMgr.getCustomerOrgId());
         }
         // This runs only after every .xml upload succeeded, so a NetworkException partway through
         // leaves them all for the next run. It removes every non-hidden file of the upload
         // directory, not just the .xml files sent, but it keeps the external subdirectory because
         // only files are deleted.
         if (files != null && files.length > 0)
            CollectionMgr.getInstance().clearCollectionUpload();
         for (Iterator i = gcFiles.iterator(); i.hasNext();)
         {
            File gcFile = (File) i.next();
            s_log.info(CollectorCmdMsgID.UPLOADING_FILE, new String[] { gcFile.getName() });
            endpoint.upload(gcFile, securityMgr.getAuthenticationKeyString(), securityMgr.getCustomerOrgId());
            // Each harvested file is removed right after its own upload, so a failure partway
            // leaves only the ones not yet sent.
            gcFile.delete();
         }
      }
      catch (NetworkException e)
      {
         throw new CommandException("Unable to upload the collected configuration to the service.", e);
      }
      return CCR_SUCC;
   }

   public String toString()
   {
      return COMMAND;
   }

   /**
    * The match is case-sensitive and on the name's ending only, so a file ending in ".XML" is not
    * sent.
    */
   private static class SuffixFilter implements FilenameFilter
   {
      private String m_strSuffix;

      SuffixFilter(String strSuffix)
      {
         m_strSuffix = strSuffix;
      }

      public boolean accept(File dir, String name)
      {
         return name.endsWith(m_strSuffix);
      }
   }
}
