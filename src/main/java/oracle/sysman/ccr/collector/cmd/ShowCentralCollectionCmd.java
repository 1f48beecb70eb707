/*
 * Prints a report of the target homes that central collection would handle for this collector,
 * without collecting anything. processRequest populates the TargetHomeManager and continues only
 * for a designated collector. An anonymous collector is skipped unless a test system property is
 * set. A visitor sorts each discovered home into one of four lists (collector not set up, unknown
 * collector, disconnected collector, unauthenticated collector), and the two show helpers then
 * print those lists between a prolog and an epilog. Any exception is wrapped in
 * EstablishCentralCollectorCommandException.
 */
package oracle.sysman.ccr.collector.cmd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oracle.sysman.ccr.collector.TargetHome;
import oracle.sysman.ccr.collector.TargetHomeManager;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.ResourceID;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.dsf.DsfConfigHomeNotFoundException;
import oracle.sysman.ccr.dsf.OCMCollector;

/**
 * Shows information about what would be collected if 'Central Collection' were
 * invoked.
 */
public class ShowCentralCollectionCmd
	extends CollectorCmd
{
	static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");

	public static final String COMMAND = "show_central_collection";

	public ShowCentralCollectionCmd()
	{
		super();
	}

	public ShowCentralCollectionCmd(boolean isWebServices)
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
		// The lists are final so that the anonymous visitor below can add to them.
		final List notSetup = new ArrayList();
		final List isUnknown = new ArrayList();
		final java.util.List isDisconnected = new ArrayList();
		final List isUnauthorized = new ArrayList();
		try
		{
			manager.populateTargetHomes(false);
			// A collector that is not designated prints nothing and still returns 0.
			if (manager.isDesignatedCollector())
			{
				// An anonymous collector also prints nothing, unless the
				// ccrtest_show_anonymous_central_collection property is set to any value.
				if (manager.isAnonymousCollector() && (System.getProperty("ccrtest_show_anonymous_central_collection") == null))
				{
					// Do nothing.
				}
				else
				{
					manager.processOtherTargetHomesToBeDiscovered(new TargetHomeManager.ITargetHomeCollectionVisitor()
					{
						// The checks are ordered: a home whose collector is not set up, or is
						// unknown, is listed without the collector being queried. A home whose
						// collector is connected and authenticated goes into no list.
						public void processTargetHomeDiscovery(TargetHome home, OCMCollector collector)
							throws CCRException
						{
							if (!home.isCollectorSetup())
								notSetup.add(home);
							else if (home.hasUnknownCollector())
								isUnknown.add(home);
							else
							{
								try
								{
									// The collector, not the home, is stored here, and a
									// disconnected collector is never also listed as
									// unauthenticated.
									if (collector.isDisconnected())
										isDisconnected.add(collector);
									else if (collector.isUnauthenticated())
										isUnauthorized.add(collector);
								}
								catch (DsfConfigHomeNotFoundException e)
								{
									// This should not happen
									throw new CCRException("Internal Error", e);
								}
							}
						}
					}, true);
					System.out.println();
					System.out.println(s_msgBundle.getMessage(CollectorCmdMsgID.CC_PROLOG,
					                                          false,
					                                          new String[]{manager.getInputSourcesID()}));
					if (manager.isAnonymousCollector() && (System.getProperty("ccrtest_show_anonymous_central_collection") != null))
					{
						System.out.println("SHOWING ANONYMOUS CENTRAL COLLECTION");
					}
					// Only when all four lists are empty is the nothing-to-collect message printed
					// instead of the sections.
					if (notSetup.isEmpty() && isUnknown.isEmpty() && isDisconnected.isEmpty() && isUnauthorized.isEmpty())
					{
						System.out.println(s_msgBundle.getMessage(CollectorCmdMsgID.CC_NOTHING_TO_COLLECT,
						                                          false,
						                                          new String[]{manager.getInputSourcesID()}));
					}
					else
					{
						// Sections always print in this order: not set up, disconnected,
						// unauthorized, unknown. Empty lists are skipped by the helpers.
						showTargetHomes(notSetup, CollectorCmdMsgID.CC_HOMES_TO_BE_COLLECTED_NOT_SETUP);
						showCollectors(isDisconnected, CollectorCmdMsgID.CC_HOMES_TO_BE_COLLECTED_DISCONNECTED);
						showCollectors(isUnauthorized, CollectorCmdMsgID.CC_HOMES_TO_BE_COLLECTED_UNAUTHORIZED);
						showTargetHomes(isUnknown, CollectorCmdMsgID.CC_HOMES_TO_BE_COLLECTED_UNKNOWN);
					}
					System.out.println(s_msgBundle.getMessage(CollectorCmdMsgID.CC_EPILOG,
					                                          false));
					System.out.println();
				}
			}
		}
		catch (Exception e)
		{
			throw new EstablishCentralCollectorCommandException(s_msgBundle.getMessage(CollectorCmdMsgID.CC_SHOW_CENTRAL_COLLECTOR_ERR,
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

	/**
	 * Prints the header message and then one line per home, indented four spaces as location, a
	 * dash and the name. For example, a home at /u01/db named db1 prints "    /u01/db - db1". An
	 * empty list prints nothing, not even the header.
	 */
	private void showTargetHomes(List l, ResourceID id)
	{
		if (!l.isEmpty())
		{
			System.out.println(s_msgBundle.getMessage(id, false));
			for (int i = 0; i < l.size(); i++)
			{
				TargetHome h = (TargetHome) l.get(i);
				System.out.println("    " + h.getLocation() + " - " + h.getName());
			}
		}
	}

	/**
	 * For each collector, prints the description message indented four spaces. The first argument
	 * is the collector's target home location, a dash and the collector name; the second is its
	 * config home. An empty list prints nothing.
	 */
	private void showCollectors(java.util.List l, ResourceID id)
	{
		if (!l.isEmpty())
		{
			System.out.println(s_msgBundle.getMessage(id, false));
			for (int i = 0; i < l.size(); i++)
			{
				OCMCollector collector = (OCMCollector) l.get(i);
				final String STR_LOCATION = collector.getLocation() + File.separator + "ccr";
				final String STR_COL_HOME = collector.getConfigHome();
				System.out.println("    " +
				                   s_msgBundle.getMessage(CollectorCmdMsgID.CC_COLLECTOR_DESCRIPTION,
				                                          false,
				                                          new String[]{collector.getTargetHome().getLocation() + " - " + collector.getName(),
				                                                       collector.getConfigHome()}));
			}
		}
	}
}
