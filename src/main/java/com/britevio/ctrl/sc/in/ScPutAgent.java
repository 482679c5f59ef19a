package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.shared.AbstractAgentCard;

public class ScPutAgent extends AbstractScPutObject {

	/**
	 * @param auth
	 *            auth data
	 * @param agents
	 *            agent card's
	 */
	public ScPutAgent(	final IServerAuth auth,
						final AbstractAgentCard[] agents) {
		super(auth, agents);
		// Only the command name is set here; the cards are passed to the superclass.
		setCommand("ProcessAGENT");
	}
}
