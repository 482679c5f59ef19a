/*
 * Plugin entry point that takes string arguments and returns a list of strings.
 */
package com.britevio.shared.ext;

import java.util.List;

public interface IPluginSt {
	public List<String> execute(final String[] args);
}
