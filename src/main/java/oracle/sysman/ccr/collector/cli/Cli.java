/*
 * Entry point of the collector's command line. It sets CCR_HOME under the Oracle home and
 * configures logging, then picks a command object by argv[0], runs it with the whole argv, and
 * maps the outcome to an exit status. The status is 0 on success or an interrupted prompt, and
 * ERR_COMMAND_PROCESSING when there are no arguments, the command word is unknown, or a
 * CCRException is thrown.
 */
package oracle.sysman.ccr.collector.cli;

import java.io.File;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Starts the CLI commands: argv[0] is the command word, and the whole argv goes to the command.
 */
public class Cli
{
   private static MessageBundle s_bundle = MessageBundle.getInstance(CliMsgID.FACILITY);

   public static void main(String[] argv)
   {
      // CCR_HOME follows ORACLE_HOME as in Collector.main; the config and logging read it.
      System.setProperty("CCR_HOME", Collector.getOracleHome() + File.separator + "ccr");
      Collector.configLogging();

      if (argv.length == 0)
      {
         System.err.println(s_bundle.getMessage(CliMsgID.NO_ARGS_ERR, false));
         // System.exit does not return, so argv[0] below is never read from an empty array.
         System.exit(Collector.ERR_COMMAND_PROCESSING);
      }

      try
      {
         CollectorCliCmd cmd = null;
         // The tests run in order and the first match wins, so a word accepted by both isMyCommand
         // checks goes to UpdatePropertyCmd.
         if (argv[0].equals("enable_target"))
         {
            cmd = new EnableTargetCmd();
         }
         else if (argv[0].equals("disable_target"))
         {
            cmd = new DisableTargetCmd();
         }
         else if (UpdatePropertyCmd.isMyCommand(argv[0]))
         {
            cmd = new UpdatePropertyCmd();
         }
         else if (ConfigDiagcheckCmd.isMyCommand(argv[0]))
         {
            cmd = new ConfigDiagcheckCmd();
         }
         else if (argv[0].equals("status_diagchecks"))
         {
            cmd = new StatusDiagchecksCmd();
         }
         else
         {
            System.err.println(s_bundle.getMessage(CliMsgID.INVAL_COMMAND_ERR, false));
            // Because exit does not return, cmd is never null when executeCommand is reached.
            System.exit(Collector.ERR_COMMAND_PROCESSING);
         }

         cmd.executeCommand(argv);

         // The success line is printed only for commands that ask for it.
         if (cmd.feedbackNeeded())
         {
            System.out.println(s_bundle.getMessage(CliMsgID.COMMAND_SUCCESSFUL, false));
         }
      }
      catch (InterruptException e)
      {
         // the user ended the prompt: nothing was changed
      }
      catch (CCRException e)
      {
         Collector.logExceptionChainToStderr(e);
         System.exit(Collector.ERR_COMMAND_PROCESSING);
      }
      // Reached on success and after an interrupted prompt, so both exit 0. InterruptException is
      // a CCRException, so its catch must stay ahead of the CCRException one; Java rejects the
      // reverse order.
      System.exit(0);
   }
}
