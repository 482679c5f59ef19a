package com.britevio.ext;

import java.util.HashMap;

/**
 * The IMessage interface submits a message as specified in the
 * message policy.
 * 
 * Instances of classes implementing this interface are passed over to the
 * IMonitor implementation, which runs as an extension in Britevio Agent.
 * 
 * @see IMonitor#setMessageSubmitter(IMessage)
 *
 */
public interface IMessage 
{
	/**
	 * Submits a message to the Britevio Server.
	 */
	void sendMessage(String sgroup,
			         String sapp,
			         String snode,
			         String sobj,
			         String smsg,
			         String ssev,
					 HashMap params);
}
