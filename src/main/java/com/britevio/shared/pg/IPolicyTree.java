/*
 * Exposes a policy tree as a GroupTreeObject; IPowerGroupMgr.setPolicyGroups accepts it.
 */
package com.britevio.shared.pg;

import com.britevio.shared.utils.GroupTreeObject;

public interface IPolicyTree
{
	public
	GroupTreeObject getPolicyTree();
}
