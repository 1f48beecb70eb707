package oracle.sysman.ccr.ocharvester;

import com.sun.scn.vo.MOSUser;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.apache.log4j.Category;

/**
 * The support-site accounts configured in the host, read over its JMX connection.
 */
public final class OpsCenterEntitlement
{
	private static final Category slog = Category.getInstance(OpsCenterEntitlement.class.getName());

	/**
	 * The host's MBean whose attribute MOSUsers lists the accounts.
	 */
	public static final String MOS_USERS_MBEAN = "com.sun.hss:type=MOSUsers";

	private OpsCenterEntitlement()
	{
	}

	/**
	 * The configured accounts, or null when the host does not give them.
	 */
	public static MOSUser[] configuredMOSUsers(MBeanServerConnection conn)
	{
		try {
			return (MOSUser[]) conn.getAttribute(new ObjectName(MOS_USERS_MBEAN), "MOSUsers");
		} catch (Exception e) {
			slog.error("Unable to read the support users of the host: " + e);
		}
		return null;
	}

	/**
	 * The password to authenticate with, as the host hands it out; null when there is none.
	 */
	public static String display_sum(String password)
	{
		return OpsCenterHarvesterUtil.is_empty(password) ? null : password;
	}
}
