/*
 * Shows the employees of one shop for the current week, fetched from a web service. onCreate
 * restores drawer state, reads division and user type from Session, and sets up MenuList with a
 * callback that passes shop and division to some menu targets. It then shows a non-cancellable
 * progress dialog. loadInfo runs on a background thread: it builds a year-plus-week key, posts it
 * with the shop and division, parses the JSON reply into row maps and gives them to LazyAdapter on
 * the main thread.
 */
package quademex.com.srsmobile;

import quademex.com.core.YActivity;
import quademex.com.fragments.LazyAdapter;
import quademex.com.libraries.HTTPHelper;
import quademex.com.libraries.MenuList;
import quademex.com.libraries.ParamaterInfo;
import quademex.com.libraries.Utility;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmployeeListActivity extends YActivity {
    /**
     * The string values, not the constant names, are the keys stored in each row map.
     */
    public static final String KEY_ID = "id";
	public static final String KEY_NAME = "title";
    public static final String KEY_POSITION = "duration";
    public static final String KEY_MOBILE = "artist";
    public static final String KEY_THUMB_URL = "thumb_url";
    public static final String KEY_SONG = "song";
    public static final String KEY_WORKING="working";
    private static final String STATE_ACTIVE_POSITION = "net.simonvt.menudrawer.samples.ContentSample.activePosition";
	private static final String STATE_CONTENT_TEXT = "net.simonvt.menudrawer.samples.ContentSample.contentText";
	private ListView mList;
	private int mActivePosition = -1;
	private String mContentText;
    LazyAdapter adapter;
    ListView list;
    private HTTPHelper httphelper;
    private Utility utility;   
    /**
     * Year digits followed by a two-digit week number, set in loadInfo.
     */
    private Integer weekly;
	private Integer shop_Id = -1;
	private Integer cate_Id = -1;
	private Integer user_type=-1;
	private MenuList menuList;
	private ProgressDialog progress = null;
	@Override
	public void onCreate(Bundle inState) {
		super.onCreate(inState);
		// Only present when the activity is recreated; a fresh start keeps the defaults.
		if (inState != null) {
			mActivePosition = inState.getInt(STATE_ACTIVE_POSITION);
			mContentText = inState.getString(STATE_CONTENT_TEXT);
		}
		cate_Id = Session.getShared().getInt("Division", -1);
		user_type = Session.getUserType();
		if (cate_Id == -1) {
			Toast.makeText(getApplicationContext(),"Please choose division,you can comback home page", 3) .show();
			finish();
		}
		
		menuList=new MenuList(this,cate_Id,user_type);
		menuList.initMenu(this,R.layout.activity_employee_list,new MenuList.ClickItem(){
			@Override
			public Bundle OnClick(String menu,int position) {
				Bundle data=null;
				if(menu=="SellOut Detail" || menu=="Shop Profile" || menu=="SellOut Chart" || menu=="Display-Issue-Promotion" ){
					data = new Bundle();
					data.putInt("shop_Id", shop_Id);
					data.putInt("cate_Id", cate_Id);
				}
				return data;
			}
		});
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		list = (ListView) findViewById(R.id.list);
        // Click event for single list row
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 
            @Override
            public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
            	
            }
        });
        
        utility=new Utility();
        httphelper = new HTTPHelper(this);        
		Intent iten=this.getIntent();
		Bundle bundle = iten.getExtras();
		// The dialog cannot be cancelled; it is dismissed once the reply is handled or on an
		// exception.
		progress=new ProgressDialog(this);
		progress.setMessage("Loading ...");
		progress.setIndeterminate(false);
		progress.setCancelable(false);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.show();
		// Assigned before the thread starts because loadInfo reads shop_Id. Bundle.getInt gives 0
		// when the key is absent.
		if(bundle!=null){
			shop_Id = bundle.getInt("shop_Id");
		}
		// loadInfo runs on its own thread; the list is filled on the main thread.
		new Thread(new Runnable() {
			public void run() {
				loadInfo();
			}
		}).start();
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_ACTIVE_POSITION, mActivePosition);
		outState.putString(STATE_CONTENT_TEXT, mContentText);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home toggles the MenuList drawer; every other item goes to the base class.
		boolean handled=true;
		switch (item.getItemId()) {
			case android.R.id.home:
				menuList.ToggleMenu();
				break;
			default:
				handled= super.onOptionsItemSelected(item);
			
		}
		return handled;
	}
	
	/**
	 * Closes the drawer before the normal back handling.
	 */
	public void onBackPressed() {		
		menuList.CloseMenu();
		super.onBackPressed();
	}
	
	private void loadInfo(){
		   Calendar c = Calendar.getInstance(); 
		   Date date=c.getTime();
		   Format formatter = new SimpleDateFormat("dd/MM/yyyy");
		   String strDate = formatter.format(date);
		   int week=utility.getWeekFromDate(strDate);
		   String strweek;
		   // Pads single-digit weeks: week 7 becomes "07" and week 12 stays "12", so week 7 gives
		   // the year digits followed by 07.
		   if(week>9){
			   strweek=String.valueOf(week);
		   }else{strweek="0"+String.valueOf(week);}
	       weekly=Integer.parseInt(c.get(Calendar.YEAR)+strweek);
	       ArrayList<HashMap<String, String>> emp_list = new ArrayList<HashMap<String, String>>(); 
	       ArrayList<ParamaterInfo> _lstPara = new ArrayList<ParamaterInfo>();
	       _lstPara.add(new ParamaterInfo("KEY_FUNCTION","EMPLOYEELIST"));
	       _lstPara.add(new ParamaterInfo("weekly",weekly));
	       _lstPara.add(new ParamaterInfo("shop_Id",shop_Id));
	       _lstPara.add(new ParamaterInfo("cate_Id",cate_Id));
	       try{	    	   
	    	   // The timeout is set on the helper before the post that uses it.
	    	   httphelper.setTimeout(20000);
	    	   String strData = httphelper.post("https://service.example/WeeklySellOut.ashx", _lstPara);
	    	   if(strData!=null && strData!="" ){
	    		   if(strData.isEmpty()==false){	       
			       JSONObject jsonobject = new JSONObject(strData);
			       JSONArray data = jsonobject.getJSONArray("Data"); 
			       for (int i = 0; i < data.length(); i++) {  
			        HashMap<String, String> map = new HashMap<String, String>();  
			        JSONObject obj= data.getJSONObject(i);
			        // Joins the seven day values with ';' in Monday-to-Sunday order, reading the
			        // keys exactly as the reply names them, including "Wen".
			        String strWorKing=obj.getString("Mon") + ";" + obj.getString("Tue")+ ";" + obj.getString("Wen")+ ";" + obj.getString("Thu")+ ";" + obj.getString("Fri")+ ";" + obj.getString("Sat") + ";" + obj.getString("Sun");
			        map.put(KEY_ID, obj.getString("emp_code"));  
			        // Each display field gets a short label prefix before it is stored.
			        map.put(KEY_NAME, "[N]: " + obj.getString("emp_name"));  
			        map.put(KEY_MOBILE,"[M]: "  + obj.getString("emp_mobile"));  
			        map.put(KEY_POSITION,"[P]: "  +obj.getString("emp_position"));			        
			        // The image name is appended to a fixed base address to form the thumbnail
			        // URL.
			        map.put(KEY_THUMB_URL,"https://media.example/images/emp_images/"+obj.getString("image_name"));  
			        map.put(KEY_WORKING,strWorKing);
			        emp_list.add(map); 
			       } 
			       // The adapter is set on the main thread because list views may only be changed
			       // there.
			       runOnUiThread(new Runnable() {
			    	   public void run() {
			    		   adapter = new LazyAdapter(EmployeeListActivity.this, emp_list);        
			    		   list.setAdapter(adapter);  
			    	   }
			       });
	    	   }
	    	  }
	    	  // Dismissed even when the reply is empty; any exception from the post or JSON
	    	  // parsing also dismisses it and is logged under "Emp".
	    	  progress.dismiss();
	       }catch(Exception ex){
	    	  progress.dismiss();
	    	  Log.e("Emp", ex.toString(), ex);
	       }
	}
}
