package com.britevio.shared.ext;

import com.britevio.shared.exceptions.ConfigException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * The condition group of a forward policy: its UUID, description and forwarding targets.
 */
public class ForwardConditions
{
	public static final String TYPE = "TYPE";
	public static final String TO = "TO";

	public UUID uuid = null;
	public String description = "";

	private List<ForwardCondition> m_conditions = new ArrayList<ForwardCondition>(1);

	/**
	 * CONDITION_ID of the group must be a valid UUID, or ConfigException is thrown. Each property
	 * set gives one condition.
	 */
	public static ForwardConditions getInstance(Properties group, List<Properties> conditions)
	{
		ForwardConditions cnds = new ForwardConditions();
		try {
			cnds.uuid = UUID.fromString(group.getProperty("CONDITION_ID"));
		} catch (RuntimeException e) {
			throw new ConfigException("UUID incorrect");
		}
		cnds.description = group.getProperty("DESCRIPTION", "");
		for (int i = 0; i < conditions.size(); i++) {
			cnds.addNewCondition(conditions.get(i));
		}
		return cnds;
	}

	public static ForwardConditions getNew()
	{
		ForwardConditions cnds = new ForwardConditions();
		cnds.uuid = UUID.randomUUID();
		return cnds;
	}

	public List<ForwardCondition> getConditionList()
	{
		return m_conditions;
	}

	/**
	 * Adds a condition read from the TYPE and TO properties; null adds a TYPE_USERS condition
	 * without users.
	 */
	public ForwardCondition addNewCondition(Properties p)
	{
		ForwardCondition fc = new ForwardCondition();
		if (p != null) {
			fc.type = p.getProperty(TYPE, ForwardCondition.TYPE_USERS);
			fc.to = p.getProperty(TO, "");
		}
		m_conditions.add(fc);
		return fc;
	}

	public void removeCondition(ForwardCondition fc)
	{
		m_conditions.remove(fc);
	}
}
