/*
 * Checked exception that carries only a message.
 */
package com.britevio.shared.exceptions;

public class JavaMonitorExeption extends Exception {

	public JavaMonitorExeption(String message) {
		super(message);
	}

}
