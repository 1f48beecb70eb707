package oracle.sysman.ccr.collector.cmd;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.diagnosticUpload.UploadState;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.exception.SRFormatException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.DiagnosticUtil;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * Runs the "clear" command: removes the saved states of diagnostic uploads. With -completed only
 * the completed ones go; -diagnostic=(SR=..[,FILE=..]) limits it to one SR or one package.
 */
public class DiagClearCmd extends DiagnosticCmd
{
   private static Logger s_log = Logger.getInstance(DiagClearCmd.class);

   private static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");

   public int processRequest() throws CommandException, SRFormatException
   {
      preProcessRequest();
      initializeParams();

      boolean completedOnly = Collector.qualifierSpecified("completed");
      File[] stateFiles = getStateFiles(m_SRNumber, m_pkgName);
      int cleared = 0;
      for (int i = 0; i < stateFiles.length; i++)
      {
         if (completedOnly)
         {
            try
            {
               if (!"COMPLETED".equals(new UploadState(stateFiles[i]).getState()))
               {
                  continue;
               }
            }
            catch (CCRException e)
            {
               // A state that cannot be read is not known to be completed, so it stays.
               System.out.println(s_bundle.getMessage(CollectorCmdMsgID.INVALID_STATE, false, new Object[]
               {
                  stateFiles[i].getAbsolutePath()
               }));
               continue;
            }
         }
         s_log.debug("Removing upload state " + stateFiles[i].getAbsolutePath());
         if (!stateFiles[i].delete())
         {
            throw new CommandException(s_bundle.getMessage(CollectorCmdMsgID.CLEAR_FAILED, false, new Object[]
            {
               stateFiles[i].getAbsolutePath()
            }));
         }
         // The SR directory goes with its last state; delete() leaves it if anything remains.
         stateFiles[i].getParentFile().delete();
         cleared++;
      }

      if (cleared == 0)
      {
         System.out.println(s_bundle.getMessage(completedOnly ? CollectorCmdMsgID.NO_COMP_UPLOAD_REQ
                                                              : CollectorCmdMsgID.NO_UPLOAD_REQ, false));
      }
      return 0;
   }

   /**
    * Returns the saved upload states: of the one package when both are given, of every package of
    * the SR when only the SR is, else of every SR.
    */
   static File[] getStateFiles(String srNumber, String pkgName) throws SRFormatException
   {
      if (srNumber != null)
      {
         // The SR names a directory, so it must have a valid SR format.
         DiagnosticUtil.validateSRFormat(srNumber, pkgName);
      }
      if (pkgName != null)
      {
         File stateFile = new File(UploadState.getStateFilePath(srNumber, pkgName));
         return stateFile.isFile() ? new File[] { stateFile } : new File[0];
      }

      File diagDir = new File(FileSpec.catfile(new String[]
      {
         Collector.getCCRConfigHome(), UplinkPath.STATE_DIAGNOSTIC_PATH
      }));
      File[] srDirs = (srNumber != null) ? new File[] { new File(diagDir, srNumber) } : diagDir.listFiles();
      ArrayList files = new ArrayList();
      for (int i = 0; srDirs != null && i < srDirs.length; i++)
      {
         File[] states = srDirs[i].listFiles(new FileFilter()
         {
            public boolean accept(File f)
            {
               return f.isFile() && f.getName().endsWith(".xml");
            }
         });
         for (int j = 0; states != null && j < states.length; j++)
         {
            files.add(states[j]);
         }
      }
      File[] stateFiles = (File[]) files.toArray(new File[files.size()]);
      Arrays.sort(stateFiles);
      return stateFiles;
   }

   public String toString()
   {
      return "clear";
   }
}
