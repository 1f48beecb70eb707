/*
 * Prints the diagcheck status for the command line. If the "diagcheck.disable" property of the
 * home configuration reads true, it prints the disabled status and stops. Otherwise it asks
 * ConfigDiagcheckProps for targets with missing properties or authentication failures. When any
 * are found, it prints a needs-configuration status, one line per failing target, and a hint to
 * run configCCR. A failure to read the properties file or the diagcheck errors is only logged, and
 * the command still finishes normally.
 */
package oracle.sysman.ccr.collector.cli;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.diagcheck.ConfigDiagcheckProps;
import oracle.sysman.ccr.collector.diagcheck.DiagcheckException;
import oracle.sysman.ccr.collector.util.UplinkHomeConfigWriter;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;

/**
 * This Command is used to display the status of the diagchecks.
 * 
 */
public class StatusDiagchecksCmd extends CollectorCliCmd
{
  /**
   * Log entries from this command are written under the logger of ConfigDiagcheckCmd's class.
   */
  private static Logger              s_log    = Logger.getInstance(ConfigDiagcheckCmd.class);
  private static MessageBundle       s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cli.Cli");

  /**
   * Constructor
   */
  public StatusDiagchecksCmd()
  {
    super();
  }

  /**
   * Entry point for the diagchecks status command
   * @throws CommandException
   */
  public void executeCommand(String[] args) throws CommandException
  {
    // check whether diagchecks are disabled
    try
    {
      // Boolean.valueOf gives false for null or any text other than "true" (case ignored), so a
      // missing property counts as enabled.
      boolean disable = Boolean.valueOf(UplinkHomeConfigWriter.getInstance()
          .propertyValue("diagcheck.disable"))
          .booleanValue();

      if (disable)
      {
        System.out
            .println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_STATUS, false)
                + "        "
                + s_bundle
                    .getMessage(CliMsgID.DIAGCHECKS_STATUS_DISABLED, false)
                + "");
        return;
      }

    }
    catch (FileReadException e)
    {
      // A read failure is not fatal: control falls through to the error check as if diagchecks
      // were enabled.
      s_log.debug("Failed to open collector.properties file");
    }
    
    HashMap authAndMissingPropsTable = null;
    try
    {
      //search for missing properties and auth failures
      authAndMissingPropsTable = ConfigDiagcheckProps.findAuthAndMissingPropsErrors();
    }
    catch (DiagcheckException diagE)
    {
      s_log.warn(CliMsgID.DIAGCHECKS_ERR_READING_DIAGCHECKSERR, diagE);
    }
    
    // A null table (lookup failed) and an empty table both print nothing, so no status line
    // appears at all in those cases.
    if ( authAndMissingPropsTable != null && !authAndMissingPropsTable.isEmpty() )
    {
      System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_STATUS, false) +
                         "        " +
                         s_bundle.getMessage(CliMsgID.DIAGCHECKS_NEEDS_CONFIG, false) +
                         "\n");
      
      System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_ERROR_DETAILS, false));
      
      // target information --> error
      for ( Iterator opItr = authAndMissingPropsTable.keySet().iterator();
            opItr.hasNext(); )
      {
        String [] targetInfo = new String[2];
        String targetPropErr = ( String ) opItr.next();
        
        // StringTokenizer treats each '#' as a delimiter, so the key "host##db" yields "host" and
        // "db". Only the first two tokens are kept, and a key with a single token leaves
        // targetInfo[1] null.
        StringTokenizer st = new StringTokenizer( targetPropErr,"##" );
        for (int i=0; st.hasMoreTokens() && i < targetInfo.length; i++)
        {
          targetInfo[i] = st.nextToken();
        }
        
        // Codes 1, 2 and 3 select the missing-properties, authentication-failure and combined
        // messages. With any other code the bracketed prefix is printed with no message and no
        // newline.
        int errType  = ( ( Integer )( authAndMissingPropsTable.get( targetPropErr ) ) ).intValue();

        String errMsgStr = "[" + targetInfo[0] + ", " + targetInfo[1] + "]: ";
        System.out.print(errMsgStr);
        
        // 1: missing properties, 2: authentication failure, 3: both
        switch ( errType )
        {
          case 2: 
            System.out.println( s_bundle.getMessage(
                                                    CliMsgID.DIAGCHECKS_AUTH_FAILURE,
                                                    false) );
          
            break;
          
          case 1:
            System.out.println( s_bundle.getMessage(
                                                    CliMsgID.DIAGCHECKS_MISSING_PROPS,
                                                    false) );
          
            break;
          
          case 3:
            System.out.println( s_bundle.getMessage(
                                                    CliMsgID.DIAGCHECKS_MISSING_PROPS,
                                                    false) + 
                                ", " + 
                                s_bundle.getMessage(
                                                    CliMsgID.DIAGCHECKS_AUTH_FAILURE,
                                                    false));
          
            break;
          
          default:
            break;
            
        } // switch
      
      } //for
      
      // The configCCR usage text is passed as the message parameter, so the hint shows the exact
      // options to rerun configuration.
      System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_RUN_CONFIGCCR_CMD, false,
                                             new String[]{"configCCR -D [-T targetType [ -N targetName [-P propertyName]]]"}));
    } 
  }
}
