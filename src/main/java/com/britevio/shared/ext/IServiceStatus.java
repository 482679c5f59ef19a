/*
 * Reports AV, KPI and other status values and the EventsAndStatus, and lets the status be
 * invalidated.
 */
package com.britevio.shared.ext;

public interface IServiceStatus
{
	int getStatusAV();
	int getStatusKPI();
	int getStatusOther();

	EventsAndStatus getEvents();

	void invalidateStatus();
}
