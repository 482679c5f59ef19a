package com.britevio.shared.utils;

import com.britevio.shared.AbstractAgentCard;

import java.util.List;
import java.util.Map;

/**
 * The agent repository: agent ID to display name and card, and the external-host agents of a node.
 */
public interface IResolveAgentID<T extends AbstractAgentCard> {

	public String resolve(String agentID);

	public Map<String, T> getAgentCards();

	public T getAgentCardByID(String agentID);

	public List<T> getExternalHosts(String host);
}
