/*
 * A monitor threshold condition, built from a Properties block and written back to one by
 * getProperties; clone copies a condition through that round trip with new identifiers.
 * getInstance reads the threshold, reset, duration, severity and flags, while getNew supplies
 * defaults for a freshly added condition. isObjectMatch tests an object name against the
 * condition's filter.
 */
package com.britevio.shared;

import com.britevio.shared.exceptions.ConfigException;

import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class Condition extends AbstractCondition implements Cloneable{

	protected double threshold = Double.NaN;
	protected double reset = Double.NaN;
	protected long silenceCount = 0;
	protected boolean ignoreReset = false;
	protected int setSeverity = 0;

	protected int resetStateMinutes = 0;

	protected boolean sendFirst = false;

	/**
	 * number is zero-based, so 0 gives the description Condition 1.
	 */
	public static Condition getNew(int number){
		Condition c = new Condition();
		c.description= "Condition " + (number+1);
		//general
		c.silenceCount= 0;
		c.ignoreReset= false;
		c.resetStateMinutes = 0;
		c.reset = 0;
		//send
		c.set_text= "Monitor <$NAME> value (<$VALUE>) exceeded the threshold <$THRESHOLD>.";
		c.threshold= 0;
		c.actionType="SEND".intern();

		c.initCAs();
		return c;
	}

	public static Condition getInstance(Properties prop, boolean isResetNeeded) throws ConfigException {
		Condition c = new Condition();
		c.initFrom(prop);
		c.set_text = prop.getProperty("TEXT","").trim();
		c.threshold = getDouble( prop.getProperty("THRESHOLD").trim());
		// A missing RESET reads as NaN. When the caller needs a reset value, it falls back to the
		// threshold.
		c.reset = getDouble(prop.getProperty("RESET","NaN").trim());
		if(isResetNeeded && Double.isNaN(c.reset))
			c.reset=c.threshold;

		String resend = prop.getProperty("RESEND");
		if(resend!=null)
			c.resetStateMinutes = (int)getDouble(resend);

		// A non-numeric DURATION is ignored, and silenceCount stays 0.
		try{
			c.silenceCount=Long.parseLong(prop.getProperty("DURATION").trim());
		}catch(NumberFormatException e){
		}

		// A one-character value is taken as a numeric severity, e.g. "3" gives 3. Longer values
		// are looked up by name through Severity.
		String ss = prop.getProperty("SEVERITY").trim();
		if (ss.length() == 1)
			c.setSeverity = Integer.parseInt(ss);
		else
			c.setSeverity = Severity.getSeverity(ss);



		try{
			c.ignoreReset = Boolean.parseBoolean((prop.getProperty("IGNORE_RESET","false").trim()));
		}catch(RuntimeException e){
		}

		String sendFirst = prop.getProperty("SEND_FIRST");
		if(sendFirst!=null&&sendFirst.equalsIgnoreCase("true"))
			c.sendFirst=true;

		return c;
	}

	/**
	 * Tries the value as is, then once more with '.' swapped to ','; if there is no '.', it swaps
	 * ',' to '.'. Example: "2,5" fails at first, becomes "2.5" and returns 2.5. ConfigException is
	 * thrown here without a throws clause, so it is unchecked.
	 */
	public static double getDouble( String tresh ) {
		double d = Double.NaN;
		try{
			d= Double.parseDouble(tresh);
		}catch(NumberFormatException e){
			if(tresh.indexOf('.')!=-1)
				tresh=tresh.replace('.', ',');
			else if(tresh.indexOf(',')!=-1)
				tresh=tresh.replace(',', '.');
			try{
				d= Double.parseDouble(tresh);
			}catch(NumberFormatException e1){
				throw new ConfigException("Threshold incorrect");
			}
		}
		return d;
	}

	public double getThreshold() {
		return threshold;
	}


	/**
	 * Numbers are written in Java's double text form, e.g. 5 becomes "5.0" and an unset reset
	 * becomes "NaN", and getDouble reads both back. SEND_FIRST is written only when it is true.
	 */
	public Properties getProperties() {
		Properties p =  super.getProperties();
		p.setProperty("THRESHOLD", ""+ threshold);
		p.setProperty("RESET", ""+ reset);
		p.setProperty("DURATION", ""+ silenceCount);
		p.setProperty("SEVERITY",  Severity.getSeverity(setSeverity));
		p.setProperty("KEY",msgkey);
		p.setProperty("TEXT",set_text);
		p.setProperty("RESEND",resetStateMinutes+"");
		p.setProperty("SET_GROUP",set_msggrp);

		if(ignoreReset)
			p.setProperty("IGNORE_RESET", "TRUE");
		else
			p.setProperty("IGNORE_RESET", "FALSE");

		if(sendFirst)
			p.setProperty("SEND_FIRST",""+sendFirst);

		putCustomAttributes(p);
		return p;
	}
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	public String getAsSourceString(String policy_name) {
		StringBuilder sb = new StringBuilder();
		sb.append("Monitor");
		sb.append(':');
		sb.append(policy_name);
		sb.append(':');
		sb.append(condition_id);
		return sb.toString();
	}

	/**
	 * Returns false when there is no filter. Captured variables are added to the caller's map only
	 * on a match.
	 */
	public boolean isObjectMatch(String object,  Map<String, String> addVariablesHere) {
		boolean isMatch=false;
		if(m_filter_obj!=null){
			PatternMatchResult matchesR = PatternMatcherThread.match(m_filter_obj, object);
			isMatch=matchesR!=null && matchesR.isMatch();
			if(addVariablesHere!=null&& isMatch){
				Map<String, String> m= matchesR.getVariableMap();
				if(m!=null && m.size()>0)
					addVariablesHere.putAll(m);
			}
		}
		return isMatch;
	}

	/**
	 * Passes false for isResetNeeded, so the clone keeps the written RESET value as it is.
	 */
	public Condition clone(){
		Properties nP = this.getProperties();
		nP.setProperty("CONDITION_ID", UUID.randomUUID().toString());
		nP.setProperty("HELPTEXT_ID", UUID.randomUUID().toString());
		Condition newCondition = getInstance(nP,false);
		return newCondition;
	}

	public double getReset() {
		return reset;
	}

	public void setReset(double reset) {
		this.reset = reset;
	}

	public long getSilenceCount() {
		return silenceCount;
	}

	public void setSilenceCount(long duration) {
		this.silenceCount = duration;
	}

	public boolean isIgnoreReset() {
		return ignoreReset;
	}

	public void setIgnoreReset(boolean ignoreReset) {
		this.ignoreReset = ignoreReset;
	}

	public int getResetStateMinutes() {
		return resetStateMinutes;
	}

	public void setResetStateMinutes(int resend) {
		this.resetStateMinutes = resend;
	}

	public boolean isSendFirst() {
		return sendFirst;
	}

	public void setSendFirst(boolean sendFirst) {
		this.sendFirst = sendFirst;
	}

	public void setThreshold(double threshold) {
		this.threshold = threshold;
	}

	public int getSetSeverity() {
		return setSeverity;
	}

	public void setSetSeverity(int setSeverity) {
		this.setSeverity = setSeverity;
	}

}
