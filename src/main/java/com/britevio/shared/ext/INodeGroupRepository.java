/*
 * Declares node group storage operations: finding the agent ids linked to a group, given a
 * NodeGroupForwardFilter or a group id, as a list or a map; adding, renaming and deleting groups;
 * and linking or unlinking agents by group path.
 */
package com.britevio.shared.ext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface INodeGroupRepository
{
	public ArrayList<String> getAssociatedAgentIDs(final NodeGroupForwardFilter ngFilter);
	public Map<String, Object> getAssociatedAgentIDsMap(final NodeGroupForwardFilter ngFilter);
	public ArrayList<String> getAssociatedAgentIDsByNGOID(final String ngoId);
	public Map<String, Object> getAssociatedAgentIDsByNGOIDMap(final String ngoId);
	public void addNodeGroup(final String nodeGroupName);
	public boolean deleteNodeGroup(final List<String> ngoPath);
	public void renameNodeGroup(final String nodeGroupOID, final String newNodeGroupName);
	public void linkAgent(final String nodeGroupOID, final List<String> ngoPath);
	public boolean unlinkAgent(final List<String> ngoPath);
	public List<String> getNodeGroupPathes(final String name);
}
