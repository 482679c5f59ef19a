/*
 * Plugin entry point that takes string arguments and returns data streams.
 */
package com.britevio.shared.ext;

import com.britevio.shared.IODataStream;

import java.util.List;

public interface IPluginIO {
	public List<IODataStream> execute(final String[] args);
}
