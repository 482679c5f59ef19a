/*
 * Holds two public mutable ints, value and pos, with no behaviour of its own.
 */
package com.britevio.shared.ext;

class ValueSet {

	public int value; 

	public int pos;
}
