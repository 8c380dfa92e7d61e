// Stand-in for AChartEngine, which can't be had here: only the members SRS Mobile calls.
package org.achartengine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.TreeSet;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Stand-in for AChartEngine (GraphicalActivity): shows the chart of a ChartFactory Intent plainly:
 * chart, Y and X titles as text rows, the series as side-by-side bars with their X text labels,
 * values (when the series renderer displays them) and series titles as a legend.
 */
public class GraphicalActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) getIntent().getSerializableExtra(ChartFactory.DATASET);
		XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) getIntent().getSerializableExtra(ChartFactory.RENDERER);
		setTitle(renderer.getChartTitle());
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (renderer.isApplyBackgroundColor()) {
			layout.setBackgroundColor(renderer.getBackgroundColor());
		}
		layout.addView(text(renderer.getChartTitle(), renderer.getChartTitleTextSize(), renderer.getLabelsColor(), Gravity.CENTER));
		layout.addView(text(renderer.getYTitle(), renderer.getLabelsTextSize(), renderer.getLabelsColor(), Gravity.LEFT));
		layout.addView(new ChartView(this, dataset, renderer), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(text(renderer.getXTitle(), renderer.getLabelsTextSize(), renderer.getLabelsColor(), Gravity.CENTER));
		setContentView(layout);
	}

	private TextView text(String value, float size, int color, int gravity) {
		TextView view = new TextView(this);
		view.setText(value);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		view.setTextColor(color);
		view.setGravity(gravity);
		return view;
	}

	private static String format(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}

	private static class ChartView extends View {
		private final XYMultipleSeriesDataset dataset;
		private final XYMultipleSeriesRenderer renderer;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		ChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
			super(context);
			this.dataset = dataset;
			this.renderer = renderer;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int count = dataset.getSeriesCount();
			TreeSet<Double> xs = new TreeSet<Double>();
			double maxY = 0;
			float valuesSize = 0;
			for (int s = 0; s < count; s++) {
				XYSeries series = dataset.getSeriesAt(s);
				for (int i = 0; i < series.getItemCount(); i++) {
					xs.add(series.getX(i));
					maxY = Math.max(maxY, series.getY(i));
				}
				XYSeriesRenderer r = renderer.getSeriesRendererAt(s);
				if (r.isDisplayChartValues()) {
					valuesSize = Math.max(valuesSize, r.getChartValuesTextSize());
				}
			}
			if (xs.isEmpty()) {
				return;
			}
			if (maxY <= 0) {
				maxY = 1;
			}
			float labelsSize = renderer.getLabelsTextSize();
			float legendSize = renderer.getLegendTextSize();
			float left = 10;
			float top = 10 + valuesSize;
			float bottom = getHeight() - labelsSize * 1.5f - legendSize * 1.5f;
			double minX = xs.first();
			float slot = (getWidth() - 2 * left) / (float) (xs.last() - minX + 1);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(labelsSize);
			for (double x : xs) {
				float center = left + (float) (x - minX + 0.5) * slot;
				String label = renderer.getXTextLabel(x);
				if (label != null) {
					paint.setColor(renderer.getLabelsColor());
					canvas.drawText(label, center, bottom + labelsSize * 1.2f, paint);
				}
			}
			float barWidth = slot * 0.8f / count;
			float legendX = left;
			for (int s = 0; s < count; s++) {
				XYSeries series = dataset.getSeriesAt(s);
				XYSeriesRenderer r = renderer.getSeriesRendererAt(s);
				paint.setColor(r.getColor());
				paint.setTextSize(r.getChartValuesTextSize());
				paint.setTextAlign(Paint.Align.CENTER);
				for (int i = 0; i < series.getItemCount(); i++) {
					float x0 = left + (float) (series.getX(i) - minX + 0.1) * slot + s * barWidth;
					float y0 = bottom - (float) (Math.max(0, series.getY(i)) / maxY) * (bottom - top);
					canvas.drawRect(x0, y0, x0 + barWidth, bottom, paint);
					if (r.isDisplayChartValues()) {
						canvas.drawText(format(series.getY(i)), x0 + barWidth / 2, y0 - 4, paint);
					}
				}
				String title = series.getTitle();
				if (title != null && title.length() > 0) {
					paint.setTextSize(legendSize);
					paint.setTextAlign(Paint.Align.LEFT);
					canvas.drawText(title, legendX, getHeight() - legendSize * 0.3f, paint);
					legendX += paint.measureText(title) + legendSize * 2;
				}
			}
		}
	}
}
