/*
 * Keeps a static two-level cache of string properties per target. The outer map is keyed by type
 * plus name, and the inner map by property name.
 */
package oracle.sysman.ccr.gcharvester.ti.common;

import java.util.HashMap;

public class TargetCacheManager 
{
	private static HashMap cache = null;
	
	/**
	 * Replaces any existing cache with an empty one, dropping all entries.
	 */
	public static void init()
	{
		cache = new HashMap();
	}
	
	/**
	 * Creates the cache on first use, so calling init beforehand is not required.
	 */
	public static void addToCache(String targetType,String targetName, String name, String value)
	{
		if(cache == null)
		{
			init();
		}
		
		String key = targetKey(targetType,targetName);
		HashMap props = (HashMap)cache.get(key);
		if( props == null)
		{
			props = new HashMap();
		}
		
		props.put(name,value);
		cache.put(key, props);
	}
	
	public static String getValueFromCache( String targetType, String targetName, String prop)
	{
		// Returns null before init, after destroy, or for a target or property never added.
		if(cache == null) return null;
		
		String key = targetKey(targetType,targetName);
		HashMap props = (HashMap)cache.get(key);
		if( props!=null)
		{
			return (String)props.get(prop);
		}
		
		return null;
	}
	
	public static void cleanCache(String targetType,String targetName)
	{
		if(cache!=null)
		{
			String key = targetKey(targetType,targetName);
			cache.remove(key);
		}
	}

	public static void destroy()
	{
		cache = null;
	}
	
	private static String targetKey( String targetType, String targetName)
	{		
		// Plain concatenation with no separator: type "host" and name "web01" give the key
		// "hostweb01".
		return new StringBuffer().append(targetType).append(targetName).toString();
	}
}
