/*
 * Builds a condition group from a group Properties block and one Properties block per condition,
 * and adds conditions with default values on request.
 */
package com.britevio.shared;

import com.britevio.log.RTLogger;
import com.britevio.shared.exceptions.ConfigException;

import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class Conditions extends AbstractConditions<Condition> {

	public static Conditions getInstance(Properties conditionGroup,
			boolean resetType, List<Properties> properties)
			throws ConfigException {

		Conditions cs = new Conditions();
		try {
			cs.uuid = UUID.fromString(conditionGroup
					.getProperty("CONDITION_ID"));
		} catch (RuntimeException e) {
			throw new ConfigException("UUID incorrect");
		}
		cs.description = conditionGroup.getProperty("DESCRIPTION");
		if (cs.description == null)
			cs.description = BM.EMPTY;
		// Each condition is parsed on its own. A RuntimeException from Condition.getInstance
		// records that block as failed and logs it, so the remaining conditions still load.
		for (int i = 0; i < properties.size(); i++) {
			Properties pr = properties.get(i);
			try {
				Condition c = Condition.getInstance(pr, resetType);
				cs.addCondition(c);
			} catch (RuntimeException e) {
				cs.getFailedConditions().add(pr);
				RTLogger.print(1, "failed condition. Error: "
						+ (e.getMessage()));
				RTLogger.print(2, "", e);
			}
		}
		return cs;
	}

	@Override
	public Condition addNewCondition() {
		// With two existing conditions, the new one is described as Condition 3.
		Condition c = Condition.getNew(this.getConditionCount());
		this.addCondition(c);
		return c;
	}
}
