/*
 * Adapts the JDK MessageDigest to the Digest interface by forwarding each update, digest and reset
 * call to the one wrapped instance in m_md. copy clones that instance, so the copy carries on from
 * the same running state and neither object affects the other afterwards.
 */
package com.britevio.shared.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 over the JDK MessageDigest. Each digest call resets it.
 */
public class MD5 implements Digest
{
	private MessageDigest m_md = null;

	public MD5()
	{
		try {
			m_md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// If the JDK has no MD5 there is no usable instance, so the checked exception is
			// rethrown unchecked and construction fails.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Used only by copy, to wrap the cloned digest.
	 */
	private MD5(MessageDigest md)
	{
		m_md = md;
	}

	public int getDigestLength()
	{
		return 16;
	}

	public int getBlockLength()
	{
		return 64;
	}

	public void update(byte input)
	{
		m_md.update(input);
	}

	public void update(byte[] input)
	{
		m_md.update(input);
	}

	public void update(byte[] input, int inOff, int length)
	{
		m_md.update(input, inOff, length);
	}

	/**
	 * Writes at most length bytes of the digest and returns how many were written.
	 */
	public int digest(byte[] output, int outOff, int length)
	{
		// Finishing the digest also resets m_md, so bytes past length are lost; for example,
		// length 10 copies the first 10 of the 16 bytes and returns 10.
		byte[] hash = m_md.digest();
		int count = Math.min(length, hash.length);
		System.arraycopy(hash, 0, output, outOff, count);
		return count;
	}

	public byte[] digest()
	{
		return m_md.digest();
	}

	public byte[] digest(byte[] input)
	{
		return m_md.digest(input);
	}

	public void reset()
	{
		m_md.reset();
	}

	public Digest copy()
	{
		try {
			// Providers that cannot clone throw CloneNotSupportedException, which ends up as
			// IllegalStateException.
			return new MD5((MessageDigest) m_md.clone());
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString()
	{
		return "MD5";
	}
}
