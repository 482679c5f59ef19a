/*
 * A subclass of SCException with no fields of its own; each of its four constructors hands its
 * message and cause unchanged to the matching superclass constructor.
 */
package com.britevio.ctrl.sc;

/**
 * Exception for invalid command parameters.
 */
public class SCParametersException extends SCException {

	private static final long serialVersionUID = 4696493282386275914L;

	public SCParametersException() {
		super();
	}

	public SCParametersException(String message, Throwable cause) {
		super(message, cause);
	}

	public SCParametersException(String message) {
		super(message);
	}

	public SCParametersException(Throwable cause) {
		super(cause);
	}
}
