package quademex.com.srsmobile;

import quademex.com.core.YActivity;
import quademex.com.libraries.HTTPHelper;
import quademex.com.libraries.MenuList;
import quademex.com.libraries.ParamaterInfo;
import quademex.com.libraries.Utility;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelloutSummaryActivity extends YActivity {

	private static final String STATE_ACTIVE_POSITION = "net.simonvt.menudrawer.samples.ContentSample.activePosition";
	private static final String STATE_CONTENT_TEXT = "net.simonvt.menudrawer.samples.ContentSample.contentText";
	
	private String mContentText;
	private int mActivePosition = -1;
	
	private HTTPHelper httphelper;
	
	private MenuList menuList;
    private ProgressDialog progress = null;
	private Integer shop_Id = -1;
	private int cate_Id = -1, user_type = -1;
	private String username;
	
	private Utility utility;
    private TableLayout frozenTable,contentTable;
    private String[] Itemcontent;
    private ArrayList<String[]> content;
    
    
	@Override
	protected void onCreate(Bundle inState) {
		super.onCreate(inState);				
		
		if (inState != null) {
			mActivePosition = inState.getInt(STATE_ACTIVE_POSITION);
			mContentText = inState.getString(STATE_CONTENT_TEXT);
		}
		
		cate_Id = Session.getShared().getInt("Division", -1);
		user_type = Session.getUserType(); 
		
		menuList = new MenuList(this,cate_Id,user_type);

		menuList.initMenu(this , R.layout.activity_sellout_report, 
				new MenuList.ClickItem() {					
					@Override
					public Bundle OnClick(String title, int PositionView) {
						Bundle bundle = null;
						if (title == "SellOut Detail" || title == "Employee List"
								|| title == "SellOut Chart" || title == "Display-Issue-Promotion") {
							bundle = new Bundle();
							bundle.putInt("shop_Id", shop_Id);						
							bundle.putInt("cate_Id", cate_Id);						
						}	
						return bundle;
					}
				});
		
		
		final ActionBar actionBar = getActionBar();		
	    actionBar.setDisplayHomeAsUpEnabled(true);      	    
	    actionBar.setHomeButtonEnabled(true);	    
	    
		Intent inten = getIntent();	    
	    Bundle bundle = inten.getExtras();	    
	    if (bundle != null){
	    	shop_Id = bundle.getInt("shop_Id");
		}
	    
	    utility = new Utility();
	    httphelper = new HTTPHelper(this);	
	    content = new ArrayList<String[]>();
	    
	    frozenTable = (TableLayout) findViewById(R.id.frozenTable);
	    contentTable = (TableLayout) findViewById(R.id.contentTable);
	    
		progress = new ProgressDialog(this);
		progress.setMessage("Loading ...");
		progress.setIndeterminate(false);
		progress.setCancelable(false);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);		
		progress.show();
		
		new Thread(loadData).start();		
	}
	
	private final Handler handler = new Handler();
	// loads yesterday's sell-out summary and builds the grid
	private Runnable loadData = new Runnable() {
		public void run() {			
			progress.show();		
			ArrayList<ParamaterInfo> _lstPara = new ArrayList<ParamaterInfo>();	
			
			String currendate="";
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			try {
				c.setTime(sdf.parse(currendate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The request date is one day before the parsed date.
			c.add(Calendar.DATE, -1);
			currendate = sdf.format(c.getTime());					
			
			_lstPara.add(new ParamaterInfo( "KEY_FUNCTION", "SELLOUTSUMMARY"));
			_lstPara.add(new ParamaterInfo( "from_date", currendate ));
			// Unlike the report screen, no shop, user type or to_date is sent.
			_lstPara.add(new ParamaterInfo( "cate_Id", cate_Id));
						
			
			try {
				httphelper.setTimeout(15 * 1000);
				String strSellOut = httphelper.post(quademex.com.libraries.URL.WEEKLYSELLOUT, _lstPara);
				
				// An empty reply dismisses the progress dialog and leaves the grid unbuilt.
				if (strSellOut == null || strSellOut.isEmpty() || strSellOut == "") {
					progress.dismiss();
					return;
				}
				JSONObject jsonSellOut = new JSONObject(strSellOut);
				
				JSONArray columns = jsonSellOut.getJSONArray("Columns");
				JSONArray data = jsonSellOut.getJSONArray("Data");
				
				// Column 0 is skipped, so header cell i-1 holds column name i; the first entry of
				// content is the header row.
				int columnCount = columns.length();				
				Itemcontent = new String[columnCount];				
				for (int i = 1; i < columnCount; i++) {
					Itemcontent[i - 1] = columns.getString(i);
				}			
				content.add(Itemcontent);
				for (int r = 0; r < data.length(); r++) {
					Itemcontent = new String[columnCount];
					JSONObject item = data.getJSONObject(r);
					for (int i = 1; i < columnCount; i++) {
						// Each data object needs a key for every column after the first; a JSON
						// null reads as "null" and shows as "-".
						Itemcontent[i - 1] = item.getString(columns.getString(i)).replace("null", "-");
					}					
					content.add(Itemcontent);
				}			
				
				handler.post(new Runnable() {
					public void run() {
						CreateGrid();
						progress.dismiss();
					}
				});	
				
			} catch (Exception ex) {
				progress.dismiss();
				Log.e("Sellout", ex.toString(), ex);
			}
		}		
	};

	/**
	 * Builds a frozen first-column table beside a scrolling table, one row in each per entry of
	 * content.
	 */
	private void CreateGrid() {	
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// outer for loop
			for (int i = 0; i < content.size(); i++) {
				TableRow frozenRow = new TableRow(getApplicationContext());							
				TextView frozenCell = (TextView) inflater.inflate(
						R.layout.tablerow_text, null);
				if (i == 0) {
					frozenCell.setGravity(Gravity.CENTER);
					frozenCell.setBackgroundColor(Color.parseColor("#CDCDCD"));
				} else {
					// Data rows in both tables get the same fixed height of 150 so their rows stay
					// level even when the wrapped column grows.
					frozenCell.setHeight(150);
				}
				frozenCell.setText(content.get(i)[0]);
				frozenRow.addView(frozenCell);
				frozenTable.addView(frozenRow);	
				
				TableRow row = new TableRow(getApplicationContext());
				for (int j = 1; j < content.get(i).length; j++) {
					TextView rowCell = (TextView) inflater.inflate(
							R.layout.tablerow_text, null);
					if (i == 0) {
						rowCell.setBackgroundColor(Color.parseColor("#CDCDCD"));
						frozenCell.setGravity(Gravity.CENTER);
					} else {
						rowCell.setHeight(150);
					}
					// The second-to-last slot of the row wraps onto several lines at a fixed width
					// of 380; it is centered in the header and left-aligned in data rows.
					if(j == content.get(i).length - 2){
						if(i == 0){
							rowCell.setGravity(Gravity.CENTER);
						}else{
							rowCell.setGravity(Gravity.LEFT);
						}						
						rowCell.setSingleLine(false);
						rowCell.setWidth(380);
						rowCell.setText(content.get(i)[j]);
					}else{
						rowCell.setGravity(Gravity.RIGHT);
						rowCell.setText(content.get(i)[j]);
					}
					
					// Rows 2, 4, 6 and so on are shaded; row 0 is the header and row 1 keeps the
					// default look.
					if(i > 1 && i%2 ==0){						
						rowCell.setBackgroundColor(Color.GRAY);
						rowCell.setTextColor(Color.WHITE);
					}
					
					row.addView(rowCell);
				}
				
				contentTable.addView(row);
			}
		} catch (Exception e) {			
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
				// The action bar home/up action should open or close the
				// drawer.
				menuList.ToggleMenu();				
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Close drawer
		menuList.CloseMenu();
		super.onBackPressed();
	}	

	@Override
	protected void onDestroy() {
		// The dialog goes with the screen; a reply that comes later finds it already dismissed.
		progress.dismiss();
		super.onDestroy();
	}
}
