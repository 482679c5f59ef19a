/*
 * Contract for a name-to-value variable store plus a registry of ILookup services keyed by name;
 * two constants hold the text "lookup(" and ")".
 */
package com.britevio.shared;

import com.britevio.ext.ILookup;

import java.util.List;
import java.util.Map;

public interface IEnv {
	void addVariable(String name, String value);

	void addVariables(Map<String, String> map);

	Map<String, String> getVariables();

	String getVariable(String name);

	void registerLookupService(ILookup lookupService);

	ILookup getLookupService(String serviceName);

	ILookup unregisterLookupService(String name);

	List<String> getLookupServices();

	public final static String LOOKUP_FUNCTION_START = "lookup(";

	public final static String LOOKUP_FUNCTION_END = ")";

}
