/*
 * Contract for writing an object to an SDataOutputStream and reading one back from an
 * SDataInputStream.
 */
package com.britevio.shared;

import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public interface IODataStream {

	void send(SDataOutputStream sds) throws IOException;

	Object read(SDataInputStream sds) throws IOException;

}
