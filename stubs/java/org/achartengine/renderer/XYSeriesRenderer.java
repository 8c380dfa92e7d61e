// Stand-in for AChartEngine, which can't be had here: only the members SRS Mobile calls.
package org.achartengine.renderer;

import java.io.Serializable;

/** Stand-in for AChartEngine (XYSeriesRenderer): how one series is drawn. */
public class XYSeriesRenderer implements Serializable {
	private static final long serialVersionUID = 1L;
	private int color;
	private boolean fillPoints;
	private float lineWidth;
	private float chartValuesTextSize;
	private boolean displayChartValues;

	public void setColor(int color) {
		this.color = color;
	}

	public void setFillPoints(boolean fill) {
		fillPoints = fill;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public void setChartValuesTextSize(float size) {
		chartValuesTextSize = size;
	}

	public void setDisplayChartValues(boolean display) {
		displayChartValues = display;
	}
}
