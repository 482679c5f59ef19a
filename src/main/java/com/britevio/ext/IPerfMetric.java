package com.britevio.ext;

/**
 * The performance log field metric.
 * @see PerfStringMetric
 *
 */
public interface IPerfMetric {
	/**
	 * Type names returned by getType. In the classes shown, VARCHAR reports its character limit,
	 * BIGINT always reports 20 and DOUBLE always reports 0.
	 */
	public static final String TYPE_VARCHAR = "VARCHAR";

	public static final String TYPE_BIGINT = "BIGINT";

	public static final String TYPE_DOUBLE = "DOUBLE";

	/**
	 * Returns the internal name of the field.
	 * 
	 * @return the internal name of the field
	 */
	public String getName();

	/**
	 * Returns the type of the field.  The possible types are TYPE_VARCHAR, TYPE_BIGINT, TYPE_DOUBLE
	 * 
	 * @return the type of the field
	 * @see TYPE_VARCHAR
	 * @see TYPE_BIGINT
	 * @see TYPE_DOUBLE
	 */
	public String getType();

	/**
	 * Returns the length of the field.
	 * 
	 * @return the length of the field
	 *
	 */
	public int getLength();

	/**
	 * The actual object value of the field.
	 * 
	 * @return the actual object value of the field
	 */
	public Object getValue();
}
