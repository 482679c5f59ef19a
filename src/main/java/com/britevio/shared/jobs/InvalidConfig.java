/*
 * Checked exception for a rejected job configuration; the constructors pass message and cause
 * straight to Exception.
 */
package com.britevio.shared.jobs;

public class InvalidConfig extends Exception {
	private static final long serialVersionUID = -6636224653131533383L;

	public InvalidConfig() {
		super();
	}

	public InvalidConfig(String message) {
		super(message);
	}

	public InvalidConfig(Throwable cause) {
		super(cause);
	}

	public InvalidConfig(String message, Throwable cause) {
		super(message, cause);
	}
}
