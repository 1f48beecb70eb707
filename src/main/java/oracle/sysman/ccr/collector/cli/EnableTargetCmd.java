package oracle.sysman.ccr.collector.cli;

import java.util.HashMap;
import java.util.Vector;

import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;

/**
 * Enable Target Command CLI command
 * Retrieves the disabled targets.
 * Asks for the user input to enable one or more of the disabled targets
 * and writes the changes to the custom targets.
 */
public class EnableTargetCmd extends  TargetCmd{

  /**
   * Constructor which calls TargetCmd constructor
   * @throws CommandException
   */
  public EnableTargetCmd() throws CommandException{
    super(); 
  } 

  /**
   * Command driver for enable_target, throws exceptions to indicate the
   * command status.
   * 
   * @throws TargetCmdException
   *   
   */
  public void executeCommand(String[] cmdArgs) throws TargetCmdException,
                                           InterruptException
  {
    TargetManager trMgr = TargetManager.getInstance();
    // Only disabled targets are offered for enabling.
    Vector disabledTrs  = trMgr.getTargets(false);

    // With nothing to enable, a message is printed, feedback is turned off and the command returns
    // normally.
    if(disabledTrs.isEmpty()){

      setFeedbackNeeded(false);

      String[] msgParams = { getCommandName() };
      System.out.println(s_bundle.getMessage(CliMsgID.NO_TARGETS_TO_ACT_ON,
                                             false,
                                             msgParams));
      return;
      
    }

    // Sorting by type groups the numbered list by type, and the selections index this sorted
    // order.
    quickSort(disabledTrs,0,disabledTrs.size()-1);

    // No target can be named on the command line here. The user always picks from the list, and
    // cmdArgs is not read.
    Target[] trs = getSelectedTargets(disabledTrs);
    
    enableTargets(trs);
    
  }
  /**
   * Enables the targets and writes the changes to the custom targets
   * @param trs
   * @throws TargetCmdException
   */
  private void enableTargets(Target[] trs)throws TargetCmdException{
    // Targets are marked enabled in memory before the single write. A write failure propagates as
    // TargetCmdException.
    HashMap targetMap = TargetManager.getInstance().getAllCustomTargets();

    for (int i = 0; i < trs.length; i++){
      
      trs[i].disable(false);

      addReplaceTarget(targetMap,trs[i]);
    }
    writeCustomTargets(targetMap);
  }

public String getInputPropmt()
{

  String action = s_bundle.getMessage(CliMsgID.ENABLE, false);

  return(s_bundle.getMessage(CliMsgID.TARGET_LIST_INPUT,
                          false,
                          new String[]{action}));

}
protected String getCommandName()
{

  return "enable_target";

}
}
