// Stand-in for AChartEngine, which can't be had here: only the members SRS Mobile calls.
package org.achartengine.renderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for AChartEngine (XYMultipleSeriesRenderer): chart settings and the series renderers. */
public class XYMultipleSeriesRenderer implements Serializable {
	private static final long serialVersionUID = 1L;
	private String chartTitle = "";
	/**
	 * Only the chart title and the X text labels are read back, by this stub's GraphicalActivity;
	 * these other settings are stored and never used, whereas AChartEngine applies them when
	 * drawing the chart.
	 */
	private String xTitle;
	private String yTitle;
	private float chartTitleTextSize;
	private float legendTextSize;
	private float labelsTextSize;
	private int labelsColor;
	private boolean zoomButtonsVisible;
	private boolean applyBackgroundColor;
	private int backgroundColor;
	private int gridColor;
	private boolean showGridX;
	private int xLabels;
	private final Map<Double, String> xTextLabels = new HashMap<Double, String>();
	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();

	public String getChartTitle() {
		return chartTitle;
	}

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	public void setYTitle(String title) {
		yTitle = title;
	}

	public void setChartTitleTextSize(float size) {
		chartTitleTextSize = size;
	}

	public void setLegendTextSize(float size) {
		legendTextSize = size;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public void setZoomButtonsVisible(boolean visible) {
		zoomButtonsVisible = visible;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public void setShowGridX(boolean show) {
		showGridX = show;
	}

	public void setXLabels(int count) {
		xLabels = count;
	}

	public synchronized void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public synchronized String getXTextLabel(double x) {
		return xTextLabels.get(x);
	}

	public synchronized void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}
}
