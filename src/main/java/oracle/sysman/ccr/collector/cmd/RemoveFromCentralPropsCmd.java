/*
 * Internal command that asks a TargetHomeManager to remove this collector's central property
 * values. The collector is located by the CCR_HOME and CCR_CONFIG_HOME system properties. Any
 * exception becomes an EstablishCentralCollectorCommandException carrying the central-properties
 * error message, and otherwise 0 is returned.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.TargetHomeManager;
import oracle.sysman.ccr.common.MessageBundle;

/**
 * This is an internal command only -- removes the 'central property values'
 * of this collector.
 */
public class RemoveFromCentralPropsCmd
	extends CollectorCmd
{
	static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");

	public static final String COMMAND = "remove_from_central_props";

	public RemoveFromCentralPropsCmd()
	{
		super();
	}

	public RemoveFromCentralPropsCmd(boolean isWebServices)
	{
		super(isWebServices);
	}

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
			// Unset system properties are passed on as null.
			manager.removeFromCentralProps(System.getProperty("CCR_HOME"), System.getProperty("CCR_CONFIG_HOME"));
		}
		catch (Exception e)
		{
			throw new EstablishCentralCollectorCommandException(s_msgBundle.getMessage(CollectorCmdMsgID.CC_CENTRAL_PROPERTIES_ERR,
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
