package com.britevio.shared.utils;

/**
 * Resolves a condition ID of a policy to the condition name.
 */
public interface IResolveConditionID {

	public String resolve(String policyName, String conditionID);
}
