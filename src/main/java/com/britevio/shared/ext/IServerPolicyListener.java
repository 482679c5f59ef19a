/*
 * Callback for server policy template events, where eventno is one of the ON_ codes declared here
 * and arrives with the template concerned.
 */
package com.britevio.shared.ext;

public interface IServerPolicyListener
{
	public static final int ON_ACTIVATE = 1;
	public static final int ON_DEACTIVATE = 2;
	public static final int ON_ENABLE = 3;
	public static final int ON_DISABLE = 4;
	public static final int ON_DISABLE_POSTACTION_NONE = 5;
	public static final int ON_DISABLE_POSTACTION_DROP = 6;
	public static final int ON_DISABLE_POSTACTION_PUBLISH = 7;

	public void onEvent(final int eventno, final ServerPolicyTemplate spt);
}
