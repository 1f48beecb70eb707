/*
 * Designates this installation as a central collector by passing the CCR_HOME and CCR_CONFIG_HOME
 * system properties to a newly created TargetHomeManager. It reports itself as an internal
 * command.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.TargetHomeManager;
import oracle.sysman.ccr.common.MessageBundle;

public class DesignateCentralCollectorCmd extends CollectorCmd {
	
	static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");
	/**
	 * CommandDispatcher matches this same word and includes it in its invalid-command message.
	 */
	public static final String COMMAND = "designate_as_central_collector";
	
	public DesignateCentralCollectorCmd() {
		
	}

	public DesignateCentralCollectorCmd(boolean isSilent) {
		super (isSilent);
	}

	@Override
	public int processRequest() throws CommandException {
		int iRet = 0;
		TargetHomeManager thm = TargetHomeManager.createTargetHomeManager();
		try {
			// Any exception is rethrown as EstablishCentralCollectorCommandException, carrying the
			// CC_ESTABLISH_CENTRAL_COLLECTOR_ERR text and the cause. Otherwise the method returns
			// 0.
			thm.designateAsCentralCollector (System.getProperty("CCR_HOME"),
					                         System.getProperty("CCR_CONFIG_HOME"));
		}
		catch (Exception e) {
			throw new EstablishCentralCollectorCommandException (s_msgBundle.getMessage (CollectorCmdMsgID.CC_ESTABLISH_CENTRAL_COLLECTOR_ERR, false), e);
		}
		return iRet;
	}

	@Override
	public String toString() {
		return COMMAND;
	}
	
	/**
	 * Returning true makes CommandDispatcher.hasInternalCommand report true whenever this command
	 * is queued.
	 */
	public boolean isInternalCommand() {
		return true;
	}
}
