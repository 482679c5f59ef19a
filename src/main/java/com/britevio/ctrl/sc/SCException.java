package com.britevio.ctrl.sc;

/**
 * Base exception of the failures of a server command.
 */
public class SCException extends Exception {
	private static final long serialVersionUID = 4165093224906533510L;

	public SCException() {
		super();
	}

	public SCException(String message) {
		super(message);
	}

	public SCException(Throwable cause) {
		super(cause);
	}

	public SCException(String message, Throwable cause) {
		super(message, cause);
	}
}
