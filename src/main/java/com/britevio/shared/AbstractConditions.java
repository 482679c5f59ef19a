/*
 * Keeps an ordered list of conditions of one subtype, together with an id and a description for
 * the whole set. Conditions are found by linear scans comparing condition_id, and getProperties
 * writes only the set-level description and id, not the conditions.
 */
package com.britevio.shared;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public abstract class AbstractConditions<V extends AbstractCondition> {

	public static final String _DESCRIPTION="DESCRIPTION";
 	/**
 	 * The same key string as AbstractCondition.CONDITION_ID, here holding the set's uuid.
 	 */
 	public static final String _UUID="CONDITION_ID";
	
	public UUID uuid = null;
	public String description = null;
		
	protected List<Properties> m_failedProperties = new ArrayList<Properties>();
	protected ArrayList<V> m_conditions = new ArrayList<V>(1);

	public AbstractConditions() {
		this.uuid = java.util.UUID.randomUUID();
		this.description = "";
	}

	public List<V> getConditionList(){
		return m_conditions;
	}

	public void addCondition(V c){
		m_conditions.add(c);
	}

	public abstract V addNewCondition();


	/**
	 * Returns the first condition whose id equals uuid, or null when none matches; a condition
	 * with a null id makes the scan throw.
	 */
	public V getCondition (String uuid) {
		V c = null;
		V ct;
		Iterator<V> it = m_conditions.iterator();
		while (it.hasNext()) {
			ct = it.next();
			if (ct.condition_id.equals(uuid)) {
				c = ct;
				break;
			}
		}
		return c;
	}

	/**
	 * Index of the first condition with that id, or -1 when there is none.
	 */
	public int getConditionNumber (String uuid) {
		int pos = -1;
		V ct;
		if(m_conditions!=null){
			for(int i=0;i<m_conditions.size();i++){
				ct = m_conditions.get(i);
				if (ct.condition_id.equals(uuid)) {
					pos = i;
					break;
				}
			}

		}
		return pos;
	}


	public Properties getProperties() {

		Properties p = new Properties();
		// A null description is replaced in the field itself by an empty string, since Properties
		// rejects null values.
		if(this.description==null){
			this.description="";
		}
		p.setProperty(_DESCRIPTION, this.description);
		p.setProperty(_UUID, this.uuid.toString());
		return p;
	}





	public int getConditionCount() {
		return this.m_conditions.size();
	}
	public V getCondition(int pos){
		return this.m_conditions.get(pos);
	}


	public List<Properties> getFailedConditions() {
		return m_failedProperties;
	}


}
