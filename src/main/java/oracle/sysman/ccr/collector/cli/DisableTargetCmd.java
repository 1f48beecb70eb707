package oracle.sysman.ccr.collector.cli;

import java.util.HashMap;
import java.util.Vector;

import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;

/**
 * The Disable Target Command implement the "disable_target"
 * command of the CCR CLI. It retrieves a list of enabled
 * targets. It prompts the user to disable one or more of the
 * targets.
 */
public class DisableTargetCmd extends TargetCmd
{

  /**
   * Constructor
   * 
   * @throws CommandException
   */
  public DisableTargetCmd() throws CommandException
  {

    super();

  }

  /**
   * Command driver for disable_target, throws exceptions to indicate the
   * command status.
   * 
   * @throws TargetCmdException
   * @throws InterruptException
   *   
   */
  public void executeCommand(String[] args) throws TargetCmdException,
                                           InterruptException
  {
    // Only enabled targets are offered. The TargetCmd constructor has already run discovery and
    // target processing before this list is read.
    TargetManager trgtMgr = TargetManager.getInstance();
    Vector enabTrgtsList = trgtMgr.getTargets(true);

    // With nothing to disable, a message is printed, feedback is turned off and the command
    // returns normally.
    if (enabTrgtsList.isEmpty())
    {
      setFeedbackNeeded(false);

      String[] msgParams = {getCommandName()};
      System.out.println(s_bundle.getMessage(CliMsgID.NO_TARGETS_TO_ACT_ON,
                                             false,
                                             msgParams));
      return;
    }

    // Sorting by type groups the numbered list by type, and the numbers the user picks refer to
    // this sorted order.
    quickSort(enabTrgtsList, 0, enabTrgtsList.size() - 1);

    Target[] trgts = null;

    if (args.length == 1)
    {

      //user has not specified the target that has to be disabled

      trgts = getSelectedTargets(enabTrgtsList);

    }
    else if (args.length > 2)
    {

      //more than one target is given
      throw new TargetCmdException(s_bundle.getMessage(
                                                       CliMsgID.TOO_MANY_TARGETS,
                                                       false));
    }

    else
    {

      int typFldDelimNdx = 0;
      int delimNdx = 0;

      Target trgt = null;
      // A named target needs at least one ':'. With exactly one, "a:b" looks up name "a" and type
      // "b".
      typFldDelimNdx = args[1].indexOf(":");
      if(typFldDelimNdx<0)
        throw new TargetCmdException(s_bundle.getMessage(
                                                         CliMsgID.INVALID_TARGET, false));

	  /*
       * the target information is given on CLI for
       * disabling, as two or three fields separated by ":"
       */
      if((args[1].indexOf(":")) == (args[1].lastIndexOf(":")))
        trgt = trgtMgr.getTargetByNameType(args[1].substring(0,typFldDelimNdx), args[1].substring(typFldDelimNdx + 1));
      else
      {
        // With more than one ':', the text before the first ':' is the first field, the text after
        // the last ':' is the third, and everything between is the middle. E.g. "a:b:c" gives "a",
        // "b", "c", and "a:b:c:d" gives "a", "b:c", "d".
        delimNdx = args[1].lastIndexOf(":");
        trgt = trgtMgr.getTargetByOracleHomeNameType(args[1].substring(0,typFldDelimNdx), args[1].substring(typFldDelimNdx+1,delimNdx),args[1].substring(delimNdx+1));
      }
      // An unknown spec fails the command instead of disabling nothing.
      if (trgt == null)
      { //validate
        throw new TargetCmdException(s_bundle.getMessage(
                                                         CliMsgID.NO_SUCH_TARGET,
                                                         false));
      }

      trgts = new Target[1];

      trgts[0] = trgt;
    }

    disableTargets(trgts);
  }

  private void disableTargets(Target[] trgts) throws TargetCmdException
  {

    // Each target is marked disabled in memory and merged into the map of all custom targets. That
    // map is written once, after the loop.
    HashMap targetMap = TargetManager.getInstance().getAllCustomTargets();

    for (int i = 0; i < trgts.length; i++)
    {

      trgts[i].disable(true);

      addReplaceTarget(targetMap, trgts[i]);

    }
    writeCustomTargets(targetMap);
  }

  public String getInputPropmt()
  {
    String action = s_bundle.getMessage(CliMsgID.DISABLE, false);

    return s_bundle.getMessage(CliMsgID.TARGET_LIST_INPUT, false,
                               new String[] {action});
  }

  protected String getCommandName()
  {
    return "disable_target";
  }
}
