/*
 * Represents a timestamped note with a status code, and converts it to and from a text form: the
 * status, a '|', the time, a newline, then the free text. getString and toString build that form
 * and parseString reverses it. Only the first newline is split on, so the text itself may contain
 * newlines.
 */
package com.britevio.shared;

public class Annotation {

	public static final String CLOSED_BY_INDICATION = "SAM";
	public static final String CLOSED_BY_OPERATOR = "OAM";
	public static final String AUTOACTION_SUCCESS = "AAT";
	public static final String AUTOACTION_FAILED = "AAF";
	public static final String REOPENED = "REO";
	public static final String MANUAL_ANNOTATION = "OMN";
	public static final String ERR_ANNOTATION = "ERR";
	// Autoclosed by a finished alert
	public static final String AUTOCLOSED_FINISHED_ALERT_ANNOTATION = "ACF";

	public static String getString(String text, long time, String status)  {
		StringBuffer ab = new StringBuffer();
		ab.append(status) //
			.append('|') //
			.append(time) //
			.append('\n') //
			.append(text);
		return ab.toString();
	}
	/**
	 * Returns null when the header lacks a newline or a '|', because the substring calls then
	 * throw. Example: "OAM|1700\nhi" gives status OAM, time 1700 and text hi.
	 */
	public static Annotation parseString(String asText)  {
		try {
			Annotation an = new Annotation();
			int fnl = asText.indexOf('\n');
			String s1 = asText.substring(0, fnl);
			int pp = s1.indexOf('|');
			an.m_status = s1.substring(0, pp);
			String date =  s1.substring(pp + 1);

			an.m_text = asText.substring(fnl + 1);
			try{
				// A non-numeric time is retried with the shared BM.m_sdf date pattern. If that
				// also fails, the time becomes 0 instead of failing the whole parse.
				an.m_time = Long.parseLong(date);
			}catch(Throwable e){
				try{
					an.m_time =  BM.m_sdf.parse(date).getTime();
				}catch(Throwable ee){
					an.m_time = 0;
				}
			}
			return an;
		} catch (Throwable e) {
		}
		return null;
	}

	protected long m_time;
	protected String m_status;
	protected String m_text;
	private Annotation(){}

	public Annotation(String text, long time, String status){
		m_text = text;
		m_time = time;
		m_status = status;
	}
	public String toString(){
		StringBuffer ab = new StringBuffer();
		ab.append(m_status)
		.append('|')
		.append(m_time)
		.append('\n')
		.append(m_text);
		return ab.toString();
	}

	public long getTime() {
		return m_time;
	}
	public void setTime(long time) {
		this.m_time = time;
	}

	public String getStatus() {
		if (m_status != null && m_status.length() > 3)
			return m_status.substring(0, 3);
		return m_status;
	}
	public void setStatus(String status) {
		this.m_status = status;
	}

	public String getText() {
		return m_text;
	}
	public void setText(String text) {
		this.m_text = text;
	}


}
