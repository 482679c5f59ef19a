/*
 * Keeps a bounded, newest-first history of timestamped double samples for a policy and object pair
 * with an optional host, and converts it to and from JSON. add prepends each sample and trims the
 * oldest beyond maxSize, so getLatestValue reads index 0 and getOldestValue the last index. toJson
 * writes a reversed copy, oldest to newest, and create replays that array through add, which
 * restores newest-first order. compact thins runs of repeated values, and getSummary scans for
 * value extremes.
 */
package com.britevio.shared;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MonitorSerie {
	
	public static final String NOVALUE = "NoValue";
	public static final String JSON_DATA = "data";
	public static final String JSON_VALUE = "v";
	public static final String JSON_TIME = "t";
	public static final String JSON_HOST = "host";
	public static final String JSON_OBJECT = "obj";
	public static final String JSON_POLICY = "pol";
	
	public static final int MAX_DEFAULT = 300;
	
	/**
	 * Separator that getKey places between policy, object and host.
	 */
	public static final String CONC = "@@";
	
	private String policyName = null;
	private String object = null;
	private String host = null;
	private String key = null;
	/**
	 * Newest first: index 0 holds the latest sample.
	 */
	private List<TimeValue> values;
	/**
	 * Enforced only inside add, so setMaxSize alone leaves an overlong list untouched until the
	 * next add.
	 */
	private int maxSize = MAX_DEFAULT;  

	public MonitorSerie(String policyName, String object) {
		values = new LinkedList<TimeValue>();
		// Null names are stored as empty strings, so getKey never contains the text "null" for
		// them.
		this.policyName = policyName == null ? "" : policyName.intern();
		this.object = object == null ? "" : object.intern();
	}
	
	public MonitorSerie(String policyName, String object, int maxSize) {
		this(policyName, object);
		this.maxSize = maxSize;
	}

	public MonitorSerie(String policyName, String object, String host) {
		this(policyName, object);
		// A missing host stays null, which makes getKey and toJson leave the host out.
		this.host = host == null ? null : host.intern();
	}

	public MonitorSerie(String policyName, String object, String host, int maxSize) {
		this(policyName, object, host);
		this.maxSize = maxSize;
	}

	public MonitorSerie add(double value, long time) {
		// Example: with maxSize 2 and values [b, a], adding c gives [c, b, a], then the loop drops
		// a.
		values.add(0, new TimeValue(time, value));
		while (values.size() > maxSize) {
			values.remove(values.size()-1);
		}
		return this;
	}

	public MonitorSerie clear() {
		values.clear();
		return this;
	}
	
	public String getPolicyName() {
		return(policyName);
	}

	public String getObject() {
		return(object);
	}

	public String getHost() {
		return(host);
	}

	public String getKey() {
		// Built once and cached; no setter exists for the three name fields. Example: policy
		// "cpu", object "disk" gives "cpu@@disk", or "cpu@@disk@@h1" with host "h1".
		if(key == null) {
			key = getPolicyName()+CONC+getObject();
			
			if (host != null) {
				key += CONC+getHost();
			}			
		}
		return key;
	}
	
	public TimeValue getLatestValue() {
		return values.isEmpty()?null:values.get(0);
	}

	public TimeValue getOldestValue() {
		int pos = values.size()-1;
		return pos>=0 ? values.get(pos) : null;
	}

	public int size() {
		return values.size();
	}

	public String getLatestValueAsString() {
		// Uses TimeValue.toString, giving a formatted date, "=", then the value.
		return getLatestValue()==null ? NOVALUE : ""+getLatestValue();
	}
	
	public void setMaxSize(int size) {
		this.maxSize = size;
	}
	
	public List<TimeValue> getValues() {
		// Returns the internal list itself, so changes a caller makes alter this series.
		return values;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getKey());
		for(Iterator<TimeValue> it=values.iterator(); it.hasNext(); ) {
			TimeValue tv = it.next();
			sb.append(' ').append(tv.toString());
			if (it.hasNext()) {
				sb.append(',');
			}
		}
		return sb.toString();
	}

	public JsonElement toJson() {
		JsonObject top = new JsonObject();
		
		top.addProperty(JSON_POLICY, getPolicyName());
		top.addProperty(JSON_OBJECT, getObject());
		// A null host is written as "", which create turns back into null.
		top.addProperty(JSON_HOST, getHost() == null ? "" : getHost());
		
		JsonArray jso = new JsonArray();
		List<TimeValue> data = new ArrayList<TimeValue>(values);
		// to json, make sure the list is ordered in time and from oldest to newest (and not newest first, as it's locally)
		Collections.reverse(data);
		for (TimeValue tv : data) {
			JsonObject serieElement = new JsonObject();
			JsonPrimitive time = new JsonPrimitive(tv.getTime());
			JsonPrimitive value = new JsonPrimitive(tv.getValue());
			serieElement.add(JSON_TIME, time);
			serieElement.add(JSON_VALUE, value);
			jso.add(serieElement);
		}
		
		top.add(JSON_DATA, jso);
		
		return top;
	}

	/*
	 *  Json object should be in the format : 
	 *  
	 *  { pol:value, obj:value, host:value, data: [ { t: long, v: double }, ...] } 
	 */
	public static MonitorSerie create(JsonElement element) {
		JsonObject jobj = element.getAsJsonObject();
		
		String policyName = jobj.get(JSON_POLICY).getAsString();
		String object = jobj.get(JSON_OBJECT).getAsString();
		String host = jobj.get(JSON_HOST).getAsString();
		if (host.isEmpty()) host = null;
		
		MonitorSerie ms = new MonitorSerie(policyName, object, host);
		
		JsonArray data = jobj.getAsJsonArray(JSON_DATA);
		
		// Elements that are not objects are skipped. The array runs oldest first and each add
		// prepends, so the newest ends at index 0; the default limit of 300 drops the oldest
		// extras.
		for (Object o : data) {
			if (o instanceof JsonObject) {
				JsonObject dataElement = (JsonObject) o;
				
				long time = dataElement.getAsJsonPrimitive(JSON_TIME).getAsLong();
				double value = dataElement.getAsJsonPrimitive(JSON_VALUE).getAsDouble();
								
				ms.add(value, time);
			}
		}
		
		return ms;
	}
	
	/**
	 * Walks newest to oldest, marking every entry after the first of an equal-value run, then
	 * unmarking the run's last entry when a different value appears. Example: 5,5,5,7 marks the
	 * second and third 5, unmarks the third, leaving 5,5,7. A run at the list's end keeps only its
	 * first entry.
	 */
	public void compact() {
		Double currentValue = null;
		List<TimeValue> toRemove = new LinkedList<TimeValue>();
		int count = 0;
		
		for (TimeValue tv : values) {
			if (currentValue == null) {
				currentValue = tv.getValue();
				continue;
			}
			
			if (Double.compare(currentValue, tv.getValue())==0) {
				count++;
				toRemove.add(tv);
			} else {
				if(count > 0) {
					toRemove.remove(toRemove.size()-1);
				}
				count = 0;
				currentValue = tv.getValue();
			}
		}

		// An identity set makes removeAll drop exactly the marked instances, not other entries
		// that equals would match by the same time and value.
		Set<TimeValue> drop = Collections.newSetFromMap(new IdentityHashMap<TimeValue, Boolean>());
		drop.addAll(toRemove);
		values.removeAll(drop);
	}
	
	/**
	 * Requires a non-empty series, since getLatestValue and getOldestValue return null when empty.
	 * maxTime and minTime come from list position, not from comparing times.
	 */
	public Summary getSummary() {
		Summary summary = new Summary();
					
		summary.setMaxTime(getLatestValue().getTime());
		summary.setMinTime(getOldestValue().getTime());
		
		for (TimeValue tv : values ) {			
			double value = tv.getValue();

			if (value > summary.getMaxValue()) summary.setMaxValue(value);
			if (value < summary.getMinValue()) summary.setMinValue(value);
		}
		
		return summary;
	}
	
	public static class Summary {
		private long minTime = 0;
		private long maxTime = 0;
		/**
		 * Start at opposite extremes so the first scanned value replaces both.
		 */
		private double minValue = Double.MAX_VALUE;
		private double maxValue = -Double.MAX_VALUE;

		public long getMinTime() {
			return minTime;
		}
		public void setMinTime(long minTime) {
			this.minTime = minTime;
		}
		public long getMaxTime() {
			return maxTime;
		}
		public void setMaxTime(long maxTime) {
			this.maxTime = maxTime;
		}
		public double getMinValue() {
			return minValue;
		}
		public void setMinValue(double minValue) {
			this.minValue = minValue;
		}
		public double getMaxValue() {
			return maxValue;
		}
		public void setMaxValue(double maxValue) {
			this.maxValue = maxValue;
		}		

	}
	
	public static class TimeValue {
		final long time;
		final double value;
		
		public TimeValue(long time, double value) {
			this.time = time;
			this.value = value;
		}
		
		public long getTime() {
			return time;
		}
		
		public double getValue() {
			return value;
		}
		
		@Override
		public int hashCode() {
			// Uses only the time truncated to int; objects that are equal share a time, so they
			// also share a hash.
			return (int)time;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null || !(obj instanceof TimeValue)) {
				return false;
			} else {
				TimeValue ts = (TimeValue) obj;
				if (time == ts.time && value == ts.value) {
					return true;
				} else {
					return false;
				}
			}
		}
		
		@Override
		public String toString() {
			// Formats in the JVM's default time zone, with a new formatter built on each call.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return sdf.format(new Date(time))+"="+value;
		}
	}
	
	
}
