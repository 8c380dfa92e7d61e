// Stand-in for AChartEngine, which can't be had here: only the members SRS Mobile calls.
package org.achartengine;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Stand-in for AChartEngine (GraphicalActivity): shows the chart of a ChartFactory Intent plainly,
 * as text: the chart title, then each series' title and its X text labels with their values.
 */
public class GraphicalActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) getIntent().getSerializableExtra(ChartFactory.DATASET);
		XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) getIntent().getSerializableExtra(ChartFactory.RENDERER);
		StringBuilder text = new StringBuilder(renderer.getChartTitle());
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			text.append("\n\n").append(series.getTitle());
			for (int i = 0; i < series.getItemCount(); i++) {
				text.append("\n").append(renderer.getXTextLabel(series.getX(i))).append(": ").append(series.getY(i));
			}
		}
		TextView view = new TextView(this);
		view.setText(text);
		setContentView(view);
	}
}
