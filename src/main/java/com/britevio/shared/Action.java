/*
 * Describes one process call: what to call, its call type, its timeout in seconds, a label, an
 * icon, help text and two flags. An Action is built from a Properties map, created with fresh
 * values by getNew, or filled from a stream by read. It goes back out through getProperties or
 * send. read and send handle the fields in the same order and with the same types, so a change to
 * one must be made in the other. clone goes through the properties path and gives the copy new IDs
 * and a new label.
 */
package com.britevio.shared;

import com.britevio.log.RTLogger;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.Properties;
import java.util.UUID;

public class Action implements IODataStream, Cloneable
{

	static private final String EXEC = "EXEC";
	static private final String TRUE = "TRUE";
	static private final String FALSE = "FALSE";

	// ---------------------------------------------------------------------------------
	static final public String ID = "ID";
	/** Label=Label, Description=Label, TYPE=STRING */
	static final public String LABEL = "LABEL";
	/** Label=calltype, Description=process calltype, TYPE=STRING */
	static final public String CALLTYPE = "CALLTYPE";
	/** Label=call, Description=process call, TYPE=STRING */
	static final public String CALL = "CALL";
	/** Label=timeoutSeconds, Description=process timeout, TYPE=INT */
	static final public String TIMEOUT = "TIMEOUT";
	/** Label=Icon, Description=Icon, TYPE=STRING */
	static final public String ICON = "ICON";
	/** Label=Description, Description=Description, TYPE=STRING */
	static final public String DESCRIPTION = "DESCRIPTION";
	/** Label=Optional Parameters, Description=Optional Parameters, TYPE=STRING */
	static final public String OPTIONAL_PARAMETERS = "OPTIONAL_PARAMETERS";
	/** Label=Are Optional Parameters ?, Description=Are Optional Parameters ?, TYPE=BOOLEAN */
	static final public String OPTIONAL_P = "OPTIONAL_P";
	/** Label=Server Action, Description=Server Action, TYPE=BOOLEAN */
	static final public String SERVER_ACTION = "SERVER_ACTION";
	/** Label=help text, Description=help text, TYPE=STRING */
	static final public String HELPTEXT = "HELPTEXT";
	/** Label=help text id, Description=help text id, TYPE=STRING */
	static final public String HELPTEXT_ID = "HELPTEXT_ID";

	// ---------------------------------------------------------------------------------
	public String m_ID = null;
	public String m_label = null;
	public String m_calltype = null;
	public String m_call = null;
	/**
	 * Kept when TIMEOUT is absent or not an integer.
	 */
	public int m_timeoutSeconds = 2 * 60; // 2 Min. = Default Timeout
	public String m_icon = null;
	public String m_description = null;
	public String m_optional_parameters = null;
	public boolean m_optional = false;
	public boolean m_serverAction = false;
	public String m_help = null;
	public String m_helpID = null;

	private Action()
	{
	}

	/**
	 * ID and HELPTEXT_ID get a fresh random UUID when they are missing or empty, so two Actions
	 * built from the same map without them get different IDs. CALL and OPTIONAL_PARAMETERS have no
	 * default and may stay null. The other strings fall back to fixed defaults.
	 */
	public Action(
			Properties prop)
	{
		m_ID = prop.getProperty(ID);
		if (m_ID == null || m_ID.length() == 0)
			m_ID = java.util.UUID.randomUUID().toString();
		m_label = prop.getProperty(LABEL, "No Label");
		m_calltype = prop.getProperty(CALLTYPE, EXEC);
		m_call = prop.getProperty(CALL);
		// A non-integer timeout such as 2m is logged at level 5, and the field keeps 120.
		String aaTimeout = prop.getProperty(TIMEOUT);
		if (aaTimeout != null)
		{
			try
			{
				m_timeoutSeconds = Integer.parseInt(aaTimeout);
			}
			catch (NumberFormatException e)
			{
				RTLogger.print(5, "Action timeout is not integer. Action: " + m_label);
			}
		}
		m_icon = prop.getProperty(ICON, "default");
		m_description = prop.getProperty(DESCRIPTION, "");
		m_optional_parameters = prop.getProperty(OPTIONAL_PARAMETERS);
		// Only TRUE, in any case, sets the flag; any other text leaves it false. SERVER_ACTION
		// below follows the same rule.
		String optional = prop.getProperty(OPTIONAL_P, Action.FALSE);
		if (optional != null && optional.equalsIgnoreCase(Action.TRUE))
			m_optional = true;

		String serverActionStr = prop.getProperty(SERVER_ACTION);
		if (serverActionStr != null && serverActionStr.equalsIgnoreCase(Action.TRUE))
			m_serverAction = true;
		m_help = prop.getProperty(HELPTEXT, "");
		m_helpID = prop.getProperty(HELPTEXT_ID);
		if (m_helpID == null || m_helpID.length() == 0)
			m_helpID = java.util.UUID.randomUUID().toString();
	}

	/**
	 * Unlike the constructor, this gives every string field a non-null value. The label is made
	 * distinct by the current time in milliseconds, as NewAction_ followed by the clock value.
	 */
	public static Action getNew()
	{
		Action action = new Action();
		action.m_ID = java.util.UUID.randomUUID().toString();
		action.m_helpID = java.util.UUID.randomUUID().toString();
		action.m_label = "NewAction_" + System.currentTimeMillis();
		action.m_optional = false;
		action.m_call = "";
		action.m_calltype = EXEC;
		action.m_timeoutSeconds = 120;
		action.m_description = "";
		action.m_help = "";
		action.m_icon = "";
		action.m_optional_parameters = "";
		action.m_serverAction = false;
		return action;
	}

	// ---------------------------------------------------------------------------------------
	@Override
	public Object read(
			SDataInputStream dis) throws IOException
	{
		// The stream holds no field names, only values in this order and these types, matching
		// send. The object itself is filled, and null is returned.
		m_call = dis.readUTF();
		m_calltype = dis.readUTF();
		m_timeoutSeconds = dis.readInt();
		m_description = dis.readUTF();
		m_help = dis.readUTF();
		m_helpID = dis.readUTF();
		m_icon = dis.readUTF();
		m_ID = dis.readUTF();
		m_label = dis.readUTF();
		m_optional = dis.readBoolean();
		m_optional_parameters = dis.readUTF();
		m_serverAction = dis.readBoolean();
		return null;
	}

	/**
	 * Writes the fields in exactly the order read expects. Each string goes to writeUTF as it is.
	 */
	@Override
	public void send(
			SDataOutputStream dos) throws IOException
	{
		dos.writeUTF(m_call);
		dos.writeUTF(m_calltype);
		dos.writeInt(m_timeoutSeconds);
		dos.writeUTF(m_description);
		dos.writeUTF(m_help);
		dos.writeUTF(m_helpID);
		dos.writeUTF(m_icon);
		dos.writeUTF(m_ID);
		dos.writeUTF(m_label);
		dos.writeBoolean(m_optional);
		dos.writeUTF(m_optional_parameters);
		dos.writeBoolean(m_serverAction);
	}

	/**
	 * Properties rejects null values, so a null m_call or m_optional_parameters is left out here.
	 * An Action built from properties without CALL or OPTIONAL_PARAMETERS leaves them null.
	 */
	public Properties getProperties()
	{
		Properties prop = new Properties();
		if (m_call != null)
			prop.put(CALL, m_call);
		prop.put(CALLTYPE, m_calltype);
		prop.put(TIMEOUT, "" + m_timeoutSeconds);
		prop.put(DESCRIPTION, m_description);
		prop.put(HELPTEXT, m_help);
		prop.put(HELPTEXT_ID, m_helpID);
		prop.put(ICON, m_icon);
		prop.put(ID, m_ID);
		prop.put(LABEL, m_label);
		if (m_optional)
			prop.put(OPTIONAL_P, Action.TRUE);
		else
			prop.put(OPTIONAL_P, Action.FALSE);
		if (m_optional_parameters != null)
			prop.put(OPTIONAL_PARAMETERS, m_optional_parameters);
		if (m_serverAction)
			prop.put(SERVER_ACTION, Action.TRUE);
		else
			prop.put(SERVER_ACTION, Action.FALSE);
		return prop;
	}

	@Override
	public Action clone()
	{
		// The copy is read by the constructor from a Properties map whose defaults are this
		// action's properties. A new ID and HELPTEXT_ID are set so the copy never shares them. The
		// label gets _COPY_ plus the current milliseconds, so Run becomes Run_COPY_ followed by
		// the clock value. The later setProperty calls repeat values the defaults already supply.
		Properties props = this.getProperties();
		Properties nP = new Properties(props);
		nP.setProperty(ID, java.util.UUID.randomUUID().toString());
		nP.setProperty(HELPTEXT_ID, java.util.UUID.randomUUID().toString());
		nP.setProperty(LABEL, m_label + "_COPY_" + System.currentTimeMillis());

		if (m_call != null)
			nP.setProperty(CALL, m_call);
		nP.setProperty(CALLTYPE, m_calltype);
		nP.setProperty(TIMEOUT, "" + m_timeoutSeconds);
		nP.setProperty(DESCRIPTION, m_description);
		nP.setProperty(HELPTEXT, m_help);
		nP.setProperty(ICON, m_icon);

		if (m_optional)
			nP.setProperty(OPTIONAL_P, Action.TRUE);
		else
			nP.setProperty(OPTIONAL_P, Action.FALSE);

		if (m_optional_parameters != null)
			nP.setProperty(OPTIONAL_PARAMETERS, m_optional_parameters);

		if (m_serverAction)
			nP.setProperty(SERVER_ACTION, Action.TRUE);
		else
			nP.setProperty(SERVER_ACTION, Action.FALSE);

		Action newAction = new Action(nP);
		return newAction;
	}

}
