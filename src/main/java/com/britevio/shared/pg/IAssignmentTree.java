/*
 * Exposes an assignment tree as a GroupTreeObject; IPowerGroupMgr.setAssignmentGroups accepts it.
 */
package com.britevio.shared.pg;

import com.britevio.shared.utils.GroupTreeObject;

public interface IAssignmentTree
{
	public GroupTreeObject getAsnTree();
}
