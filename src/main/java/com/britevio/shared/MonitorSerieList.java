/*
 * Carries a list of series as a bean property, stored and returned as given.
 */
package com.britevio.shared;

import java.util.List;

public class MonitorSerieList {
	private List<MonitorSerie> series;

	public List<MonitorSerie> getSeries() {
		return series;
	}

	public void setSeries(List<MonitorSerie> series) {
		this.series = series;
	}
}
