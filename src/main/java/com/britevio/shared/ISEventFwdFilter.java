/*
 * Predicate contract: matches reports whether a given SEventFwd passes.
 */
package com.britevio.shared;

public interface ISEventFwdFilter {

	public boolean matches(SEventFwd m);

}
