package com.britevio.ctrl.sc;

import com.britevio.shared.SEventFwd;

/**
 * A simple interface for getting an event object
 * for a specific event channel.
 */
public interface IGetEvent {
	/**
	 * Get an event object.
	 * @param name optional event channel
	 * @return SEventFwd object
	 */
	public SEventFwd getEvent(String name);
}
