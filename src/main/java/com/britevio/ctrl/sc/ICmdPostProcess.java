package com.britevio.ctrl.sc;

/**
 * The Interface declares a generic way to report command result.
 */
public interface ICmdPostProcess<T extends ServerClient> {
	/**
	 * Called when the command has been processed.
	 * Status of the command can be verified via {@link ServerClient#isSuccess()}
	 * @param cmd The Command object.
	 */
	void postProcess(T cmd);
}
