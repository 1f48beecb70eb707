package oracle.sysman.ccr.collector.cmd;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.diagnosticUpload.UploadState;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.ResourceID;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.exception.SRFormatException;

/**
 * Runs the "status" command: shows the saved states of diagnostic uploads, as a table, or as a
 * list of fields when one package is named by -diagnostic=(SR=..,FILE=..). With -completed only
 * the completed ones are shown.
 */
public class DiagStatusCmd extends DiagnosticCmd
{
   private static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");

   /** Labels of the fields shown for one request, in the order of the values */
   private static final ResourceID[] FIELDS = new ResourceID[]
   {
      CollectorCmdMsgID.SR_NUMBER, CollectorCmdMsgID.PACKAGE_NAME, CollectorCmdMsgID.STATUS,
      CollectorCmdMsgID.SUBMIT_TIME, CollectorCmdMsgID.START_TIME, CollectorCmdMsgID.UPDATE_TIME,
      CollectorCmdMsgID.TOTAL_RESTARTS, CollectorCmdMsgID.TIME_ELAPSED
   };

   /** Column headers of the table, in the same order */
   private static final ResourceID[] HEADERS = new ResourceID[]
   {
      CollectorCmdMsgID.SR_NUMBER_TOP, CollectorCmdMsgID.PACKAGE_NAME_TOP, CollectorCmdMsgID.STATUS_TOP,
      CollectorCmdMsgID.SUBMIT_TIME_TOP, CollectorCmdMsgID.START_TIME_TOP, CollectorCmdMsgID.UPDATE_TIME_TOP,
      CollectorCmdMsgID.TOTAL_RESTARTS_TOP, CollectorCmdMsgID.TIME_ELAPSED_TOP
   };

   private static final String ROW_FORMAT = "%-12s %-24s %-10s %-19s %-19s %-19s %8s %12s";

   public int processRequest() throws CommandException, SRFormatException
   {
      preProcessRequest();
      initializeParams();

      boolean completedOnly = Collector.qualifierSpecified("completed");
      boolean oneRequest = (m_pkgName != null);
      File[] stateFiles = DiagClearCmd.getStateFiles(m_SRNumber, m_pkgName);
      int shown = 0;
      for (int i = 0; i < stateFiles.length; i++)
      {
         UploadState state = null;
         try
         {
            state = new UploadState(stateFiles[i]);
         }
         catch (CCRException e)
         {
            System.out.println(s_bundle.getMessage(CollectorCmdMsgID.INVALID_STATE, false, new Object[]
            {
               stateFiles[i].getAbsolutePath()
            }));
            continue;
         }
         if (completedOnly && !"COMPLETED".equals(state.getState()))
         {
            continue;
         }

         // The state file does not hold the SR; its directory is named after it.
         String[] values = new String[]
         {
            stateFiles[i].getParentFile().getName(), state.getPackageName(), state.getState(),
            state.getSubmitTime(), state.getStartTime(), state.getUpdateTime(),
            String.valueOf(state.getRestartCount()), getElapsedTime(state)
         };
         if (oneRequest)
         {
            for (int j = 0; j < FIELDS.length; j++)
            {
               System.out.println(s_bundle.getMessage(FIELDS[j], false) + " " + values[j]);
            }
         }
         else
         {
            if (shown == 0)
            {
               String[] headers = new String[HEADERS.length];
               for (int j = 0; j < HEADERS.length; j++)
               {
                  headers[j] = s_bundle.getMessage(HEADERS[j], false);
               }
               System.out.println(String.format(ROW_FORMAT, (Object[]) headers));
            }
            System.out.println(String.format(ROW_FORMAT, (Object[]) values));
         }
         shown++;
      }

      if (shown == 0)
      {
         System.out.println(s_bundle.getMessage(completedOnly ? CollectorCmdMsgID.NO_COMP_UPLOAD_REQ
                                                              : CollectorCmdMsgID.NO_UPLOAD_REQ, false));
      }
      return 0;
   }

   /**
    * Returns the time from submission to the end of the upload, or to its last update while it
    * is not finished, as hours:minutes:seconds.
    */
   private static String getElapsedTime(UploadState state)
   {
      String until = (state.getEndTime() != null) ? state.getEndTime() : state.getUpdateTime();
      if (until == null || state.getSubmitTime() == null)
      {
         return "";
      }
      try
      {
         SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
         long seconds = (df.parse(until).getTime() - df.parse(state.getSubmitTime()).getTime()) / 1000;
         return String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
      }
      catch (ParseException e)
      {
         return "";
      }
   }

   public String toString()
   {
      return "status";
   }
}
