package oracle.sysman.ccr.collector.cli;

import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.collector.util.UplinkHomeConfigWriter;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;
import oracle.sysman.ccr.common.MessageBundle;

/**
 * This class handles the Update property command used to modify the various
 * properties that CCR Uses namely: 1. AUTOMATIC_UPDATE
 * 
 */
public class UpdatePropertyCmd extends CollectorCliCmd
{
  /**
   * This is the only property name accepted, matched ignoring case.
   */
  private static final String AUTOMATIC_UPDATE = "AUTOMATIC_UPDATE";
  private static final String ON               = "on";
  private static final String OFF              = "off";

  private static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cli.Cli");

  // A ConfigWriter instance to enable/disable automatic updates
  private ConfigWriter m_homeConfigWriter = null;

  private ConfigWriter m_writer = null;
  private Config m_config = null;

  /**
   * Constructor
   */
  public UpdatePropertyCmd()
  {
  }

  /**
   * @see oracle.sysman.ccr.collector.cmd.Command#executeCommand()
   */
  public void executeCommand(String[] args) throws FileWriteException,
                                           CommandException
  {
    // args[0] names the property and args[1] gives the value. Any further arguments are ignored.
    if (args.length < 2)
    {
      throw new CommandException(s_bundle.getMessage(CliMsgID.NAME_VAL_MISSING, false));
    }

    // This must run before cmdToPropertyNameVal, which copies m_homeConfigWriter into m_writer and
    // sets m_config for the already-set check. That check ignores case, so a stored "TRUE" counts
    // as set for "on", and a null stored value never matches.
    initialize();

    // The Following conversion throws CommandException if the property name is
    // not found
    String[] pNameVal = cmdToPropertyNameVal(args[0], args[1]);

    // pNameVal holds the propName, propValue pair
    if (pNameVal[1].equalsIgnoreCase(m_config.getProperty(pNameVal[0])))
    {
      // the property is already set to the value and hence there is no need
      // to change
      throw new CommandException(s_bundle.getMessage(CliMsgID.PROPERTY_VALUE_ALREADY_SET_ERR,
                                                    false,
                                                    new String[] { args[0].toUpperCase(),
                                                                  args[1].toUpperCase() }));
    }

    // change the property name pair
    m_writer.setProperty(pNameVal[0], pNameVal[1]);
    // persist the property
    m_writer.persistProperties();
  }

  /**
   * Validate this Command by checking if the command that the user has requested
   * is a valid one.
   * 
   * @param cmd
   *          Command specified by the user
   * @return True if it's a valid Command, false otherwise
   */
  public static boolean isMyCommand(String cmd)
  {
    return AUTOMATIC_UPDATE.equalsIgnoreCase(cmd);
  }

  private void initialize() throws CommandException
  {
    // get the writer instance
    try
    {
      // On a read failure the message goes to standard error and the command fails with it.
      m_homeConfigWriter = UplinkHomeConfigWriter.getInstance();
    }
    catch (FileReadException e)
    {
      System.err.println( e.getMessage() );
      throw new CommandException( e.getMessage() );
    }
    
  }

  /**
   * Map the given command and its argument value to the corresponding property
   * name and value that it represents
   * 
   * @param cmd
   *          The command entered by the user, in our case it is
   *          AUTOMATIC_UPDATE
   * @param cmdVal
   *          The value of the argument passed in
   * @exception CommandException
   */
  private String[] cmdToPropertyNameVal(String cmd, String cmdVal)
                                                                  throws CommandException
  {

    // New property name
    String pName = null;
    // New property value
    String pVal = null;

    if (cmd.equalsIgnoreCase(AUTOMATIC_UPDATE))
    {
      // the value can be either on or off
      pName = "ccr.autoupdate";

      // "on" and "off" in any case become the strings "true" and "false". E.g. "ON" gives "true".
      if (cmdVal.equalsIgnoreCase(ON))
      {
        pVal = String.valueOf(true);
      }
      else if (cmdVal.equalsIgnoreCase(OFF))
      {
        pVal = String.valueOf(false);
      }
      
      // setting the desired writer and config
      m_config = UplinkHomeConfig.getInstance();
      // These fields are assigned only on this branch, and executeCommand reads them after this
      // call returns.
      m_writer = m_homeConfigWriter;

      // Any value other than on or off is rejected, with both the value and the command in the
      // message.
      if (pVal == null)
      {
        throw new CommandException(s_bundle.getMessage(CliMsgID.INVAL_COMMAND_VAL_ERR,
                                                       false,
                                                       new String[] { cmdVal,
                                                                     cmd }));
      }
    }
    else
    {
      // the user input we are not able to interpret, throw some no such
      // property found
      throw new CommandException(s_bundle.getMessage(CliMsgID.NO_SUCH_PROP_ERR,
                                                     false,
                                                     new String[] { cmd }));
    }
    // Return the new property name value pair that corresponds to the command
    String[] retVal = { pName,
                       pVal };
    // Element 0 is the property name and element 1 is its new value.
    return retVal;
  }
}
