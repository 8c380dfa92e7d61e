/*
 * A dialog for choosing a reporting period (daily, weekly or monthly) with year, month, week and
 * day spinners, plus a category and a region spinner. onCreate inflates the layout and fills the
 * year and month spinners. It then builds the week and day lists from whatever is selected in
 * those two, and rebuilds them when the year or month changes. Category and region lists come from
 * their controllers, and the first entry in each gives the default id. Pressing the filter button
 * reads the spinners and turns a weekly choice into the first date of that week. It then sends
 * everything as strings in a Bundle to OnFilterClickHandler and dismisses the dialog.
 */
package quademex.com.controls;

import quademex.com.Adapters.YAdapter;
import quademex.com.controller.CategoryController;
import quademex.com.controller.RegionController;
import quademex.com.entities.Category;
import quademex.com.entities.RegionInfo;
import quademex.com.libraries.Utility;
import quademex.com.libraries.Utility.SpinderSource;
import quademex.com.srsmobile.R;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ParseException;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DialogOverviewFilter extends Dialog implements OnClickListener
{

	/**
	 * Receives string values under "word", "year", "month" (1-based), "week", "day", "cate_id",
	 * "overtype" and "region_Id".
	 */
	public interface OnFilterClickHandler
	{
		public void OnFilter(Bundle bundle);
	}

	private final Context context;
	/**
	 * year, month, week and day hold the current picks; month is 0-based, as in Calendar.MONTH and
	 * the month spinner's KEY.
	 */
	private int year;
	private int month;
	private int week;
	private int day;
	private int Over_type;
	private Button btn_Fiter;
	private Button btn_Cancel;
	private RadioButton rbDaily;
	private RadioButton rbWeekly;
	private RadioButton rbMonthly;
	private Spinner sp_day;
	private Spinner sp_week;
	private Spinner sp_month;
	private Spinner sp_year;
	private int User_Id;

	private OnFilterClickHandler FilterClickHandler;
	private String title;
	// Category
	private CategoryController CateController;
	private Spinner spnCate;
	/**
	 * Set to the first category's id by loadCategory and replaced on each category selection; it
	 * stays 0 when the user has no categories.
	 */
	private int Cate_Id;
	private Utility.SpinAdapter spinadapter;

	public OnFilterClickHandler getFilterClickHandler()
	{
		return FilterClickHandler;
	}

	public void setFilterClickHandler(OnFilterClickHandler filterClickHandler)
	{
		FilterClickHandler = filterClickHandler;
	}

	private Utility utility;

	public DialogOverviewFilter(Context context, String title, int UserId)
	{
		super(context);
		this.title = title;
		this.context = context;
		User_Id = UserId;
	}

	private SpinnerAdapter monthsAdapter;

	private SpinnerAdapter daysAdapter;

	private SpinnerAdapter yearsAdapter;

	private SpinnerAdapter weekssAdapter;
	private Spinner spnRegion;
	private RegionController RegController;
	private int Region_Id;
	private Utility.SpinAdapter spinRegion;

	/**
	 * Builds twelve entries with KEY 0 to 11 (matching Calendar.MONTH) and VALUE "Month 1" to
	 * "Month 12". It needs sp_month already found, so it may only run after the layout is set.
	 */
	private ArrayList<Map<String, String>> LoadMonths()
	{
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < 12; i++)
		{
			Map<String, String> item = new HashMap<String, String>();
			item.put("KEY", String.valueOf(i));
			item.put("VALUE", "Month " + (i + 1));
			list.add(item);
		}
		this.monthsAdapter = new SpinnerAdapter(context, list);
		sp_month.setAdapter(this.monthsAdapter);
		return list;
	}

	/**
	 * Lists six years, newest first: if the current year is Y, the entries are Y, Y-1 … Y-5.
	 * Because the current year comes first, it is the default pick.
	 */
	private ArrayList<Map<String, String>> LoadYears()
	{
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		int currentY = cal.get(Calendar.YEAR);
		for (int i = currentY; i >= currentY - 5; i--)
		{
			Map<String, String> item = new HashMap<String, String>();
			item.put("KEY", String.valueOf(i));
			item.put("VALUE", String.valueOf(i));
			list.add(item);
		}
		this.yearsAdapter = new SpinnerAdapter(context, list);
		sp_year.setAdapter(this.yearsAdapter);
		return list;
	}

	/**
	 * The number of weeks comes from getActualMaximum(WEEK_OF_YEAR) for the given year under the
	 * default locale's week rules. Each KEY is one more than its label, so "Week 1" has KEY 2. The
	 * filter button later takes one off the KEY to get back to the label's number.
	 */
	private ArrayList<Map<String, String>> LoadWeeks(int year)
	{
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		int weekMax = cal.getActualMaximum(Calendar.WEEK_OF_YEAR);

		for (int i = 1; i <= weekMax; i++)
		{
			Map<String, String> item = new HashMap<String, String>();
			item.put("KEY", String.valueOf(i + 1));
			item.put("VALUE", "Week " + (Math.abs(i)));
			list.add(item);
		}
		this.weekssAdapter = new SpinnerAdapter(context, list);
		sp_week.setAdapter(this.weekssAdapter);
		return list;
	}

	/**
	 * The day is set to 1 before the year and month so that a current day such as 31 cannot roll
	 * the calendar into the next month. For example, month 1 (February) in a leap year then yields
	 * 29 entries.
	 */
	private ArrayList<Map<String, String>> LoadDays(int month, int year)
	{
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		int monthMax = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 1; i <= monthMax; i++)
		{
			Map<String, String> item = new HashMap<String, String>();
			item.put("KEY", String.valueOf(i));
			item.put("VALUE", String.valueOf(i));
			list.add(item);
		}
		this.daysAdapter = new SpinnerAdapter(context, list);
		sp_day.setAdapter(this.daysAdapter);
		return list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById below, or every lookup returns null.
		this.setContentView(R.layout.dialog_overview_filter);
		this.setTitle(title);
		this.setCancelable(true);
		rbDaily = (RadioButton) findViewById(R.id.rbDaily);
		rbDaily.setChecked(true);
		rbDaily.setOnClickListener(this);

		rbWeekly = (RadioButton) findViewById(R.id.rbWeekly);
		rbWeekly.setChecked(false);
		rbWeekly.setOnClickListener(this);

		rbMonthly = (RadioButton) findViewById(R.id.rbMonthly);
		rbMonthly.setChecked(false);
		rbMonthly.setOnClickListener(this);
		sp_day = (Spinner) findViewById(R.id.sp_day);
		sp_day.setVisibility(View.VISIBLE);
		sp_week = (Spinner) findViewById(R.id.sp_week);
		sp_week.setVisibility(View.GONE);

		sp_month = (Spinner) findViewById(R.id.sp_month);
		sp_month.setVisibility(View.VISIBLE);
		sp_year = (Spinner) findViewById(R.id.sp_year);
		sp_year.setVisibility(View.VISIBLE);

		btn_Fiter = (Button) findViewById(R.id.button1);
		btn_Fiter.setOnClickListener(this);
		btn_Cancel = (Button) findViewById(R.id.button2);
		btn_Cancel.setOnClickListener(this);
		utility = new Utility();
		//Category
		spnCate = (Spinner) findViewById(R.id.spinCate);
		//Region
		spnRegion = (Spinner) findViewById(R.id.spinRegion);
		
		// Years and months are loaded first so their default picks give the year and month that
		// the week and day lists are built from. If nothing is selected, year and month stay at
		// their previous values, initially 0.
		LoadYears();
		LoadMonths();
		@SuppressWarnings("unchecked")
		Map<String, String> itemYearSelected = (Map<String, String>) sp_year.getSelectedItem();
		@SuppressWarnings("unchecked")
		Map<String, String> itemMonthSelected = (Map<String, String>) sp_month.getSelectedItem();
		if (itemYearSelected != null)
		{
			year = Integer.parseInt(itemYearSelected.get("KEY"));
		}
		LoadWeeks(year);
		if (itemMonthSelected != null)
		{
			month = Integer.parseInt(itemMonthSelected.get("KEY"));
		}
		LoadDays(month, year);
		// A year change rebuilds both lists, since the week count and February's length depend on
		// the year.
		this.sp_year.setOnItemSelectedListener(new OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				@SuppressWarnings("unchecked")
				Map<String, String> item = (Map<String, String>) sp_year.getSelectedItem();
				year = Integer.parseInt(item.get("KEY"));
				LoadWeeks(year);
				LoadDays(month, year);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		// A month change only affects how many days exist, so only the day list is rebuilt.
		this.sp_month.setOnItemSelectedListener(new OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				@SuppressWarnings("unchecked")
				Map<String, String> item = (Map<String, String>) sp_month.getSelectedItem();
				month = Integer.parseInt(item.get("KEY"));
				LoadDays(month, year);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		
		// The id is read from the adapter entry at the tapped position and parsed as an int.
		spnCate.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				SpinderSource item = spinadapter.getItem(position);
				
				Cate_Id= Integer.parseInt(item.get_id());
				Log.d("CateID", Cate_Id+"");
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		spnRegion.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				SpinderSource item_ = spinRegion.getItem(position);
				
				Region_Id= Integer.parseInt(item_.get_id());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// The controllers are created after the listeners are attached; loadCategory and
		// loadRegion then set default ids before any selection event arrives.
		this.CateController = new CategoryController(context);
		this.RegController = new RegionController(context);
		loadCategory();
		loadRegion();  
	}

	/**
	 * Turns the user's categories into id/name SpinderSource entries for the category spinner.
	 * With a null or empty list, no adapter is set and Cate_Id keeps its value.
	 */
	private void loadCategory() {
		ArrayList<Category> arrCate = this.CateController.ByUser(this.User_Id);
		if (arrCate != null && arrCate.size() > 0) {
			//SET INITIAL VALUE FOR THE ADAPTER
			Cate_Id= Integer.parseInt(String.valueOf(arrCate.get(0).cate_Id));
			SpinderSource[] items = new SpinderSource[arrCate.size()];
			for(int i =0;i<arrCate.size();i++)
			{
				items[i]= new Utility().getSpinderSource();
				items[i].set_id(String.valueOf(arrCate.get(i).cate_Id));
				items[i].set_name(arrCate.get(i).cate_name);
			}
			this.spinadapter = new Utility().getSpinAdapter(context, R.layout.spinder_item, items);
			this.spnCate.setAdapter(this.spinadapter);
		}

	}
	
	/**
	 * Does the same for every region, filling the region spinner and defaulting Region_Id to the
	 * first region.
	 */
	public void loadRegion() {
		ArrayList<RegionInfo> arrRegion =new ArrayList<RegionInfo>();
		arrRegion = this.RegController.getAllRegions();

		if (arrRegion != null && arrRegion.size() > 0) {
			
			Region_Id= Integer.parseInt(String.valueOf(arrRegion.get(0).region_Id));
			SpinderSource[] items = new SpinderSource[arrRegion.size()];
			for(int i =0;i<arrRegion.size();i++)
			{
				items[i]= new Utility().getSpinderSource();
				items[i].set_id(String.valueOf(arrRegion.get(i).region_Id));
				items[i].set_name(arrRegion.get(i).region_name);
			}
			this.spinRegion = new Utility().getSpinAdapter(context, R.layout.spinder_item, items);
			this.spnRegion.setAdapter(this.spinRegion);

		}

	}

	@Override
	public void onClick(View v)
	{
		// Each radio button unchecks the other two by hand, which keeps exactly one of them
		// checked.
		switch (v.getId())
		{
			// Daily mode needs day, month and year.
			case R.id.rbDaily:
				sp_day.setVisibility(View.VISIBLE);
				sp_week.setVisibility(View.GONE);
				sp_month.setVisibility(View.VISIBLE);
				sp_year.setVisibility(View.VISIBLE);
				rbWeekly.setChecked(false);
				rbMonthly.setChecked(false);
				break;
			// Weekly mode needs only the week and the year.
			case R.id.rbWeekly:
				sp_day.setVisibility(View.GONE);
				sp_week.setVisibility(View.VISIBLE);
				sp_month.setVisibility(View.GONE);
				sp_year.setVisibility(View.VISIBLE);
				rbDaily.setChecked(false);
				rbMonthly.setChecked(false);
				break;
			// Monthly mode needs only the month and the year.
			case R.id.rbMonthly:
				sp_day.setVisibility(View.GONE);
				sp_week.setVisibility(View.GONE);
				sp_month.setVisibility(View.VISIBLE);
				sp_year.setVisibility(View.VISIBLE);
				rbDaily.setChecked(false);
				rbWeekly.setChecked(false);
				break;
			// All four spinners are read whatever the mode; hidden spinners still keep their last
			// selection.
			case R.id.button1:
				@SuppressWarnings("unchecked")
				Map<String, String> itemYearSelected = (Map<String, String>) sp_year.getSelectedItem();
				@SuppressWarnings("unchecked")
				Map<String, String> itemMonthSelected = (Map<String, String>) sp_month.getSelectedItem();
				@SuppressWarnings("unchecked")
				Map<String, String> itemWeekSelected = (Map<String, String>) sp_week.getSelectedItem();
				@SuppressWarnings("unchecked")
				Map<String, String> itemDaySelected = (Map<String, String>) sp_day.getSelectedItem();
				year = Integer.parseInt(itemYearSelected.get("KEY"));
				month = Integer.parseInt(itemMonthSelected.get("KEY"));
				week = Integer.parseInt(itemWeekSelected.get("KEY"));
				day = Integer.parseInt(itemDaySelected.get("KEY"));
				String word = "";
				if (rbDaily.isChecked())
				{
					word = "Daily";
				} else if (rbWeekly.isChecked())
				{
					// The calendar goes to the Monday of week 1, moves on (KEY - 1) weeks and then
					// forward one day. For "Week 10" (KEY 11) that is the Tuesday of week 11. The
					// day, month and year taken from it are then replaced by the parsed first date
					// below.
					word = "Weekly";
					// Set calender with prevMonday
					Calendar cal = Calendar.getInstance();
					cal.setFirstDayOfWeek(Calendar.MONDAY);
					// set to 1 January
					cal.set(Calendar.YEAR, year);
					cal.set(Calendar.MONTH, Calendar.JANUARY);
					cal.set(Calendar.DAY_OF_MONTH, 1);
					cal.set(Calendar.HOUR, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					cal.set(Calendar.WEEK_OF_YEAR, 1);
					cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
					cal.add(Calendar.WEEK_OF_YEAR, (week - 1));
					cal.add(Calendar.DATE, 1);
					day = cal.get(Calendar.DAY_OF_MONTH);
					// The week sent is the one picked (its KEY less one) of the year picked: for the
					// last week the Tuesday above lies in the first week of the next year.
					week = week - 1;
					month = cal.get(Calendar.MONTH);
					year = cal.get(Calendar.YEAR);
					// Its first day is parsed as dd/MM/yyyy below.
					String firstDateOfWeek = utility.GetFistDateForWeek(week, Integer.parseInt(itemYearSelected.get("KEY")));

					// If parsing fails, myDate keeps the current date, so the filter falls back to
					// today.
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
					Date myDate = new Date();
					try
					{
						myDate = sdf.parse(firstDateOfWeek);
					} catch (ParseException e)
					{
						e.printStackTrace();
					}
					catch (java.text.ParseException e)
					{
						e.printStackTrace();
					}
					day = Integer.parseInt((String) DateFormat.format("dd", myDate));
					// "MM" is 1-based; taking one off keeps month 0-based like the spinner KEY,
					// because the bundle adds one back.
					month = Integer.parseInt((String) DateFormat.format("MM", myDate)) - 1;
					year = Integer.parseInt((String) DateFormat.format("yyyy", myDate));
				} else
				{
					// A monthly filter always starts on the first day of the month.
					word = "Monthly";
					day = 1;
				}

				Bundle bundle = new Bundle();
				bundle.putString("word", word);
				bundle.putString("year", String.valueOf(year));
				// month is stored 0-based, so one is added here; for example, month 0 is sent as
				// "1".
				bundle.putString("month", String.valueOf(month + 1));
				bundle.putString("week", String.valueOf(week));
				bundle.putString("day", String.valueOf(day));
				bundle.putString("cate_id",String.valueOf(Cate_Id));
				bundle.putString("overtype",String.valueOf(Over_type));
				bundle.putString("region_Id",String.valueOf(Region_Id));

				// The handler is optional; the dialog closes whether or not one is set.
				if (this.FilterClickHandler != null)
				{
					this.FilterClickHandler.OnFilter(bundle);
				}
				this.dismiss();
				break;
			// Cancel closes the dialog without calling the handler.
			case R.id.button2:
				this.dismiss();
				break;
			default:
				this.dismiss();
				break;
		}

	}

	/**
	 * Shows each map's "VALUE" entry as centered black text. Drop-down rows use 25 px vertical
	 * padding instead of 2 px so they are easier to tap.
	 */
	private class SpinnerAdapter extends YAdapter<Map<String, String>>
	{

		public SpinnerAdapter(Context context,ArrayList<Map<String, String>> data)
		{
			super(context, data);
		}

		@Override
		public View getViewItem(int position, View convertView, ViewGroup parent)
		{
			Map<String, String> item = getItem(position);
			TextView display = null;
			// A recycled view is reused as a TextView; only new views get padding, color and
			// gravity.
			if (convertView == null)
			{
				display = new TextView(getContext());
				display.setPadding(5, 2, 5, 2);
				display.setTextColor(Color.BLACK);
				display.setGravity(Gravity.CENTER);
			} else
			{
				display = (TextView) convertView;
			}
			display.setText(item.get("VALUE"));
			return display;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			Map<String, String> item = getItem(position);
			TextView display = null;
			if (convertView == null)
			{
				display = new TextView(getContext());
				display.setPadding(5, 25, 5, 25);
				display.setTextColor(Color.BLACK);
				display.setGravity(Gravity.CENTER);
			} else
			{
				display = (TextView) convertView;
			}
			display.setText(item.get("VALUE"));
			return display;
		}

	}
}
