package oracle.sysman.ccr.ocharvester;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The software the host knows installed on its managed systems, by system host name: registered
 * packages (name and version) and operating system patches.
 */
public class SoftwareInventory
{
	private final Map<String, List<String[]>> packages = new HashMap<String, List<String[]>>();
	private final Map<String, List<String[]>> patches = new HashMap<String, List<String[]>>();

	public void addPackage(String system, String name, String version)
	{
		add(packages, system, new String[] { name, version });
	}

	public void addPatch(String system, String id)
	{
		add(patches, system, new String[] { id });
	}

	/**
	 * Name and version of each package of the system; empty when none is known.
	 */
	public List<String[]> getPackages(String system)
	{
		return get(packages, system);
	}

	public List<String[]> getPatches(String system)
	{
		return get(patches, system);
	}

	private static void add(Map<String, List<String[]>> map, String system, String[] entry)
	{
		List<String[]> l = map.get(system);
		if (l == null)
			map.put(system, l = new ArrayList<String[]>());
		l.add(entry);
	}

	private static List<String[]> get(Map<String, List<String[]>> map, String system)
	{
		List<String[]> l = map.get(system);
		return l == null ? new ArrayList<String[]>() : l;
	}
}
