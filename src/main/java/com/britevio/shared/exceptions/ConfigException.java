package com.britevio.shared.exceptions;

/**
 * Unchecked exception for an invalid policy, pattern or interval definition.
 */
public class ConfigException extends RuntimeException {
	private static final long serialVersionUID = -2934476165447329102L;

	public ConfigException(String message) {
		super(message);
	}

	public ConfigException(String message, Throwable cause) {
		super(message, cause);
	}
}
