/*
 * Fetches weekly sell-out quantities for one shop from a report service and opens them as an
 * AChartEngine bar chart. showChart calls loadData, which posts the division, shop and date range,
 * keeps the shop name from the first JSON object, and fills the shared data map with every other
 * field except cate_name, read as an int. Errors and empty replies are shown as toasts posted
 * through the handler and make loadData return null, and then showChart returns without a chart.
 * Otherwise each map key becomes an x-axis label with a grey index bar and a brown quantity bar,
 * and the chart starts as a new-task activity.
 */
package quademex.com.srsmobile.charts;

import quademex.com.libraries.HTTPHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessagesSalesWeeklyByShopChart {
	private final HTTPHelper httpHelper;
	private final Context context;
	private final Handler handler;
	private Thread thread;
	/**
	 * Shared between loadData and showChart: it is cleared at the start of each request and read
	 * right after it, so calls must not overlap.
	 */
	Map<String, Integer> data = new HashMap<String, Integer>();

	public MessagesSalesWeeklyByShopChart(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.httpHelper = new HTTPHelper(context);
	}

	@SuppressLint("SimpleDateFormat")
	private String loadData(int cate_id, int shop_Id, Date from_date, Date to_date) {
		// Both dates are sent as dd/MM/yyyy strings alongside the WEEKLY function key and the two
		// ids.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		Bundle param = new Bundle();
		param.putString("KEY_FUNCTION", "WEEKLY");
		param.putInt("cate_id", cate_id);
		param.putInt("shop_Id", shop_Id);
		param.putString("from_date", format.format(from_date));
		param.putString("to_date", format.format(to_date));

		data.clear();
		try {
			String json = httpHelper.post("https://reports.example/WeeklySellOut.ashx", param);
			JSONArray jArr = new JSONArray(json);
			String shop_name = null;
			// Only the first object of the array is read; it must have a shop name, and every key
			// besides shop_short_name and cate_name is taken as a label with an int quantity.
			if (jArr != null && jArr.length() != 0) {
				JSONObject jReport = jArr.getJSONObject(0);
				if (jReport != null && !jReport.isNull("shop_short_name")) {
					shop_name = jReport.getString("shop_short_name");
					Iterator<String> iterator = jReport.keys();
					String key;
					while (iterator.hasNext()) {
						key = iterator.next();
						if (!"shop_short_name".equalsIgnoreCase(key) && !"cate_name".equalsIgnoreCase(key)) {
							// If a value is not an int, getInt throws, the catch shows the message
							// and null is returned, so showChart draws nothing even though data
							// may already hold some keys.
							data.put(key, jReport.getInt(key));
						}
					}
				} else {
					// Toasts go through the handler, so they run on the handler's thread rather
					// than on the caller's.
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "Data is null", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "Data is null", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return shop_name;
		} catch (final Exception e) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
			Log.e(MessagesSalesWeeklyByShopChart.class.getName(), e.getMessage(), e);
		}
		return null;
	}

	public void showChart(int cate_id, int shop_Id, Date from_date, Date to_date) {
		String shop_name = loadData(cate_id, shop_Id, from_date, to_date);
		// A null name or an empty map means loadData failed or got no values, so no chart opens.
		if (shop_name == null || data.size() == 0) {
			return;
		}
		XYMultipleSeriesDataset barDataset = new XYMultipleSeriesDataset();
		XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();

		int[] income = new int[data.size()];
		int[] expense = new int[data.size()];
		String[] lables = new String[data.size()];
		int index = 0;
		// Keys come in HashMap order, not sorted. For a map {A=5, B=8} visited in that order,
		// income becomes [0,1], expense [5,8] and labels [A,B], so the first series just rises by
		// one per bar.
		for (String k : data.keySet()) {
			income[index] = index;
			expense[index] = data.get(k);
			lables[index] = k;
			index++;
		}

		XYSeries incomeSeries = new XYSeries("");
		XYSeries expenseSeries = new XYSeries("");
		for (int i = 0; i < data.size(); i++) {
			expenseSeries.add(i, expense[i]);
			incomeSeries.add(i, income[i]);
		}

		barDataset.addSeries(incomeSeries);
		barDataset.addSeries(expenseSeries);

		XYSeriesRenderer incomeRenderer = new XYSeriesRenderer();
		incomeRenderer.setColor(Color.rgb(144, 144, 144));
		incomeRenderer.setFillPoints(false);
		incomeRenderer.setLineWidth(1);
		incomeRenderer.setChartValuesTextSize(0);
		incomeRenderer.setDisplayChartValues(false);

		XYSeriesRenderer expenseRenderer = new XYSeriesRenderer();
		expenseRenderer.setColor(Color.rgb(135, 50, 0));
		expenseRenderer.setFillPoints(true);
		expenseRenderer.setLineWidth(15);
		expenseRenderer.setDisplayChartValues(true);
		expenseRenderer.setChartValuesTextSize(30);

		// setXLabels(0) hides the numeric x labels, so only the text labels added below show, one
		// at each index.
		multiRenderer.setXLabels(0);
		multiRenderer.setChartTitle("SELL OUT BY WEELY");
		multiRenderer.setXTitle(shop_name);
		multiRenderer.setChartTitleTextSize(20);
		multiRenderer.setLegendTextSize(20);
		multiRenderer.setYTitle("Quantity");
		multiRenderer.setLabelsTextSize(20);
		multiRenderer.setLegendTextSize(10);
		multiRenderer.setLabelsColor(Color.BLACK);
		multiRenderer.setZoomButtonsVisible(true);
		multiRenderer.setApplyBackgroundColor(true);
		multiRenderer.setBackgroundColor(Color.rgb(144, 144, 144));
		multiRenderer.setGridColor(Color.rgb(135, 50, 0));
		multiRenderer.setShowGridX(true);


		for (int i = 0; i < lables.length; i++) {
			multiRenderer.addXTextLabel(i, lables[i]);
		}
		multiRenderer.addSeriesRenderer(incomeRenderer);
		multiRenderer.addSeriesRenderer(expenseRenderer);

		// The chart opens as a new activity from the given context, which may be the application's.
		Intent intent = ChartFactory.getBarChartIntent(context, barDataset, multiRenderer, BarChart.Type.DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
