package com.britevio.shared;

/**
 * Checked exception for a policy file that cannot be read.
 */
public class PolicyParsingException extends Exception {
	private static final long serialVersionUID = -4436780316455237818L;

	public PolicyParsingException(String message) {
		super(message);
	}

	public PolicyParsingException(Throwable cause) {
		super(cause);
	}
}
