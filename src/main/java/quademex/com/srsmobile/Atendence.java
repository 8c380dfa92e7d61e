/*
 * Shows a shop's attendance table in two linked tables. onCreate reads the division and user type
 * from the session preferences, the shop id from the intent extras, and builds the side menu. It
 * then shows a progress dialog and runs loadData on a new thread. loadData posts the request,
 * parses the JSON "Columns" and "Data" arrays into string rows in content, and posts CreateGrid
 * back to the main thread. CreateGrid puts response column 1 into the frozen table and the later
 * columns into the content table. The active position and content text are saved to and restored
 * from instance state.
 */
package quademex.com.srsmobile;

import quademex.com.core.YActivity;
import quademex.com.libraries.HTTPHelper;
import quademex.com.libraries.MenuList;
import quademex.com.libraries.ParamaterInfo;
import quademex.com.libraries.Utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Atendence extends YActivity{
	/**
	 * Keys under which onSaveInstanceState stores the two values that onCreate restores.
	 */
	private static final String STATE_ACTIVE_POSITION = "net.simonvt.menudrawer.samples.ContentSample.activePosition";
	private static final String STATE_CONTENT_TEXT = "net.simonvt.menudrawer.samples.ContentSample.contentText";	
	private Utility utility;
	private HTTPHelper httphelper;
	private MenuList menuList;
	private String mContentText;
	private SharedPreferences share;

	private int mActivePosition = -1;
	private ProgressDialog progress = null;
	/**
	 * Stays -1 when the activity is opened without extras, and -1 is then sent as the shop id.
	 */
	private Integer shop_Id = -1;
	private Integer cate_Id = -1;
	private Integer user_type = -1;

	/**
	 * Row 0 holds the column names and each later row one record; every array has columnCount
	 * slots.
	 */
	private ArrayList<String[]> content;
	private String[] Itemcontent;
	private TableLayout contentTable;
	private TableLayout frozenTable;
	private final Handler handler = new Handler(); 
	private Runnable loadData = new Runnable() {
		
		@Override
		public void run() {
			// Runs on a worker thread; the dialog is shown through the main thread's handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					progress.show();
				}
			});
			
			final ArrayList<ParamaterInfo> _lstPara = new ArrayList<ParamaterInfo>();
			_lstPara.add(new ParamaterInfo("KEY_FUNCTION", "AttendenceByUser"));
			_lstPara.add(new ParamaterInfo("shop_Id", shop_Id));
			_lstPara.add(new ParamaterInfo("cate_Id", cate_Id));
			_lstPara.add(new ParamaterInfo("usertype", user_type));
			try {
				httphelper.setTimeout(15000);
				String strAttendece = httphelper
						.post("https://server.example/EmployeeList.ashx", _lstPara);
				// An empty or missing response dismisses the dialog and returns.
				if (strAttendece == null || strAttendece.isEmpty() || strAttendece == "") {					
					progress.dismiss();
					return;
				}
					final JSONObject jAttendance = new JSONObject(strAttendece);
					JSONArray columns = jAttendance.getJSONArray("Columns");					
					JSONArray data = jAttendance.getJSONArray("Data");
					int columnCount = columns.length();
					// header row
					Itemcontent = new String[columnCount];
					// Column 0 of the response is skipped; column n is stored at n, so slot 0 stays
					// null.
					for (int n = 1; n < columnCount; n++) {
						Itemcontent[n] = columns.getString(n);

					}
					content.add(Itemcontent);

					for (int r = 0; r < data.length(); r++) {
					
						Itemcontent = new String[columnCount];
						JSONObject item = data.getJSONObject(r);
						for (int n = 1; n < columnCount; n++) {
							// Each cell is looked up by its column name, so a record missing a
							// column throws and ends in the catch below; every "null" substring
							// becomes "-", e.g. "null" gives "-".
							Itemcontent[n] = item.getString(
									columns.getString(n)).replace("null", "-");

						}
						content.add(Itemcontent);
					}
					// The grid touches views, so it is built on the main thread once all rows are
					// parsed.
					handler.post(new Runnable() {
						@Override
						public void run() {
							CreateGrid();
							progress.dismiss();
						}
					});
					
			} catch (Exception ex) {
				// A network, JSON or indexing failure dismisses the dialog and leaves the tables
				// empty.
				progress.dismiss();
				Log.e("Sellout", ex.toString(), ex);
			}

		}
	};
	@Override
	protected void onCreate(Bundle inState) {
		super.onCreate(inState);
		if (inState != null) {
			mActivePosition = inState.getInt(STATE_ACTIVE_POSITION);
			mContentText = inState.getString(STATE_CONTENT_TEXT);
		}
		share = Session.getShared();
		// The division is used as the category id for both the menu and the attendance request.
		cate_Id = share.getInt ("Division", -1);
		user_type = share.getInt ("usertype", -1);
		menuList = new MenuList(this,cate_Id,user_type);
		menuList.initMenu(this,R.layout.activity_atendence,new MenuList.ClickItem() {
			@Override
			public Bundle OnClick(String strMenu, int position) {
				Bundle bunMen = null;
				// When strMenu is one of these four labels by reference (==), a bundle with the
				// current shop id is returned; otherwise null.
				if (strMenu == "SellOut Detail"
						|| strMenu == "Employee List"
						|| strMenu == "SellOut Chart"
						|| strMenu == "Display-Issue-Promotion") {
					bunMen = new Bundle();
					bunMen.putInt("shop_Id", shop_Id);
				}
				return bunMen;
			}
		});

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		Intent inten = getIntent();
		Bundle bundle = inten.getExtras();
		if (bundle != null) {
			// Set after the menu is built, but the click callback reads the field at click time,
			// so it still gets this id.
			shop_Id = bundle.getInt("shop_Id");
		}
		utility = new Utility();
		httphelper = new HTTPHelper(this);

		content = new ArrayList<String[]>();
		frozenTable = (TableLayout) findViewById(R.id.att_frozenTable);
		contentTable = (TableLayout) findViewById(R.id.att_contentTable);
		
		progress = new ProgressDialog(this);
		progress.setMessage("Loading ...");
		progress.setIndeterminate(false);
		progress.setCancelable(false);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.show();
		
		// Started last so shop_Id, httphelper, content and progress are all set before the worker
		// reads them.
		new Thread(loadData).start();

	}
	@SuppressWarnings("deprecation")
	private void CreateGrid() {
		try {
			// Index of the response column shown in the frozen table; the content table starts
			// right after it.
			int frozenColumn = 1;			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (int i = 0; i < content.size(); i++) {
				TableRow frozenRow = new TableRow(getApplicationContext());
				TextView frozenCell = (TextView) inflater.inflate(R.layout.tablerow_text, null);
				// The header row gets a grey background; its frozen cell is also centred.
				if (i == 0) {
					frozenCell.setGravity(Gravity.CENTER);
					frozenCell.setBackgroundColor(Color.parseColor("#CDCDCD"));
				}
				// frozenColumn is always 1, so the frozen column shows the first kept response column
				// (response column 1).
				frozenCell.setText(content.get(i)[frozenColumn]);
				frozenRow.addView(frozenCell);
				frozenTable.addView(frozenRow);

				TableRow row = new TableRow(getApplicationContext());
				// Starts at 2: response columns 2 to the last are shown here.
				for (int j = 2; j < content.get(i).length; j++) {

					TextView rowCell = (TextView) inflater.inflate(R.layout.tablerow_text, null);
					if (i == 0) {
						rowCell.setBackgroundColor(Color.parseColor("#CDCDCD"));
						frozenCell.setGravity(Gravity.CENTER);
					}
					// In data rows the first scrolling column (response column 2) is left-aligned;
					// every other cell is centred.
					if (j == 2 && i > 0)
						rowCell.setGravity(Gravity.LEFT);
					else
						rowCell.setGravity(Gravity.CENTER);
					rowCell.setText(content.get(i)[j]);
					if (i > 0) {
						// Even data rows (2, 4, …) get a blue background and white text in both
						// tables; the frozen cell is coloured only inside this loop, so it stays
						// plain when there are no columns past 2.
						if (i % 2 == 0) {
							rowCell.setBackgroundColor(Color.parseColor("#94C1FF"));
							rowCell.setTextColor(Color.parseColor("#ffffff"));
							frozenCell.setBackgroundColor(Color.parseColor("#94C1FF"));
							frozenCell.setTextColor(Color.parseColor("#ffffff"));
						}
					}
					row.addView(rowCell);
				}			
				contentTable.addView(row);
			}
		} catch (Exception ex) {
			// Any failure while building, such as a row shorter than two slots, shows a message
			// and closes the screen.
			Toast.makeText(getApplicationContext(), "Data is null", 3).show();
			this.finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_ACTIVE_POSITION, mActivePosition);
		outState.putString(STATE_CONTENT_TEXT, mContentText);
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        	// The home button toggles the side menu instead of navigating up.
        	menuList.ToggleMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
	@Override
	public void onBackPressed() {
		// The menu is closed before the default back handling runs.
		menuList.CloseMenu();
		super.onBackPressed();
	}	
	
}
