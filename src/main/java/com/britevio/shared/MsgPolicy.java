/*
 * Builds a message policy from a main Properties set plus a condition group and per-condition
 * Properties, then writes it back out as Properties. create runs fillValues first, so the
 * inherited call type is already filled in before it is checked. It then parses the suppression
 * window and count and the optional PLOG settings, and passes the final suppression values on to
 * MsgConditions.getInstance. getMainProperties writes the same keys back so that create can read
 * them again. getCopy relies on that round trip, giving the copy a new NAME and new condition IDs.
 * getBinary and getParameters split the multi-line monprog value into a program and its arguments.
 */
package com.britevio.shared;

import com.britevio.shared.exceptions.ConfigException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class MsgPolicy extends AbstractPolicy 
{
	/**
	 * Suppression window in seconds, as returned by getIntervalSeconds; a negative parse result is
	 * stored as 0.
	 */
	private int suppressTime         = 0;
	/**
	 * Stays 0 when SUPP_COUNT is missing or not an integer.
	 */
	private int suppressCount        = 0;
	private MsgConditions conditions = null;
	/**
	 * The PLOG fields are read from the Properties only when PLOG_ENABLED is "true"; otherwise the
	 * defaults of 3 and 1 remain.
	 */
	private boolean m_PLOG_enabled   = false;
	private int m_PLOG_logcount      = 3;
	private int m_PLOG_logsize       = 1;
	//***************************************************************************************
	/*
	 * to prevent creation without Conditions by accident
	*/
	protected MsgPolicy()
	{

	}
	
	/**
	 * Gives the policy a time-based name and a single condition from MsgCondition.getNew(1); no
	 * call type or monprog is set here.
	 */
	public static MsgPolicy createNewPolicy()
	{
		MsgPolicy pol = new MsgPolicy();
		pol.policyName = new StringBuilder("Indication_").append(System.currentTimeMillis()).toString();
		pol.conditions = new MsgConditions();
		pol.conditions.addCondition(MsgCondition.getNew(1));
		return pol;
	}

	
	/**
	 * Throws ConfigException only for a call type that is not null, not empty after trimming and
	 * not one of the four accepted names.
	 */
	public static MsgPolicy create(String separator,Properties prop,Properties conditionGroup,List<Properties> conditions) throws ConfigException
	{
		MsgPolicy mp = new MsgPolicy();		
		fillValues(mp,prop,separator);
		// A null call type skips the check entirely, and a value of only spaces trims to empty,
		// which counts as having no call type.
		if(mp.callType!=null)
		{
			mp.callType = mp.callType.trim();
			if(mp.callType.equalsIgnoreCase("EXEC") || 
					mp.callType.equalsIgnoreCase("JAVA") || 
					mp.callType.equalsIgnoreCase("FILE") ||
					mp.callType.equalsIgnoreCase("NAGIN"))
			{
		        // MONPROG is read only for the four listed call types; a missing key gives an
		        // empty string.
		        mp.monprog = prop.getProperty("MONPROG","".intern());
		        if(mp.monprog!=null)
		        	mp.monprog = mp.monprog.trim();
			}
			else if(mp.callType.length()==0)
			{
				//normal, no precalltype
			}
			else
			{
				throw new ConfigException("Unknown CALLTYPE. Must be EXEC | JAVA | FILE | NAGIN | empty");
			}			
		}
		//SUPP_TIME, SUPP_COUNT						
		String suppressT = prop.getProperty("SUPP_TIME","");
		// SUPP_TIME is converted to whole seconds, with 0 passed as the fallback.
		mp.suppressTime = Interval.parseInterval(suppressT,0).getIntervalSeconds();
		if(mp.suppressTime<0)
		{
			mp.suppressTime = 0;
		}
		String suppressC = prop.getProperty("SUPP_COUNT","");
		try
		{
			// A missing key yields "", which fails to parse, so an absent SUPP_COUNT ends up as 0.
			mp.suppressCount = Integer.parseInt(suppressC);
		}
		catch(NumberFormatException e)
		{
			mp.suppressCount = 0;		
		}
		
		String plogStr = prop.getProperty("PLOG_ENABLED");
		if(plogStr!=null && plogStr.equalsIgnoreCase("true"))
		{
			mp.m_PLOG_enabled = true;
			// Both values share one try block: with LOGCOUNT "5" and LOGSIZE "x", the count
			// becomes 5 while the size stays 1.
			try
			{
				String lcount = prop.getProperty("PLOG_LOGCOUNT","3");
				String lsize  = prop.getProperty("PLOG_LOGSIZE","1");
				mp.m_PLOG_logcount = Integer.parseInt(lcount);
				mp.m_PLOG_logsize  = Integer.parseInt(lsize);
			}
			catch(Throwable e)
			{
				//normal
			}
		}
		// Conditions are built last so that they receive the suppression values after clamping and
		// defaulting.
		mp.conditions = MsgConditions.getInstance(conditionGroup,conditions,mp.suppressTime,mp.suppressCount);
		return mp;
	}
	
	/**
	 * Rebuilds the policy through create instead of copying fields, so the copy passes the same
	 * validation as a newly loaded policy.
	 */
	public static MsgPolicy getCopy(MsgPolicy p)
	{
		Properties main = p.getMainProperties();
		// The original Properties become the defaults of the new set, so getProperty still finds
		// every key, while setProperty stores the new NAME only in the copy.
		Properties nMain = new Properties(main);
		String name = nMain.getProperty("NAME");
		nMain.setProperty("NAME", name+"_copy"+System.currentTimeMillis());
		
		Properties cnds = p.getConditions().getProperties();
		Properties nCnds = new Properties(cnds);
		// The group and every condition get new random IDs, so the copy shares no condition or
		// help-text ID with the source.
		nCnds.setProperty("CONDITION_ID", UUID.randomUUID().toString());
		
		List<MsgCondition> al = p.getConditions().getConditionList();
		List<Properties> nAl = new ArrayList<Properties>(al.size());
		for(int i=0;i<al.size();i++)
		{
			MsgCondition c = al.get(i);
			Properties cn = c.getProperties();
			Properties nCn = new Properties(cn);
			nCn.putAll(cn);
			nCn.setProperty("CONDITION_ID", UUID.randomUUID().toString());
			nCn.setProperty("HELPTEXT_ID", UUID.randomUUID().toString());
			nAl.add(nCn);
		}
		
		MsgPolicy n = MsgPolicy.create("►", nMain, nCnds, nAl);
		return n;
	}
	
	@Override
	public MsgConditions getConditions() 
	{
		return conditions;
	}

	/**
	 * @param conditions the conditions to set
	 */
	public void setConditions(MsgConditions conditions)
	{
		this.conditions = conditions;
	}


	public HashSet<String> getAMKeys()
	{
		return this.conditions.getAMKeys();
	}


	/**
	 * Collects the main properties.
	 */
	@Override
	public Properties getMainProperties()
	{
		// Null interval, call type and monprog are replaced in the fields themselves, so the
		// object is changed as a side effect of this call.
		Properties p = super.getMainProperties();
		if(intervalStr==null)
		{
			intervalStr = "0"; 
		}
		p.setProperty("INTERVAL", intervalStr);
		if(callType==null)
			callType="";
		p.setProperty("CALLTYPE", callType);
		if(monprog==null)
			monprog="";
		p.setProperty("MONPROG",monprog);
		p.setProperty("SUPP_COUNT",this.suppressCount+"");

		// Whole minutes are written as minutes, e.g. "2m"; any other value in seconds, e.g. "90s".
		p.setProperty("SUPP_TIME",this.suppressTime%60==0 ? (this.suppressTime/60)+"m" : this.suppressTime+"s");
		// When PLOG is disabled its keys are left out entirely, and create then reads the missing
		// PLOG_ENABLED as disabled.
		if(this.m_PLOG_enabled)
		{
			p.setProperty("PLOG_ENABLED","true");
			p.setProperty("PLOG_LOGCOUNT",""+this.m_PLOG_logcount);
			p.setProperty("PLOG_LOGSIZE",""+this.m_PLOG_logsize);
		}
		// MSD keys are written only when a per-minute maximum above zero is set.
		if(this.m_msd_mpm>0)
		{
			p.setProperty("MSD_MAX_PER_MINUTE", this.m_msd_mpm+"");			
			p.setProperty("MSD_BLOCK_MINUTES", this.m_msd_bm+"");
			p.setProperty("MSD_QUARANTINE_MINUTES", this.m_msd_qm+"");
		}
		return p;
	}
	
	
	public boolean isTriggerEnabled()
	{
		// A monprog of zero or one character counts as having no trigger program.
		if(monprog==null || monprog.length()<=1)
			return false;
		return true;
	}
	
	public String[]getParameters()
	{
		// Returns null when there is no trigger or monprog has only one line; for "a\nb\nc" it
		// returns ["b", "c"].
		String[]res = null;
		if(isTriggerEnabled())
		{
			// first line is the binary, the following lines are its parameters
			String[]full = monprog.split("\n");
			if(full.length>1)
			{
				res = new String[full.length-1];
				for(int i=1;i<full.length;i++)
				{
					res[i-1] = full[i];
				}
				return res;
			}
		}
		return res;
	}
	
	public String getBinary()
	{
		String res = null;
		if(isTriggerEnabled())
		{
			// first line is the binary, the following lines are its parameters
			String[]full = monprog.split("\n");
			// For example, "/bin/x\n-v" yields "/bin/x"; without a trigger the result is null.
			res = full[0];
		}
		return res;
	}
	
	
	
	/**
	 * @return the suppressTime
	 */
	public int getSuppressTime()
	{
		return suppressTime;
	}
	
	
	/**
	 * @param suppressTime the suppressTime to set
	 */
	public void setSuppressTime(int suppressTime) 
	{
		this.suppressTime = suppressTime;
	}
	
	/**
	 * @return the suppressCount
	 */
	public int getSuppressCount()
	{
		return suppressCount;
	}
	/**
	 * @param suppressCount the suppressCount to set
	 */
	public void setSuppressCount(int suppressCount)
	{
		this.suppressCount = suppressCount;
	}

	@Override
	public String getPolicyType()
	{
		// Distinguishes this policy from the monitor policy, which reports "mon".
		return "msg";
	}

	/**
	 * @return the m_PLOG_enabled
	 */
	public boolean isPlogEnabled() {
		return m_PLOG_enabled;
	}

	/**
	 * @param pLOGEnabled the m_PLOG_enabled to set
	 */
	public void setPlogEnabled(boolean pLOGEnabled) {
		m_PLOG_enabled = pLOGEnabled;
	}

	/**
	 * @return the m_PLOG_logcount
	 */
	public int getPlogLogcount() {
		return m_PLOG_logcount;
	}

	/**
	 * @param pLOGLogcount the m_PLOG_logcount to set
	 */
	public void setPlogLogcount(int pLOGLogcount) {
		m_PLOG_logcount = pLOGLogcount;
	}

	/**
	 * @return the m_PLOG_logsize
	 */
	public int getPlogLogsize() {
		return m_PLOG_logsize;
	}

	/**
	 * @param pLOGLogsize the m_PLOG_logsize to set
	 */
	public void setPlogLogsize(int pLOGLogsize) {
		m_PLOG_logsize = pLOGLogsize;
	}

}
