package com.britevio.shared.jobs;

/**
 * Thrown when a job attribute is given a value of a type it does not take.
 */
public class UnsupportedTypeException extends Exception {
	private static final long serialVersionUID = 1928374650192837465L;

	public UnsupportedTypeException(String message) {
		super(message);
	}
}
