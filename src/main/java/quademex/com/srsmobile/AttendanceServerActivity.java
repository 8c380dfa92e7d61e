/*
 * Filter screen for attendance lookups: the user picks a month, a year, a region and may type a
 * shop in an autocomplete of "code-name" entries. Month spinners hold "Month 1" to "Month 12";
 * year spinners hold the current year and the six before it. Regions come from RegionController,
 * and picking one updates Region_Id. The filter button calls getData, which on a new thread turns
 * the chosen month into first and last day strings and starts AttendanceListActivity with the shop
 * code, date range, region and an empty empcode. The progress dialog is shown before that thread
 * starts and dismissed once the activity has been launched.
 */
package quademex.com.srsmobile;

import quademex.com.controller.RegionController;
import quademex.com.controller.ShopController;
import quademex.com.entities.RegionInfo;
import quademex.com.entities.ShopInfo;
import quademex.com.libraries.HTTPHelper;
import quademex.com.libraries.Utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AttendanceServerActivity extends Activity {

	/**
	 * Region_Id is set to the first region by loadRegion and then by the region spinner; Cate_Id
	 * is not assigned in this class, so it keeps 0.
	 */
	private int Cate_Id, Region_Id;
	/**
	 * Starts as an empty array so the autocomplete adapter has data even when no shops are found.
	 */
	private String[] item = new String[0];
	private String array_Month[];
	private String array_Year[];
	private int mYear,mMonth,mDay;
	Spinner spinYear,spinMonth;
	private HTTPHelper httphelper;
	Button btFilter;
	private ArrayList<ShopInfo> arrShop = new ArrayList<ShopInfo>();
	private ArrayList<ShopInfo> arrShopRIS = new ArrayList<ShopInfo>();
	private ShopController controllerShop;
	ProgressDialog progress = null;
	private final Handler handler = new Handler();
	private Spinner spnRegion;
	private RegionController RegController;
	private Utility.SpinAdapter regionAdapter;
	private Utility utility;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_server);

		httphelper = new HTTPHelper(this);


		btFilter = (Button)findViewById(R.id.btFilterAtt);
		btFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});

		// spinner month
		spinMonth = (Spinner)findViewById(R.id.spinMonthAtt);
		spinYear = (Spinner)findViewById(R.id.spinYearAtt);
		spnRegion = (Spinner) findViewById(R.id.spinRegion);

		// spinner 1
		array_Month = new String[12];
		// Index i holds "Month " + (i + 1), which getData relies on when it strips the prefix.
		array_Month = getMonthOfYear(12);

		ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_Month);
		monthAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spinMonth.setAdapter(monthAdapter);

		// spinner 2
		array_Year = new String[7];
		// Index 0 is the current year and index 6 the year six before it.
		array_Year = getYears();

		ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_Year);
		yearAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spinYear.setAdapter(yearAdapter);

		txtSearchShop = (AutoCompleteTextView) findViewById(R.id.myautocompleteAtt);

		//set item for autocompleteTextView 
		controllerShop = new ShopController(this);
		// This runs before loadRegion, so Region_Id and Cate_Id both still hold 0 here.
		arrShop = controllerShop.getShopByCatAndRegion(Region_Id, Cate_Id);

		// Must run before the adapter below is built, since it fills item; if no shops are found,
		// item stays empty.
		SetItemAutoCombobox();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, item);
		txtSearchShop.setAdapter(adapter);
		txtSearchShop.setTextColor(Color.BLACK);


		progress = new ProgressDialog(this);
		progress.setMessage("Loading ...");
		progress.setIndeterminate(false);
		progress.setCancelable(false);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		getActionBar().setTitle("Filter Attendance");

		RegController = new RegionController(this);

		loadRegion();

		spnRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				Utility.SpinderSource spinder = regionAdapter.getItem(pos);
				// The region id is kept as a string in the spinner source and parsed back to an
				// int here.
				Region_Id = Integer.parseInt(spinder.get_id());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	public void loadRegion(){

		ArrayList<RegionInfo> arrRegion = new ArrayList<RegionInfo>();
		arrRegion = RegController.getAllRegions();
		// With no regions the spinner gets no adapter and Region_Id keeps its earlier value.
		if(arrRegion != null && arrRegion.size() > 0){

			// The first region matches the spinner's initial position 0, so getData has a region
			// before any selection is made.
			Region_Id = Integer.parseInt(arrRegion.get(0).region_Id+"");

			Utility.SpinderSource[] spind_data_Region = new Utility.SpinderSource[arrRegion.size()];

			for(int i = 0; i < arrRegion.size(); i++){
				spind_data_Region[i] = new Utility().getSpinderSource();
				spind_data_Region[i].set_id(String.valueOf(arrRegion.get(i).region_Id));
				spind_data_Region[i].set_name(arrRegion.get(i).region_name);
			}

			regionAdapter = new Utility().getSpinAdapter(this, R.layout.spinder_item, spind_data_Region);
			spnRegion.setAdapter(regionAdapter);;
		}	
	}

	AutoCompleteTextView txtSearchShop;
	// builds "code-name" entries for the shop autocomplete
	public void SetItemAutoCombobox()
	{
		// An empty shop list leaves item as it was.
		if(arrShop.size() > 0){
			item = new String [arrShop.size()];
			int i = 0;
			for (ShopInfo shopInfo : arrShop) {
				// A shop with code S01 and name Shop A becomes "S01-Shop A".
				item[i] = shopInfo.getShop_code()+"-"+shopInfo.getShop_name();
				i++;
			}
		}
	}

	public static String[] getYears() {		
		int count = 7;
		String[] numbers = new String[count];
		for (int i = 0; i < count;i++) {
			// The year is read again on each pass; index i gives the current year minus i.
			numbers[i] = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - i);
		}
		return numbers;
	}
	public static String[] getMonthOfYear(int nmonth) {
		int count = nmonth;
		String[] numbers = new String[count];
		for (int i = 0; i < count;i++) {
			numbers[i] = "Month "+String.valueOf(i+1);
		}
		return numbers;
	}

	public void getData(){
		progress.show();
		Thread thread = new Thread() {
			@Override
			public void run() {
				// get current dateTime
				Calendar cal = Calendar.getInstance ();
				Format formatter;
				formatter = new SimpleDateFormat("dd/MM/yyyy");
				String today = formatter.format(cal.getTime());
				// Removing the prefix turns "Month 3" into 3.
				int Month = Integer.parseInt(array_Month[spinMonth.getSelectedItemPosition()].toString().replaceAll("Month ","")) ;				
				int Year = Integer.parseInt((array_Year[spinYear.getSelectedItemPosition()].toString())) ;		

				// Dates are built without zero padding, for example 2013-3-01 to 2013-3-31.
				String from_date = Year+"-"+Month+"-"+"01";
				// Calendar months count from 0, hence Month - 1; getActualMaximum then gives the
				// month's last day, for example 29 for month 2 of a leap year.
				cal.set(Year, Month - 1, 1);
				String to_date = Year+"-"+Month+"-"+cal.getActualMaximum(Calendar.DAY_OF_MONTH);

				Intent listIntent = new Intent(AttendanceServerActivity.this ,AttendanceListActivity.class);
				Editable shop_value = txtSearchShop.getText();
				String shop_code = null;
				if(shop_value != null){
					shop_code = shop_value.toString();
					// Text with no dash is passed on whole as the shop code.
					if(shop_code.indexOf("-") != -1 )
					{
						// keep only the shop code part of "code-name"
						shop_code = shop_code.substring(0, shop_code.indexOf("-"));
					}
				}
				listIntent.putExtra("shop_code",shop_code);
				listIntent.putExtra("FromDate",from_date);
				listIntent.putExtra("ToDate",to_date);
				listIntent.putExtra("region_Id",Region_Id);
				listIntent.putExtra("empcode","");
				startActivity(listIntent);
				// The dialog is closed only after the list activity has been started.
				progress.dismiss();
			}
		};

		thread.start();				
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are added here.
		return true;
	}

}
