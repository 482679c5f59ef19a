/*
 * Checked exception offering the four usual Exception constructors, each passing message and cause
 * straight to the superclass.
 */
package com.britevio.shared.exceptions;

public class LockedFileException extends Exception {

	public LockedFileException() {
		super();
	}

	public LockedFileException(String message, Throwable cause) {
		super(message, cause);
	}

	public LockedFileException(String message) {
		super(message);
	}

	public LockedFileException(Throwable cause) {
		super(cause);
	}

}
