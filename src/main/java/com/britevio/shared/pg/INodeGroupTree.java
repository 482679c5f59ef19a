/*
 * Exposes a node group tree as a GroupTreeObject; IPowerGroupMgr.setNodeGroups accepts it.
 */
package com.britevio.shared.pg;

import com.britevio.shared.utils.GroupTreeObject;

public
interface INodeGroupTree
{
	public
	GroupTreeObject getNodeGroupTree ();
}
