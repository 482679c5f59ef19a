package com.britevio.ext;

/**
 * The IAction interface implements the connection between a custom
 * action (command definition) and the agent.
 */

public interface IAction 
{
	/**
	 * Executes the action with the given parameters.
	 * @param args the command line parameters
	 * @param timeout timeout for this execution
	 * @return the output from the command
	 */
	String run(String[] args,int timeout);
}
