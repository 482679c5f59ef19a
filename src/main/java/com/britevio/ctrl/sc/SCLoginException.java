package com.britevio.ctrl.sc;

/**
 * An exception usually thrown while the processing by {@link ServerClient}.
 */
public class SCLoginException extends SCException {
	/**
	 * Thrown by ServerClient.runCommand when answering the server's first question yields a
	 * non-zero result.
	 */
	private static final long serialVersionUID = -6686463036611635315L;

	public SCLoginException() {
		super();
	}

	public SCLoginException(String message) {
		super(message);
	}

	public SCLoginException(Throwable cause) {
		super(cause);
	}

	public SCLoginException(String message, Throwable cause) {
		super(message, cause);
	}
}
