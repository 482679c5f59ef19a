/*
 * Singleton store of each user role's PowerGroups plus references to the node-group, policy,
 * assignment, action and package trees, used to build per-role permission trees and answer
 * permission checks. The get*TreePermissions methods start from a fresh "root" node carrying
 * general READ/MODIFY flags, then copy the paths of each group's items from the matching object
 * tree into it and stamp action attributes on the copies. The checkAction4* methods build such a
 * tree on every call and hand it to processCheckPermissionAbstract, which walks from the object's
 * node toward the root. The trees must be set through the setters before any permission method
 * runs, since the setPermit4* helpers dereference them directly.
 */
package com.britevio.shared.pg;

import com.britevio.shared.AbstractAgentCard;
import com.britevio.shared.utils.ConcurrentHashMapMap;
import com.britevio.shared.utils.GroupTreeObject;
import com.britevio.shared.utils.TreeObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PowerGroupFactory implements IPowerGroupMgr {

	public static final String UNLINKED2ANYROLE = "";

	private static IPowerGroupMgr m_instance = null;

	/**
	 * Synchronized lazy creation, so concurrent first callers share one instance; callers only see
	 * it through the IPowerGroupMgr interface.
	 */
	public synchronized static IPowerGroupMgr getInstance() {
		if (m_instance == null)
			m_instance = new PowerGroupFactory();

		return m_instance;
	}

	/**
	 * Each tree source is unwrapped by its getter, which yields null while the source is unset.
	 */
	private INodeGroupTree m_nodeGroups = null;
	private IPolicyTree m_policyGroups = null;
	private IAssignmentTree m_assignmentGroups = null;
	private GroupTreeObject m_actionGroups = null;
	private GroupTreeObject m_packageGroups = null;
	private Map < String, AbstractAgentCard > m_agents = null;

	/**
	 * Maps a user role ID to a map whose keys are the PowerGroups granted to that role.
	 */
	private ConcurrentHashMapMap< String, PowerGroup > m_rights = new ConcurrentHashMapMap< String, PowerGroup >();

	/**
	 * @see com.britevio.shared.pg.IPowerGroupMgr#getNodeGroups()
	 */
	public GroupTreeObject getNodeGroups() {
		return ( m_nodeGroups == null ? null : m_nodeGroups.getNodeGroupTree() );
	}

	/**
	 * @see com.britevio.shared.pg.IPowerGroupMgr#setNodeGroups(com.britevio.shared.pg.INodeGroupTree)
	 */
	public void setNodeGroups(INodeGroupTree nodeGroups) {
		m_nodeGroups = nodeGroups;
	}

	/**
	 * @see com.britevio.shared.pg.IPowerGroupMgr#getPolicyGroups()
	 */
	public GroupTreeObject getPolicyGroups() {
		return ( m_policyGroups == null ? null : m_policyGroups.getPolicyTree() );
	}

	/**
	 * @see com.britevio.shared.pg.IPowerGroupMgr#setPolicyGroups(com.britevio.shared.pg.IPolicyTree)
	 */
	public void setPolicyGroups(IPolicyTree policyGroupsTree) {
		m_policyGroups = policyGroupsTree;
	}

	/**
	 * @see com.britevio.shared.pg.IPowerGroupMgr#getAssignmentGroups()
	 */
	public GroupTreeObject getAssignmentGroups() {
		return (m_assignmentGroups == null ? null : m_assignmentGroups.getAsnTree());
	}

	/**
	 * @see com.britevio.shared.pg.IPowerGroupMgr#setAssignmentGroups(com.britevio.shared.pg.IAssignmentTree)
	 */
	public void setAssignmentGroups(IAssignmentTree assignmentGroups) {
		m_assignmentGroups = assignmentGroups;
	}
	
	public GroupTreeObject getActionGroups() {
		return m_actionGroups;
	}
	
	public void setActionGroups(GroupTreeObject actionGroups) {
		m_actionGroups = actionGroups;
	}
	
	public GroupTreeObject getPackageGroups() {
		return m_packageGroups;
	}
	
	public void setPackageGroups(GroupTreeObject packageGroups) {
		m_packageGroups = packageGroups;
	}
	
	/**
	 * 
	 * @see com.britevio.shared.pg.IPowerGroupMgr#getAgents()
	 */
	public Map < String, AbstractAgentCard > getAgents() {
		return m_agents;
	}

	/**
	 * 
	 * @see com.britevio.shared.pg.IPowerGroupMgr#setAgents(java.util.Map)
	 */
	public void setAgents(Map < String, AbstractAgentCard > agents) {
		m_agents = agents;
	}

	/**
	 * @see com.britevio.shared.pg.IPowerGroupMgr#addPowerGroup(java.lang.String, com.britevio.shared.pg.PowerGroup)
	 */
	public void addPowerGroup(final String userRoleID, final PowerGroup pg)
	{
		// The existing entry for this role and group is removed before the put, so re-adding a
		// group replaces it instead of keeping the earlier entry alongside.
		m_rights.removeElement(userRoleID, pg);
		m_rights.put(userRoleID, pg);
	}

	/**
	 * Removes PowerGroup details for certain user
	 * 
	 * @param pgidList - list of PowerGroups to remove
	 */
	public boolean removePowerGroup(String userRoleID, List < String > pgidList) {
		boolean result = false;
		Map < PowerGroup, Object > m = m_rights.getHashMap(userRoleID);
		if (m != null) {
			// Entries are removed through the iterator, which is the supported way to delete from
			// a map while walking it; an unknown role returns false.
			Iterator < Map.Entry < PowerGroup, Object > > it = m.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry < PowerGroup, Object > en = it.next();
				// Groups are matched by their m_ID, so an ID in the list that this role does not
				// hold is simply ignored.
				if (pgidList.contains(en.getKey().m_ID)) {
					it.remove();
					result = true;
				}
			}
		}
		return result;
	}

	public void clearAllRights()
	{
		m_rights.clear();
	}

	/**
	 * @see com.britevio.shared.pg.IPowerGroupMgr#getAllPowerGroups()
	 */
	public Map<PowerGroup, Object> getAllPowerGroups() {
		// Merges the group maps of all roles; a group held by several roles appears once, and its
		// value comes from the last role iterated.
		Map<PowerGroup, Object> mapGroups = new LinkedHashMap<PowerGroup, Object>();
		
		Iterator<String> it = m_rights.keySet().iterator();
		while (it.hasNext()) {
			String userRole = it.next();
			Map<PowerGroup, Object> pumap = m_rights.get(userRole);
			
			mapGroups.putAll(pumap);
		}
		return mapGroups;
	}
	
	public ConcurrentHashMapMap<String, PowerGroup> getAllPowerGroups2() {
		return m_rights;
	}

	/**
	 * @see com.britevio.shared.pg.IPowerGroupMgr#getPowerGroups(java.lang.String)
	 */
	public Map<PowerGroup, Object> getPowerGroups(String userRoleID)
	{
		// An unknown role yields a new empty map rather than null, so callers such as
		// isObjectTypeFiltered can iterate without a null check.
		Map<PowerGroup, Object> hashMap = m_rights.getHashMap( userRoleID );
		if (hashMap == null)
			return new HashMap<PowerGroup, Object>(0);
		return hashMap;
	}

	/**
	 * @see com.britevio.shared.pg.IPowerGroupMgr#isObjectTypeFiltered(java.lang.String, com.britevio.shared.pg.ObjectType)
	 */
	public boolean isObjectTypeFiltered(final String userRoleID, final ObjectType objType)
	{
		final Map<PowerGroup, Object> powerGroups = getPowerGroups( userRoleID );
		if (powerGroups != null)
		{
			for (final PowerGroup pg : powerGroups.keySet())
			{
				// Returns on the first group that has items of the type; a role with no groups
				// gives false.
				if (pg.hasItems( objType ))
					return true; //if we find objtype in only one PowerGroup, we could return true
			}
		}
		return false;
	}

	/**
	 * @see com.britevio.shared.pg.IPowerGroupMgr#getAllExclusiveItems(com.britevio.shared.pg.ObjectType)
	 */
	public Collection<PGItem> getAllExclusiveItems(final ObjectType type) {
		// Collects across every role, so the resulting list can hold the same item more than once
		// when several groups mark it exclusive; it is a fresh mutable list that callers later
		// shrink with removeAll.
		Map<PowerGroup, Object> mapGroups = getAllPowerGroups();

		List<PGItem> powerGroups = new LinkedList<PGItem>();
		for (PowerGroup pg : mapGroups.keySet()) {
			Map<PGItem, Object> map = pg.getExclusiveItems(type);
			if (map != null) {
				powerGroups.addAll(map.keySet());
			}
		}

		return powerGroups;
	}
	
	/**
	 * @see com.britevio.shared.pg.IPowerGroupMgr#getExclusiveItems(java.lang.String, com.britevio.shared.pg.ObjectType)
	 */
	public Collection<PGItem> getExclusiveItems(String userRoleID, final ObjectType type) {
		// Same collection as getAllExclusiveItems but limited to one role; an unknown role gives
		// an empty list.
		List<PGItem> powerGroups = new LinkedList<PGItem>();
		Map<PowerGroup, Object> map = m_rights.get(userRoleID);
		if (map != null) {
			for (PowerGroup pg : map.keySet()) {
				Map<PGItem, Object> mapItems = pg.getExclusiveItems(type);
				if (mapItems != null) {
					powerGroups.addAll(mapItems.keySet());
				}
			}
			return powerGroups;
		}
		return powerGroups;
	}
	
	/**
	 * Returns permissions for Assignment tree.
	 * Based on access rights to all Policies (PGEntityAction.READ) and entire tree (PGEntityAction.MODIFY).
	 */
	public GroupTreeObject getAsnTreePermissions(String userRoleID, int generalAccess) {
		// A new permission tree is built on each call, so nothing from earlier calls carries over.
		GroupTreeObject rootPermissions = new GroupTreeObject(new TreeObject("root", null, null));
		setGeneralRoorPermissions(generalAccess, rootPermissions);
		try {
			Map< PowerGroup, Object > map = m_rights.get(userRoleID);

			// Exclusive items owned by other roles: all exclusive pga items minus this role's own,
			// e.g. roles A and B each exclusive on X and Y respectively leaves only Y when asked
			// for A.
			Collection< PGItem > allExclusiveItems = getAllExclusiveItems(ObjectType.pga);

			allExclusiveItems.removeAll(getExclusiveItems(userRoleID, ObjectType.pga));
			// Order matters because setAttribute overwrites the same action on the same node:
			// RESTRICT first, then ENFORCE, so ENFORCE wins within a group; then other roles'
			// exclusive items are forced to RESTRICT, and finally this role's own EXCLUSIVE items
			// are stamped last.
			if (map != null && map.size() > 0) {
				for (PowerGroup pg : map.keySet()) {

					Map< PGItem, Object > items = pg.getItems(ObjectType.pga,
							PGEntityPermissionFlag.RESTRICT);
					if (items != null) {
						for (PGItem item : items.keySet()) {
							setPermit4AsnTree(rootPermissions, item, PGEntityPermissionFlag.RESTRICT);
						}
					}

					items = pg.getItems(ObjectType.pga, PGEntityPermissionFlag.ENFORCE);
					if (items != null) {
						for (PGItem item : items.keySet()) {
							setPermit4AsnTree(rootPermissions, item, PGEntityPermissionFlag.ENFORCE);
						}
					}

					// This pass is repeated for each of the role's groups, so other roles'
					// exclusive items stay RESTRICT even after a later group's ENFORCE items are
					// applied; nodes returned with children are passed to clean().
					for (PGItem item : allExclusiveItems) {
						List< GroupTreeObject > gtos = setPermit4AsnTree(rootPermissions, item, PGEntityPermissionFlag.RESTRICT);
						for (GroupTreeObject gto : gtos) {
							if (gto != null && gto.hasElements()) {
								gto.clean();
							}
						}
					}

					// The role's own exclusive items are written after the foreign restrictions,
					// so they override them where they overlap.
					items = pg.getItems(ObjectType.pga, PGEntityPermissionFlag.EXCLUSIVE);
					if (items != null) {
						for (PGItem item : items.keySet()) {
							List< GroupTreeObject > gtos = setPermit4AsnTree(rootPermissions, item, PGEntityPermissionFlag.EXCLUSIVE);
							for (GroupTreeObject gto : gtos) {
								if (gto != null && gto.hasElements()) {
									gto.clean();
								}
							}
						}
					}
				}
			} else {
				// A role with no groups sees every exclusive item restricted and nothing else
				// beyond the general flags.
				for (PGItem item : allExclusiveItems) {
					setPermit4AsnTree(rootPermissions, item, PGEntityPermissionFlag.RESTRICT);
				}
			}
		} catch (CloneNotSupportedException ex) {
		}
		return rootPermissions;
	}

	/**
	 * Writes READ and MODIFY flags onto the given node: 2 gives READ enforced and MODIFY
	 * restricted, 3 enforces both, and 1 or any other value restricts both.
	 */
	private void setGeneralRoorPermissions(int generalAccess, GroupTreeObject rootPermissions) {
		switch (generalAccess) {
		case 2: // read
			rootPermissions.setAttribute(PGEntityAction.READ.name(), PGEntityPermissionFlag.ENFORCE.name());
			rootPermissions.setAttribute(PGEntityAction.MODIFY.name(), PGEntityPermissionFlag.RESTRICT.name());
			break;
		case 3: // read-write
			rootPermissions.setAttribute(PGEntityAction.READ.name(), PGEntityPermissionFlag.ENFORCE.name());
			rootPermissions.setAttribute(PGEntityAction.MODIFY.name(), PGEntityPermissionFlag.ENFORCE.name());
			break;
		case 1:
		default:
			rootPermissions.setAttribute(PGEntityAction.READ.name(), PGEntityPermissionFlag.RESTRICT.name());
			rootPermissions.setAttribute(PGEntityAction.MODIFY.name(), PGEntityPermissionFlag.RESTRICT.name());
			break;
		}
	}
	
	/**
	 * Returns permissions for Policy tree.
	 * Based on access rights to all Policies (PGEntityAction.READ) and entire tree (PGEntityAction.MODIFY).
	 */
	public GroupTreeObject getPolicyTreePermissions(String userRoleID, int generalAccess) {
		// Same RESTRICT, ENFORCE, foreign-exclusive, own-EXCLUSIVE order as the assignment
		// version, but it maps items through the policy tree.
		GroupTreeObject rootPermissions = new GroupTreeObject(new TreeObject("root", null, null));
		setGeneralRoorPermissions(generalAccess, rootPermissions);
		try {
			Map< PowerGroup, Object > map = m_rights.get(userRoleID);

			Collection< PGItem > allExclusiveItems = getAllExclusiveItems(ObjectType.pol);

			allExclusiveItems.removeAll(getExclusiveItems(userRoleID, ObjectType.pol));
			if (map != null && map.size() > 0) {
				for (PowerGroup pg : map.keySet()) {

					Map< PGItem, Object > items = pg.getItems(ObjectType.pol,
							PGEntityPermissionFlag.RESTRICT);
					if (items != null) {
						for (PGItem item : items.keySet()) {
							setPermit4PolicyTree(rootPermissions, item, PGEntityPermissionFlag.RESTRICT);
						}
					}

					items = pg.getItems(ObjectType.pol, PGEntityPermissionFlag.ENFORCE);
					if (items != null) {
						for (PGItem item : items.keySet()) {
							setPermit4PolicyTree(rootPermissions, item, PGEntityPermissionFlag.ENFORCE);
						}
					}

					for (PGItem item : allExclusiveItems) {
						List< GroupTreeObject > gtos = setPermit4PolicyTree(rootPermissions, item, PGEntityPermissionFlag.RESTRICT);
						for (GroupTreeObject gto : gtos) {
							if (gto != null && gto.hasElements()) {
								gto.clean();
							}
						}
					}

					items = pg.getItems(ObjectType.pol, PGEntityPermissionFlag.EXCLUSIVE);
					if (items != null) {
						for (PGItem item : items.keySet()) {
							List< GroupTreeObject > gtos = setPermit4PolicyTree(rootPermissions, item, PGEntityPermissionFlag.EXCLUSIVE);
							for (GroupTreeObject gto : gtos) {
								if (gto != null && gto.hasElements()) {
									gto.clean();
								}
							}
						}
					}
				}
			} else {
				for (PGItem item : allExclusiveItems) {
					setPermit4PolicyTree(rootPermissions, item, PGEntityPermissionFlag.RESTRICT);
				}
			}
		} catch (CloneNotSupportedException ex) {
		}
		return rootPermissions;
	}

	/**
	 * Returns permissions for NodeGroup tree.
	 * Based on access rights to all Agents (PGEntityAction.READ) and entire tree (PGEntityAction.MODIFY).
	 */
	public GroupTreeObject getNodeGroupTreePermissions(String userRoleID, int generalAccess) {
		GroupTreeObject rootPermissions = new GroupTreeObject(new TreeObject("root", null, null));
		// Here the general flags go on a "_Groups" child instead of the root, so the root itself
		// carries no READ or MODIFY attribute.
		GroupTreeObject groups = new GroupTreeObject(new TreeObject("_Groups", "", null));
		rootPermissions.addElement(groups);
		setGeneralRoorPermissions(generalAccess, groups);
		try {
			Map< PowerGroup, Object > map = m_rights.get(userRoleID);

			Collection< PGItem > allExclusiveItems = getAllExclusiveItems(ObjectType.ngr);

			allExclusiveItems.removeAll(getExclusiveItems(userRoleID, ObjectType.ngr));
			if (map != null && map.size() > 0) {
				for (PowerGroup pg : map.keySet()) {

					Map< PGItem, Object > items = pg.getItems(ObjectType.ngr,
							PGEntityPermissionFlag.RESTRICT);
					if (items != null) {
						for (PGItem item : items.keySet()) {
							setPermit4NodeGroupTree(rootPermissions, item, PGEntityPermissionFlag.RESTRICT);
						}
					}

					items = pg.getItems(ObjectType.ngr, PGEntityPermissionFlag.ENFORCE);
					if (items != null) {
						for (PGItem item : items.keySet()) {
							setPermit4NodeGroupTree(rootPermissions, item, PGEntityPermissionFlag.ENFORCE);
						}
					}

					for (PGItem item : allExclusiveItems) {
						setPermit4NodeGroupTree(rootPermissions, item, PGEntityPermissionFlag.RESTRICT);
						// Instead of clean(), the children of the folder at the item's path lose
						// their attribute for the item's action, so the folder-level RESTRICT is
						// what descendants inherit during a check.
						GroupTreeObject folderTemp = rootPermissions.searchPath(item.getPath(), "");
						if (folderTemp != null) {
							for (GroupTreeObject gto : folderTemp.getElements()) {
								gto.clearAttributesRecursive(item.getAction().name());
							}
						}
					}

					items = pg.getItems(ObjectType.ngr, PGEntityPermissionFlag.EXCLUSIVE);
					if (items != null) {
						for (PGItem item : items.keySet()) {
							setPermit4NodeGroupTree(rootPermissions, item, PGEntityPermissionFlag.EXCLUSIVE);
							GroupTreeObject folderTemp = rootPermissions.searchPath(item.getPath(), "");
							if (folderTemp != null) {
								for (GroupTreeObject gto : folderTemp.getElements()) {
									// For the role's own exclusive items, children are cleared
									// with the RESTRICT flag name passed along with the action, so
									// the exclusive grant set on the folder is not masked below
									// it.
									gto.clearAttributesRecursive(item.getAction().name(), PGEntityPermissionFlag.RESTRICT.name());
								}
							}
						}
					}
				}
			} else {
				for (PGItem item : allExclusiveItems) {
					setPermit4NodeGroupTree(rootPermissions, item, PGEntityPermissionFlag.RESTRICT);
				}
			}
		} catch (CloneNotSupportedException ex) {
		}
		return rootPermissions;
	}
	
	/**
	 * Checks permission to certain action for defined policy or it path in specific tree for certain userRole
	 * 
	 * @param policyNameOrPath - name or path to Policy
	 * @param policyType - "pol" or "mon"; "msg"
	 */
	public boolean checkAction4PolicyTree(String userRoleID, PGEntityAction action, String policyNameOrPath, String policyType, int generalAccessRight) {
		// Builds the whole permission tree on each call, so the cost grows with the role's items
		// and the tree size.
		GroupTreeObject rootPermissions = getPolicyTreePermissions(userRoleID, generalAccessRight);
		GroupTreeObject mainObjectTree = getPolicyGroups();
		
		return processCheckPermissionAbstract(action, policyNameOrPath, policyType, rootPermissions, mainObjectTree);
	}
	
	/**
	 * Checks permission to certain action for NodeGroupTree for certain userRole
	 */
	public boolean checkAction4NodeGroupTree(String userRoleID, PGEntityAction action, String agentIDOrPath,
		 int generalAccessRight) {
		GroupTreeObject rootPermissions = getNodeGroupTreePermissions(userRoleID, generalAccessRight);
		GroupTreeObject mainObjectTree = getNodeGroups();
		return processCheckPermissionAbstract(action, agentIDOrPath, "agt", rootPermissions, mainObjectTree);
	}
	
	protected boolean processCheckPermissionAbstract(PGEntityAction action, String objNameOrPath, String type,
			GroupTreeObject rootPermissionsTree, GroupTreeObject mainObjectTree) {
		
		// MODIFY is checked together with READ, so a node that restricts READ also denies MODIFY;
		// other actions are checked alone.
		List< PGEntityAction > actions = (PGEntityAction.MODIFY == action)
				? Arrays.asList(PGEntityAction.READ, PGEntityAction.MODIFY) : Arrays.asList(action);
		return processCheckPermissionAbstract(actions, objNameOrPath, type, rootPermissionsTree, mainObjectTree);
	}
	
	protected boolean processCheckPermissionAbstract(List< PGEntityAction > actions, String objNameOrPath, String type,
		GroupTreeObject rootPermissionsTree, GroupTreeObject mainObjectTree) {
		
		// use object's parent check policy (or agent)
		List< String > permitAttributes = new ArrayList<String>(actions.size());
		// One slot per action, null meaning no attribute has been found yet for that action.
		for (int i = 0; i < actions.size(); i++) {
			permitAttributes.add(null);
		}

		GroupTreeObject permissionTreeObject = null;
		String path = objNameOrPath;
		// Resolves a name or path to its node in the object tree; when found, the lookup uses that
		// node's full path, otherwise the given string is treated as a path.
		GroupTreeObject gtoPolicy = mainObjectTree.findElement(objNameOrPath, type);
		if (gtoPolicy != null) {
			permissionTreeObject = rootPermissionsTree.searchPath(gtoPolicy.getPath(), type);
			path = gtoPolicy.getPath();
		}

		// Stops once every action has a value or the path is down to one character or less, such
		// as "/" or "".
		while (permitAttributes.contains(null) && path.length() > 1) {
			if (permissionTreeObject == null) {
				// With no matching permission node, the path is cut at its last '/', e.g. "/a/b"
				// becomes "/a" and then "", which ends the loop.
				int lastIndexOf = path.lastIndexOf('/');
				// A string without any '/' that has no permission node is allowed outright.
				if (lastIndexOf == -1)
					return true;
				path = path.substring(0, lastIndexOf);
				permissionTreeObject = rootPermissionsTree.searchPath(path, "");
			} else {
				for (int i = 0; i < actions.size(); i++) {
					if (permitAttributes.get(i) == null) {
						// The nearest node that defines an action decides it, because later
						// ancestors only fill slots still null.
						String attribute = permissionTreeObject.getAttribute(actions.get(i).name());
						if (attribute != null) {
							permitAttributes.set(i, attribute);
						}
					}
				}
				// Walks toward the root through the permission tree; once past the root the next
				// pass returns to trimming the path.
				permissionTreeObject = permissionTreeObject.getParent();
			}
		}

		boolean permitted = true;
		for (int i = 0; i < permitAttributes.size(); i++) {
			// Only an explicit RESTRICT denies; a null slot or any other flag counts as allowed,
			// and every action must pass.
			permitted = permitted && (!PGEntityPermissionFlag.RESTRICT.name().equals(permitAttributes.get(i)));
		}
		return permitted;
	}
	
	/**
	 * Checks permission to certain action for defined policy or it path in specific tree for certain userRole
	 * 
	 * @param policyNameOrPath - name or path to Policy
	 */
	public boolean checkAction4AsnTree(String userRoleID, PGEntityAction action, String policyNameOrPath, int generalAccessRight) {
		GroupTreeObject rootPermissions = getAsnTreePermissions(userRoleID, generalAccessRight);
		GroupTreeObject mainObjectTree = getAssignmentGroups();
		return processCheckPermissionAbstract(action, policyNameOrPath, "pga", rootPermissions, mainObjectTree);
	}

	// connect permission with policyGroup tree 
	private List<GroupTreeObject> setPermit4PolicyTree(GroupTreeObject permissions, PGItem item, PGEntityPermissionFlag flag)
			throws CloneNotSupportedException {
		// Returns the permission-tree nodes that received the flag, so callers can post-process
		// them, for example with clean().
		List<GroupTreeObject> result = new ArrayList<>(2);

		String path = item.getPath();
		if (path != null) {
			// With a path, the folder at that path is copied by path and flagged, and "mon" or
			// "msg" objects found at the same path are copied along with their own parent folders.
			GroupTreeObject gto = getPolicyGroups().searchPath(path, "");
			if (gto != null) {
				GroupTreeObject el = GroupTreeObject.createPath(gto.getPath(), permissions);
				el.setAttribute(item.getAction().name(), flag.name());
				result.add(el);
			}

			gto = getPolicyGroups().searchPath(path, "mon");
			if (gto != null)
				result.add(addGtoSetAttributes(permissions, item, gto, flag));

			gto = getPolicyGroups().searchPath(path, "msg");
			if (gto != null)
				result.add(addGtoSetAttributes(permissions, item, gto, flag));

		} else {
			// Without a path, the item is matched by ID or name against "msg" and "mon" elements
			// anywhere in the policy tree, and each match is flagged.
			String name = item.getIdOrName();
			List<GroupTreeObject> elements = getPolicyGroups().findElements(name, "msg");
			if (elements != null) {
				for (GroupTreeObject el : elements) {
					result.add(addGtoSetAttributes(permissions, item, el, flag));
				}
			}

			elements = getPolicyGroups().findElements(name, "mon");
			if (elements != null) {
				for (GroupTreeObject el : elements) {
					result.add(addGtoSetAttributes(permissions, item, el, flag));
				}
			}
		}
		return result;
	}
	
	// connect permission with NodeGroup tree 
	private List<GroupTreeObject> setPermit4NodeGroupTree(GroupTreeObject permissions, PGItem item, PGEntityPermissionFlag flag)
			throws CloneNotSupportedException {
		List<GroupTreeObject> result = new ArrayList<>(2);
		String path = item.getPath();
		if (path != null) {
			// Same scheme as the policy version: a folder match by path, plus an "agt" object at
			// that path.
			GroupTreeObject gto = getNodeGroups().searchPath(path, "");
			if (gto != null) {
				GroupTreeObject el = GroupTreeObject.createPath(gto.getPath(), permissions);
				el.setAttribute(item.getAction().name(), flag.name());
				result.add(el);
			}
			
			gto = getNodeGroups().searchPath(path, "agt");
			if (gto != null)
				result.add(addGtoSetAttributes(permissions, item, gto, flag));

		} else {
			String name = item.getIdOrName();

			// Without a path, every "agt" element matching the ID or name is flagged.
			List<GroupTreeObject> elements = getNodeGroups().findElements(name, "agt");
			if (elements != null) {
				for (GroupTreeObject el : elements) {
					result.add(addGtoSetAttributes(permissions, item, el, flag));
				}
			}
		}
		return result;
	}

	// connect permission with Assignment tree 
	private List<GroupTreeObject> setPermit4AsnTree(GroupTreeObject permissions, PGItem item,
			PGEntityPermissionFlag flag) throws CloneNotSupportedException {
		List<GroupTreeObject> result = new ArrayList<>(2);

		String path = item.getPath();
		if (path != null) {
			// The assignment tree is searched only for "pga" objects, so a path that names just a
			// folder adds nothing.
			GroupTreeObject gto = getAssignmentGroups().searchPath(path, "pga");
			if (gto != null) {
				result.add(addGtoSetAttributes(permissions, item, gto, flag));
			}
		} else {
			String name = item.getIdOrName();

			List<GroupTreeObject> elements = getAssignmentGroups().findElements(name, "pga");
			if (elements != null) {
				for (GroupTreeObject el : elements) {
					result.add(addGtoSetAttributes(permissions, item, el, flag));
				}
			}
		}
		return result;
	}

	private GroupTreeObject addGtoSetAttributes(GroupTreeObject permissions, PGItem item, GroupTreeObject gto,
			PGEntityPermissionFlag flag) throws CloneNotSupportedException {
		// Ensures the object's parent folders exist in the permission tree so the copy lands at
		// the same path as in the source tree.
		GroupTreeObject el = GroupTreeObject.createPath(gto.getParentPath(), permissions);
		// Reuses an existing node with the same name and type, so repeated items for one object
		// add attributes to a single node.
		GroupTreeObject newEl = el.getChild(gto.getName(), gto.getType());
		if (newEl == null) {
			// The source node is cloned rather than attached, so attributes set on the copy do not
			// change the shared object tree.
			newEl = gto.clone();
			el.addElement(newEl);
		}
		// Overwrites any earlier flag for this action on the node, which is why callers apply
		// flags in a fixed order.
		newEl.setAttribute(item.getAction().name(), flag.name());
		return newEl;
	}
}
