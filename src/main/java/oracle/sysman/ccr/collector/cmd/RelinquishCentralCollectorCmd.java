/*
 * Internal command that asks a TargetHomeManager to drop this collector's central designation. The
 * collector is identified by the CCR_HOME and CCR_CONFIG_HOME system properties. Any exception is
 * wrapped in EstablishCentralCollectorCommandException, and otherwise 0 is returned.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.TargetHomeManager;
import oracle.sysman.ccr.common.MessageBundle;

/**
 * This is an internal command only -- relinquishes the 'central designation'
 * of this collector.
 */
public class RelinquishCentralCollectorCmd
	extends CollectorCmd
{
	static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");

	public static final String COMMAND = "relinquish_as_central_collector";

	public RelinquishCentralCollectorCmd()
	{
		super();
	}

	public RelinquishCentralCollectorCmd(boolean isWebServices)
	{
		super(isWebServices);
	}

	/**
	 * Marks the command as internal rather than user-facing.
	 */
	public boolean isInternalCommand()
	{
		return true;
	}

	public int processRequest()
		throws CommandException
	{
		TargetHomeManager manager = TargetHomeManager.createTargetHomeManager();
		try
		{
			// The system properties are passed as read; an unset property arrives as null.
			manager.relinquishCollectorDesignation(System.getProperty("CCR_HOME"), System.getProperty("CCR_CONFIG_HOME"));
		}
		catch (Exception e)
		{
			throw new EstablishCentralCollectorCommandException(s_msgBundle.getMessage(CollectorCmdMsgID.CC_ESTABLISH_CENTRAL_COLLECTOR_ERR,
			                                                                           false), e);
		}
		return 0;
	}

	/**
	 *  COMMAND NAME for this command
	 */
	public String toString()
	{
		return COMMAND;
	}
}
