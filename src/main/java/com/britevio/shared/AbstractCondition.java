/*
 * Holds one rule condition's settings as fields and converts them to and from
 * java.util.Properties. initFrom reads the keys named by the constants, normalising the object
 * filter and falling back to defaults, and getProperties writes most of them back under the same
 * keys. The object filter text is compiled once in initFrom into m_filter_obj, with checkPipe
 * deciding first whether to wrap it in brackets. Fifteen custom attribute slots, keyed CA1 to
 * CA15, are filled by initCustomAttributes or initCAs and written by putCustomAttributes, which
 * needs those slots to exist. The static lookup helper expands lookup(...) entries of a variable
 * map through the environment's lookup services.
 */
package com.britevio.shared;

import com.britevio.ext.ILookup;
import com.britevio.log.RTLogger;
import com.britevio.shared.exceptions.PolicyException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public abstract class AbstractCondition {

	public final static String OTHER_SEPARATOR = "@@";
	/**
	 * Five MASK_ALL values, each followed by OTHER_SEPARATOR.
	 */
	public final static String OTHER_MASK_ALL = "<*>@@<*>@@<*>@@<*>@@<*>@@";
		
	public final static String CONDITION_ID = "CONDITION_ID";
	public final static String DESCRIPTION = "C_DESCRIPTION";
	
	public final static String HELPTEXT = "HELPTEXT";
	public final static String HELPTEXT_ID = "HELPTEXT_ID";
	
	public final static String SET_SEVERITY="SET_SEVERITY";
	public final static String SET_APPLICATION="SET_APPLICATION";
	public final static String SET_OBJECT="SET_OBJECT";
	public final static String SET_TEXT="SET_TEXT";
	public final static String SET_MSGGRP = "SET_MSGGRP";
	public final static String SET_GROUP = "SET_GROUP";
	public final static String SET_NODE="SET_NODE";
	
	public final static String SEVERITY="SEVERITY";
	public final static String APPLICATION="APPLICATION";
	public final static String OBJECT="OBJECT";
	public final static String TEXT="TEXT";
	public final static String MSGGRP="MSGGRP";
	public final static String NODE="NODE";

	
	public static final String _THRESHOLD="THRESHOLD";	
	public static final String _RESET="RESET";
	public static final String _DURACTION="DURATION";
	public static final String _KEY="KEY";
	public static final String _INGORE_RESET="IGNORE_RESET";
	public static final String _RESEND="RESEND";
	public static final String SEND_FIRST="SEND_FIRST";

	public final static String VFILTER = "VFILTER";
	
	public final static String MSGKEY="MSGKEY";
	public final static String ACKKEY="ACKKEY";
	
	public final static String NEGATION="NEGATION";

	public final static String SUPP_TIME="SUPP_TIME";
	public final static String SUPP_COUNT="SUPP_COUNT";

	public final static String AUTOACTION="AUTOACTION";
	public final static String AUTOACTIONNODE="AUTOACTION_NODE";
	public final static String AUTOACTIONTIMEOUT="AUTOACTION_TIMEOUT";
	public final static String AUTOACTIONONDUPLICATE="AUTOACTION_ON_DUPLICATE";

	public final static String OPACTION="OPACTION";
	public final static String MASK_ALL = "<*>";
	
	public final static String ACTIONTYPE = "ACTIONTYPE";
	public final static String SEND = "SEND";
	public final static String STOP = "STOP";

	public final static String INSERT_CLOSED = "INSERT_CLOSED"; // 0: do nothing (default), 1: change status of close message to open, 2: disable close
	public final static String TYPE_A = "TYPE_A"; // TYPE_NORMAL = 0;		TYPE_CONTROL = 1;
	public final static String TYPE_K = "TYPE_K"; // TYPE_NORMAL = 0;		TYPE_CONTROL = 1;

	public final static String DEDUPL = "DEDUPL"; // FALSE，TRUE
	public final static String DEDUPL_KEYONLY = "DEDUPL_KEYONLY"; //true,false
	public final static String INSTRUCTION_ACTION = "INSTRUCTION_ACTION";

	/**
	 * Object filter text. initFrom maps empty or "*" to MASK_ALL and compiles the text into
	 * m_filter_obj, while setObjectFilter changes only this text and leaves the compiled pattern
	 * as it was.
	 */
	protected String object = "";
	protected String set_node = "".intern();
	protected String set_object = "".intern();
	protected String set_application = "".intern();
	protected String set_msggrp = "".intern();
	/**
	 * set_text starts null while the other set_ fields start empty; the isOverride checks treat
	 * null and empty the same, so either means no override.
	 */
	protected String set_text = null;
	protected String description = null;
	protected String condition_id = null;
	protected int type_a = 0; //0: normal, 1: control
	protected int type_k = 0; //0, 100, 101
	protected String helptext = null;
	protected String helptext_id = null;
	protected String msgkey = null;
	protected String ackkey = null;
	/**
	 * Deduplication is on unless initFrom sees DEDUPL=FALSE or setDedupl turns it off.
	 */
	protected boolean m_dedupl = true;
	protected boolean m_dedupl_keyOnly = false;
	protected int m_insertClosed = 0;
	protected String autoAction=null;
	protected String autoAction_Node="";
	/**
	 * The default of 120 is kept when AUTOACTION_TIMEOUT is missing or not an integer.
	 */
	protected int autoActionTimeout=120;
	protected int autoActionOnDuplicate = 0;
	protected String opAction=null;
	protected String actionType = null;
	protected String instructionAction = null;
	/**
	 * Compiled form of object, set by initFrom; when PatternB.getPattern throws it keeps its
	 * previous value, which is null on a fresh instance.
	 */
	protected PatternB m_filter_obj = null;
	/**
	 * Index i holds the value for key CA(i+1). The capacity of 15 only reserves room: the list
	 * starts empty until initCAs or initCustomAttributes appends to it.
	 */
	protected ArrayList<String> m_customAttributes = new ArrayList<String>(15);


	/**
	 * Gives the condition and its help text fresh random ids, matches every object through
	 * MASK_ALL, and sets the key and override fields to empty strings, so every isOverride check
	 * returns false until values are set. description, actionType and instructionAction stay null.
	 */
	public AbstractCondition() {
		this.condition_id = java.util.UUID.randomUUID().toString();
		this.msgkey = "".intern();
		this.ackkey = "".intern();
		this.opAction = "".intern();
		this.autoAction = "".intern();
		this.autoAction_Node = "".intern();
		this.autoActionTimeout = 120;
		this.helptext= "".intern();
		this.helptext_id = java.util.UUID.randomUUID().toString();
		this.object = MASK_ALL.intern();
		this.set_application = "".intern();
		this.set_msggrp = "".intern();
		this.set_object = "".intern();
		this.set_node = "".intern();
	}

	/**
	 * Returns the live list, not a copy, so edits by callers change this condition's attributes.
	 */
	public ArrayList<String> getCustomAttributes() {
		return m_customAttributes;
	}

	/**
	 * Appends fifteen empty slots so putCustomAttributes, which reads indices 0 to 14, has entries
	 * to read; on a list that already has entries it appends more rather than resetting.
	 */
	protected void initCAs() {
		for (int i = 0; i < 15; i++) {
			m_customAttributes.add("".intern());
		}
	}
	
	public abstract String getAsSourceString(String nodeSeperator);
		
	/**
	 * Each override check returns true only for a non-null, non-empty value; a default-constructed
	 * condition answers false to all of them.
	 */
	public boolean isOverrideKey() {
		if(this.msgkey!=null && this.msgkey.length()>0)
			return true;
		else
			return false;
	}
	
	public boolean isOverrideCloseMask() {
		if(this.ackkey!=null && this.ackkey.length()>0)
			return true;
		else
			return false;		
	}
	
	public boolean isOverrideNode() {
		if(this.set_node!=null && this.set_node.length()>0)
			return true;
		else
			return false;		
	}
	
	public boolean isOverrideObject() {
		if(this.set_object!=null && this.set_object.length()>0)
			return true;
		else
			return false;		
	}
	
	public boolean isOverrideApplication() {
		if(this.set_application!=null && this.set_application.length()>0)
			return true;
		else
			return false;		
	}

	public boolean isOverrideGroup() {
		if(this.set_msggrp!=null && this.set_msggrp.length()>0)
			return true;
		else
			return false;		
	}

	public boolean isOverrideText() {
		if(this.set_text!=null && this.set_text.length() > 0)
			return true;
		else
			return false;		
	}	
	
	/**
	 * Reads CA1 to CA15 and appends one entry per key, keeping a value only when splitting on '='
	 * does not give exactly one part: "k=v" is kept, while "k", "k=" (split drops the trailing
	 * empty part) and a missing key become empty strings. Entries are appended, so CAn lands at
	 * index n-1 only if the list was empty.
	 */
	public void initCustomAttributes(Properties prop) {
		String ca = null;
		for(int i = 0; i < 15; i++) {
			ca = prop.getProperty("CA"+(i+1));		
			if (ca!=null && ca.length()!=0 && ca.split("=").length!=1)
				m_customAttributes.add(ca.intern());
			else
				m_customAttributes.add("".intern());
		}
	}
	
	/**
	 * Writes slots 0 to 14 back as CA1 to CA15 with the same '=' test, blanking invalid entries;
	 * the list needs at least fifteen entries or get throws IndexOutOfBoundsException.
	 */
	public void putCustomAttributes(Properties prop) {
		String ca = null;
		for(int i = 0; i < 15; i++) {
			ca = m_customAttributes.get(i);		
			if (ca!=null && ca.length()!=0 && ca.split("=").length!=1)
				prop.setProperty("CA"+(i+1),ca);
			else
				prop.setProperty("CA"+(i+1),"");
		}
	}
		
	
	/**
	 * Serialises the settings under the keys initFrom reads. Properties rejects null values with
	 * NullPointerException, so every field written without a guard, including description and
	 * actionType, which the constructor leaves null, must be set by initFrom or a setter first.
	 * Custom attributes are not included; putCustomAttributes adds them to the returned object.
	 */
	public Properties getProperties() {
    	
    	Properties p = new Properties();
    	
    	p.setProperty(DESCRIPTION, this.description);
        p.setProperty(CONDITION_ID, this.condition_id);
        
        p.setProperty(HELPTEXT, this.helptext);
        p.setProperty(HELPTEXT_ID, this.helptext_id);
        
        p.setProperty(ACTIONTYPE, this.actionType);
        p.setProperty(AUTOACTION, this.autoAction);
        p.setProperty(AUTOACTIONNODE, this.autoAction_Node);
        p.setProperty(AUTOACTIONTIMEOUT, this.autoActionTimeout +"");
        // Written only when non-zero, so on reading, initFrom keeps its default of 0.
        if(this.autoActionOnDuplicate != 0)
            p.setProperty(AUTOACTIONONDUPLICATE, this.autoActionOnDuplicate +"");        
        p.setProperty(OPACTION, this.opAction);
        
        p.setProperty("TYPE_A", this.type_a+"");
        p.setProperty("TYPE_K", this.type_k+"");
        // Omitted when null or empty; initFrom then reads it back as an empty string.
        if (this.instructionAction!=null && this.instructionAction.length()>0)
        	p.setProperty(INSTRUCTION_ACTION, this.instructionAction);
        if(this.instructionAction!=null && this.instructionAction.length()>0) 
        	p.setProperty(INSTRUCTION_ACTION, this.instructionAction);

        p.setProperty(DEDUPL, this.m_dedupl + ""); 
        // Only true is written; when the key is absent, initFrom leaves the flag at false on a
        // fresh instance.
        if(m_dedupl_keyOnly)
            p.setProperty(DEDUPL_KEYONLY, "true");
        p.setProperty(INSERT_CLOSED, this.m_insertClosed + "");

		p.setProperty("OBJECT", this.object);
        p.setProperty(ACKKEY, this.ackkey);
        
        // Null override values are written as empty strings, which initFrom reads back as no
        // override.
        p.setProperty(SET_NODE, this.set_node==null?"":this.set_node);
        p.setProperty(SET_OBJECT, this.set_object==null?"":this.set_object);
        p.setProperty(SET_APPLICATION, this.set_application==null?"":this.set_application);

    	return p;
    }
	
	/**
	 * Populates the condition from prop. Missing keys take defaults, and unparsable numbers keep
	 * the current field value and are logged. It ends by appending the custom attributes, so call
	 * it once on a fresh instance to keep CAn at index n-1.
	 */
	public void initFrom(Properties prop) {

		// Uses a raw get, so defaults chained inside prop are not consulted for the id; a missing
		// id gets a new random UUID.
		this.condition_id = (String)prop.get(CONDITION_ID);
		if(this.condition_id==null)
			this.condition_id = java.util.UUID.randomUUID().toString();
    	this.description = prop.getProperty(DESCRIPTION, "");
        this.object = prop.getProperty(OBJECT, "".intern()).trim();
        // Empty or "*" means match all and becomes MASK_ALL; otherwise text with an unescaped '|'
        // and no brackets is wrapped before compiling, for example "a|b" becomes "[a|b]".
        if(this.object==null||this.object.length()==0||"*".equals(this.object)){
        	this.object = MASK_ALL.intern();
		}else{
			this.object = this.object.intern();
			if(checkPipe(this.object)){
				this.object = '['+this.object+']';
				this.object = this.object.intern();
			}
		}
		
		// A parse failure is logged and leaves m_filter_obj unchanged, so callers of
		// getObjectFilterPattern must handle null.
		try {
            m_filter_obj = PatternB.getPattern(this.object);
        } catch (PolicyException e) {
            RTLogger.print(1, "condition id: " + this.condition_id + " has unparsable Object regexp: " + this.object);
        }
        
        this.ackkey = prop.getProperty(ACKKEY, "").trim().intern();
        this.helptext = prop.getProperty(HELPTEXT, "").trim().intern();
        this.helptext_id = prop.getProperty(HELPTEXT_ID, "").trim().intern();
        // KEY takes precedence over MSGKEY; an empty result makes isOverrideKey false.
        this.msgkey = prop.getProperty(_KEY);
        if(this.msgkey == null)
        	this.msgkey = prop.getProperty(MSGKEY, "");
        this.msgkey = this.msgkey.intern();
        
        this.set_application = prop.getProperty(SET_APPLICATION, "").intern();
        this.set_object = prop.getProperty(SET_OBJECT, "").intern();
        // SET_GROUP takes precedence over SET_MSGGRP.
        String setGroup = prop.getProperty(SET_GROUP);
        if(setGroup == null){
            setGroup = prop.getProperty(SET_MSGGRP, "");       	
        }
        this.set_msggrp = setGroup;
        this.set_node = prop.getProperty(SET_NODE, "").intern();
        this.opAction = prop.getProperty(OPACTION, "").intern();        
        // The action type defaults to SEND when the key is absent.
        this.actionType = prop.getProperty(ACTIONTYPE, SEND).intern();

        String typeA=prop.getProperty(TYPE_A);
        if(typeA!=null){
        	try{
        		type_a = Integer.parseInt(typeA);
        	}catch(NumberFormatException nfe){
        		RTLogger.print(5, "typeA is not integer. CondID: " + condition_id);
        	}
        }
        String typeK=prop.getProperty(TYPE_K);
        if(typeK!=null){
        	try{
        		type_k = Integer.parseInt(typeK);
        	}catch(NumberFormatException nfe){
        		RTLogger.print(5, "typeK is not integer. CondID: " + condition_id);
        	}
        }
        
        // Only a case-insensitive FALSE turns deduplication off; any other value, such as "no",
        // leaves it as it was. DEDUPL_KEYONLY likewise turns on only for a case-insensitive true.
        String tmpDedupl = prop.getProperty(DEDUPL);
        if(tmpDedupl!=null && tmpDedupl.equalsIgnoreCase("FALSE"))
        	m_dedupl = false;
        tmpDedupl = prop.getProperty(DEDUPL_KEYONLY);
        if(tmpDedupl!=null && tmpDedupl.equalsIgnoreCase("true"))
        	m_dedupl_keyOnly = true;
        
        this.instructionAction = prop.getProperty(INSTRUCTION_ACTION, "").intern();       
        this.autoAction=prop.getProperty(AUTOACTION, "").intern();
        this.autoAction_Node = prop.getProperty(AUTOACTIONNODE, "").intern();
        String aaTimeout = prop.getProperty(AUTOACTIONTIMEOUT);
        if(aaTimeout!=null){
        	try{
        		autoActionTimeout = Integer.parseInt(aaTimeout);
        	}catch(NumberFormatException nfe){
        		RTLogger.print(5, "AutoActionTimeout is not integer. CondID: " + condition_id);
        	}
        }
        
        String aaOnDupl = prop.getProperty(AUTOACTIONONDUPLICATE);
        if(aaOnDupl != null) {
            try {
                autoActionOnDuplicate = Integer.parseInt(aaOnDupl);
            } catch(NumberFormatException ne) {
        		RTLogger.print(5, "AUTOACTION_ON_DUPLICATE is not integer. CondID: " + condition_id);
            }
        }
        
        // Any failure while parsing INSERT_CLOSED is ignored, keeping the current value (0 on a
        // fresh instance).
        String insClosed = prop.getProperty(INSERT_CLOSED);
        if(insClosed!=null){
        	try{
        		m_insertClosed = Integer.parseInt(insClosed);
        	}catch(Throwable t){
        		//ignore
        	}
        }
        
        initCustomAttributes(prop);
    }	
	
	
	/**
	 * Expands entries whose key has the form lookup(service, var1, var2, ...): the entry's value
	 * is passed to the named service, and the i-th result goes into var i. For example, the key
	 * "lookup(svc, host, ip)" with the single result "a" adds host=a and ip="null", because
	 * missing results become the string null. The map is changed in place and returned; with no
	 * env or no services it is returned untouched.
	 */
	public static Map<String, String> lookup(Map<String, String> variables, IEnv env) {
		if(env != null && env.getLookupServices() != null && env.getLookupServices().size() > 0) {
			ILookup lookupService = null;
			try {
				// New variables are collected separately and merged after the loop, because
				// putting into variables while iterating its entry set would break the iteration;
				// merged names overwrite existing keys.
				Map<String, String> lookupVariables = new HashMap<String, String>(2);
				Collection<String> lookupResult = null;
				String[] extractedVars = null;
				for(Map.Entry<String, String> en : variables.entrySet()) {
					if(en.getKey().startsWith("lookup(") && en.getKey().endsWith(")")) {
						String fBody = en.getKey().substring("lookup(".length(), en.getKey().length() - 1);
						// Commas with surrounding whitespace separate the arguments; the first is
						// the service name and the rest are target variable names.
						String[] splitArr = fBody.split("\\s*,\\s*");
						
						lookupService = env.getLookupService(splitArr[0]);
						// An unknown service, a null result or an exception skips only that entry;
						// other entries still resolve.
						if(lookupService != null) {
							try {
								lookupResult = lookupService.lookup(en.getValue());
								if(lookupResult != null) {
									extractedVars = lookupResult.toArray(new String[0]);
									for(int i = 1; i < splitArr.length; i++) {
										int ii = i - 1;
										lookupVariables.put(splitArr[i], ii < extractedVars.length ? extractedVars[ii] : "null");
									}
								}
							}catch(Exception e) {
								RTLogger.print(5, "", e);
							}
						}
					}
				}
				variables.putAll(lookupVariables);
				return variables;
			}catch(Throwable t) {
				RTLogger.print(5, "", t);
			}
		}
		return variables;
	}	
	
	
	public int getInsertClosed() {
		return m_insertClosed;
	}



	/**
	 * Hash and string form both come from condition_id alone, so it must be non-null or these
	 * calls throw NullPointerException.
	 */
	public int hashCode() {
		return condition_id.hashCode();
	}
	
	public String toString() {
		return condition_id;
	}
	
	/**
	 * Returns true when text, which must not contain both '[' and ']', has a '|' not escaped by a
	 * backslash. The scan starts two characters before the first '|' and toggles on backslashes:
	 * "a|b" gives true; "a\|b" gives false, since its only '|' follows a backslash; and "a\\|b"
	 * gives true, because the doubled backslash escapes itself.
	 */
	public boolean checkPipe(String text){
		if(text==null){
			return false;//null condition
		}else if(text.contains("[")&&text.contains("]")){
			return false;//already enclosed
		}else{
			int cp=text.indexOf('|');
			if(cp==-1)
				return false;
			boolean isBslActive=false;
			for(int i=Math.max(0,cp-2);i<text.length();i++){//starting from cp-2 since max length of regexp form's explanation is 2 and the length of pattern is with a '|' at least 3 
				if(!isBslActive){
					if(text.charAt(i)=='|')
						return true;//surely match
					else isBslActive=text.charAt(i)=='\\';
				}else isBslActive=false;
			}
			return false;//only '\\|'
		}
	}



	/**
	 * @return the object
	 */
	public String getObjectFilter() {
		return object;
	}



	/**
	 * @param object the object to set
	 */
	public void setObjectFilter(String object) {
		// Replaces only the text; m_filter_obj is not recompiled here.
		this.object = object;
	}



	/**
	 * @return the set_node
	 */
	public String getSetNode() {
		return set_node;
	}



	/**
	 * @param setNode the set_node to set
	 */
	public void setSetNode(String setNode) {
		set_node = setNode;
	}



	/**
	 * @return the set_object
	 */
	public String getSetObject() {
		return set_object;
	}



	/**
	 * @param setObject the set_object to set
	 */
	public void setSetObject(String setObject) {
		set_object = setObject;
	}



	/**
	 * @return the set_application
	 */
	public String getSetApplication() {
		return set_application;
	}



	/**
	 * @param setApplication the set_application to set
	 */
	public void setSetApplication(String setApplication) {
		set_application = setApplication;
	}



	/**
	 * @return the set_msggrp
	 */
	public String getSetGroup() {
		return set_msggrp;
	}



	/**
	 * @param setMsggrp the set_msggrp to set
	 */
	public void setSetGroup(String setMsggrp) {
		set_msggrp = setMsggrp;
	}



	/**
	 * @return the set_text
	 */
	public String getSetText() {
		return set_text;
	}



	/**
	 * @param setText the set_text to set
	 */
	public void setSetText(String setText) {
		set_text = setText;
	}



	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}



	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}



	/**
	 * @return the condition_id
	 */
	public String getConditionId() {
		return condition_id;
	}



	/**
	 * @param conditionId the condition_id to set
	 */
	public void setConditionId(String conditionId) {
		condition_id = conditionId;
	}



	/**
	 * @return the type_a
	 */
	public int getTypeA() {
		return type_a;
	}



	/**
	 * @param typeA the type_a to set
	 */
	public void setTypeA(int typeA) {
		type_a = typeA;
	}



	/**
	 * @return the type_k
	 */
	public int getTypeK() {
		return type_k;
	}



	/**
	 * @param typeK the type_k to set
	 */
	public void setTypeK(int typeK) {
		type_k = typeK;
	}



	/**
	 * @return the helptext
	 */
	public String getHelptext() {
		return helptext;
	}



	/**
	 * @param helptext the helptext to set
	 */
	public void setHelptext(String helptext) {
		this.helptext = helptext;
	}



	/**
	 * @return the helptext_id
	 */
	public String getHelptextId() {
		return helptext_id;
	}



	/**
	 * @param helptextId the helptext_id to set
	 */
	public void setHelptextId(String helptextId) {
		helptext_id = helptextId;
	}



	/**
	 * @return the msgkey
	 */
	public String getKey() {
		return msgkey;
	}



	/**
	 * @param msgkey the msgkey to set
	 */
	public void setKey(String msgkey) {
		// A non-empty value makes isOverrideKey return true.
		this.msgkey = msgkey;
	}



	/**
	 * @return the ackkey
	 */
	public String getCloseMask() {
		return ackkey;
	}



	/**
	 * @param ackkey the ackkey to set
	 */
	public void setCloseMask(String ackkey) {
		this.ackkey = ackkey;
	}



	/**
	 * @return the m_dedupl
	 */
	public boolean isDedupl() {
		return m_dedupl;
	}



	/**
	 * @param dedupl the m_dedupl to set
	 */
	public void setDedupl(boolean dedupl) {
		m_dedupl = dedupl;
	}


	
	/**
	 * @return the m_dedupl_keyOnly
	 */
	public boolean isDeduplKeyOnly() {
		return m_dedupl_keyOnly;
	}



	/**
	 * @param deduplKeyOnly the m_dedupl_keyOnly to set
	 */
	public void setDeduplKeyOnly(boolean deduplKeyOnly) {
		m_dedupl_keyOnly = deduplKeyOnly;
	}



	/**
	 * @return the autoAction
	 */
	public String getAutoAction() {
		return autoAction;
	}



	/**
	 * @param autoAction the autoAction to set
	 */
	public void setAutoAction(String autoAction) {
		this.autoAction = autoAction;
	}



	/**
	 * @return the autoAction_Node
	 */
	public String getAutoAction_Node() {
		return autoAction_Node;
	}



	/**
	 * @param autoActionNode the autoAction_Node to set
	 */
	public void setAutoAction_Node(String autoActionNode) {
		autoAction_Node = autoActionNode;
	}



	/**
	 * @return the autoActionTimeout
	 */
	public int getAutoActionTimeout() {
		return autoActionTimeout;
	}



	/**
	 * @param autoActionTimeout the autoActionTimeout to set
	 */
	public void setAutoActionTimeout(int autoActionTimeout) {
		this.autoActionTimeout = autoActionTimeout;
	}



	/**
	 * @return the autoActionOnDuplicate
	 */
	public int getAutoActionOnDuplicate() {
		return autoActionOnDuplicate;
	}



	/**
	 * @param autoActionOnDuplicate the autoActionOnDuplicate to set
	 */
	public void setAutoActionOnDuplicate(int autoActionOnDuplicate) {
		this.autoActionOnDuplicate = autoActionOnDuplicate;
	}



	/**
	 * @return the opAction
	 */
	public String getOpAction() {
		return opAction;
	}



	/**
	 * @param opAction the opAction to set
	 */
	public void setOpAction(String opAction) {
		this.opAction = opAction;
	}



	/**
	 * @return the actionType
	 */
	public String getActionType() {
		return actionType;
	}



	/**
	 * @param actionType the actionType to set
	 */
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}



	/**
	 * @return the instructionAction
	 */
	public String getInstructionAction() {
		return instructionAction;
	}



	/**
	 * @param instructionAction the instructionAction to set
	 */
	public void setInstructionAction(String instructionAction) {
		this.instructionAction = instructionAction;
	}



	/**
	 * @return the m_filter_obj
	 */
	public PatternB getObjectFilterPattern() {
		return m_filter_obj;
	}



	/**
	 * @param filterObj the m_filter_obj to set
	 */
	public void setObjectFilterPattern(PatternB filterObj) {
		// Sets the compiled filter independently of the object text.
		m_filter_obj = filterObj;
	}



	/**
	 * @param insertClosed the m_insertClosed to set
	 */
	public void setInsertClosed(int insertClosed) {
		m_insertClosed = insertClosed;
	}



	/**
	 * @param customAttributes the m_customAttributes to set
	 */
	public void setCustomAttributes(ArrayList<String> customAttributes) {
		// Replaces the list reference itself; putCustomAttributes then needs the new list to hold
		// at least fifteen entries.
		m_customAttributes = customAttributes;
	}

}
