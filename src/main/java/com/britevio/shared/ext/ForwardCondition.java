package com.britevio.shared.ext;

/**
 * One forwarding target of a forward policy: its type and, for TYPE_USERS, the comma-separated
 * user names.
 */
public class ForwardCondition
{
	public static final String TYPE_USERS = "USERS";

	public String type = TYPE_USERS;
	public String to = "";
}
