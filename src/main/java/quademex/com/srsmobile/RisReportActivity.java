/*
 * Builds a filter screen for RIS reports. The user picks a category and a region from spinners,
 * optionally a shop from an autocomplete list, and a daily, weekly or monthly period. onCreate
 * wires the widgets, fills the category and region spinners (which also seed Cate_Id and Region_Id
 * with their first entries), and puts today's date in the date field. The radio group switches
 * which period controls are visible and fills the week or month spinner. The filter button runs
 * getData, which turns the chosen period into a from/to date pair on a worker thread and starts
 * RISShopServerActivity with those values as intent extras.
 */
package quademex.com.srsmobile;

import quademex.com.Adapters.ShopRISListAdapter;
import quademex.com.controller.CategoryController;
import quademex.com.controller.RegionController;
import quademex.com.controller.ShopController;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.entities.Category;
import quademex.com.entities.RegionInfo;
import quademex.com.entities.ShopInfo;
import quademex.com.libraries.HTTPHelper;
import quademex.com.libraries.Utility;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class RisReportActivity extends SRSFragmentActivity implements
TextWatcher {
	/**
	 * Date last chosen in the picker; mMonth is zero-based as in Calendar, so updateDisplay adds
	 * one before showing it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private Utility utility;
	RadioGroup rdGroup;
	Button btFilter;
	Spinner spinWeek;
	Spinner spinMonth;
	EditText edit_Date;
	TextView txtDate;
	TextView txtWeek;
	TextView txtMonth;
	AutoCompleteTextView txtSearchShop;
	private ShopController controllerShop;
	ProgressDialog progress = null;
	/**
	 * Shops offered by the autocomplete field; SetItemAutoCombobox turns each into a "code-name"
	 * label.
	 */
	private ArrayList<ShopInfo> arrShop = new ArrayList<ShopInfo>();
	private ArrayList<ShopInfo> arrShopRIS = new ArrayList<ShopInfo>();
	private ShopRISListAdapter RISAdapter;
	ImageButton btSetDate;
	/**
	 * Labels shown by the week and month spinners; getData parses the number back out of the
	 * selected label, so the matching SetTransaction method must have filled the array first.
	 */
	private String[] array_Week, array_Month;
	private HTTPHelper httphelper;
	private int User_ID = 0;
	public static final int Date_dialog_id = 1;
	private Spinner spnCate, spnRegion;
	private Utility.SpinAdapter spinadapter, spinRegion;
	private CategoryController CateController;
	/**
	 * Both start at 0 and are set from the first loaded entry, then from spinner selections;
	 * getData refuses to run while Cate_Id is 0.
	 */
	private int Cate_Id, Region_Id;
	private RegionController RegController;
	/**
	 * Starts as an empty array so the autocomplete adapter always receives an array, even when no
	 * shops were loaded.
	 */
	private String[] item = {};
	
	/**
	 * Runs when the picker is confirmed: it stores the chosen date and rewrites the date field
	 * through updateDisplay.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
		
		
	};

	private final Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ris_report);
		utility=new Utility();
		httphelper = new HTTPHelper(RisReportActivity.this);
		btSetDate = (ImageButton) this.findViewById(R.id.btSetDate);
		// The stored user id, or the fallback -1 passed to getInt; loadCategory uses it to fetch
		// this user's categories.
		User_ID = Session.getShared().getInt("user_id", -1);
		spnCate = (Spinner) this.findViewById(R.id.spinCate);
		spnRegion = (Spinner) this.findViewById(R.id.spinRegion);
		btFilter = (Button) this.findViewById(R.id.btFilterRIS);
		btFilter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		txtSearchShop = (AutoCompleteTextView) findViewById(R.id.myautocomplete);
		txtSearchShop.addTextChangedListener(this);
		controllerShop = new ShopController(RisReportActivity.this);
		// Region_Id and Cate_Id still hold their initial 0 here, because loadCategory and
		// loadRegion run later in onCreate.
		arrShop = controllerShop.getShopByCatAndRegion(Region_Id,Cate_Id);
		// Fills item only when arrShop is non-empty; otherwise item stays empty when it is handed
		// to the adapter below.
		SetItemAutoCombobox();
		txtSearchShop.setAdapter(new ArrayAdapter<String>(RisReportActivity.this,
                android.R.layout.simple_dropdown_item_1line, item));
		txtSearchShop.setTextColor(Color.BLACK);
		txtDate = (TextView) this.findViewById(R.id.txtDate);
		spinWeek = (Spinner) this.findViewById(R.id.spinWeek);
		spinMonth = (Spinner) this.findViewById(R.id.spinMonth);
		txtWeek = (TextView) this.findViewById(R.id.txtWeek);
		txtMonth = (TextView) this.findViewById(R.id.txtMonth);
		edit_Date=(EditText) this.findViewById(R.id.txtDateRis);
		
		// Starts in the daily layout, the same visibility that SetTransactionDaily sets.
		spinWeek.setVisibility(View.GONE);
		spinMonth.setVisibility(View.GONE);
		txtWeek.setVisibility(View.GONE);
		txtMonth.setVisibility(View.GONE);

		rdGroup = (RadioGroup) this.findViewById(R.id.rdCycle);
		rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rdDaily:
					SetTransactionDaily();
					break;
				case R.id.rdWeekly:
					SetTransactionWeekly();
					break;
				case R.id.rdMonthly:
					SetTransactionMonthly();
					break;
				default:
					break;
				}
			}
		});

		btSetDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens on mYear/mMonth/mDay, which onCreate seeds with today before
				// any click can happen.
				DatePickerDialog DPD = new DatePickerDialog(RisReportActivity.this, mDateSetListener, mYear, mMonth, mDay);
			    DPD.show();
			}
		});

		spnCate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				Utility.SpinderSource source = spinadapter
						.getItem(pos);
				// Spinner ids were stored as strings in loadCategory, so they are parsed back to
				// the int category id.
				Cate_Id = Integer.parseInt(source.get_id());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		spnRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				Utility.SpinderSource source = spinRegion
						.getItem(pos);
				// Same conversion as for categories, using the ids that loadRegion stored.
				Region_Id = Integer.parseInt(source.get_id());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Seeds the picker fields with today's date so the first dialog opens on the current day.
		final Calendar c = Calendar.getInstance();
	    mYear = c.get(Calendar.YEAR);
	    mMonth = c.get(Calendar.MONTH);
	    mDay = c.get(Calendar.DAY_OF_MONTH);
		progress = new ProgressDialog(RisReportActivity.this);
		progress.setMessage("Loading ...");
		progress.setIndeterminate(false);
		progress.setCancelable(false);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.getActionBar().setTitle("Filter RIS");
		CateController= new CategoryController(RisReportActivity.this);
		RegController= new RegionController(RisReportActivity.this);
		loadCategory();
		loadRegion();
		// default the date field to today
		SimpleDateFormat formatter = new SimpleDateFormat(
				"dd/MM/yyy");
		String dateNow = formatter.format(new java.util.Date());
		edit_Date.setText(dateNow);
	}
	/**
	 * Fetches the categories for User_ID and builds one SpinderSource per category, holding its id
	 * as a string and its name, for the category spinner. A null or empty list leaves the spinner
	 * without an adapter and Cate_Id at 0, which getData reports as "Please choose division".
	 */
	private void loadCategory() {
		ArrayList<Category> list = new ArrayList<Category>();
		list = CateController.ByUser(User_ID);
		
		if (list != null && list.size() > 0) {
			// Preselects the first category's id so a filter can run without the user touching the
			// spinner.
			Cate_Id=Integer.parseInt(String.valueOf(list.get(0).cate_Id));
			Utility.SpinderSource[] source = new Utility.SpinderSource[list.size()];
			for (int i = 0; i < list.size(); i++) {
				source[i] = new Utility().getSpinderSource();
				source[i].set_id(String.valueOf(list.get(i).cate_Id));
				source[i].set_name(list.get(i).cate_name);
			}
			spinadapter = new Utility().getSpinAdapter(
					RisReportActivity.this, R.layout.spinder_item, source);
			spnCate.setAdapter(spinadapter);
		}
	}
	
	/**
	 * Same pattern as loadCategory, but over every region rather than those tied to the user; with
	 * no regions Region_Id stays 0.
	 */
	public void loadRegion()
	{
	    ArrayList<RegionInfo> arrRegion=new ArrayList<RegionInfo>();
	    arrRegion  = RegController.getAllRegions();
		if (arrRegion != null && arrRegion.size() > 0) {
			Region_Id=Integer.parseInt(String.valueOf(arrRegion.get(0).region_Id));
			Utility.SpinderSource[] source = new Utility.SpinderSource[arrRegion.size()];
			for (int i = 0; i < arrRegion.size(); i++) {
				source[i] = new Utility().getSpinderSource();
				source[i].set_id(String.valueOf(arrRegion.get(i).region_Id));
				source[i].set_name(arrRegion.get(i).region_name);
			}
			spinRegion = new Utility().getSpinAdapter(
					RisReportActivity.this, R.layout.spinder_item, source);
			spnRegion.setAdapter(spinRegion);
		}
	}
	/**
	 * Each label is shop code, a dash, then shop name, e.g. code "S01" and name "Main" give
	 * "S01-Main"; getData later cuts the text at the first dash to recover "S01". An empty arrShop
	 * leaves item unchanged.
	 */
	public void SetItemAutoCombobox()
	{
		if(arrShop.size()>0)
		{
			item=new String[arrShop.size()];
			int i=0;
			for (ShopInfo shop : arrShop) {
				item[i]=shop.getShop_code()+"-"+shop.getShop_name();
				i++;
			}
			
		}
	}
	/**
	 * Restores the daily layout: only the date label, date field and picker button are visible.
	 */
	protected void SetTransactionDaily() {
		spinWeek.setVisibility(View.GONE);
		spinMonth.setVisibility(View.GONE);
		txtWeek.setVisibility(View.GONE);
		txtMonth.setVisibility(View.GONE);
		txtDate.setVisibility(View.VISIBLE);
		edit_Date.setVisibility(View.VISIBLE);
		btSetDate.setVisibility(View.VISIBLE);
	}
	protected void SetTransactionWeekly() {
		spinWeek.setVisibility(View.VISIBLE);
		txtWeek.setVisibility(View.VISIBLE);
		spinMonth.setVisibility(View.GONE);
		txtDate.setVisibility(View.GONE);
		txtMonth.setVisibility(View.GONE);
		btSetDate.setVisibility(View.GONE);
		edit_Date.setVisibility(View.GONE);

		// WEEK_OF_YEAR of today sets the list length, so the spinner offers Week 1 up to the
		// current week number; in week 14 it lists "Week 1" through "Week 14".
		Calendar calendar = Calendar.getInstance();
		int ndays = calendar.get(Calendar.WEEK_OF_YEAR);
		array_Week = new String[ndays];
		array_Week = getWeeksOfMonth(ndays);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				RisReportActivity.this, android.R.layout.simple_spinner_item,
				array_Week);
		adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spinWeek.setAdapter(adapter);
	}
	protected void SetTransactionMonthly() {
		spinWeek.setVisibility(View.GONE);
		txtWeek.setVisibility(View.GONE);
		spinMonth.setVisibility(View.VISIBLE);
		txtMonth.setVisibility(View.VISIBLE);
		txtDate.setVisibility(View.GONE);
		btSetDate.setVisibility(View.GONE);
		edit_Date.setVisibility(View.GONE);
		
		// Twelve month labels are always offered, whatever today's month is.
		array_Month = new String[12];
		array_Month = getMonthOfYear(12);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				RisReportActivity.this, android.R.layout.simple_spinner_item,
				array_Month);
		adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spinMonth.setAdapter(adapter);
	}

	/**
	 * Returns ndays labels "Week 1" to "Week n"; ndays 0 gives an empty array and a negative value
	 * throws NegativeArraySizeException.
	 */
	public static String[] getWeeksOfMonth(int ndays) {
		String[] weeks = new String[ndays];
		for (int i = 0; i < ndays; i++) {
			weeks[i] = "Week " + String.valueOf(i + 1);
		}

		return weeks;
	}

	/**
	 * The loop is fixed at 12, so the result is always "Month 1" to "Month 12" whatever nmonth is.
	 */
	public static String[] getMonthOfYear(int nmonth) {
		String[] months = new String[12];
		for (int i = 0; i < 12; i++) {
			months[i] = "Month " + String.valueOf(i + 1);
		}
		return months;
	}
	/**
	 * Writes day/month/year with no zero padding: mDay 5 and mMonth 2 give "5/3/" followed by the
	 * year.
	 */
	private void updateDisplay() {
		edit_Date.setText(
	            new StringBuilder()
	                    .append(mDay).append("/")
	                    .append(mMonth + 1).append("/")    
	                    .append(mYear));
		
	}
	public void getData() {
		// Only an empty date field is rejected; in daily mode its text is passed on unchanged as
		// both from and to date.
		if (edit_Date.getText().toString().equals("")) {
			Toast.makeText(RisReportActivity.this, "Please choose date",
					Toast.LENGTH_SHORT).show();
		} 
		else if(Cate_Id==0)
		{
			Toast.makeText(RisReportActivity.this, "Please choose division",
					Toast.LENGTH_SHORT).show();
		}
		else {
			// Shown on the UI thread before the worker starts; the worker dismisses it after
			// starting the next activity.
			progress.show();
			Thread thread = new Thread() {
				public void run() {
					String from_date = "";
					String to_date = "";
					Calendar cal = Calendar.getInstance();
					Format format = new SimpleDateFormat("dd/MM/yyyy");
					String datenow = format.format(cal.getTime());
                    
					// The checked radio button picks how the range is built; with none checked
					// both dates stay empty strings.
					int checkID = rdGroup.getCheckedRadioButtonId();
					switch (checkID) {
					case R.id.rdDaily:
						from_date = edit_Date.getText().toString();
						to_date = edit_Date.getText().toString();
						break;
					case R.id.rdWeekly:
						// Drops the "Week " prefix to recover the week number, so "Week 7" becomes
						// 7.
						int WeekFocus=Integer.parseInt( array_Week[spinWeek.getSelectedItemPosition()].toString().replaceAll("Week ", ""));
						// Both dates come from WeekFocus in the current calendar year: its first
						// and last day.
						to_date=utility.GetLastDateForWeek(WeekFocus,cal.get(Calendar.YEAR));
						from_date=utility.GetFistDateForWeek(WeekFocus,cal.get(Calendar.YEAR));
						break;
					case R.id.rdMonthly:
						// "Month 2" becomes 2; from_date is then "01/2/" plus the current year,
						// with the month not zero-padded.
						int MonthFocus=Integer.parseInt( array_Month[spinMonth.getSelectedItemPosition()].toString().replaceAll("Month ", ""));
						from_date="01/"+MonthFocus+"/"+ Calendar.getInstance().get(Calendar.YEAR);
						// MonthFocus is 1-based here, which matches the 1-to-12 switch in
						// getLastDayOfMonth.
						int lastday=new GetLastDayOfMonth().getLastDayOfMonth(Calendar.getInstance().get(Calendar.YEAR),MonthFocus);
						to_date=String.valueOf(lastday)+"/"+MonthFocus+"/"+ Calendar.getInstance().get(Calendar.YEAR);
						break;
					default:
						break;
					}
					// An empty field gives an empty shop_code; text without a dash is passed
					// through whole.
					String shop_code=null;
					Editable shop_value=txtSearchShop.getText();
					if(shop_value!=null)
					{
						shop_code=shop_value.toString();
						if(shop_code.indexOf("-")!=-1)
						shop_code=shop_code.substring(0,shop_code.indexOf("-"));
					}
					// The extra keys and types (int ids, string code and dates) are what the
					// started activity receives.
					Intent intent=new Intent(RisReportActivity.this,RISShopServerActivity.class);
					intent.putExtra("cate_id", Cate_Id);
					intent.putExtra("shop_code", shop_code);
					intent.putExtra("FromDate", from_date);
					intent.putExtra("ToDate", to_date);
					intent.putExtra("region_Id", Region_Id);
					startActivity(intent);
					progress.dismiss();
				}
			};

			thread.start();
		}
	}
	/**
	 * GregorianCalendar takes a zero-based month; day 5 is just a valid starting day before it
	 * jumps to the month's actual maximum, so month 1 (February) gives the 29th in a leap year.
	 */
	public static Date getLastDateOfMonth(int year, int month) {
		Calendar calendar = new GregorianCalendar(year, month, 5);
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		return calendar.getTime();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items added leaves the options menu empty.
		return true;
	}

	/**
	 * The three TextWatcher callbacks have empty bodies, so the listener added in onCreate does
	 * nothing when the shop text changes.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	/**
	 * Month-length helper used by the monthly filter; it takes 1-based months.
	 */
	public class GetLastDayOfMonth
	{
		
	    public  boolean isLeapyear(int year)
	    {
	        boolean leapyear = false;
	        if (year % 100 == 0 && year % 400 == 0)
	        {
	            leapyear = true;
	        }
	        else if (year % 4 == 0)
	        {
	            leapyear = true;
	        }
	        return leapyear;
	    }

	    /**
	     * Looks up the day count for months 1 to 12 in a fixed table, then raises February to 29
	     * when isLeapyear says so; a month outside 1 to 12 returns 0.
	     */
	    public  int getLastDayOfMonth(int year, int month)
	    {	    
	        int lastday = 0;
	        boolean leapyear = isLeapyear(year);
	        
	        switch (month)
	        {
	            case 1:
	                lastday = 31;
	                break;
	            case 2:
	                lastday = 28;
	                break;
	            case 3:
	                lastday = 31;
	                break;
	            case 4:
	                lastday = 30;
	                break;
	            case 5:
	                lastday = 31;
	                break;
	            case 6:
	                lastday = 30;
	                break;
	            case 7:
	                lastday = 31;
	                break;
	            case 8:
	                lastday = 31;
	                break;
	            case 9:
	                lastday = 30;
	                break;
	            case 10:
	                lastday = 31;
	                break;
	            case 11:
	                lastday = 30;
	                break;
	            case 12:
	                lastday = 31;
	                break;
	        }

	        if (leapyear && month == 2)
	        {
	            lastday = 29;
	        }

	        return lastday;
	    }

	    /**
	     * Builds an end-of-month timestamp with no zero padding: month 4 gives the year, then
	     * "-4-30 23:59:59".
	     */
	    public  String getEndTime(int year, int month)
	    {
	        int lastday = getLastDayOfMonth(year, month);
	        return year + "-" + month + "-" + lastday + " " + "23:59:59";
	    }
	}
}
