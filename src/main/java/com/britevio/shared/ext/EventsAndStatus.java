package com.britevio.shared.ext;

import com.britevio.shared.SEventFwd;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A set of events with additional counters for severities and 
 * AV- and KPI-alarms. 
 * Severities -6 to -1 are counted as cleared (FINISHED) alarms.
 */
public class EventsAndStatus implements IServiceStatus {

	private static final long serialVersionUID = -6216572062607195731L;

	protected AtomicInteger m_crit = new AtomicInteger(0);
	protected AtomicInteger m_maj = new AtomicInteger(0);
	protected AtomicInteger m_min = new AtomicInteger(0);
	protected AtomicInteger m_warn = new AtomicInteger(0);
	protected AtomicInteger m_normal = new AtomicInteger(0);
	protected AtomicInteger m_unknown = new AtomicInteger(0);
	protected AtomicInteger m_AVnormal = new AtomicInteger(0);
	protected AtomicInteger m_AVwarn = new AtomicInteger(0);
	protected AtomicInteger m_AVmin = new AtomicInteger(0);
	protected AtomicInteger m_AVmaj = new AtomicInteger(0);
	protected AtomicInteger m_AVcrit = new AtomicInteger(0);
	protected AtomicInteger m_AVunknown = new AtomicInteger(0);
	protected AtomicInteger m_KPInormal = new AtomicInteger(0);
	protected AtomicInteger m_KPIwarn = new AtomicInteger(0);
	protected AtomicInteger m_KPImin = new AtomicInteger(0);
	protected AtomicInteger m_KPImaj = new AtomicInteger(0);
	protected AtomicInteger m_KPIcrit = new AtomicInteger(0);
	protected AtomicInteger m_KPIunknown = new AtomicInteger(0);

	protected AtomicInteger m_crit_FINISHED = new AtomicInteger(0);
	protected AtomicInteger m_maj_FINISHED = new AtomicInteger(0);
	protected AtomicInteger m_min_FINISHED = new AtomicInteger(0);
	protected AtomicInteger m_warn_FINISHED = new AtomicInteger(0);
	protected AtomicInteger m_normal_FINISHED = new AtomicInteger(0);
	protected AtomicInteger m_unknown_FINISHED = new AtomicInteger(0);
	protected AtomicInteger m_AVnormal_FINISHED = new AtomicInteger(0);
	protected AtomicInteger m_AVwarn_FINISHED = new AtomicInteger(0);
	protected AtomicInteger m_AVmin_FINISHED = new AtomicInteger(0);
	protected AtomicInteger m_AVmaj_FINISHED = new AtomicInteger(0);
	protected AtomicInteger m_AVcrit_FINISHED = new AtomicInteger(0);
	protected AtomicInteger m_AVunknown_FINISHED = new AtomicInteger(0);
	protected AtomicInteger m_KPInormal_FINISHED = new AtomicInteger(0);
	protected AtomicInteger m_KPIwarn_FINISHED = new AtomicInteger(0);
	protected AtomicInteger m_KPImin_FINISHED = new AtomicInteger(0);
	protected AtomicInteger m_KPImaj_FINISHED = new AtomicInteger(0);
	protected AtomicInteger m_KPIcrit_FINISHED = new AtomicInteger(0);
	protected AtomicInteger m_KPIunknown_FINISHED = new AtomicInteger(0);

	
	protected Map <SEventFwd,SEventFwd> m_values
		= new ConcurrentHashMap<SEventFwd,SEventFwd> ();
	

	/**
	 * Returns {@code true} if this collection contains the specified element.
	 * More formally, returns {@code true} if and only if this collection
	 * contains at least one element {@code e} such that
	 * {@code (o==null ? e==null : o.equals(e))}.
	 *
	 * @param o element whose presence in this collection is to be tested
	 * @return {@code true} if this collection contains the specified
	 *         element
	 * @throws ClassCastException if the type of the specified element
	 *         is incompatible with this collection
	 * @throws NullPointerException if the specified element is null and this
	 *         collection does not permit null elements 
	 */
	public boolean contains (SEventFwd o) {
		// ConcurrentHashMap key sets reject null, so contains(null) throws NullPointerException
		// rather than returning false.
		return m_values.keySet ().contains (o);
	}

	/**
	 * Returns {@code true} if this collection contains all of the elements
	 * in the specified collection.
	 *
	 * @param  c collection to be checked for containment in this collection
	 * @return {@code true} if this collection contains all of the elements
	 *         in the specified collection
	 * @throws ClassCastException if the types of one or more elements
	 *         in the specified collection are incompatible with this
	 *         collection 
	 */
	public boolean containsAll (Collection<SEventFwd> c) {
		return m_values.keySet ().containsAll (c);
	}

	/**
	 * Returns {@code true} if this collection contains no elements.
	 *
	 * @return {@code true} if this collection contains no elements
	 */
	public boolean isEmpty () {
		return m_values.isEmpty ();
	}

	/**
	 * Returns an iterator over the elements contained in this collection.
	 *
	 * @return an iterator over the elements contained in this collection
	 */
	public Iterator<SEventFwd> iterator () {
		return m_values.keySet ().iterator ();
	}

	/**
	 * Removes all of this collection's elements that are also contained in the
	 * specified collection.  After this call returns,
	 * this collection will contain no elements in common with the specified
	 * collection.
	 *
	 * @param c collection containing elements to be removed from this collection
	 * @return {@code true} if this collection changed as a result of the
	 *         call
	 * @throws NullPointerException if the specified collection is null
	 */
	public boolean removeAll (Collection<SEventFwd> c) {
		boolean modified = false;
		Iterator<SEventFwd> it = c.iterator ();
		while (it.hasNext ()) {
			SEventFwd o = it.next ();
			// remove() is called before the || so short-circuiting never skips it. Going through
			// remove() decrements the counters for each removed element.
			modified = this.remove(o) || modified;
		}
		return m_values.keySet ().removeAll (c) || modified;
	}

	/**
	 * Retains only the elements in this collection that are contained in the
	 * specified collection.  In other words, removes from
	 * this collection all of its elements that are not contained in the
	 * specified collection.
	 *
	 * @param c collection containing elements to be retained in this collection
	 * @return {@code true} if this collection changed as a result of the call
	 * @throws NullPointerException if the specified collection is null
	 */
	public boolean retainAll (Collection<SEventFwd> c) {
		boolean modified = false;
		Iterator<SEventFwd> e = iterator();
		// ConcurrentHashMap key-set iterators tolerate removal during iteration, so calling
		// remove() inside the loop does not throw ConcurrentModificationException.
		while (e.hasNext()) {
			SEventFwd obj = e.next ();
			if (!c.contains(obj)) {
				this.remove(obj);
				modified = true;
			}
		}
		return modified;
	}

	/**
	 * Returns the number of elements in this collection.
	 *
	 * @return the number of elements in this collection
	 */
	public int size () {
		return m_values.size ();
	}

	/**
	 * Returns an array containing all of the elements in this collection.
	 *
	 * @return an array containing all of the elements in this collection
	 */
	public SEventFwd[] toArray () {
		// The returned array is a snapshot. Later changes to the set do not show in it.
		return m_values.keySet ().toArray(new SEventFwd[0]);
	}


	/**
	 * Apply the event to the counters 
	 * @param event
	 * @param inc
	 */
	protected void applyCounter (SEventFwd event, int inc) {
		if (event == null) {
			return;
		}
		// Type A is tested first, so an event with both getTypeA() and getTypeK() positive is
		// counted only as AV. Anything without a positive A or K type falls into "other".
		if (event.getTypeA() > 0) {
			switch (event.getSeverityInt()) {
			case 0:
				m_AVunknown.addAndGet(inc);
				break;
			case 1:
				m_AVnormal.addAndGet(inc);
				break;
			case 2:
				m_AVwarn.addAndGet(inc);
				break;
			case 3:
				m_AVmin.addAndGet(inc);
				break;
			case 4:
				m_AVmaj.addAndGet(inc);
				break;
			case 5:
				m_AVcrit.addAndGet(inc);
				break;
			case -6:
				m_AVunknown_FINISHED.addAndGet(inc);
				break;
			case -5:
				m_AVnormal_FINISHED.addAndGet(inc);
				break;
			case -4:
				m_AVwarn_FINISHED.addAndGet(inc);
				break;
			case -3:
				m_AVmin_FINISHED.addAndGet(inc);
				break;
			case -2:
				m_AVmaj_FINISHED.addAndGet(inc);
				break;
			case -1:
				m_AVcrit_FINISHED.addAndGet(inc);
				break;
			}
		} else if (event.getTypeK() > 0) {
			switch (event.getSeverityInt()) {
			case 0:
				m_KPIunknown.addAndGet(inc);
				break;
			case 1:
				m_KPInormal.addAndGet(inc);
				break;
			case 2:
				m_KPIwarn.addAndGet(inc);
				break;
			case 3:
				m_KPImin.addAndGet(inc);
				break;
			case 4:
				m_KPImaj.addAndGet(inc);
				break;
			case 5:
				m_KPIcrit.addAndGet(inc);
				break;
			case -6:
				m_KPIunknown_FINISHED.addAndGet(inc);
				break;
			case -5:
				m_KPInormal_FINISHED.addAndGet(inc);
				break;
			case -4:
				m_KPIwarn_FINISHED.addAndGet(inc);
				break;
			case -3:
				m_KPImin_FINISHED.addAndGet(inc);
				break;
			case -2:
				m_KPImaj_FINISHED.addAndGet(inc);
				break;
			case -1:
				m_KPIcrit_FINISHED.addAndGet(inc);
				break;
			}
		} else {
			switch (event.getSeverityInt()) {
			case 0:
				m_unknown.addAndGet(inc);
				break;
			case 1:
				m_normal.addAndGet(inc);
				break;
			case 2:
				m_warn.addAndGet(inc);
				break;
			case 3:
				m_min.addAndGet(inc);
				break;
			case 4:
				m_maj.addAndGet(inc);
				break;
			case 5:
				m_crit.addAndGet(inc);
				break;
			case -6:
				m_unknown_FINISHED.addAndGet(inc);
				break;
			case -5:
				m_normal_FINISHED.addAndGet(inc);
				break;
			case -4:
				m_warn_FINISHED.addAndGet(inc);
				break;
			case -3:
				m_min_FINISHED.addAndGet(inc);
				break;
			case -2:
				m_maj_FINISHED.addAndGet(inc);
				break;
			case -1:
				m_crit_FINISHED.addAndGet(inc);
				break;
			}
		}
	}

	/**
	 * Adds the specified element to this collection if it is not already
	 * present.  More formally, adds the specified
	 * element {@code e} to this collection if the collection contains
	 * no element {@code e2} such that
	 * {@code (e==null ? e2==null : e.equals(e2))}.
	 * If this collection already contains the element, the call leaves
	 * the collection unchanged and returns {@code false}.
	 *
	 * @param o element to be added to this collection
	 * @return {@code true} if this collection did not already contain the
	 *         specified element
	 */
	public boolean add (SEventFwd o) {
		boolean res;

		// put() keeps the first-stored key and only swaps the value, so an equal event already
		// present leaves the counters untouched and they keep the old key's severity.
		// getEventMap().get(x) then returns the newest instance while iteration still yields the
		// first. ConcurrentHashMap rejects null, so add(null) throws NullPointerException before
		// any counter changes.
		res = m_values.put (o, o) == null;
		if (res) {
			// The map and the counters are not updated as one atomic step, so a concurrent reader
			// can briefly see the event in the map before it is counted. Events whose severity is
			// outside -6..5 are stored but never counted.
			applyCounter(o, 1);
		}
		return res;
	}

	/**
	 * Calls add (o) if filter is null or returns true when filtering 'o'.
	 * Returns true if o has been added to the set.
	 */
	public boolean add (SEventFwd o, ForwardFilter filter) {
		boolean res = false;

		// A null filter accepts every event.
		if (filter == null || filter.checkEvent(o)) {
			res = add (o);
		}

		return res;
	}
	
	/**
	 * Add all events from eas respecting filter
	 */
	public boolean add (EventsAndStatus eas, ForwardFilter filter) {
		boolean res = false;

		// This reads the other instance's map directly, so its counters are not consulted. Each
		// accepted event is re-counted here through add().
		Iterator<SEventFwd> it = eas.m_values.keySet().iterator();

		while (it.hasNext ()) {
			SEventFwd se = it.next();
			if (filter != null ) {
				if (!filter.checkEvent(se))
					continue;
			}
			// add() must stay on the left of the || or later events would be skipped once res is
			// true.
			res = this.add (se) || res;
		}

		return res;
	}
	
	/**
	 * Adds all of the elements in the specified collection to this collection.
	 *
	 * @param c collection containing elements to be added to this collection
	 * @return {@code true} if this collection changed as a result of the call
	 */
	public boolean addAll (Collection<SEventFwd> c) {
		boolean res = false;
		Iterator<SEventFwd> it = c.iterator ();
		while (it.hasNext ()) {
			SEventFwd o = it.next ();
			// add() is evaluated first so every element is added even after res becomes true.
			res = add (o) || res;
		}
		return res;
	}

	/**
	 * Removes all of the elements from this collection and resets all counters.
	 * The collection will be empty after this method returns.
	 */
	public void clear () {
		// The map is cleared before the counters, so a concurrent add in between can be lost from
		// the counters or kept in them. Every counter must be listed here, or a stale count
		// survives clear().
		m_values.clear ();
		m_crit.set (0);
		m_maj.set (0);
		m_min.set (0);
		m_warn.set (0);
		m_normal.set (0);
		m_unknown.set (0);
		m_crit_FINISHED.set (0);
		m_maj_FINISHED.set (0);
		m_min_FINISHED.set (0);
		m_warn_FINISHED.set (0);
		m_normal_FINISHED.set (0);
		m_unknown_FINISHED.set (0);
		m_AVcrit.set (0);
		m_AVmaj.set (0);
		m_AVmin.set (0);
		m_AVwarn.set (0);
		m_AVnormal.set (0);
		m_AVunknown.set (0);
		m_AVcrit_FINISHED.set (0);
		m_AVmaj_FINISHED.set (0);
		m_AVmin_FINISHED.set (0);
		m_AVwarn_FINISHED.set (0);
		m_AVnormal_FINISHED.set (0);
		m_AVunknown_FINISHED.set (0);
		m_KPIcrit.set (0);
		m_KPImaj.set (0);
		m_KPImin.set (0);
		m_KPIwarn.set (0);
		m_KPInormal.set (0);
		m_KPIunknown.set (0);
		m_KPIcrit_FINISHED.set (0);
		m_KPImaj_FINISHED.set (0);
		m_KPImin_FINISHED.set (0);
		m_KPIwarn_FINISHED.set (0);
		m_KPInormal_FINISHED.set (0);
		m_KPIunknown_FINISHED.set (0);
	}

	/**
	 * Removes the specified element from this collection, if it is present.
	 * Returns {@code true} if this collection contained the specified element (or
	 * equivalently, if this collection changed as a result of the call).
	 *
	 * @param o element to be removed from this collection, if present
	 * @return {@code true} if an element was removed as a result of this call
	 */
	public boolean remove (SEventFwd o) {
		boolean ok;
		// The counter is decremented only when the key was actually present, so a duplicate remove
		// does not drive counts negative. The stored key is the instance that was counted.
		SEventFwd counted = o;
		for (SEventFwd k : m_values.keySet ()) {
			if (k.equals (o)) {
				counted = k;
				break;
			}
		}
		ok = m_values.keySet ().remove (o);
		if (ok) {
			try {
				applyCounter(counted, -1);
			} catch (Throwable e) {
			}
		}
		return ok;
	}

	/**
	 * Provides information about the chosen counter
	 * @param sev One of -6,...,5
	 * @param av true include AV-events
	 * @param kpi true include KPI-events
	 * @param other true include all others
	 * @return the number of conditions matching
	 */
	public int getCount (int sev, boolean av, boolean kpi, boolean other) {
		// sev -6..-1 selects cleared counters and 0..5 open ones. Any other value yields 0. Each
		// flag adds one category, so all flags false always gives 0.
		switch (sev) {
		case -1:
			return (other ? m_crit_FINISHED.get () : 0)
				+ (av ? m_AVcrit_FINISHED.get () : 0) 
				+ (kpi ? m_KPIcrit_FINISHED.get () : 0);
		case -2:
			return (other ? m_maj_FINISHED.get () : 0)
				+ (av ? m_AVmaj_FINISHED.get () : 0) 
				+ (kpi ? m_KPImaj_FINISHED.get () : 0);
		case -3:
			return (other ? m_min_FINISHED.get () : 0)
				+ (av ? m_AVmin_FINISHED.get () : 0) 
				+ (kpi ? m_KPImin_FINISHED.get () : 0);
		case -4:
			return (other ? m_warn_FINISHED.get () : 0)
				+ (av ? m_AVwarn_FINISHED.get () : 0) 
				+ (kpi ? m_KPIwarn_FINISHED.get () : 0);
		case -5:
			return (other ? m_normal_FINISHED.get () : 0)
				+ (av ? m_AVnormal_FINISHED.get () : 0) 
				+ (kpi ? m_KPInormal_FINISHED.get () : 0);
		case -6:
			return (other ? m_unknown_FINISHED.get () : 0)
				+ (av ? m_AVunknown_FINISHED.get () : 0) 
				+ (kpi ? m_KPIunknown_FINISHED.get () : 0);
		case 0:
			return (other ? m_unknown.get () : 0)
				+ (av ? m_AVunknown.get () : 0) 
				+ (kpi ? m_KPIunknown.get () : 0);
		case 1:
			return (other ? m_normal.get () : 0)
				+ (av ? m_AVnormal.get () : 0) 
				+ (kpi ? m_KPInormal.get () : 0);
		case 2:
			return (other ? m_warn.get () : 0)
				+ (av ? m_AVwarn.get () : 0) 
				+ (kpi ? m_KPIwarn.get () : 0);
		case 3:
			return (other ? m_min.get () : 0)
				+ (av ? m_AVmin.get () : 0) 
				+ (kpi ? m_KPImin.get () : 0);
		case 4:
			return (other ? m_maj.get () : 0)
			+ (av ? m_AVmaj.get () : 0) 
			+ (kpi ? m_KPImaj.get () : 0);
		case 5:
			return (other ? m_crit.get () : 0)
			+ (av ? m_AVcrit.get () : 0) 
			+ (kpi ? m_KPIcrit.get () : 0);
		default:
			return 0;
		}
	}

	/**
	 * Provides maximum severity for AV-events (1 if no events present)
	 */
	public int getMaxAV () {
		int res;

		// Only open alarms are checked, and unknown (0) never raises the result. An empty set and
		// a set of only unknown or cleared alarms both return 1, the same as all-normal.
		res = 1;
		if (m_AVcrit.get () > 0) {
			res = 5;
		} else if (m_AVmaj.get () > 0) {
			res = 4;
		} else if (m_AVmin.get () > 0) {
			res = 3;
		} else if (m_AVwarn.get () > 0) {
			res = 2;
		} else if (m_AVnormal.get () > 0) {
			res = 1;
		}
		
		return res;
	}

	/**
	 * Provides maximum severity for KPI-events (1 if no events present)
	 */
	public int getMaxKPI () {
		int res;

		// Only open KPI alarms are considered. The default of 1 also covers the cases with no
		// alarms or only unknown ones.
		res = 1;
		if (m_KPIcrit.get () > 0) {
			res = 5;
		} else if (m_KPImaj.get () > 0) {
			res = 4;
		} else if (m_KPImin.get () > 0) {
			res = 3;
		} else if (m_KPIwarn.get () > 0) {
			res = 2;
		} else if (m_KPInormal.get () > 0) {
			res = 1;
		}
		
		return res;
	}

	/**
	 * Provides maximum severity for non-AV- and non-KPI-events (1 if
	 * no events present)
	 */
	public int getMaxOther () {
		int res;

		// Only open alarms are considered. The default of 1 also covers the cases with no alarms
		// or only unknown ones.
		res = 1;
		if (m_crit.get () > 0) {
			res = 5;
		} else if (m_maj.get () > 0) {
			res = 4;
		} else if (m_min.get () > 0) {
			res = 3;
		} else if (m_warn.get () > 0) {
			res = 2;
		} else if (m_normal.get () > 0) {
			res = 1;
		}
		
		return res;
	}

	/**
	 * Provides minimum severity of present AV-alarms
	 */
	public int getMinAV () {
		// With no open alarms this returns 1, which cannot be told apart from a set whose lowest
		// alarm is normal.
		int res = 1;

		if (m_AVnormal.get () > 0) { 
			res = 1;
		} else if (m_AVwarn.get () > 0) {
			res = 2;
		} else if (m_AVmin.get () > 0) {
			res = 3;
		} else if (m_AVmaj.get () > 0) {
			res = 4;
		} else if (m_AVcrit.get () > 0) {
			res = 5;
		}

		return res;
	}

	/**
	 * Provides minimum severity of present KPI-alarms
	 */
	public int getMinKPI () {
		// With no open KPI alarms this returns 1, the same value as when a normal alarm is
		// present.
		int res = 1;

		if (m_KPInormal.get () > 0) { 
			res = 1;
		} else if (m_KPIwarn.get () > 0) {
			res = 2;
		} else if (m_KPImin.get () > 0) {
			res = 3;
		} else if (m_KPImaj.get () > 0) {
			res = 4;
		} else if (m_KPIcrit.get () > 0) {
			res = 5;
		}

		return res;
	}

	/**
	 * Provides minimum severity of present non-AV and non-KPI-alarms
	 */
	public int getMinOther () {
		// With no open alarms this returns 1, the same value as when a normal alarm is present.
		int res = 1;

		if (m_normal.get () > 0) { 
			res = 1;
		} else if (m_warn.get () > 0) {
			res = 2;
		} else if (m_min.get () > 0) {
			res = 3;
		} else if (m_maj.get () > 0) {
			res = 4;
		} else if (m_crit.get () > 0) {
			res = 5;
		}

		return res;
	}

	/**
	 * Returns the number of KPI-events of all severities
	 * if {@code withUnknown == true} unknown-severities will also be counted
	 * if {@code withFinishedAlerts == true} finished alerts will also be counted
	 */
	public int getCountKPI(boolean withUnknown, boolean withFinishedAlerts) {
		int count;
		
		// Severities 1..5 are always summed. Unknown (0) and unknown-cleared (-6) are added only
		// when withUnknown is true.
		count = m_KPIcrit.get () + m_KPImaj.get () + m_KPImin.get () + m_KPIwarn.get () + m_KPInormal.get ();
		if (withUnknown) {
			count += m_KPIunknown.get ();
		}
		if (withFinishedAlerts) {
			count += m_KPIcrit_FINISHED.get () + m_KPImaj_FINISHED.get () + m_KPImin_FINISHED.get () + m_KPIwarn_FINISHED.get () + m_KPInormal_FINISHED.get ();
			if (withUnknown) {
				count += m_KPIunknown_FINISHED.get ();
			}
		}
		return count;
	}

	/**
	 * Returns the number of AV-events of all severities
	 * if {@code withUnknown == true} unknown-severities will also be counted
	 * if {@code withFinishedAlerts == true} finished alerts will also be counted
	 */
	public int getCountAV(boolean withUnknown, boolean withFinishedAlerts) {
		int count;
		
		count = m_AVcrit.get () + m_AVmaj.get () + m_AVmin.get () + m_AVwarn.get () + m_AVnormal.get ();
		if (withUnknown) {
			count += m_AVunknown.get ();
		}

		if (withFinishedAlerts) {
			count += m_AVcrit_FINISHED.get () + m_AVmaj_FINISHED.get () + m_AVmin_FINISHED.get () + m_AVwarn_FINISHED.get () + m_AVnormal_FINISHED.get ();
			if (withUnknown) {
				count += m_AVunknown_FINISHED.get ();
			}
		}
		return count;
	}

	/**
	 * Returns the number of OTHER-events of all severities
	 * if {@code withUnknown == true} unknown-severities will also be counted
	 * if {@code withFinishedAlerts == true} finished alerts will also be counted
	 */
	public int getCountOther(boolean withUnknown, boolean withFinishedAlerts) {
		int count;

		count = m_crit.get () + m_maj.get () + m_min.get () + m_warn.get () + m_normal.get ();
		if (withUnknown) {
			count += m_unknown.get ();
		}

		if (withFinishedAlerts) {
			count += m_crit_FINISHED.get () + m_maj_FINISHED.get () + m_min_FINISHED.get () + m_warn_FINISHED.get () + m_normal_FINISHED.get ();
			if (withUnknown) {
				count += m_unknown_FINISHED.get ();
			}
		}
		return count;
	}

	/**
	 * Returns the number of AV-, KPI- and OTHER-events of all severities
	 * if {@code withUnknown == true} unknown-severities will also be counted
	 * if {@code withFinishedAlerts == true} finished alerts will also be counted
	 */
	public int getCountAll(boolean withUnknown, boolean withFinishedAlerts) {
		return  this.getCountAV (withUnknown, withFinishedAlerts)
			+ this.getCountKPI (withUnknown, withFinishedAlerts)
			+ this.getCountOther (withUnknown, withFinishedAlerts);
	}


	/**
	 * Returns the WAverage of KPI-alarms 0 if no alarms are present.
	 * The waverage adds the severities weighting exp(sev) and subtracts 0.1.
	 * @return weighted average
	 */
	public double getWAverageKPI () {
		int sum;
		double val;

		// Unknown alarms are left out of the denominator because they carry no weight in the sum
		// below.
		sum = this.getCountKPI (false,false);
		// Returning 0 here avoids a 0/0 division and log(0). Since any non-empty result is at
		// least 0.1, 0 marks "no alarms".
		if (sum == 0) {
			return 0;
		}
		
		// Each share is count / sum, and because sum excludes unknown and finished alarms the
		// shares add up to 1. Severity s is weighted by e^s, so a few high severities dominate.
		val = m_KPInormal.get () / (double)sum * Math.exp (1.0d)
			+ m_KPIwarn.get () / (double)sum * Math.exp (2.0d)
			+ m_KPImin.get () / (double)sum * Math.exp (3.0d)
			+ m_KPImaj.get () / (double)sum * Math.exp (4.0d)
			+ m_KPIcrit.get () / (double)sum * Math.exp (5.0d);

		// Dividing by log(e^5) = 5 and subtracting 0.1 maps the result to 0.1..0.9. Example: all
		// normal gives log(e)/5 - 0.1 = 0.1, all critical gives 5/5 - 0.1 = 0.9, and half normal
		// plus half critical gives log((2.718 + 148.41) / 2) = 4.325, so 4.325 / 5 - 0.1 = 0.765.
		val = Math.log (val)/Math.log(Math.exp(5.0d)) - 0.1d;;
		
		return val;
	}

	/**
	 * Returns the WAverage of AV-alarms 0 if no alarms are present
	 * @return weighted average
	 */
	public double getWAverageAV () {
		int sum;
		double val;

		// Only open severities 1..5 are counted, and the sum of 0 is handled before dividing.
		sum = this.getCountAV (false,false);
		if (sum == 0) {
			return 0;
		}
		
		val = m_AVnormal.get () / (double)sum * Math.exp(1.0d)
			+ m_AVwarn.get () / (double)sum * Math.exp(2.0d)
			+ m_AVmin.get () / (double)sum * Math.exp(3.0d)
			+ m_AVmaj.get () / (double)sum * Math.exp(4.0d)
			+ m_AVcrit.get () / (double)sum * Math.exp(5.0d);

		val = Math.log (val)/Math.log(Math.exp(5.0d)) - 0.1d;

		return val;
	}

	/**
	 * Returns the WAverage of all non-AV- and non-KPI-alarms, 0 if no
	 * alarms are present
	 * @return weighted average
	 */
	public double getWAverageOther () {
		int sum;
		double val;

		// Only open severities 1..5 are counted, and the sum of 0 is handled before dividing.
		sum = this.getCountOther (false,false);
		if (sum == 0) {
			return 0;
		}
		
		val = m_normal.get () / (double)sum * Math.exp(1.0d)
			+ m_warn.get () / (double)sum * Math.exp(2.0d)
			+ m_min.get () / (double)sum * Math.exp(3.0d)
			+ m_maj.get () / (double)sum * Math.exp(4.0d)
			+ m_crit.get () / (double)sum * Math.exp(5.0d);

		val = Math.log (val)/Math.log(Math.exp(5.0d)) - 0.1d;

		return val;
	}

	/**
	 * Return all AV-type-events with a specific severity
	 * @param severity
	 * @return
	 */
	public Collection<SEventFwd> getEventsAV (int severity) {
		Collection<SEventFwd> res = new LinkedList<SEventFwd>();
		Iterator<SEventFwd> it = m_values.keySet ().iterator ();
		SEventFwd se;

		while (it.hasNext ()) {
			se = it.next ();
			// The event's own severity is matched, so pass -6..-1 to get cleared alarms. The scan
			// covers all events on each call.
			if (se.getTypeA () > 0 && se.getSeverityInt () == severity) {
				res.add (se);
			}
		}
		return res;
	}

	/**
	 * Return all KPI-type-events with a specific severity
	 * @param severity
	 * @return
	 */
	public Collection<SEventFwd> getEventsKPI (int severity) {
		Collection<SEventFwd> res = new LinkedList<SEventFwd> ();
		Iterator<SEventFwd> it = m_values.keySet ().iterator ();
		SEventFwd se;

		while (it.hasNext ()) {
			se = it.next ();
			if (se.getTypeK () > 0 && se.getSeverityInt () == severity) {
				res.add (se);
			}
		}
		return res;
	}

	/**
	 * Return all neither KPI- nor AV-type-events with a specific severity
	 * @param severity
	 * @return
	 */
	public Collection<SEventFwd> getEventsOther (int severity) {
		Collection<SEventFwd> res = new LinkedList<SEventFwd> ();
		Iterator<SEventFwd> it = m_values.keySet ().iterator ();
		SEventFwd se;

		while (it.hasNext ()) {
			se = it.next ();
			// Both types must be exactly 0 here.
			if (se.getTypeK () == 0 && se.getTypeA () == 0 && se.getSeverityInt () == severity) {
				res.add (se);
			}
		}
		return res;
	}
	
	/**
	 * Returns true if at least one value from col is inside the set
	 * @param col
	 * @return {@code true} if element from col is contained else false
	 */
	public boolean containsOneOf (Collection <SEventFwd> col) {
		Iterator<SEventFwd> it = col.iterator ();
		
		while (it.hasNext ()) {
			// The method stops at the first hit. An empty col returns false, and a null element
			// throws NullPointerException because ConcurrentHashMap rejects null.
			if (m_values.keySet ().contains (it.next ())) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void invalidateStatus() {
		// Nothing needs to be invalidated
	}
	
	/**
	 * @return (this)
	 */
	@Override
	public EventsAndStatus getEvents () {
		return this;
	}
	
	/**
	 * The live map is returned. Entries put or removed through it bypass applyCounter, so the
	 * counters no longer match the contents.
	 */
	public Map <SEventFwd,SEventFwd> getEventMap () {
		return m_values;
	}
	
	/**
	 * Get AV-status
	 * @return severity 1..5
	 */
	@Override
	public int getStatusAV() {
		int status = 1;

		// Unlike getMaxAV, cleared alarms raise the status too. A cleared critical alarm (-1)
		// still yields 5, and an empty set yields 1.
		if ( m_AVcrit.get () > 0 || m_AVcrit_FINISHED.get() > 0 ) {
			status = 5;
		} else if ( m_AVmaj.get () > 0 || m_AVmaj_FINISHED.get() > 0 ) {
			status = 4;
		} else if ( m_AVmin.get () > 0 || m_AVmin_FINISHED.get() > 0 ) {
			status = 3;
		} else if ( m_AVwarn.get () > 0 || m_AVwarn_FINISHED.get() > 0 ) {
			status = 2;
		} else if ( m_AVnormal.get () > 0 || m_AVnormal_FINISHED.get() > 0 ) {
			status = 1;
		}

		return status;
	}
		
	/**
	 * Get KPI-status
	 * @return severity 1..5
	 */
	@Override
	public int getStatusKPI() {
		int status = 1;

		// Cleared KPI alarms count like open ones here. The result is 1 when nothing is present.
		if ( m_KPIcrit.get () > 0 || m_KPIcrit_FINISHED.get() > 0 ) {
			status = 5;
		} else if ( m_KPImaj.get () > 0 || m_KPImaj_FINISHED.get() > 0 ) {
			status = 4;
		} else if ( m_KPImin.get () > 0 || m_KPImin_FINISHED.get() > 0 ) {
			status = 3;
		} else if ( m_KPIwarn.get () > 0 || m_KPIwarn_FINISHED.get() > 0 ) {
			status = 2;
		} else if ( m_KPInormal.get () > 0 || m_KPInormal_FINISHED.get() > 0 ) {
			status = 1;
		}

		return status;
	}
		
	/**
	 * Other events status
	 * @return severity 1..5
	 */
	@Override
	public int getStatusOther() {
		int status = 1;

		// Cleared alarms count like open ones here. The result is 1 when nothing is present.
		if ( m_crit.get () > 0 || m_crit_FINISHED.get() > 0 ) {
			status = 5;
		} else if ( m_maj.get () > 0 || m_maj_FINISHED.get() > 0 ) {
			status = 4;
		} else if ( m_min.get () > 0 || m_min_FINISHED.get() > 0 ) {
			status = 3;
		} else if ( m_warn.get () > 0 || m_warn_FINISHED.get() > 0 ) {
			status = 2;
		} else if ( m_normal.get () > 0 || m_normal_FINISHED.get() > 0 ) {
			status = 1;
		}

		return status;
	}
}
