package com.britevio.shared.utils;

/**
 * Incremental hash: feed bytes with update, then call a digest method to close it. Use reset to
 * return to the initial state, and copy to capture the running state.
 */
public interface Digest
{
	/**
	 * Return the size, in bytes, of the digest produced by this message digest.
	 */
	public int getDigestLength();
	
	/**
	 * Update the message digest with a single byte.
	 */
	public void update(
			byte      input);
	
	/**
	 * Update the message digest with an array of bytes.
	 */
	public void update(
			byte[]  input);
	
	/**
	 * Update the message digest with a block of bytes.
	 */
	public void update(
			byte[]  input,
			int       inOff,
			int       length);
	
	/**
	 * Close the digest, producing the final digest value.
	 */
	public int digest(
			byte[]  output,
			int       outOff,
			int       length);
	
	/**
	 * close the digest, producing the final digest value.
	 */
	public byte[] digest();
	public byte[] digest(byte[] input);
	
	/**
	 * Reset the digest back to it's initial state.
	 */
	public void reset();
	
	/**
	 * Return the block length of the digest in bytes.
	 */
	public int getBlockLength();
	
	/**
	 * return a copy of current state of this digest
	 */
	public Digest copy();

	/**
	 * return human-readable digest name/type
	 */
	@Override
	public String toString();
}
