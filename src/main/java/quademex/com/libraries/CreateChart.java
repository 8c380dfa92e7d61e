/*
 * Fetches nine weeks of sell-out figures for one shop and category and shows them as an
 * AChartEngine bar chart in a new activity. Running the loadData runnable builds the date range
 * with Utility, posts it through HTTPHelper to the weekly sell-out endpoint, and fills mWeek,
 * values, tmp, mIndexCols and strShop from the JSON reply. It then posts openChart to handler, and
 * openChart reads those same fields to build the dataset and renderer and start the chart intent,
 * so it depends on loadData having filled them first.
 */
package quademex.com.libraries;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class CreateChart {
    private Utility utility = new Utility();
    /**
     * Only its length is read, as the number of bars; each entry just holds its own column index
     * from the reply.
     */
    private int[] mIndexCols;
    private int[] values;
    /**
     * Same length as values and filled with zeros, it becomes the first series of the chart, drawn
     * without value labels.
     */
    private int[] tmp;
    /**
     * Week labels for the x axis; the size of 9 is replaced by an array sized from the reply's
     * columns once data arrives.
     */
    private String[] mWeek = new String[9];
    private final Context contex;
    private HTTPHelper httphelper;
    private String username = "";
    private String strShop = "";
    private int cate_Id = -1;
    private int shop_Id = -1;
    private int user_Id = 134;
    private int IsMobile = 1;

    /**
     * A null shopId leaves shop_Id at -1; cateId is stored as given, and both are sent with every
     * request.
     */
    public CreateChart(Context c, Integer shopId , int cateId) {
        contex = c;
        httphelper = new HTTPHelper(c);
        if (shopId != null) shop_Id = shopId;
        cate_Id = cateId;
    }

    //region Variable data

    public XYMultipleSeriesRenderer multiRenderer;
    public XYMultipleSeriesDataset dataset;
    public Runnable loadData = new Runnable() {
        public void run() {
            // Requests the sell-out of the last nine weeks and shows it as a bar chart
            ArrayList<ParamaterInfo> _lstPara = new ArrayList<ParamaterInfo>();
            Calendar cal = Calendar.getInstance();
            Format df = new SimpleDateFormat("dd/MM/yyyy");
            String currendate = df.format(cal.getTime());
            // The current week number drives the range: the window ends with this week and reaches
            // back eight more.
            int WeekFocus = utility.getWeekFromDate(currendate);
            // The end of the range is the last date of the current week in the current year.
            String to_date = utility.GetLastDateForWeek(WeekFocus, cal.get(Calendar.YEAR));
            String from_date;
            // Week 20 gives weeks 12 to 20; week 3 wraps to week 52 - (8 - 3) = 47 of the previous
            // year, so weeks 47 to 52 plus 1 to 3 make nine.
            if (WeekFocus >= 9) {
                from_date = utility.GetFistDateForWeek((WeekFocus - 8), cal.get(Calendar.YEAR));
            } else {
                from_date = utility.GetFistDateForWeek(52 - (8 - WeekFocus), cal.get(Calendar.YEAR) - 1);
            }
            if(username != null && username != ""){
                user_Id = Integer.parseInt(username);
            }
            _lstPara.add(new ParamaterInfo("KEY_FUNCTION", "WEEKLY"));
            _lstPara.add(new ParamaterInfo("from_date", from_date));
            _lstPara.add(new ParamaterInfo("to_date", to_date));
            _lstPara.add(new ParamaterInfo("shop_Id", shop_Id));
            _lstPara.add(new ParamaterInfo("cate_Id", cate_Id));
            _lstPara.add(new ParamaterInfo("user_Id", user_Id));
            _lstPara.add(new ParamaterInfo("IsMobile", IsMobile));
            try {
                // Requests that take longer than 15 seconds give up and land in the catch below.
                httphelper.setTimeout(15*1000);
                String strSellOut = httphelper.post(URL.WEEKLYSELLOUT, _lstPara);
                if (strSellOut != null && !strSellOut.isEmpty() && strSellOut != "") {
                    JSONObject jsonSellOut = new JSONObject(strSellOut);
                    JSONArray columns = jsonSellOut.getJSONArray("Columns");
                    // Column 0 is skipped, so a reply with ten Columns gives nine weeks; an empty
                    // Columns array makes the size -1 and throws, which the catch logs.
                    mIndexCols = new int[columns.length() - 1];
                    values = new int[columns.length() - 1];
                    mWeek = new String[columns.length() - 1];
                    tmp = new int[columns.length() - 1];
                    JSONArray data = jsonSellOut.getJSONArray("Data");
                    // Only the first row of Data is read; its shop short name becomes the x-axis
                    // title.
                    strShop = data.getJSONObject(0).getString("shop_short_name");
                    for (int n = 1; n < columns.length(); n++) {
                        mIndexCols[n - 1] = n;
                        mWeek[n - 1] = columns.getString(n);
                        tmp[n - 1] = 0;
                        // Each week's figure is looked up in the first Data row by that column's
                        // name and must parse as an int, or the catch logs the error and no chart
                        // opens.
                        values[n - 1] = Integer.parseInt(data.getJSONObject(0).getString(columns.getString(n)));
                    }
                    // new Handler() bound itself to the Looper of the thread that built
                    // CreateChart, so openChart runs on that thread rather than on the one running
                    // loadData.
                    handler.post(new Runnable() {
                        public void run() {
                            openChart();
                        }
                    });
                }
            } catch (Exception ex) {
                // Network, JSON and number errors all end here: the error is logged and the chart
                // is never shown.
                Log.e("Sellout", ex.toString(), ex);
            }
        }
    };
    private Handler handler = new Handler();

    //endregion
    private void openChart() {

        // income is the all-zero tmp and expense holds the real figures; both use x positions 0 to
        // n-1 so their bars line up with the week labels.
        int[] income = tmp;
        int[] expense = values;
        // Creating an XYSeries for Income
        XYSeries incomeSeries = new XYSeries("");
        // Creating an XYSeries for Expense
        XYSeries expenseSeries = new XYSeries("");
        // Adding data to Income and Expense Series
        for (int i = 0; i < mIndexCols.length; i++) {
            expenseSeries.add(i, expense[i]);
            incomeSeries.add(i, income[i]);
        }
        // Creating a dataset to hold each series
        dataset = new XYMultipleSeriesDataset();
        // Adding Income Series to the dataset
        dataset.addSeries(incomeSeries);
        // Adding Expense Series to dataset
        dataset.addSeries(expenseSeries);
        // Creating XYSeriesRenderer to customize incomeSeries
        XYSeriesRenderer incomeRenderer = new XYSeriesRenderer();
        // The zero series is drawn in grey with its values hidden.
        incomeRenderer.setColor(Color.rgb(144, 144, 144));
        incomeRenderer.setFillPoints(false);
        incomeRenderer.setLineWidth(1);
        incomeRenderer.setChartValuesTextSize(0);
        incomeRenderer.setDisplayChartValues(false);

        // Creating XYSeriesRenderer to customize expenseSeries
        XYSeriesRenderer expenseRenderer = new XYSeriesRenderer();
        // The real figures get a thick filled bar with their values printed on the chart.
        expenseRenderer.setColor(Color.rgb(135, 50, 0));
        expenseRenderer.setFillPoints(true);
        expenseRenderer.setLineWidth(15);
        expenseRenderer.setDisplayChartValues(true);
        expenseRenderer.setChartValuesTextSize(30);
        // Creating a XYMultipleSeriesRenderer to customize the whole chart
        multiRenderer = new XYMultipleSeriesRenderer();
        // Zero numeric x labels leaves only the week text labels added below on the axis.
        multiRenderer.setXLabels(0);
        multiRenderer.setChartTitle("SELL OUT BY WEELY");
        multiRenderer.setXTitle(strShop);
        multiRenderer.setChartTitleTextSize(20);
        multiRenderer.setLegendTextSize(20);
        multiRenderer.setYTitle("Quantity");
        multiRenderer.setLabelsTextSize(20);
        // This later call sets the legend size to 10, replacing the 20 set above.
        multiRenderer.setLegendTextSize(10);
        multiRenderer.setLabelsColor(Color.BLACK);
        multiRenderer.setZoomButtonsVisible(true);
        multiRenderer.setApplyBackgroundColor(true);
        multiRenderer.setBackgroundColor(Color.rgb(144, 144, 144));
        multiRenderer.setGridColor(Color.rgb(135, 50, 0));
        multiRenderer.setShowGridX(true);

        for (int i = 0; i < mIndexCols.length; i++) {
            multiRenderer.addXTextLabel(i, mWeek[i]);
        }
        // Adding incomeRenderer and expenseRenderer to multipleRenderer
        // Note: The order of adding dataseries to dataset and renderers to
        // multipleRenderer
        // should be same
        multiRenderer.addSeriesRenderer(incomeRenderer);
        multiRenderer.addSeriesRenderer(expenseRenderer);

        // Creating an intent to plot bar chart using dataset and
        // multipleRenderer
        Intent intent = ChartFactory.getBarChartIntent(contex, dataset,
                multiRenderer, BarChart.Type.DEFAULT);
        contex.startActivity(intent);
    }
}
