/*
 * Holds one forwarding policy: a name and metadata, an active flag, the numbers of the
 * ForwardFilter objects it uses, and a ForwardConditions set. The constructor reads the main keys
 * from Properties and getMainProperties writes them back; FILTER_LIST is a comma-separated list of
 * filter numbers, and conditions come from their own properties. A second list, m_filterTypes,
 * holds type codes added through addFilterType and queried by hasType. Policies are ordered,
 * compared and hashed by name.
 */
package com.britevio.shared.ext;

import com.britevio.shared.IID;
import com.britevio.shared.exceptions.ConfigException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

public class ForwardPolicy implements Comparable<ForwardPolicy>, IID
{
	// keys in the properties
	public static String NAME = "NAME";
	public static String DESCRIPTION = "DESCRIPTION";
	public static String POLICY_VERSION = "POLICY_VERSION";
	public static String FILTER_LIST = "FILTER_LIST";
	public static String IS_ACTIVE = "IS_ACTIVE";


	/**
	 * Read from the VERSION key, which is separate from policy_version. getMainProperties does not
	 * write it.
	 */
	public String syntax = null;
	public String policy_version = "1.0";
	public String separator = null;
	public String policyName = null;
	public String description = null;
	public List<Integer>	m_filters = new ArrayList<Integer>();
	/**
	 * Filter type codes supplied from outside through addFilterType or setFilterTypes; nothing in
	 * this class derives them from m_filters.
	 */
	protected volatile ArrayList<Integer> m_filterTypes = new ArrayList<Integer>();
	public ForwardConditions	conditions = null;

	/**
	 * getDuplicate shares this object by reference, so a duplicate and its source switch on and
	 * off together.
	 */
	public AtomicBoolean isActive = new AtomicBoolean(true);


	public ForwardPolicy()
	{
	}

	/**
	 * NAME is required. IS_ACTIVE turns the policy off only for the text false in any case, and a
	 * missing key leaves it on. policy_version becomes null when POLICY_VERSION is missing.
	 */
	public ForwardPolicy(final String sep, final Properties pr, final Properties cGroup, final List<Properties> cs)
	{
		policyName = pr.getProperty(NAME);
		final String isActiveStr = pr.getProperty(IS_ACTIVE);

		if (isActiveStr != null && isActiveStr.equalsIgnoreCase("FALSE"))
			isActive.set(false);

		if (policyName == null)
			throw new ConfigException("Msg policy has no name.");

		description = pr.getProperty(DESCRIPTION);
		policy_version = pr.getProperty(POLICY_VERSION);
		separator = sep;
		final String filters = pr.getProperty(FILTER_LIST);
		// FILTER_LIST "3, 1,2" becomes [1, 2, 3]. Duplicates are kept, and an empty or non-numeric
		// entry, as in "1,,2", throws NumberFormatException.
		if (filters != null && filters.trim().length() > 0){
			final String[] ints = filters.split(",");
			for(int i = 0; i < ints.length; i++)
			{
				final Integer fNumber = Integer.valueOf(ints[i].trim());
				m_filters.add(fNumber);
			}
			Collections.sort(m_filters);
		}
		syntax = pr.getProperty("VERSION");

		conditions = ForwardConditions.getInstance(cGroup, cs);
	}

	/**
	 * Starts inactive, with no filters and fresh conditions. The current time in milliseconds is
	 * appended to the name, so a null or empty name gives "ServerFilter_" plus that number.
	 */
	public static ForwardPolicy createNewForwardPolicy(String name)
	{
		if (name==null || name.length()==0)
			name = "ServerFilter_";

		final ForwardPolicy fpol = new ForwardPolicy();
		fpol.policyName = name+System.currentTimeMillis();

		fpol.isActive.set(false);
		fpol.description = "";
		fpol.policy_version = "1.0";
		fpol.separator = "\u25BA";
		fpol.syntax = "1.0";

		fpol.m_filters.clear();

		fpol.conditions = ForwardConditions.getNew();

		return fpol;
	}

	/**
	 * Copies the filter numbers into a new list but shares the isActive flag and the conditions
	 * object with the source. m_filterTypes starts empty, and the separator is reset to the fixed
	 * character rather than copied.
	 */
	public static ForwardPolicy getDuplicate(final ForwardPolicy ff)
	{
		final ForwardPolicy dup = new ForwardPolicy();
		dup.policyName = ff.policyName;

		dup.isActive = ff.isActive;
		dup.description = ff.description;
		dup.policy_version = ff.policy_version;
		dup.separator = "\u25BA";
		dup.syntax = ff.syntax;
		dup.m_filters = new ArrayList<Integer>();
		dup.m_filters.addAll(ff.m_filters);

		dup.conditions = ff.getConditions();

		return dup;
	}

	/**
	 * Collects the comma-separated names in the "to" field of each TYPE_USERS condition, trimmed
	 * and without duplicates, in first-seen order. For example, "a, b" and "b,c" give [a, b, c],
	 * and an empty field adds an empty name.
	 */
	public List<String> getAllUsers()
	{
		final List<String> users = new LinkedList<String>();

		// iterate all conditions to get the user list of type of ForwardCondition.TYPE_USERS
		final Iterator<ForwardCondition> iter = conditions.getConditionList().iterator();
		while (iter.hasNext())
		{
			final ForwardCondition fc = iter.next();
			if (fc.type.equals(ForwardCondition.TYPE_USERS))
			{
				final String userList = fc.to;
				final String[] usArr = userList.split(",");
				for (int i = 0; i < usArr.length; i++)
				{
					final String u = usArr[i].trim();
					if (!users.contains(u))
						users.add(u);
				}
			}
		}

		return users;
	}

	public ForwardConditions getConditions()
	{
		return conditions;
	}

	public Properties getMainProperties()
	{
		final Properties p = new Properties();
		p.setProperty(NAME, policyName);
		// AtomicBoolean prints as true or false, which the constructor's IS_ACTIVE test reads
		// back.
		p.setProperty(IS_ACTIVE, ""+isActive);
		if (policy_version != null)
			p.setProperty(POLICY_VERSION, policy_version);
		if (description != null)
			p.setProperty(DESCRIPTION, description);

		// List text "[1, 2, 3]" is reduced to "1,2,3", the format the constructor splits.
		String aaa = m_filters.toString();
		aaa = aaa.replace("[", "");
		aaa = aaa.replace("]", "");
		aaa = aaa.replace(" ", "");
		p.setProperty(FILTER_LIST, aaa);

		return p;
	}

	public boolean isActive()
	{
		return isActive.get();
	}

	public void setActive(final boolean activate)
	{
		isActive.set(activate);
	}

	/**
	 * Appends only the numbers not already present and does not re-sort, so the list may lose the
	 * order the constructor set.
	 */
	public void addFilter(final List<ForwardFilter> filterList)
	{
		for(int i = 0; i < filterList.size(); i++)
		{
			if(!m_filters.contains(filterList.get(i).getNumber()))
				m_filters.add(filterList.get(i).getNumber());
		}
	}

	public void updateFilter(final ForwardFilter ff)
	{
		if(m_filters.contains(ff.getNumber()))
		{
			// getNumber returns an Integer, so this calls remove(Object) and removes the value,
			// not the element at that index. The net effect is to move the number to the end of
			// the list.
			m_filters.remove(ff.getNumber());
			m_filters.add(ff.getNumber());
		}
	}

	public void removeFilters(final ArrayList<ForwardFilter> filterList)
	{
		for(int i = 0; i < filterList.size(); i++)
		{
			if(m_filters.contains(filterList.get(i).getNumber()))
			{
				// remove(Object) drops only the first occurrence, so a number listed twice is
				// still listed once afterwards.
				m_filters.remove(filterList.get(i).getNumber());
			}
		}
	}

	public ForwardCondition addNewCondition()
	{
		return conditions.addNewCondition(null);
	}

	public void removeCondition(final ForwardCondition fc)
	{
		conditions.removeCondition(fc);
	}


	@Override
	public int compareTo(final ForwardPolicy o)
	{
		return policyName.compareTo(o.policyName);
	}

	/**
	 * Two policies with null names are equal; otherwise the names are compared exactly.
	 */
	@Override
	public boolean equals(final Object obj)
	{
		if (obj == null || !(obj instanceof ForwardPolicy))
			return false;

		if(policyName == null)
		{
			if(((ForwardPolicy)obj).policyName == null)
				return true;
			return false;
		}

		return policyName.equals(((ForwardPolicy)obj).policyName);
	}

	@Override
	public int hashCode()
	{
		// Matches equals for named policies. Like compareTo, it needs a non-null name.
		return policyName.hashCode();
	}
	
	public boolean hasType(final Integer type)
	{
		return m_filterTypes.contains(type);
	}
	
	/**
	 * Returns a copy, so callers cannot change m_filters through it; setFilters, by contrast,
	 * keeps the caller's list.
	 */
	public List<Integer> getFilters()
	{
		return new ArrayList<Integer>(m_filters);	
	}
	
	public void clearFilterTypes()
	{
		if(m_filterTypes != null)
			m_filterTypes.clear();
	}

	public String getID()
	{
		return policyName;
	}

	public String getSyntax() {
		return syntax;
	}

	public void setSyntax(String syntax) {
		this.syntax = syntax;
	}

	public String getPolicy_version() {
		return policy_version;
	}

	public void setPolicy_version(String policyVersion) {
		this.policy_version = policyVersion;
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<Integer> getFilterTypes() {
		return m_filterTypes;
	}

	public void setFilterTypes(ArrayList<Integer> filterTypes) {
		this.m_filterTypes = filterTypes;
	}

	/**
	 * Recreates the list if setFilterTypes stored null. Duplicate codes are appended.
	 */
	public void addFilterType(final Integer filterType) {
		if(m_filterTypes == null)
			m_filterTypes = new ArrayList<Integer>(4);
		this.m_filterTypes.add(filterType);
	}
	
	public AtomicBoolean getIsActive() {
		return isActive;
	}

	public void setIsActive(AtomicBoolean isActive) {
		this.isActive = isActive;
	}

	public void setFilters(List<Integer> filters) {
		this.m_filters = filters;
	}

	public void setConditions(ForwardConditions conditions) {
		this.conditions = conditions;
	}
	
	/**
	 * True as soon as any condition is of TYPE_USERS.
	 */
	public boolean isUserPolicy()
	{
		boolean isUserPolicy = false;
		final Iterator<ForwardCondition> iterator = this.getConditions().getConditionList().iterator();
		
		while(iterator.hasNext())
		{
			final ForwardCondition fc = iterator.next();
			if(ForwardCondition.TYPE_USERS.equals(fc.type))
				return true;
		}

		return isUserPolicy;
	}

	/**
	 * Stricter than isUserPolicy: true only when the user condition is the policy's only
	 * condition.
	 */
	public boolean isUserPolicyValid() {
		final List<ForwardCondition> fclist = this.getConditions().getConditionList();

		if(fclist.size()==1 &&
		   ForwardCondition.TYPE_USERS.equals(fclist.get(0).type))
			return true;

		return false;
	}
}
