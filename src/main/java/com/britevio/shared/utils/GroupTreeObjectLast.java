package com.britevio.shared.utils;

/**
 * A tree leaf (policy, agent, assignment, package), optionally a link to another tree path.
 */
public class GroupTreeObjectLast extends GroupTreeObject {
	private String m_linkedPath = null;

	/**
	 * @param linkedPath may be null
	 * @param icon may be null
	 */
	public GroupTreeObjectLast(ITreeObject treeObject, String linkedPath, String icon) {
		super(treeObject);
		m_linkedPath = linkedPath;
		// set directly: setIcon does not take null
		m_icon = icon;
	}

	/**
	 * @return true when the linked path is not empty
	 */
	public boolean isItLink() {
		return m_linkedPath != null && m_linkedPath.length() > 0;
	}

	public String getLinkedPath() {
		return m_linkedPath;
	}

	public void setLinkedPath(String linkedPath) {
		m_linkedPath = linkedPath;
	}

	@Override
	public boolean isGroup() {
		return false;
	}
}
