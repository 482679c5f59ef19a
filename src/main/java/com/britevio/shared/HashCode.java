/*
 * Wraps a string's String.hashCode and its Adler-32 checksum over default-charset bytes. Equality
 * requires both values to match, while hashCode returns only the String hash.
 */
package com.britevio.shared;

import java.util.zip.Adler32;

public class HashCode {

	int m_hash = 0;

	long m_adler = 0;

	public HashCode(String string) {
		final Adler32 adler = new Adler32();
		adler.reset();
		adler.update(string.getBytes());
		m_adler = adler.getValue();
		m_hash = string.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof HashCode) {
			final HashCode ob = (HashCode) obj;
			if (m_hash == ob.m_hash && m_adler == ob.m_adler)
				return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return m_hash;
	}
}
