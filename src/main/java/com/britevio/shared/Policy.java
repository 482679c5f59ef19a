/*
 * Defines a threshold-based monitor policy and decides which condition a measured value reaches.
 * createPolicy checks the call type and TYPE, reads RESET and the performance-map settings, and
 * then builds Conditions with the final reset flag. getSeverity walks the conditions that match an
 * object in list order and applies the thresholds according to the type's direction, using a reset
 * level to hold a reached condition. getTypeInt caches the integer form of the type until setType
 * clears it. getClassMap parses PERF_MAP lazily into patterns mapped to CFI values.
 */
package com.britevio.shared;

import com.britevio.shared.exceptions.ConfigException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class Policy extends AbstractPolicy
{
	public static final String EXTERNAL     = "EXTERNAL";
	public static final String EXEC         = "EXEC";
	public static final String JAVA         = "JAVA";
	public static final String FILE         = "FILE";
	public static final String NAGIN        = "NAGIN";
	public static final String INTERVAL     = "INTERVAL";
	public static final String TYPE         = "TYPE";
	public static final String RESET        = "RESET";
	public static final String CALLTYPE     = "CALLTYPE";
	public static final String MONPROG      = "MONPROG";
	public static final String MAXTHRESHOLD = "MAXTHRESHOLD";
	public static final String MINTHRESHOLD = "MINTHRESHOLD";
	public static final String MAXONLYCHANGES = "MAXONLYCHANGES";
	public static final String MINONLYCHANGES = "MINONLYCHANGES";
	public static final String STDDEV         = "STDDEV";
	public static final String STDDEVMIN      = "STDDEVMIN";
	


	

	/**
	 * type is the text form of the policy type; m_type_int is its cached integer form, cleared by
	 * setType.
	 */
	private String type                  = null;
	private Integer m_type_int           = null;
	/**
	 * Only a RESET value of "NO", in any case, turns this off.
	 */
	private boolean reset                = true;
	private Conditions conditions        = null;

	
	//--------- stuff for performance monitor - evaluates the CFI ------------
	public static final String PERF_MAP  = "PERF_MAP";
	public static final String PERF_ACTIVE  = "PERF_ACTIVE";
	public static final String DEFAULT_KEY  = "<$HOST>:<$NAME>:<$OBJECT>:<$VALUE>";
	private String perfmap = "".intern();
	private boolean perfactive = false;
	private Map<PatternB, CFI> perfmapR  = null;   // not saved in the policy but during the evaluation
	
	/*
	 * Constants
	 */
	
	public static final int MAXTHRESHOLD_INT = 1;
	public static final int MINTHRESHOLD_INT = 2;
	public static final int MAXONLYCHANGES_INT = 3;
	public static final int MINONLYCHANGES_INT = 4;
	public static final int STDDEV_INT = 5;
	public static final int STDDEVMIN_INT = 6;

	
	/*
	 * to prevent creation without Conditions by accident
	*/
	protected Policy()
	{

	}
	
	/**
	 * Defaults to EXEC, MAXTHRESHOLD, one condition from Condition.getNew(0), and DEFAULT_KEY as
	 * the message key.
	 */
	public static Policy createNewPolicy()
	{
		Policy pol = new Policy();
		pol.policyName = new StringBuilder("Monitor_").append(System.currentTimeMillis()).toString();
		pol.callType = Policy.EXEC.intern();
		pol.setType(Policy.MAXTHRESHOLD.intern());
		pol.conditions = new Conditions();
		pol.conditions.addCondition(Condition.getNew(0));
		pol.msgkey = DEFAULT_KEY.intern();
		return pol;
	}

	
	public static Policy createPolicy(String separator,Properties prop,Properties conditionGroup,List<Properties> conditions) throws ConfigException
	{
	    	Policy pol = new Policy();
	    	fillValues(pol,prop,separator);
	    	// NAGIN, which the message policy accepts, is rejected here, and EXTERNAL clears
	    	// monprog.
	    	if(pol.callType.equalsIgnoreCase(EXEC) 
	    			|| pol.callType.equalsIgnoreCase(JAVA) 
	    			|| pol.callType.equalsIgnoreCase(FILE))
	    	{
	    		// MONPROG must be present for EXEC, JAVA and FILE; it is stored trimmed.
	    		pol.monprog = prop.getProperty(MONPROG).trim();
	    	}
	    	else if(pol.callType.equalsIgnoreCase(EXTERNAL))
	    	{
	    		pol.monprog = "".intern();
	    	}
	    	else
	    	{
	    		throw new ConfigException("Unknown CALLTYPE. Must be EXEC | JAVA | EXTERNAL");
	    	}
	    	pol.setType(prop.getProperty(TYPE));
	    	// TYPE is compared case-sensitively here, although getTypeInt later compares it
	    	// ignoring case.
	    	if(pol.type==null || (!(pol.type.equals(MAXTHRESHOLD)) && !(pol.type.equals(MINTHRESHOLD)) && !(pol.type.equals(MAXONLYCHANGES)) && !(pol.type.equals(MINONLYCHANGES)) && !(pol.type.equals(STDDEV)) && !(pol.type.equals(STDDEVMIN))))
	    	{
	    		throw new ConfigException("Unsupported policy type.");
	    	}
	    	else
	    	{
	    		try
	    		{
	    			// A missing RESET makes toUpperCase throw, which is reported as a
	    			// ConfigException; any value other than "NO", such as "yes", leaves reset
	    			// true.
	    			String reset = prop.getProperty(RESET).toUpperCase();
	    			if(reset.equals("NO"))
	    			{
	    				pol.reset = false;
	    			}
	    		}
	    	    	catch(Throwable e)
	    	    	{
	    	    		throw new ConfigException("RESET value is not set or invalid");
	    	    	}
	    		
	    		//perf map
	    		pol.perfmap = prop.getProperty(PERF_MAP,"").intern();
	    		String pa = prop.getProperty(PERF_ACTIVE,"false");
	    		try
	    		{
	    			// parseBoolean does not throw; only "true", ignoring case, turns the
	    			// performance map on.
	    			pol.perfactive = Boolean.parseBoolean(pa);
	    		}
	    		catch(Throwable e)
	    		{
	    			//normal
	    		}
	    		
	    		
	    		
	    		// Built after the reset flag is known, because Conditions.getInstance receives it.
	    		pol.conditions = Conditions.getInstance(conditionGroup,pol.reset, conditions);
	    	}
		return pol;
	}
	
	/**
	 * Rebuilds through createPolicy with a new NAME and new random condition and help-text IDs,
	 * using the original Properties as defaults.
	 */
	public static Policy getCopy(Policy p)
	{
		Properties main = p.getMainProperties();
		Properties nMain = new Properties(main);
		String name = nMain.getProperty("NAME");
		nMain.setProperty("NAME", name+"_copy"+System.currentTimeMillis());
		
		Properties cnds = p.getConditions().getProperties();
		Properties nCnds = new Properties(cnds);
		nCnds.setProperty("CONDITION_ID", UUID.randomUUID().toString());
		
		List<Condition> al = p.getConditions().getConditionList();
		List<Properties> nAl = new ArrayList<Properties>(al.size());
		for(int i=0;i<al.size();i++)
		{
			Condition c = al.get(i);
			Properties cn = c.getProperties();
			Properties nCn = new Properties(cn);
			nCn.putAll(cn);
			nCn.setProperty("CONDITION_ID", UUID.randomUUID().toString());
			nCn.setProperty("HELPTEXT_ID", UUID.randomUUID().toString());
			nAl.add(nCn);
		}
		
		Policy n = Policy.createPolicy("►", nMain, nCnds, nAl);
		return n;
	}
	
	@Override
	public Conditions getConditions() 
	{
		return conditions;
	}

	/**
	 * @param conditions the conditions to set
	 */
	public void setConditions(Conditions conditions)
	{
		this.conditions = conditions;
	}

	/**
	 * Collects the main properties: Interval, type, reset, MSGKEY...
	 */
	@Override
	public Properties getMainProperties()
	{
		// Properties rejects null values, so intervalStr, callType, monprog and spiNAME must be
		// non-null here; VERSION is written only when syntax is set.
		Properties p = super.getMainProperties();
		p.setProperty(INTERVAL, intervalStr);
		p.setProperty(TYPE, getType());
		// Written as YES or NO, which is the form createPolicy reads back.
		if(reset==true)
		{
			p.setProperty(RESET, "YES");
		}
		else
		{
			p.setProperty(RESET, "NO");
		}
		p.setProperty("MSGKEY", (msgkey==null?"":msgkey));
		p.setProperty("CLOSEMASK", (closekey==null?"":closekey));
		p.setProperty(CALLTYPE, callType);
		p.setProperty(MONPROG,monprog);
		p.setProperty("SPI",spiNAME);
		if(syntax!=null)
			p.setProperty("VERSION",syntax);
		// PERF_MAP and PERF_ACTIVE are always written, even when empty or false.
		p.setProperty(PERF_MAP,perfmap);
		p.setProperty(PERF_ACTIVE,""+perfactive);
		
		if(this.m_msd_mpm>0)
		{
			p.setProperty("MSD_MAX_PER_MINUTE", this.m_msd_mpm+"");			
			p.setProperty("MSD_BLOCK_MINUTES", this.m_msd_bm+"");
			p.setProperty("MSD_QUARANTINE_MINUTES", this.m_msd_qm+"");
		}
		
		return p;
	}
	
	public boolean isPerfActive()
	{
		return perfactive;
	}
	
	/**
	 * Built once and cached; lines are split on a newline with any preceding carriage returns. The
	 * text before the first '=' is the CFI and the rest is the pattern, so "cpu=.*CPU.*" maps the
	 * pattern ".*CPU.*" to CFI("cpu"). Lines without '=' are skipped, and so are lines that fail
	 * to parse.
	 */
	public Map<PatternB, CFI> getClassMap()
	{
		if(perfmapR==null)
		{
			perfmapR  = new HashMap<PatternB, CFI>();
			if(perfmap.length()>0)
			{
				String[]lines = perfmap.split("\\r*\\n");
				for(int i=0;i<lines.length;i++)
				{
					try
					{
						String line = lines[i];
						int pos = line.indexOf('=');
						if(pos!=-1)
						{
							String cfi = line.substring(0,pos);
							CFI o = new CFI(cfi);
							String pattern = line.substring(pos+1);
							PatternB pp = PatternB.getPattern(pattern);
							perfmapR.put(pp,o);
						}
					}
					catch(Throwable e)
					{
						//normal
					}
				}
			}
		}
		return perfmapR;
	}

	
	/**
	 * Returns the type as int, the most often used type
	 */
	public int getTypeInt()
	{
		// A null or unrecognised type falls back to MAXTHRESHOLD_INT.
		if(m_type_int==null)
		{
			if(this.type!=null)
			{
				if(this.type.equalsIgnoreCase(Policy.MAXTHRESHOLD))
				{
					m_type_int = Policy.MAXTHRESHOLD_INT;
				}
				else if(this.type.equalsIgnoreCase(Policy.MINTHRESHOLD))
				{
					m_type_int = Policy.MINTHRESHOLD_INT;
				}
				else if(this.type.equalsIgnoreCase(Policy.MAXONLYCHANGES))
				{
					m_type_int = Policy.MAXONLYCHANGES_INT;
				}
				else if(this.type.equalsIgnoreCase(Policy.MINONLYCHANGES))
				{
					m_type_int = Policy.MINONLYCHANGES_INT;
				}
				else if(this.type.equalsIgnoreCase(Policy.STDDEV))
				{
					m_type_int = Policy.STDDEV_INT;
				}
				else if(this.type.equalsIgnoreCase(Policy.STDDEVMIN))
				{
					m_type_int = Policy.STDDEVMIN_INT;
				}
				else
				{
					m_type_int = Policy.MAXTHRESHOLD_INT;
				}
			}
			else
			{
				m_type_int = Policy.MAXTHRESHOLD_INT;
			}
			
		}
		return m_type_int;
	}

	
	/**
	 * Keeps the conditions in list order whose object is the "<*>" wildcard or that isObjectMatch
	 * accepts; isObjectMatch may add captured variables to addVariablesHere.
	 */
	public ArrayList<Condition>  getConditionsForObject(String object,Map<String,String> addVariablesHere)
	{
		ArrayList<Condition> listByObject = new ArrayList<Condition>();
		Condition  cT = null;
		for(int i=0;i<this.getConditions().getConditionCount();i++)
		{
			cT = this.getConditions().getCondition(i);
			if(cT.object=="<*>")
			{
				listByObject.add(cT);					
			}
			else if(cT.isObjectMatch(object,addVariablesHere))
			{
				listByObject.add(cT);
			}
		}
		return listByObject;
	}
	
	/**
	 * Finds the condition reached by the value among the conditions matching the object.
	 */
	public Condition getSeverity(double value,String object,Map<String,String> addVariablesHere,List<Condition> ifResetSelected)
	{
		// A NaN value reaches no condition.
		if(Double.isNaN(value))
		{
			return null;
		}
		Condition creset = null;
		Condition c = null;

		ArrayList<Condition> listByObject = new ArrayList<Condition>(this.getConditions().getConditionList());
		
		// A null or empty object is looked up as the "<*>" wildcard.
		if(object!=null && object.length()>0)
			listByObject = this.getConditionsForObject(object,addVariablesHere);
		else
			listByObject = this.getConditionsForObject("<*>",addVariablesHere);
		
		int size = listByObject.size();
		// Take conditions ordered as threshold 90 with reset 80, then threshold 70 with reset 60.
		// A value of 85 stays below 90 but above 80, so the first condition is returned and the
		// second is added to ifResetSelected. A value of 75 falls below reset 80 and reaches 70,
		// so the second condition is returned. A value of 50 passes both reset levels and returns
		// null.
		for(int i=0;i<size;i++)
		{
			c = listByObject.get(i);
			if(this.getTypeInt()==Policy.MAXTHRESHOLD_INT || this.getTypeInt()==Policy.MAXONLYCHANGES_INT || this.getTypeInt()==Policy.STDDEV_INT)
			{
				if(value>=c.threshold)
					return c;
				else
				{
					// When the condition ignores reset or the policy has reset turned off, a
					// missed threshold simply moves on to the next condition.
					if(c.ignoreReset==false && reset)
					{
						if(value<=c.reset)
						{
							if(i<(size-1))
							{
								creset = listByObject.get(i+1);
							}
							else
							{
								creset = null;
							}
						}
						else
						{
							if(i<(size-1))
							{
								ifResetSelected.add(listByObject.get(i+1));
							}
							return c;
						}
					}
					else
					{
						creset = null;
					}
				}
			}
			else if(this.getTypeInt()==Policy.MINTHRESHOLD_INT || this.getTypeInt()==Policy.MINONLYCHANGES_INT || this.getTypeInt()==Policy.STDDEVMIN_INT)
			{
				// Mirrors the branch for maximum types with the comparisons reversed: a value is
				// reached at or below the threshold and held until it rises to the reset level.
				if(value<=c.threshold)
				{
					return c;
				}
				else
				{
					if(c.ignoreReset==false  &&  reset)
					{
						if(value>=c.reset)
						{
							if(i<(size-1))
							{
								creset = listByObject.get(i+1);
							}
							else
							{
								creset = null;
							}
						}
						else
						{
							if(i<(size-1))
							{
								ifResetSelected.add(listByObject.get(i+1));
							}
							return c;  // return the first severity threshold reached when the reset value is not reached.
						}
					}
					else
					{
						creset = null;
					}
				}
			}
			else
			{
				return c;
			}
		}
		return creset;
	}
	
	public String getType()
	{
		return type;
	}

	/**
	 * Clears the cached integer type so that getTypeInt works it out again for the new value.
	 */
	public void setType(String type)
	{
		this.type = type;
		this.m_type_int = null;
	}

	public boolean isReset()
	{
		return reset;
	}

	public void setReset(boolean reset)
	{
		this.reset = reset;
	}

	@Override
	public String getPolicyType()
	{
		// Distinguishes this policy from the message policy, which reports "msg".
		return "mon";
	}
}
