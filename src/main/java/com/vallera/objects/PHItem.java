/*
 * Holds string pairs in a map whose keys are lowercased on both insert and lookup, so lookups
 * ignore case; itemDescription prints entries as key:value lines between braces, in map iteration
 * order.
 */
package com.vallera.objects;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class PHItem
{
	private HashMap<String, String> hash = null;
	
	public PHItem ()
	{
		hash = new HashMap<String, String> ();
	}
	
	/**
	 * Keeps the given map itself, not a copy; its keys are not lowercased, so mixed-case ones
	 * never match a lookup.
	 */
	public PHItem (HashMap<String, String> _hash)
	{
		hash = _hash;
	}
	
	public void addItemWithKeyValue (String key, String value)
	{
		if (key != null && value != null)
		{
			key = key.toLowerCase();
			hash.put(key, value);
		}
	}	
	
	public HashMap<String, String> getHash ()
	{
		return hash;
	}
	
	public String itemValueForKey (String key)
	{
		String retval;
		
		// A null key gives "", but a key not present gives null.
		if (key == null)
			retval = "";
		else
		{
			key = key.toLowerCase();
			retval = hash.get(key);
		}
		
		return retval;
	}
	
	public int numberOfItems ()
	{
		return hash.size();
	}
	
	public String itemDescription ()
	{
		Set <String> keys = hash.keySet();
		Iterator <String> iter;
		String hashKey;
		String keyValues = "{\n";
				
		iter = keys.iterator();
		
		while (iter.hasNext())
		{
			hashKey = iter.next();
			keyValues = keyValues + hashKey + ":" + hash.get(hashKey) + "\n";
		}
		
		// add closing curly braces
		keyValues = keyValues + "}";
		return keyValues;
	}
}
