package oracle.sysman.ccr.collector.fetchlets;

import java.util.Enumeration;
import java.util.Properties;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.ocmSDK.component.ComponentVersion;
import oracle.sysman.ccr.ocmSDK.component.InvalidComponentVersionException;

/**
 * This fetchlet selects the name of the property whose version range contains
 * the given version.
 *
 * Input:
 *
 * <Property name="Version">10.2.0.1</>         -- the version to match --
 * <Property name="DefaultRange">...</>         --optional--. Returned when no range matches.
 * <Property name="...">start;end</>            -- a range; its property name is selected when
 *                                                 start <= Version < end --
 * A value without ";" uses the same version as start and end.
 * A value starting with ";" has no start, a value ending with ";" has no end.
 * A matching range with both start and end ends the search.
 *
 * Output:
 *    ValueRow with single column value set to the selected property name,
 *    or no result when neither Version nor DefaultRange is set.
 *
 */

public class VersionRangeComputerFetchlet implements Fetchlet
{
	private static Logger			s_log;
	private static MessageBundle	s_bundle = null;

	 static {
		s_log = Logger.getInstance(VersionRangeComputerFetchlet.class);
		s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.fetchlets.Fetchlet");
	}

	static final String VERSION_NAME = "Version";
	static final String DEFAULTRANGE_NAME = "DefaultRange";
	
	/**
	 * Every property other than Version and DefaultRange is read as a range. Properties enumerate
	 * in no fixed order, so among several matches the first fully bounded range met wins.
	 * Otherwise correctRange decides which half-open range is kept.
	 */
	public MetricResult getMetric(Properties p) throws FetchletException
	{
		String version = p.getProperty(VERSION_NAME);
		String deafultRange = p.getProperty(DEFAULTRANGE_NAME); //optional
		Enumeration enu =  p.propertyNames();
		String desiredRange = null;
		String desiredStart = null;
		String desiredEnd = null;
		String start = null;
		String end = null;		
		// Without a Version, no range is checked and the result depends only on DefaultRange.
		while((version != null) &&			
			enu.hasMoreElements())
		{
			start = null;
			end = null;
			String curr = (String)enu.nextElement();
			String dynamicRange = p.getProperty(curr);	
			int len = dynamicRange.length();
			int loc = dynamicRange.indexOf(";");
			
			//Skip the Version and DefaultRange entries and malformed ranges
			if(!validRange(curr, dynamicRange))
			{
				continue;
			}
			
			switch(loc)
			{
				case -1 : //useful entry in the range. start and end are same
						start=dynamicRange;
						end=dynamicRange;
						break;

				case 0 ://starting range does not exist
						// Example: ";11.1" gives no start and an end of "11.1".
						end=dynamicRange.substring(loc + 1); //left +1 time strips ;
						break;
			
				default : 
						// Example: "10.2;" gives a start of "10.2" and no end, while "10.1;11.1"
						// gives both bounds.
						if(loc == len - 1) //ending range does not exist
						{
							start=dynamicRange.substring(0,loc);
						}
						else
						{
							start=dynamicRange.substring(0,loc);
							end=dynamicRange.substring(loc+1);
						}
						break;
			}
			
			try
			{
				//the range must contain version (startRange <= version < endRange, or version equal to a single version)
				if(ComponentVersion.compare(start, version) > 0 || ComponentVersion.compare(version, end) >= (loc == -1 ? 1 : 0) ||
						((desiredRange!= null) && correctRange(desiredStart, start, desiredEnd, end)))

				{
					continue;
				}
			
				//any range that satisfied this would be a right option and hence is selected
				desiredRange = curr;
				desiredStart = start;
				desiredEnd = end;
				if(start != null && end != null) 				
					break; //a range with both bounds ends the search
			}
			catch(InvalidComponentVersionException icve)
			{
				// just log it and forget it
				if(s_log.isEnabledFor(Logger.DEBUG))
					s_log.debug("VersionRangeComputerFetchlet: " + icve.getMessage() + " Continuing after ignoring it.");
					
				continue;				
			}
		}

		if(desiredRange == null) desiredRange=deafultRange;
		
		
		// When Version is set but no range matches and no DefaultRange exists, a row is still
		// returned, holding a null name.
		if (desiredRange == null && version == null)
		{
			return null;
		}
		
		MetricResult res = new MetricResult();
		ValueRow vrow = res.addValueRow();
		vrow.setValue( 0, desiredRange);
	
		return res;
	}
    
	/**
	 * Rejects the Version and DefaultRange entries by name, ignoring case. Also rejects values
	 * with more than one ";", such as "1;2;3", and a lone ";".
	 */
	private boolean validRange(String range, String xmlProperty )
    {
        int len = xmlProperty.length();
        int loc = xmlProperty.indexOf(";");

	//Version and DefaultRange are not ranges
	if(range.equalsIgnoreCase(VERSION_NAME) || range.equalsIgnoreCase(DEFAULTRANGE_NAME))
	{
		return false;
	}

        //ensure only one ";" and not delimiter only.
        if (loc != xmlProperty.lastIndexOf(";") || (loc == 0 && len == 1))
        {
			if(s_log.isEnabledFor(Logger.DEBUG))
				s_log.debug("VersionRangeComputerFetchlet: Invalid version range " + xmlProperty + " found in dynamic property. Continuing after ignoring it.");
                 return false;
        }
        return true;
    }

	//check for the right range that is to be picked if the same version is present in multiple ranges.
	//returns true when the current range [start, end] is to be skipped in favour of [desiredStart, desiredEnd].
	private boolean correctRange(String desiredStart, String start, String desiredEnd, String end) throws FetchletException, InvalidComponentVersionException
	{
		// Keeps the tighter of two ranges open on the same side. With no starts, the smaller end
		// wins; with no ends, the larger start wins. A fully bounded range beats a half-open one.
		if (desiredStart == null && start == null && desiredEnd != null && end != null)
			return ComponentVersion.compare(desiredEnd, end) < 0;
		if (desiredEnd == null && end == null && desiredStart != null && start != null)
			return ComponentVersion.compare(desiredStart, start) > 0;
		if (desiredStart != null && desiredEnd != null && (start == null || end == null))
			return true;
		if (start != null && end != null && (desiredStart == null || desiredEnd == null))
			return false;
		if (desiredStart == null && desiredEnd == null && (start != null || end != null))
			return false;
		if (start == null && end == null && (desiredStart != null || desiredEnd != null))
			return true;

		// Only a range open at the start paired with one open at the end gets here, e.g. ";11" and
		// "10;" both holding 10.5. The FetchletException ends getMetric, which catches only
		// InvalidComponentVersionException.
		String desired = "[" + desiredStart + " , " + desiredEnd + "]";
		String curr = "[" + start + " , " + end + "]";
		String ranges = desired + " and " + curr;
		if (desiredStart == null)
			ranges = curr + " and " + desired;
		String msg = "Inconsistently overlapping Ranges: " + ranges;
		if(s_log.isEnabledFor(Logger.DEBUG))
			s_log.debug("VersionRangeComputerFetchlet: " + msg);
		throw new FetchletException(msg);
	}


    
}
