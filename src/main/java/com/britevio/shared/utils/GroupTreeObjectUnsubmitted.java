package com.britevio.shared.utils;

/**
 * A node not yet submitted. The tree's flatteners treat it as a container.
 */
public class GroupTreeObjectUnsubmitted extends GroupTreeObjectLast {

	public GroupTreeObjectUnsubmitted(ITreeObject treeObject, String linkedPath, String icon) {
		super(treeObject, linkedPath, icon);
	}

	@Override
	public boolean isUnsubmitted() {
		return true;
	}
}
