/*
 * Builds a group of message conditions from one group Properties and a list of per-condition
 * Properties, with the policy's suppression defaults passed to each. A condition that throws
 * PolicyException is recorded as failed and logged, and the rest are still built. The
 * application@@group keys of every built condition are collected into one set.
 */
package com.britevio.shared;

import com.britevio.log.RTLogger;
import com.britevio.shared.exceptions.ConfigException;
import com.britevio.shared.exceptions.PolicyException;

import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class MsgConditions extends AbstractConditions<MsgCondition> {
	private HashSet<String> m_AMkeys = null;

	/**
	 * CONDITION_ID must parse as a UUID; a missing or malformed value becomes ConfigException. A
	 * missing DESCRIPTION becomes "". Only PolicyException is caught for each condition, so any
	 * other exception ends the whole build.
	 */
	public static MsgConditions getInstance(Properties conditionGroup, List<Properties> properties, int supptime,
			int suppcount) {
		MsgConditions cnds = new MsgConditions();
		try {
			cnds.uuid = UUID.fromString(conditionGroup.getProperty("CONDITION_ID"));
		} catch (RuntimeException e) {
			throw new ConfigException("UUID incorrect");
		}
		cnds.description = conditionGroup.getProperty("DESCRIPTION");
		if (cnds.description == null) {
			cnds.description = "";
		}
		cnds.m_AMkeys = new HashSet();
		for (int i = 0; i < properties.size(); i++) {
			Properties pr = properties.get(i);
			try {
				MsgCondition c = MsgCondition.getInstance(pr, supptime, suppcount);
				cnds.addCondition(c);
				cnds.m_AMkeys.addAll(c.getAMKey());
			} catch (PolicyException e) {
				cnds.getFailedConditions().add(pr);
				RTLogger.print(1,
						new StringBuilder("failed condition. Error: ").append(e.getMessage()).toString());
				RTLogger.print(5, "", e);
			}
		}
		return cnds;
	}

	@Override
	public MsgCondition addNewCondition() {
		MsgCondition c = MsgCondition.getNew(getConditionCount() + 1);
		addCondition(c);
		return c;
	}

	public HashSet<String> getAMKeys() {
		return this.m_AMkeys;
	}
}
