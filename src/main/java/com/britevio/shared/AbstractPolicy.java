/*
 * Carries the settings shared by every policy type and decides whether a policy is active.
 * fillValues copies them from a Properties map into an instance that a subclass creates, and
 * getMainProperties writes most of them back under the same keys. Activity is judged in three
 * layers: the plain m_enabled flag, an optional VARIABLE=pattern condition that
 * isEnabledCheckRuntime matches against an IEnv, and a schedule of DaytimeOfWeekRange entries that
 * isDeactivationTime tests. The condition and the schedule take effect only after setEnabledIF and
 * parseDeactivationTimes have parsed their text. setDeactivationTimes stores schedule text without
 * parsing it.
 */
package com.britevio.shared;

import com.britevio.log.RTLogger;
import com.britevio.shared.exceptions.ConfigException;
import com.britevio.shared.utils.PolicyCRC;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public abstract class AbstractPolicy
{
  final static public String NAME = "NAME";
  final static public String DESCRIPTION = "DESCRIPTION";
  final static public String POLICY_VERSION = "POLICY_VERSION";
  
  final static public String POLICY_ENABLED = "POLICY_ENABLED";
  final static public String POLICY_ENABLED_IF = "POLICY_ENABLED_IF";
  final static public String MSGGRP = "MSGGRP";
  final static public String APPLICATION = "APPLICATION";
  final static public String MSD_MAX_PER_MINUTE = "MSD_MAX_PER_MINUTE";
  final static public String MSD_BLOCK_MINUTES = "MSD_BLOCK_MINUTES";
  final static public String MSD_QUARANTINE_MINUTES = "MSD_QUARANTINE_MINUTES";
  final static public String SUPP_TIME = "SUPP_TIME";
  final static public String SUPP_COUNT = "SUPP_COUNT";
  
  final static public String PLOG_ENABLED = "PLOG_ENABLED";
  final static public String PLOG_LOGCOUNT = "PLOG_LOGCOUNT";
  final static public String PLOG_LOGSIZE = "PLOG_LOGSIZE";
  
  final static public String POLICY_DISABLE_SCHEDULE = "POLICY_DISABLE_SCHEDULE";
  
  final static public String MSGKEY = "MSGKEY";
  final static public String CLOSEMASK = "CLOSEMASK";
  
  
  //------------------------------------------------------------------------------------------------------------
  protected boolean m_enabled = true;

  /**
   * Raw condition text is kept even when it fails to parse. The variable and pattern below are set
   * only when it parses.
   */
  protected String  m_enabledIfCond = null;
  protected String  m_enabledIfVariable = null;
  protected PatternB m_enabledIfPattern = null;
  
  /**
   * Parsed schedule. The list is created on the first valid line and appended to on every later
   * parse call. m_deactivationConfig keeps the source text for writing back.
   */
  protected java.util.List<DaytimeOfWeekRange> m_deactivation = null;
  protected String m_deactivationConfig = null;

  protected AbstractPolicy()
  {
  }
  
  protected String policy_version = "1.0";
  
  public boolean isEnabled()
  {
    return m_enabled;
  }
  
  /**
   * Without a parsed condition this is just the m_enabled flag. With one, a disabled policy stays
   * off, and an enabled one is on only if check matches the variable's current value.
   */
  public boolean isEnabledCheckRuntime(
      IEnv vars)
  {
    if (this.m_enabledIfVariable != null && m_enabledIfPattern != null)
      if (isEnabled())
      {
        return check(vars);
      }
      else
        return false;
    else
      return isEnabled();
  }
  
  /**
   * Looks up the condition variable in vars and matches its value against the pattern. A missing
   * value and a null match result both count as no match, so the result is false.
   */
  public boolean check(IEnv vars)
  {
    boolean isGlobalVariableMatches = false;

    String value = vars.getVariable(this.m_enabledIfVariable);
    if (value != null)
    {
      PatternMatchResult matchesR = PatternMatcherThread.match(m_enabledIfPattern,value);
      isGlobalVariableMatches = matchesR != null && matchesR.isMatch();
    }
    return isGlobalVariableMatches;
  }
  
  public String getEnabledIfCond()
  {
    return m_enabledIfCond;
  }
  
  
  public String getEnabledIfVariable()
  {
    return m_enabledIfVariable;
  }
  
  public PatternB getEnabledIfPattern()
  {
    return m_enabledIfPattern;
  }
  
  /**
   * Returns true as soon as any parsed range covers the given time in milliseconds. With no
   * schedule the policy is never deactivated.
   */
  public boolean isDeactivationTime(
      long ms)
  {
    if (m_deactivation == null || m_deactivation.size() == 0)
    {
      return false;
    }
    
    for(DaytimeOfWeekRange dr : m_deactivation)
    {
      if (dr.matched(ms)) 
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Text under three characters, null included, is ignored and leaves the stored text unchanged.
   * Otherwise the text is split on a newline together with any carriage returns before it, so CR
   * LF splits like a bare LF, and each line becomes one range. A line the range constructor
   * rejects is logged at level 3 and skipped, and the other lines still load. Ranges are added to
   * any existing list, so parsing twice keeps both sets.
   */
  public void parseDeactivationTimes(
      String config)
  {
    if (config == null || config.length() < 3)
    {
      return;
    }
    m_deactivationConfig = config;
    String lines[] = config.split("\r*\n");
    for(int i = 0;i < lines.length;i++)
    {
      try
      {
        DaytimeOfWeekRange dr = new DaytimeOfWeekRange(lines[i]);
        if (m_deactivation == null)
        {
          m_deactivation = new ArrayList<DaytimeOfWeekRange>();
        }
        m_deactivation.add(dr);
      }
      catch (Throwable e)
      {
        RTLogger.print(3, "DaytimeOfWeekRange failed. ", e);
      }
    }
    return;
  }
  
  public String getDeactivationTimes()
  {
    return m_deactivationConfig;
  }
  
  /**
   * Stores only the text. The ranges used by isDeactivationTime stay unchanged until
   * parseDeactivationTimes runs.
   */
  public void setDeactivationTimes(String config)
  {
    m_deactivationConfig = config;
  }
  
  /**
   * An empty string counts as null and clears the condition. Otherwise the text is split at its
   * first '=': "HOST=abc" gives variable HOST and pattern text abc, and "A=b=c" gives A and b=c.
   * Text with no '=' makes substring throw, and an empty name is skipped. In both cases, and when
   * PatternB.getPattern throws, the previous variable and pattern stay in place while
   * m_enabledIfCond holds the new text.
   */
  public void setEnabledIF(String enabledIfCond)
  {
    m_enabledIfCond = "".equals(enabledIfCond) ? null : enabledIfCond;
    if (m_enabledIfCond != null)
    {
      try
      {
        int ch = m_enabledIfCond.indexOf('=');
        String var = m_enabledIfCond.substring(0, ch);
        if (var.length() != 0)
        {
          String pattern = m_enabledIfCond.substring(ch + 1);
          PatternB test = PatternB.getPattern(pattern);
          // Variable and pattern are assigned together, and only after the pattern has been built,
          // so a failure never leaves one set without the other.
          m_enabledIfVariable = var.intern();
          m_enabledIfPattern = test;
        }
      }
      catch(Throwable e)
      {
        
      }
    }
    else
    {
      m_enabledIfVariable = null;
      m_enabledIfPattern = null;
    }
   
  }
  
  public abstract AbstractConditions<?> getConditions();
  
  /**
   * These defaults hold until fillValues or the setters replace them. When the SPI key is absent,
   * fillValues sets it to "", not back to CUSTOM.
   */
  protected String spiNAME = "CUSTOM".intern();
  protected String separator = "\u25ba";
  
  protected String msggrp = "".intern();
  protected String application = "".intern();
  protected String description = "".intern();
  protected String syntax = "1".intern();
  protected String policyName = null;
  protected String callType = "".intern();
  protected String monprog = "".intern();
  protected String msgkey = "".intern();
  protected String closekey= "".intern();
  protected int m_msd_mpm = 0;
  protected int m_msd_bm = 0;
  protected int m_msd_qm = 0;
  
  protected String intervalStr = "5m".intern();

  
  
  static public String doChecksum(
      File file)
  {
    return PolicyCRC.doChecksum(file);
  }
  
  /**
   * Fills pol from prop and returns the same instance. NAME is required, and its absence throws
   * ConfigException before anything else is set. VERSION has no default, so a missing key leaves
   * syntax null. The other string keys fall back to "", and POLICY_VERSION falls back to 1.0.
   */
  static public AbstractPolicy fillValues(
      AbstractPolicy pol,
      Properties prop,
      String separator)
  {
    pol.policyName = prop.getProperty(NAME);
    if (pol.policyName == null)
      throw new ConfigException("Msg policy has no name.");
    pol.policyName = pol.policyName.intern();
    pol.syntax = prop.getProperty("VERSION");
    if (pol.syntax != null)
      pol.syntax = pol.syntax.intern();
    pol.intervalStr = prop.getProperty("INTERVAL", "").intern();
    pol.callType = prop.getProperty("CALLTYPE", "").intern();
		
    pol.description = prop.getProperty(DESCRIPTION, "");
    pol.policy_version = prop.getProperty(POLICY_VERSION, "1.0").intern();
    pol.spiNAME = prop.getProperty("SPI", "").intern();
    pol.separator = separator == null ? null : separator.intern();
    pol.msggrp = prop.getProperty(MSGGRP, "").intern();
    pol.application = prop.getProperty(APPLICATION, "").intern();
    pol.msgkey = prop.getProperty(MSGKEY, "").intern();
    pol.closekey = prop.getProperty(CLOSEMASK,"").intern();
    
    // Only the text false, in any case, turns the policy off. Any other value or a missing key
    // leaves the flag as it was; this step never sets it to true.
    String enabled = prop.getProperty(POLICY_ENABLED);
    if (enabled != null && enabled.equalsIgnoreCase("false"))
      pol.setEnabled(false);
    
    pol.setEnabledIF(prop.getProperty(POLICY_ENABLED_IF));
    
    pol.parseDeactivationTimes(prop.getProperty(POLICY_DISABLE_SCHEDULE));
    
    /* msd */
    String intVal = prop.getProperty(MSD_MAX_PER_MINUTE);
    // A missing key makes parseInt throw on null, and text such as abc fails as well. Both are
    // swallowed and the current value is kept, while "30" sets 30. The two limits below follow the
    // same rule.
    try
    {
      pol.m_msd_mpm = Integer.parseInt(intVal);
    }
    catch (Throwable e)
    {
    }
    intVal = prop.getProperty(MSD_BLOCK_MINUTES);
    try
    {
      pol.m_msd_bm = Integer.parseInt(intVal);
    }
    catch (Throwable e)
    {
    }
    intVal = prop.getProperty(MSD_QUARANTINE_MINUTES);
    try
    {
      pol.m_msd_qm = Integer.parseInt(intVal);
    }
    catch (Throwable e)
    {
    }
    
    
    return pol;
  }
  
  /**
   * Properties rejects null values, so name, description, version, SPI, group and application
   * must be set here. VERSION is written only when syntax is set, and key and close mask fall
   * back to "". INTERVAL, CALLTYPE and the
   * MSD limits are not written.
   */
  public Properties getMainProperties()
  {
    Properties props = new Properties();
    props.setProperty(NAME, this.policyName);
    props.setProperty(DESCRIPTION, this.description);
    props.setProperty(POLICY_VERSION, this.policy_version);
    props.setProperty("SPI", this.spiNAME);
    if (this.syntax != null)
      props.setProperty("VERSION", this.syntax);
    props.setProperty(MSGGRP, this.msggrp);
    props.setProperty(APPLICATION, this.application);
    props.setProperty(MSGKEY, this.msgkey == null ? "": this.msgkey);
    props.setProperty(CLOSEMASK, this.closekey == null ? "": this.closekey);
 
    // Written as true or false. fillValues reads this back with the same meaning, since only false
    // disables.
    props.setProperty(POLICY_ENABLED, ""+this.isEnabled());
    
    if (this.getEnabledIfCond() != null)
        props.setProperty(POLICY_ENABLED_IF, this.getEnabledIfCond());
    // Writes the raw schedule text, including any lines that failed to parse.
    if (m_deactivationConfig != null)
        props.setProperty(POLICY_DISABLE_SCHEDULE, this.getDeactivationTimes());
    
    return props;
  }
  
  /**
   * @param m_enabled the m_enabled to set
   */
  public void setEnabled(boolean m_enabled)
  {
    this.m_enabled = m_enabled;
  }
  
  
  public String getVersion()
  {
    return policy_version;
  }

  public void setVersion(
      String version)
  {
    this.policy_version = version;
  }
  
  public String getSpiName()
  {
    return spiNAME;
  }

  public void setSpiName(
      String spiName)
  {
    this.spiNAME = spiName;
  }

  public String getSeparator()
  {
    return separator;
  }

  public void setSeparator(
      String separator)
  {
    this.separator = separator;
  }

  public String getSetGroup()
  {
    return msggrp;
  }

  public void setSetGroup(
      String msgGrp)
  {
    this.msggrp = msgGrp;
  }

  public String getSetApplication()
  {
    return application;
  }

  public void setSetApplication(
      String application)
  {
    this.application = application;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(
      String description)
  {
    this.description = description;
  }

  public String getSyntax()
  {
    return syntax;
  }

  public void setSyntax(
      String syntax)
  {
    this.syntax = syntax;
  }

  public String getName()
  {
    return policyName;
  }

  public void setName(
      String name)
  {
    this.policyName = name;
  }
  
  public abstract String getPolicyType();

  public String getCallType()
  {
    return callType;
  }

  public void setCallType(
      String callType)
  {
    this.callType = callType;
  }

  public String getMonprog()
  {
    return monprog;
  }

  public void setMonprog(
      String monprog)
  {
    this.monprog = monprog;
  }

  public String getKey()
  {
    return msgkey;
  }

  public void setKey(
      String key)
  {
    this.msgkey = key;
  }

  public String getCloseMask()
  {
    return closekey;
  }

  public void setCloseMask(
      String closekey)
  {
    this.closekey = closekey;
  }

  public int getMsd_mpm()
  {
    return m_msd_mpm;
  }

  public void setMsd_mpm(
      int msdMpm)
  {
    m_msd_mpm = msdMpm;
  }

  public int getMsd_bm()
  {
    return m_msd_bm;
  }

  public void setMsd_bm(
      int msdBm)
  {
    m_msd_bm = msdBm;
  }

  public int getMsd_qm()
  {
    return m_msd_qm;
  }

  public void setMsd_qm(
      int msdQm)
  {
    m_msd_qm = msdQm;
  }

  public String getIntervalStr()
  {
    return intervalStr;
  }

  public void setIntervalStr(
      String intervalStr)
  {
    this.intervalStr = intervalStr;
  }
 
}
