// Stand-in for AChartEngine, which can't be had here: only the members SRS Mobile calls.
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;

/** Stand-in for AChartEngine (XYSeriesRenderer): how one series is drawn. */
public class XYSeriesRenderer implements Serializable {
	private static final long serialVersionUID = 1L;
	private int color = Color.BLUE;
	private boolean fillPoints = false;
	private float lineWidth = 1;
	private float chartValuesTextSize = 10;
	private boolean displayChartValues = false;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setFillPoints(boolean fill) {
		fillPoints = fill;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public float getChartValuesTextSize() {
		return chartValuesTextSize;
	}

	public void setChartValuesTextSize(float size) {
		chartValuesTextSize = size;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	public void setDisplayChartValues(boolean display) {
		displayChartValues = display;
	}
}
