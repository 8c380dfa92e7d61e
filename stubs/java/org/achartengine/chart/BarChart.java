// Stand-in for AChartEngine, which can't be had here: only the members SRS Mobile calls.
package org.achartengine.chart;

/** Stand-in for AChartEngine (BarChart): only the members SRS Mobile calls. */
public class BarChart {
	public enum Type {
		DEFAULT
	}
}
