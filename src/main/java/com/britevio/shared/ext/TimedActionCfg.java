package com.britevio.shared.ext;

import com.britevio.shared.IODataStream;
import com.britevio.shared.Interval;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * This is CFG of TimedAction. It is
 * 
 * 1. action start: TimeMask pattern
 * 2. DURATION: interval string like 1h
 *
 */
public class TimedActionCfg implements IODataStream, Cloneable{
	//states
	public final int STATE_ENABLED = 0x01;//enabled
	public final int STATE_RUNNING = 0x02;//the action is started
	//
	public static final String TYPE_USER = "USER";
	public static final String TYPE_RULE = "RULE";
	public static final String TYPE_AGENT = "AGENT";
	//
	public static String ACTION_DROP = "DROP";
	public static String ACTION_DELAY = "DELAY"; 
	public static String ACTION_HIDE = "HIDE";
	public static String ACTION_MODIFY = "MODIFY";
	//
	public static final int ACTION_DROP_INT = 1;
	public static final int ACTION_DELAY_INT = 2;
	public static final int ACTION_HIDE_INT = 3;
	public static final int ACTION_MODIFY_INT = 4;
	
	protected String m_id = null;
	protected String m_startTimePattern = "-";
	protected TimeMask m_timeMask = null; 
	protected String m_intervalStr = "1h";
	protected Interval m_interval = null;
	protected long m_currentBeginTime = -1; 
	protected long m_currentEndTime = -1;
	protected String m_initiatorType = TYPE_RULE;//eg RULE, AGENT, USER, see TYPE_* constants
	protected String m_initiatorID = "";
	protected int m_action = ACTION_HIDE_INT;//see ACTION_* constants
	protected String m_label = "";//label of action
	protected String m_descr = "";//descr of action
	protected int m_stateMask = STATE_ENABLED;//e.g. enabled STATE_ENABLE|STATE_RUNNING
	//FILTERS 
	protected Map<String, String> m_filters = new LinkedHashMap<String, String>();
	
	/**
	 * 
	 * @param mask
	 * @param interval
	 * @throws Exception
	 */
	public static TimedActionCfg getInstance(String mask, String interval)throws Exception {
		TimedActionCfg cfg = new TimedActionCfg();
		cfg.m_intervalStr = interval;
		cfg.m_startTimePattern = mask;
		init(cfg);
		return cfg;
	}
	

	private static void init(TimedActionCfg cfg) throws Exception {
		// An interval whose length is zero or negative is rejected.
		cfg.m_interval = Interval.parseInterval(cfg.m_intervalStr, -1);
		if(cfg.m_interval.getIntervalMilliseconds() <=0) {
			throw new Exception("Invalid interval");
		}
		cfg.m_timeMask = new TimeMask(cfg.m_startTimePattern);
		// The search starts one interval back, so a window that opened within the last interval
		// and is still running is found. For example, with a 1h interval, a mask hit at 10:00 and
		// now at 10:30, searching from 9:30 gives 10:00.
		long time = System.currentTimeMillis() - cfg.m_interval.getIntervalMilliseconds();
		cfg.m_timeMask.setTime(time);
		cfg.m_currentBeginTime = cfg.m_timeMask.getNextTime();
	}
	
	/**
	 * 
	 * @param action
	 * @return
	 */
	public static String getActionLabel(int action) {
		switch (action) {
			case ACTION_DELAY_INT : {
				return ACTION_DELAY;
			}
			case ACTION_DROP_INT : {
				return ACTION_DROP;
			}
			case ACTION_HIDE_INT : {
				return ACTION_HIDE;
			}
			case ACTION_MODIFY_INT : {
				return ACTION_MODIFY;
			}
			default : {
				//do nothing
			}
		}
		return "UNKNOWN";
	}

	public TimedActionCfg() {
		m_id = UUID.randomUUID().toString();
	}

	public void setEnabled() {
		m_stateMask |= STATE_ENABLED;
	}

	public void setDisabled() {
		m_stateMask &= ~STATE_ENABLED;
	}

	public boolean isEnabled() {
		if ((m_stateMask & STATE_ENABLED) == STATE_ENABLED) {
			return true;
		}
		return false;
	}

	/**
	 * returns TimeMask based on schedule
	 * @return
	 * @throws Exception
	 */
	public TimeMask getTimeMask() throws Exception {
		if(m_timeMask == null) {
			// Created lazily. Its base time is the moment of creation, and no begin time is
			// computed here.
			m_timeMask = new TimeMask(m_startTimePattern);
		}
		return m_timeMask;
	}

	/**
	 * returns false for disabled actions, otherwise whether now is within the current interval
	 * @return
	 */
	public boolean isActive() {
		if(isEnabled()) {
			long now = System.currentTimeMillis();
			// The cached window is reused while now lies in [begin, end). An end time above 0
			// means a window has been computed.
			if(m_currentEndTime >0 && m_currentBeginTime <= now && now < m_currentEndTime) {
				return true;
			}
			
			//make sure the current interval is up to date
			m_currentEndTime = -1;
			m_currentBeginTime = -1;
			// Any failure, including a mask or interval that was never built, leaves the window
			// unset and reports the action as inactive.
			try {
				// Look back one interval plus a second, so that a window that began before now and
				// is still open is found.
				m_timeMask.setTime(now - m_interval.getIntervalMilliseconds() - 1000 /* give a second tolerance */);
				m_currentBeginTime = m_timeMask.getNextTime();
				
				m_currentEndTime = m_currentBeginTime + m_interval.getIntervalMilliseconds();
	
				if(now >= m_currentBeginTime && now < m_currentEndTime) {
					return true;
				}
			}
			catch (Throwable e) {
				//invalid timestamp 
				m_currentBeginTime = -1;
				m_currentEndTime = -1;
			}
		}
		return false;
	}
	
	@Override
	public Object read(SDataInputStream dis) throws IOException {
		// The field order must match send exactly. Filters arrive as key/value pairs, each
		// prefixed by true, and the list ends with false.
		m_id = dis.readUTF();
		m_action = dis.readInt();
		m_descr = dis.readUTF();
		m_label = dis.readUTF();
		//
		while (dis.readBoolean()) {
			m_filters.put(dis.readUTF(), dis.readUTF());
		}
		//
		m_initiatorID = dis.readUTF();
		m_initiatorType = dis.readUTF();
		m_intervalStr = dis.readUTF();
		m_startTimePattern = dis.readUTF();
		//
		m_stateMask = dis.readInt();
		//skip notifications
		while (dis.readBoolean()) {
			// Notifications are read and discarded; send always writes an empty list.
			dis.readUTF();
		}
		// The interval and time mask are rebuilt from the strings just read; if that fails the
		// action stays inactive.
		try {
			init(this);
		}
		catch (Exception e) {
			//invalid interval or pattern
		}
		return this;
	}

	@Override
	public void send(SDataOutputStream dos) throws IOException {
		dos.writeUTF(m_id);
		dos.writeInt(m_action);
		dos.writeUTF(m_descr);
		dos.writeUTF(m_label);
		//
		Iterator<Map.Entry<String, String>> it = m_filters.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			dos.writeBoolean(true);//has obj
			dos.writeUTF(entry.getKey());
			dos.writeUTF(entry.getValue());
		}
		dos.writeBoolean(false);//no more having
		//
		dos.writeUTF(m_initiatorID);
		dos.writeUTF(m_initiatorType);
		dos.writeUTF(m_intervalStr);
		dos.writeUTF(m_startTimePattern);
		//
		dos.writeInt(m_stateMask);
		dos.writeBoolean(false);//no more notification
	}

	@Override
	protected TimedActionCfg clone() throws CloneNotSupportedException {
		// The constructor assigns a new random id, so the clone is not equal to the original. The
		// time mask and window times are rebuilt from the pattern and interval rather than copied.
		TimedActionCfg newObj = new TimedActionCfg();
		newObj.m_action = m_action;
		newObj.m_descr = m_descr;
		newObj.m_filters = new LinkedHashMap<String, String>(m_filters);
		newObj.m_initiatorID = m_initiatorID;
		newObj.m_initiatorType = m_initiatorType;
		newObj.m_interval = m_interval;
		newObj.m_intervalStr = m_intervalStr;
		newObj.m_label = m_label;
		newObj.m_startTimePattern = m_startTimePattern;
		newObj.m_stateMask = m_stateMask;
		try {
			init(newObj);
		}
		catch (Exception e) {
			//invalid interval or pattern
		}
		return newObj;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || (obj instanceof TimedActionCfg) == false) {
			return false;
		}
		// Identity rests on the id alone.
		return m_id.equals(((TimedActionCfg) obj).m_id);
	}

	@Override
	public int hashCode() {
		return m_id.hashCode();
	}


	public long getCurrentBeginTime() {
		
		return m_currentBeginTime;
	}
}
