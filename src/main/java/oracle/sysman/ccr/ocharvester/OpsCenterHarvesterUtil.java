package oracle.sysman.ccr.ocharvester;

import java.util.TimeZone;

/**
 * Helpers of the hardware harvester.
 */
public final class OpsCenterHarvesterUtil
{
	private OpsCenterHarvesterUtil()
	{
	}

	/**
	 * True for null and for blank text.
	 */
	public static boolean is_empty(String s)
	{
		return s == null || s.trim().length() == 0;
	}

	/**
	 * The time zone of the host the harvester runs in.
	 */
	public static String get_timezone()
	{
		return TimeZone.getDefault().getID();
	}
}
