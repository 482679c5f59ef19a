/*
 * Checked exception for communication failures that carries an int success code beside the message
 * and optional cause.
 */
package com.britevio.shared.exceptions;

public class CommunicationException extends Exception {
	private static final long serialVersionUID = 8495115873759531998L;

	/**
	 * Stays 0 when the no-argument constructor is used.
	 */
	public int		success = 0;
	
	public CommunicationException() {
		super();
	}

	public CommunicationException(String pMessage, Throwable pCause,int pSuccess) {
		super(pMessage, pCause);
		success = pSuccess;
	}

	public CommunicationException(String pMessage, int pSuccess) {
		super(pMessage);
		success = pSuccess;
	}


}
