package com.britevio.ext;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A named lookup over a table of keys, each with a list of values. setValues, addValues and
 * removeValues all take a table of the same shape.
 */
public interface ILookup {
	String getName();

	
	String getInfo();
	
	/**
	 * Searches for pairs of lookup key - lookup value pairs
	 * containing the <lookupKey> string in them.
	 * 
	 * @param lookupKey
	 * @return collection of lookup pair strings as "key=value"
	 * @throws Exception
	 */
	Collection<String> lookup(String lookupKey) throws Exception;

	
	Map<String, List<String>> getValues();
	
	
	void setValues(Map<String, List<String>> _values);
	
	
	void addValues(Map<String, List<String>> _values);
	
	
	void removeValues(Map<String, List<String>> _values);
}
