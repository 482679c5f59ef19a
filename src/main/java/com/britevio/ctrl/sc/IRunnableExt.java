package com.britevio.ctrl.sc;

/**
 * A {@link Runnable} with additional control methods.
 */
public interface IRunnableExt extends Runnable {
	/**
	 * Start the {@link IRunnableExt}.
	 */
	public void start();

	/** @return true, when the runnable class has been finished processing. */
	public boolean isFinished();
}
