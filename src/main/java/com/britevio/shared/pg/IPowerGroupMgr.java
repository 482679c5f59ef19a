/*
 * Declares a manager that keeps PowerGroup objects by group ID, along with the node, policy,
 * assignment, action and package group trees and a map of agent cards. Node, policy and assignment
 * trees are handed in through their provider interfaces, while action and package trees are set
 * directly as GroupTreeObject. The remaining methods answer permission questions for one group ID:
 * exclusive PGItems per ObjectType, filtered trees, whether a PGEntityAction is allowed on an
 * item, and whether an object type is filtered.
 */
package com.britevio.shared.pg;

import com.britevio.shared.AbstractAgentCard;
import com.britevio.shared.utils.ConcurrentHashMapMap;
import com.britevio.shared.utils.GroupTreeObject;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public
interface IPowerGroupMgr
{
	public void addPowerGroup( String groupID, PowerGroup pg );
	public boolean removePowerGroup( String groupID, List<String> ids );
	public Map<PowerGroup, Object> getAllPowerGroups();
	public ConcurrentHashMapMap <String, PowerGroup> getAllPowerGroups2 ();
	public Map<PowerGroup, Object> getPowerGroups( String entityID );
	
	public GroupTreeObject getNodeGroups ();
	/**
	 * Takes the provider interface rather than the tree itself, whereas getNodeGroups returns a
	 * GroupTreeObject.
	 */
	public void setNodeGroups( INodeGroupTree tree );
	
	public GroupTreeObject getPolicyGroups ();
	public void setPolicyGroups( IPolicyTree tree );
	
	public GroupTreeObject getAssignmentGroups ();
	public void setAssignmentGroups( IAssignmentTree tree );
	
	public GroupTreeObject getActionGroups ();
	public void setActionGroups (GroupTreeObject tree);
	
	public
	GroupTreeObject getPackageGroups ();
	
	public
	void setPackageGroups( GroupTreeObject nodeGroups );
	
	public
	Map <String, AbstractAgentCard> getAgents ();
	
	public
	void setAgents( Map <String, AbstractAgentCard> agents );

	public
	Collection <PGItem> getAllExclusiveItems (ObjectType objectType);

	public
	Collection <PGItem> getExclusiveItems (String pgID, ObjectType objectType);

	GroupTreeObject getPolicyTreePermissions(String pgID, int type);
	GroupTreeObject getAsnTreePermissions (String pgID, int type);
	public boolean checkAction4PolicyTree(String pgID, PGEntityAction actionType, String lookupType, String item, int type);
	public boolean checkAction4AsnTree(String pgID, PGEntityAction actionType, String item, int type);
	boolean isObjectTypeFiltered (String pgID, ObjectType type);
}
