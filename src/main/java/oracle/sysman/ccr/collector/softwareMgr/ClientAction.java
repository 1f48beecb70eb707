package oracle.sysman.ccr.collector.softwareMgr;

import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.netmgr.NetworkException;

/**
 * An action the remote service orders in its update list; SoftwareMgr runs it after reading the
 * list.
 */
public abstract class ClientAction
{
   public abstract void executeAction() throws NetworkException, CommandException;
}
