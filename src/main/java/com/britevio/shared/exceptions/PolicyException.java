package com.britevio.shared.exceptions;

/**
 * Checked exception wrapping a failure to compile a policy pattern.
 */
public class PolicyException extends Exception {
	private static final long serialVersionUID = 3308297613411934466L;

	public PolicyException(String message, Throwable cause) {
		super(message, cause);
	}
}
