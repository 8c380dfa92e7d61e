// Stand-in for AChartEngine, which can't be had here: only the members SRS Mobile calls.
package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** Stand-in for AChartEngine (ChartFactory): only the members SRS Mobile calls. */
public class ChartFactory {
	static final String DATASET = "dataset";
	static final String RENDERER = "renderer";

	/** An Intent that opens {@link GraphicalActivity} on the dataset and renderer (only DEFAULT exists). */
	public static Intent getBarChartIntent(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		// Series and renderer counts go unchecked, unlike AChartEngine.
		Intent intent = new Intent(context, GraphicalActivity.class);
		intent.putExtra(DATASET, dataset);
		intent.putExtra(RENDERER, renderer);
		return intent;
	}
}
