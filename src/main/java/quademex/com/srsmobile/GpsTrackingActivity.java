/*
 * Shows the user's position and nearby shops on a map, and lets the user record attendance
 * check-ins and check-outs against the closest shop. Every shop for the session's division is read
 * once into CacheMarkers. Each location fix that moves far enough reruns ShopsNearYourLocation,
 * which shows markers within radius of MyPoint, hides those that left it and stores each shop's
 * distance for checkInOut. Whether a shop has an open issue comes from Cache or CacheShared;
 * unknown codes are queued in QueueIssues for QueueRunner, which asks a web service on its own
 * thread and reports back through listeners that repaint the marker. isLoaded gates that runner so
 * it only works between passes, and on exit both issue caches are written to shared preferences.
 */
package quademex.com.srsmobile;

import quademex.com.controller.ShopController;
import quademex.com.controls.DialogListView;
import quademex.com.core.AttendanceHelper;
import quademex.com.core.YActivity;
import quademex.com.entities.ShopInfo;
import quademex.com.libraries.CaculatorRectange;
import quademex.com.libraries.ParamaterInfo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

import vn.com.quademex.library.locations.ILocationCallBack;
import vn.com.quademex.library.locations.ILocationHelper;
import vn.com.quademex.library.locations.LocationHelper;

/**
 * Receives location fixes through OnChanged from locationHelper, which onCreate starts.
 */
public class GpsTrackingActivity extends YActivity implements
		GoogleMap.OnMarkerClickListener ,GoogleMap.OnInfoWindowClickListener, View.OnClickListener,ILocationCallBack{
	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000). isUpdateIssue treats the issue window as over
	 * once this span has passed since update_issue_date.
	 */
	private static final long DISTANCE_TIME = 86400000L;
	private Criteria criteria = null;
	/**
	 * Radius of the circle drawn around the user, and the radius passed to
	 * CaculatorRectange.pointIsInCircle in ShopsNearYourLocation. Changing it changes both the
	 * drawing and which shops count as near.
	 */
	private float radius = 3000;

	/**
	 * Static, so it keeps the last position across instances. OnChanged replaces it on each fix,
	 * and it centres the circle and the user marker.
	 */
	public static LatLng Mylocation=new LatLng(10.7646,106.692);
	
	static LatLng makerlatlng = new LatLng(10.7646, 106.692);
	
	private double latitude;
	private double longitude;
	
	private GoogleMap map = null;
	
	private CircleOptions circleOptions = null;
	
	private MarkerOptions makerOptions = null;
	
	private Circle circle = null;
	
	private Marker maker = null;

	private ShopInfo info_confirm;

	/**
	 * MyPoint holds latitude as x and longitude as y, narrowed to float. oldMyPoint is the
	 * position at the last nearby pass and moves only when OnChanged triggers a pass, so small
	 * steps add up until they cross the threshold.
	 */
	private PointF oldMyPoint = new PointF();
	private PointF MyPoint = new PointF();
	
	/**
	 * Starts as a thread with no task. onCreate, OnChanged and the restart branches replace it
	 * with one that runs runner, because a Thread can be started only once.
	 */
	private Thread threadQueue = new Thread();
	private QueueRunner runner = new QueueRunner();

	/**
	 * Shops within radius at the last ShopsNearYourLocation pass, keyed by shop code. Each
	 * ShopInfo carries its distance from MyPoint in its radius field, which checkInOut and the
	 * Here Shops list read.
	 */
	private HashMap<String,ShopInfo> _lstShops = new HashMap<String,ShopInfo>();

	/**
	 * False while a nearby pass is marking shops and true after it. QueueRunner reads it from its
	 * own thread, hence volatile, and leaves its loop when it turns false.
	 */
	private volatile boolean isLoaded = false;
	
	/**
	 * Every shop loaded from the database for this division, keyed by shop code, each with a map
	 * marker created on first show.
	 */
	private final HashMap<String, MarkerInfo> CacheMarkers = new HashMap<String,MarkerInfo>();
	
	private ProgressDialog progress=null;
	
	private DialogListView dialog;
	
	private ShopController controller;

	/**
	 * Keys in the SRS_SHARE_ISSUES preferences: the set of "code;1" or "code;0" strings, and the
	 * time they were saved.
	 */
	private final static String CACHE_KEY = "CACHE_KEY";
	private static final String CACHE_CHECKED_KEY = "CACHE_CHECKED_KEY";
	/**
	 * Base time for isUpdateIssue. While it stays 0 the one-day window is long past, so
	 * isUpdateIssue returns true.
	 */
	private long update_issue_date=0;
	
	private LinearLayout box_search = null;
	private EditText txtSearch = null;
	private ImageButton btn_search = null;

	private int cate_Id = -1;
	/**
	 * Issue flags kept beside Cache. getShopIssue drops an entry when isUpdateIssue reports the
	 * day has passed or when its value is null, and onBackPressed saves it together with Cache.
	 */
	private final HashMap<String, Boolean> CacheShared = new HashMap<String, Boolean>();
	// shared with the queue's thread
	private final ConcurrentHashMap<String, Boolean> Cache = new ConcurrentHashMap<String, Boolean>();
	/**
	 * Pending issue lookups. It is synchronized because getShopIssue adds items from the main
	 * thread while QueueRunner removes and re-adds them from its thread.
	 */
	private final List<QueueIssue> QueueIssues = Collections.synchronizedList(new ArrayList<GpsTrackingActivity.QueueIssue>());
	
	/**
	 * Accuracy of the latest fix from OnChanged. Check-in and check-out accept a shop within this
	 * value plus 50.
	 */
	private double Accuracy = 0;
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before any content is added, because Android rejects window features requested
		// after the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Division id stored for the session, or -1 if none. It filters the shop query and is sent
		// with each issue lookup.
		cate_Id = Session.getShared().getInt("Division", -1);
		controller = new ShopController(this);
		locationHelper = new LocationHelper(this,Handler);
		setContentView(R.layout.activity_gps_tracking);
		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		box_search=(LinearLayout) findViewById(R.id.box_search);
		box_search.setVisibility(View.GONE);
		txtSearch=(EditText) findViewById(R.id.txtSearch);
		btn_search=(ImageButton) findViewById(R.id.btn_search);btn_search.setOnClickListener(this);
		// Fixes start arriving in OnChanged from here. If no last location exists yet, the overlay
		// and the queue thread are set up on the first fix instead of in the block below.
		locationHelper.start(this);
		map.getUiSettings().isCompassEnabled();
	    map.getUiSettings().setTiltGesturesEnabled(true);
	    map.getUiSettings().setRotateGesturesEnabled(true);
	    map.setOnInfoWindowClickListener(this);
	    circleOptions = new CircleOptions();
	    circleOptions.fillColor(Color.argb(15, 12, 101, 203));
	    circleOptions.strokeColor(Color.argb(255, 12,101, 203)); // blue
	    circleOptions.strokeWidth(3);
	    makerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(quademex.com.srsmobile.R.drawable.mylocation));
	    criteria = new Criteria();
	    criteria.setPowerRequirement(Criteria.POWER_LOW);
	    criteria.setAccuracy(Criteria.ACCURACY_FINE);
	    criteria.setAltitudeRequired(false);
	    criteria.setBearingRequired(false);
	    criteria.setCostAllowed(true);
	    criteria.setSpeedRequired(false);

		
		// With a last known fix the map starts there. The circle and user marker are drawn, the
		// camera jumps to zoom 10 and then animates to 15 over 2000 ms, and the queue thread is
		// prepared for ShopsNearYourLocation to start.
		if(locationHelper.getLastLocation() != null && locationHelper.getProviderName() != null) {
			map.setMyLocationEnabled(true);
			latitude = locationHelper.getLastLocation().getLatitude();
			longitude = locationHelper.getLastLocation().getLongitude();
			Mylocation = new LatLng(latitude, longitude);
			
			// Each double is narrowed to float through its decimal text; the float point is what
			// CaculatorRectange measures distances from.
			MyPoint = new PointF (Float.parseFloat(String.valueOf(latitude)),Float.parseFloat(String.valueOf(longitude)));
			oldMyPoint = MyPoint;
			
			circleOptions.center(Mylocation).radius(radius);
			makerOptions.position(Mylocation);
			// Fills the title and snippet of the marker options from reverse geocoding, so the
			// user marker added two lines below carries them.
			GetInfoLocation();

			circle = map.addCircle(circleOptions);
			maker = map.addMarker(makerOptions);
			maker.setDraggable(true);
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(Mylocation, 10));
			map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
			threadQueue = new Thread(runner);
		}
		
		// Stays up until loadCacheShops finishes: either ShopsNearYourLocation or the else branch
		// there dismisses it.
		progress=new ProgressDialog(this);
		progress.setMessage("Please wait...");
		progress.setIndeterminate(true);
		progress.setCancelable(true);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.show();
		loadCacheShops();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		locationHelper.resume();
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with resume in onResume; onStop and the YES button of the exit dialog also stop
		// updates.
		locationHelper.stop();
	}

	@Override
	public void onBackPressed() {
		// Asks before leaving. The positive button is labelled NO and only closes the dialog; the
		// one labelled YES saves the issue caches and finishes.
		AlertDialog dialog =new AlertDialog.Builder(this).create();
		dialog.setCancelable(true);
		dialog.setMessage("Are you sure?");
		dialog.setTitle("Exit GPS Tracking.");
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,"NO",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		dialog.setButton2("YES", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dia, int which) {
				SharedPreferences shared =  getSharedPreferences("SRS_SHARE_ISSUES", MODE_PRIVATE);
				SharedPreferences.Editor edit = shared.edit();
				Set<String> issue_data = new HashSet<String>();
				
				// Each flag becomes "code;1" or "code;0", with CacheShared written first and then
				// Cache. Because the result is a set, a code with the same value in both appears
				// once; if the values differ, both strings are kept.
				for(String key: CacheShared.keySet()){
					boolean _issue = CacheShared.get(key);
					String str = key + ";" + (_issue?"1":"0");
					issue_data.add(str);
				}
				
				for(String key: Cache.keySet()){
					boolean _issue = Cache.get(key);
					String str = key + ";" + (_issue?"1":"0");
					issue_data.add(str);
				}
				
				// commit writes the timestamp and the set synchronously, before finish runs.
				edit.putLong(CACHE_CHECKED_KEY, System.currentTimeMillis());
				edit.putStringSet(CACHE_KEY, issue_data);
				edit.commit();

				locationHelper.stop();

				finish();
			}
		});
		dialog.show();
	}
	
	/**
	 * True when more than DISTANCE_TIME has passed since update_issue_date. With update_issue_date
	 * at 1000 it is false at 86401000 and true from 86401001 onward.
	 */
	private boolean isUpdateIssue(){
		return System.currentTimeMillis() > (update_issue_date+DISTANCE_TIME);
	}
	
	private void loadCacheIssues() {
	}
	
	/**
	 * Reads every shop of the session's division through ShopController and builds a MarkerInfo
	 * for each new shop code. It then runs a nearby pass if a fix is available, or dismisses the
	 * progress dialog if not.
	 */
	private void loadCacheShops() {
		try {
			String[] columns = {
					"shop_Id",
					"shop_name",
					"shop_code",
					"region_Id",
					"region_name",
					"location_name",
					"district_name",
					"shop_address",
					"latitude",
					"longitude",
					"channel_name" };
			// The callback runs once per cursor row. The where clause is built from cate_Id, which
			// is an int, so only digits and a minus sign enter it.
			controller.getShops(columns,"cate_id="+cate_Id,new ShopController.ForEach() {
				@Override
				public void Run(Cursor myCur) {
					int shop_Id = myCur.getColumnIndex("shop_Id");
					int shop_name = myCur.getColumnIndex("shop_name");
					int shop_code = myCur.getColumnIndex("shop_code");
					int shop_address = myCur.getColumnIndex("shop_address");
					int region_Id = myCur.getColumnIndex("region_Id");
					int region_name = myCur.getColumnIndex("region_name");
					int location_name = myCur.getColumnIndex("location_name");
					int district_name = myCur.getColumnIndex("district_name");
					int channel_name = myCur.getColumnIndex("channel_name");
					int shop_latitude = myCur.getColumnIndex("latitude");
					int shop_longitude = myCur.getColumnIndex("longitude");
					
					// A shop code already in CacheMarkers is skipped, so the first row for a code
					// wins and a repeated load adds only new shops.
					if (!CacheMarkers.containsKey(myCur.getString(shop_code))) {
						
						ShopInfo info = new ShopInfo();
						info.setShop_Id(myCur.getInt(shop_Id));
						info.setShop_code(myCur.getString(shop_code));
						info.setShop_name(myCur.getString(shop_name));
						info.setRegion_Id(myCur.getInt(region_Id));
						info.setRegion_name(myCur.getString(region_name));
						info.setLocation_name(myCur.getString(location_name));
						info.setDistrict_name(myCur.getString(district_name));
						info.setShop_address(myCur.getString(shop_address));
						info.setLatitude(myCur.getString(shop_latitude));
						info.setLongitude(myCur.getString(shop_longitude));
						info.setChannel_name(myCur.getString(channel_name));
						
						CacheMarkers.put(info.getShop_code(), new MarkerInfo(info));
					}
				}
			});
			if (CacheMarkers.size() > 0) {
				loadCacheIssues();
			}
			// Without an enabled provider and a known fix there is no position to measure from
			// yet, so markers wait for the first pass that OnChanged runs.
			if(locationHelper.isEnable() && locationHelper.getLastLocation() != null && locationHelper.getProviderName() != null ) {
				ShopsNearYourLocation();
			}else{
				progress.dismiss();
			}
		} catch (Exception e) {
			Log.e("loadCacheShops", e.toString());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		locationHelper.stop();
	}

	/**
	 * Returns the shop in _lstShops with the smallest stored distance that is at most byradius, or
	 * null, and keeps it in info_confirm. The distances are the ones set by the last
	 * ShopsNearYourLocation pass. Example: byradius 70 with shops at 40 and 90 picks the one at
	 * 40; with both above 70 shop_code stays null and the map lookup yields null.
	 */
	private ShopInfo checkInOut(PointF myPoint,int byradius) {
		double min_value = byradius;
		String shop_code = null;
		info_confirm = null;
		if(_lstShops != null && _lstShops.size()>0)
		{
			for (String n : _lstShops.keySet()) {
				// The test is >=, so on equal distances the later key in HashMap iteration order
				// wins.
				if (min_value < _lstShops.get(n).getRadius()){}
				else if (min_value >= _lstShops.get(n).getRadius()) {
					min_value = _lstShops.get(n).getRadius();
					shop_code = n;
				}
			}
			info_confirm = _lstShops.get(shop_code);
		}
		return info_confirm;
	}

	/**
	 * Clears the map and redraws the circle and user marker at Mylocation. OnChanged calls it when
	 * those overlays were never created.
	 */
	private void initMyLocation() {
		map.clear();
		map.setMyLocationEnabled(true);
		circleOptions.center(Mylocation);
		makerOptions.position(Mylocation);
		circle = map.addCircle(circleOptions);
		circle.setCenter(Mylocation);
		maker = map.addMarker(makerOptions);
		maker.setDraggable(true);
		maker.setPosition(Mylocation);
		maker.setDraggable(true);
		
		GetInfoLocation();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		populateFistMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Menu groups are 1 map types, 2 attendance, 3 nearby list, 4 reload and 5 search.
	 * applMenuOption dispatches on the group id first, then on the item id inside groups 1 and 2.
	 */
	private void populateFistMenu(Menu menu) {
		SubMenu MapType = menu.addSubMenu(1, 1, 1, "Map Type");
		MapType.add(1, 1, 1, "HYBRID").setChecked(false);
		MapType.add(1, 2, 2, "NONE").setChecked(false);
		MapType.add(1, 3, 3, "NORMAL").setChecked(false);
		MapType.add(1, 4, 4, "SATELLITE").setChecked(false);
		MapType.add(1, 5, 5, "TERRAIN").setChecked(false);
		
		SubMenu CheckIn = menu.addSubMenu(2, 1, 1, "Attendance");
		CheckIn.add(2, 6, 1, "Check In").setChecked(false);
		CheckIn.add(2, 7, 1, "Check Out").setChecked(false);
		
		menu.addSubMenu(3, 1, 1, "Here Shops");
		menu.addSubMenu(4, 1, 1, "Reload Shops");
		SubMenu item_search=menu.addSubMenu(5,1,1,getString(R.string.lbl_Search));
		item_search.setIcon(R.drawable.toolbar_find);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both menu paths share applMenuOption; a false result lets the superclass handle the
		// item.
		return applMenuOption(item) || super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return applMenuOption(item) || super.onContextItemSelected(item);
	}
	
	public boolean applMenuOption(MenuItem item) {
		// map type falls through to the attendance switch, whose default returns false
		switch (item.getGroupId()) {
			case 1:
				switch (item.getItemId()) {
					case 1:
						map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
						break;
					case 2:
						map.setMapType(GoogleMap.MAP_TYPE_NONE);
						break;
					case 3:
						map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						break;
					case 4:
						map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						break;
					case 5:
						map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
						break;
					default:
						return false;
				}
			case 2:
				switch (item.getItemId()) {
					case 6:
						// Accepts a shop no farther than the fix accuracy plus 50: an accuracy of
						// 12.7 gives (int)12 + 50 = 62. When no shop qualifies, the attendance is
						// still posted with shop id -1, distance -1 and type 0 for check-in.
						ShopInfo _infoShop = checkInOut(MyPoint, (int)Accuracy + 50);
						if (_infoShop == null) {
							Toast.makeText(this, "Shop isn't in Bound with radius " + ((int)Accuracy + 50) + " metter",Toast.LENGTH_SHORT).show();
							getInfoAttenden(-1, String.valueOf(latitude), String.valueOf(longitude), 0, 0, -1);
							break;
						}
						// The pattern prints two decimals with grouping, so a distance of 1234.5
						// shows as 1,234.50 (separators follow the default locale).
						DecimalFormat fm = new DecimalFormat("#,###.00");
						Toast.makeText(this, "You In Shop : " + _infoShop.getShop_name()+ " Distance: " +fm.format(_infoShop.getRadius())+ " metter",
								Toast.LENGTH_SHORT).show();
						getInfoAttenden(_infoShop.getShop_Id(), String.valueOf(latitude), String.valueOf(longitude), 0, 0,_infoShop.getRadius());
						break;
					case 7:
						// Same steps as check-in, but type 1 marks the record as a check-out.
						ShopInfo _infoShopOut = checkInOut(MyPoint,(int)Accuracy + 50);
						if (_infoShopOut == null) {
							Toast.makeText(this, "Shop isn't in Bound with radius "+ ((int)Accuracy + 50) + " metter", Toast.LENGTH_SHORT).show();
							getInfoAttenden(-1, String.valueOf(latitude), String.valueOf(longitude), 1, 0, -1);
							break;
						}
						DecimalFormat fm1 = new DecimalFormat("#,###.00");
						Toast.makeText(this, "You In Shop : " + _infoShopOut.getShop_name() + " Distance: " + fm1.format(_infoShopOut.getRadius()) + " metter", Toast.LENGTH_SHORT).show();
						getInfoAttenden(_infoShopOut.getShop_Id(), String.valueOf(latitude), String.valueOf(longitude), 1, 0,_infoShopOut.getRadius());
						break;
					case 8:
						break;
					default:
						return false;
				}
				return true;
			case 3: {
				// Builds Text/Value rows from the shops of the last nearby pass. Choosing a row
				// moves the camera to that shop's marker and opens its info window.
				ArrayList<HashMap<String, String>> data=new ArrayList<HashMap<String,String>>();
				for (ShopInfo _item : _lstShops.values()) {
					HashMap<String, String> row = new HashMap<String, String>();
					row.put("Text", _item.getShop_name());
					row.put("Value", _item.getShop_code());
					data.add(row);
				}
				dialog = new DialogListView(this, data, "Here Shops", new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						String Value = dialog.getSelectedItem().get("Value");
						CacheMarkers.get(Value).move(map);
						CacheMarkers.get(Value).showInfoWindow();
						dialog.dismiss();
					}
				});
				dialog.show();
				return true;
			}
			case 4:
				ShopsNearYourLocation();
				return true;
			// Search breaks out of the switch to reveal the search box, and the method then
			// returns false.
			case 5:
				break;
			default:
				return false;
		}
		if(box_search!=null){
			box_search.setVisibility(View.VISIBLE);
		}
		return false;
	}
	
	/**
	 * Reverse-geocodes latitude and longitude into one address. Its feature name and the last
	 * fix's accuracy go into the user marker's title, and several address lines go into its
	 * snippet. Only makerOptions changes, so the text reaches the map when a marker is next added
	 * from those options. Any exception is logged and leaves the previous text in place.
	 */
	private void GetInfoLocation(){
		try {
			Geocoder gcd = new Geocoder(this, Locale.getDefault());

			List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
			if (addresses != null && addresses.size() > 0){
				String result =
						addresses.get(0).getFeatureName()+"\n"+
						addresses.get(0).getLocality()+"\n"+
						addresses.get(0).getAdminArea()+"\n"+
						addresses.get(0).getPhone()+"\n"+
						addresses.get(0).getSubAdminArea()+"\n"+
						addresses.get(0).describeContents()+"\n"+
						addresses.get(0).getCountryName();
				makerOptions.title(addresses.get(0).getFeatureName()+"(Accuracy to "+locationHelper.getLastLocation().getAccuracy()+" meters)");
				makerOptions.snippet(result);
			}
		} catch (Exception e) {
			Log.e("GetInfoLocation", e.toString());
		}
		
	}

	private void Hide_AllMarkers() {
		for (MarkerInfo item : CacheMarkers.values()) {
			item.marker.setVisible(false);
		}
	}
	
	private void Show_Markers(ArrayList<ShopInfo> list) {
		for (ShopInfo item : list) {
			CacheMarkers.get(item.getShop_code()).show();
		}
	}

	/**
	 * These single and bulk helpers look each code up in CacheMarkers, so the code must come from
	 * a loaded shop.
	 */
	private void Show_Marker(String shop_code) {
		CacheMarkers.get(shop_code).show();
	}

	private void Hide_Marker(String shop_code) {
		CacheMarkers.get(shop_code).hide();
	}

	private void Hide_Markers(ArrayList<ShopInfo> list) {
		for (ShopInfo item : list) {
			CacheMarkers.get(item.getShop_code()).hide();
		}
	}
	
	/**
	 * Rebuilds _lstShops from every cached shop whose (lat, lng) point lies within radius of
	 * MyPoint, shows those markers and hides markers of shops that were near last time but are not
	 * now. isLoaded stays false meanwhile so QueueRunner pauses, and at the end the queue thread
	 * is started, or recreated if it had finished.
	 */
	private void ShopsNearYourLocation() {
		isLoaded = false;
		Log.i("ShopsNearYourLocation", "Begin");
		HashMap<String,ShopInfo> new_list = new HashMap<String,ShopInfo>();
		
		try {
			for (MarkerInfo item : CacheMarkers.values()) {
				PointF checkPoint = new PointF((float)item.getLat(), (float)item.getLng());
				if (MyPoint != null
						&& CaculatorRectange.pointIsInCircle(checkPoint, MyPoint, radius)) {
					double shop_radius = CaculatorRectange.getDistanceBetweenTwoPoints(checkPoint, MyPoint);
					ShopInfo shop = item.getShop();
					// The distance is stored on the shared ShopInfo, so checkInOut and the Check
					// In toast read the value from this pass.
					shop.setRadius(shop_radius);
					// A known issue sets status 1 before show, so create draws the red icon at
					// once. An unknown code returns false for now, and the listener turns the
					// marker red if the lookup later answers true; a false answer leaves it green.
					if(getShopIssue(shop.getShop_code(), new IssueLoadedListener() {
						@Override
						public void CallBack(final String shop_code, final Boolean issue) {
							if(issue) {
								Handler.post(new Runnable() {
									@Override
									public void run() {
										try {
											Log.i("POST ISSUE", shop_code);
											CacheMarkers.get(shop_code).set_Status(1);
											CacheMarkers.get(shop_code).showIssue();
										} catch (Exception e) {
											Log.e("POST ISSUE", e.toString());
										}
									}
								});
							}
						}
					})){
						CacheMarkers.get(shop.getShop_code()).set_Status(1);
					}
					// show does nothing for a marker that is already visible, so shops that stay
					// near keep their existing marker.
					CacheMarkers.get(shop.getShop_code()).show();
					new_list.put(shop.getShop_code(), shop);
				}
			}
			// Runs before _lstShops is replaced, so it still holds the shops from the previous
			// pass.
			for (String code : _lstShops.keySet()) {
				if (!new_list.containsKey(code)) {
					Hide_Marker(code);
				}
			}
			_lstShops = new_list;
			Log.i("ShopsNearYourLocation", String.valueOf(_lstShops.size()));
		} catch (Exception e1) {
			Log.e("ShopsNearYourLocation", e1.toString());
		}
		progress.dismiss();
		isLoaded = true;
		// A NEW thread is started, and a TERMINATED one is replaced by a new thread over the same
		// runner. A thread that is still running is left alone, because it picks up the items
		// queued during this pass.
		if(threadQueue.getState() == Thread.State.NEW) {
			threadQueue.start();
		}else if(threadQueue.getState() == Thread.State.TERMINATED) {
			threadQueue = new Thread(runner);
			threadQueue.start();
		}
	}
	
	public interface IssueLoadedListener {
		void CallBack(String shop_code,Boolean issue);
	}
	
	/**
	 * Returns the cached issue flag for shop_code, checking Cache first and then CacheShared. A
	 * code in neither is queued with its listener and false is returned now; the real answer
	 * arrives later through the listener.
	 */
	public Boolean getShopIssue(String shop_code,IssueLoadedListener listener) {
		Boolean b = false;
		boolean isUpdate = isUpdateIssue();
		// An entry whose value is null is also dropped here, so it is looked up again rather than
		// unboxed.
		if(isUpdate || (CacheShared.containsKey(shop_code) &&  CacheShared.get(shop_code) == null)) {
			CacheShared.remove(shop_code);
		}

		if(Cache.containsKey(shop_code) || CacheShared.containsKey(shop_code)) {
			if (Cache.containsKey(shop_code)) {
				Log.d("IssueKey Cache", shop_code + ":" + String.valueOf(Cache.get(shop_code)));
				b = Cache.get(shop_code);
			}else if(CacheShared.containsKey(shop_code)) {
				Log.d("IssueKey CacheShared",shop_code + ":" + String.valueOf(CacheShared.get(shop_code)));
				b = CacheShared.get(shop_code);
			}
		}else{
			// not known yet: queue a server lookup, the listener reports the result later
			QueueIssue issue = new QueueIssue();
			issue.shop_code = shop_code;
			issue.Listener = listener;
			if(!QueueIssues.contains(issue)){
				QueueIssues.add(issue);
			}
			// While the shops near the location are being marked, the queue waits for the start at
			// the end of that pass: a runner started now would stop at once.
			if(isLoaded && threadQueue.getState() == Thread.State.NEW) {
				threadQueue.start();
			}else if(isLoaded && threadQueue.getState() == Thread.State.TERMINATED) {
				threadQueue = new Thread(runner);
				threadQueue.start();
			}
			Log.d("IssueKey Downloading", shop_code);
		}
		return b;
	}
	
	/**
	 * Drains QueueIssues one item at a time while isLoaded holds, and synchronizing on the runner
	 * keeps two queue threads from draining together. A code already in Cache has its listener
	 * posted to Handler without a lookup. Otherwise __checkIssue asks the server, and a 1 or 0
	 * answer is stored in Cache and handed to the listener on this thread, so listeners must post
	 * any map work themselves.
	 */
	private class QueueRunner implements Runnable{
		@Override
		public void run() {
			synchronized (this) {
				while (QueueIssues.size() > 0 && isLoaded) {
					final QueueIssue _item = QueueIssues.remove(0);
					if (Cache.containsKey(_item.shop_code)) {
						if(Cache.get(_item.shop_code) != null) {
							Handler.post(new Runnable() {
								@Override
								public void run() {
									if (_item.Listener != null) {
										Boolean _issue = Cache.get(_item.shop_code);
										_item.Listener.CallBack(_item.shop_code, _issue);
									}
								}
							});
							continue;
						}
					}
					final int __issue = __checkIssue(_item.shop_code);
					Log.d("__issue", String.valueOf(__issue));
					// -1 means the service gave no usable answer: an empty reply or an exception.
					if (__issue != -1) {
						Cache.put(_item.shop_code, __issue == 1); 
						Log.d("__issue != -1 ", String.valueOf(Cache.size()));
						if (_item.Listener != null) {
							_item.Listener.CallBack(_item.shop_code, __issue == 1);
						}
					} else {
						// lookup failed: it stays queued and the next pass (a move, Reload Shops) retries it
						QueueIssues.add(_item);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Pairs a shop with its map marker, which is created on first show. status 1 means the shop
	 * has an issue and gets the red icon; otherwise the icon is green. old_status records the
	 * status the marker was last drawn with, so showIssue redraws only when the status has changed
	 * to 1.
	 */
	private class MarkerInfo {
		public Marker marker;
		public int status = 0;
		private int old_status = 0;
		private boolean visible = false;
		private ShopInfo shop;
		private double lat;
		private double lng;
		
		private MarkerInfo () {
			status = 0;
			old_status = 0;
		}
		
		public MarkerInfo (ShopInfo shop){
			this();
			this.shop = shop;
			// Coordinates are parsed once here and reused for distance checks, search and camera
			// moves.
			lat = Double.parseDouble(shop.getLatitude());
			lng = Double.parseDouble(shop.getLongitude());
		}
		
		public double getLat() {
			return lat;
		}
		
		public double getLng() {
			return lng;
		}
		
		public ShopInfo getShop() {
			return shop;
		}
		
		public void remove(){
			if(marker != null)
			{
				marker.remove();
				marker = null;
			}
		}
		
		public void move(GoogleMap maps) {
			maps.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
		}

		/**
		 * Returns the previous status, and old_status takes the current status before the change.
		 * Calling set_Status(1) on a marker drawn green gives old_status 0 and status 1, which
		 * showIssue treats as a change; calling it when the status is already 1 leaves both at 1,
		 * so nothing is redrawn.
		 */
		public int set_Status(int new_status){
			old_status = status;
			status = new_status;
			return old_status;
		}
		
		public void hide() {
			if(visible)
			{
				visible = false;
				if(marker != null)
				{
					marker.setVisible(visible);
				}
			}
		}
		
		/**
		 * Creates the marker on first show. create sets old_status to status, so the following
		 * showIssue redraws only a marker that already existed and gained status 1 since it was
		 * drawn.
		 */
		public void show(){
			if(!visible)
			{
				visible = true;
				
				create();
				
				showIssue();
				
				if(marker != null)
				{
					marker.setVisible(visible);
				}
			}
		}
		
		/**
		 * The marker is replaced rather than edited. Its position, title and snippet are copied,
		 * the old marker is removed, and a new one is added with the issue icon and the current
		 * visibility.
		 */
		private void showIssue() {
			if(marker != null && old_status != status && 1 == status) {
				Log.d("MarkerInfo", "Update Issue");
				LatLng position = marker.getPosition();
				String title = marker.getTitle();
				String data = marker.getSnippet();
				
				remove();
				
				MarkerOptions mkPoint = new MarkerOptions().position(position)
						.title(title)
						.snippet(data)
						.icon(BitmapDescriptorFactory.fromResource(((1 == status) ? R.drawable.red_icon : R.drawable.green_icon)));
				
				marker = map.addMarker(mkPoint);
				marker.setVisible(visible);
				old_status = status;
			}
		}
		
		public void showInfoWindow(){
			if(marker != null){
				marker.showInfoWindow();
			}
		}
		
		/**
		 * Builds the marker only when none exists. The title "name(code)" is parsed back by
		 * onInfoWindowClick, the address becomes the snippet, and the icon is red for status 1 and
		 * green otherwise. A NullPointerException, such as from a null coordinate string in
		 * Double.parseDouble, is logged and leaves marker null.
		 */
		private void create(){
			if(marker == null && shop != null)
			{
				try {
					double lat = Double.parseDouble(shop.getLatitude());
					double lng = Double.parseDouble(shop.getLongitude());
					
					LatLng position = new LatLng(lat, lng);
					String title = shop.getShop_name() + "(" +shop.getShop_code()+ ")";
					String data = shop.getShop_address();
					
					remove();
					
					Log.i("MarkerInfo.create", "Begin");
					MarkerOptions mkPoint = new MarkerOptions().position(position)
							.title(title)
							.snippet(data);
					Log.i("MarkerInfo.status", String.valueOf(status));
					if(status == 1){
						mkPoint.icon(BitmapDescriptorFactory.fromResource(R.drawable.red_icon));
					}else{
						mkPoint.icon(BitmapDescriptorFactory.fromResource(R.drawable.green_icon));
					}
					
					marker = map.addMarker(mkPoint);
					marker.setVisible(visible);
					old_status = status;
					
					Log.i("MarkerInfo.create",shop.getShop_code());
				} catch (NullPointerException e) {
					Log.e("MarkerInfo.create", e.toString());
				}
			}
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		try {
			// marker titles have the form "name(shop_code)"
			String title = marker.getTitle();
			// A title "Shop A(S01)" yields S01. The user's own marker title ends in "(Accuracy to
			// … meters)", which is not a cached shop code, so the lookup fails and the catch logs
			// it.
			String shop_code = title.substring(title.lastIndexOf("(")+1, title.lastIndexOf(")"));
			long shop_id = CacheMarkers.get(shop_code).getShop().getShop_Id();
			
			Bundle bunShop = new Bundle();
			bunShop.putInt("shop_Id", (int)shop_id); 
			bunShop.putString("shop_code", shop_code);
			Intent itShop = new Intent(this , ShopPanelActivity.class);
			itShop.putExtras(bunShop);
			// Opens ShopPanelActivity with request code 100, carrying the shop id and shop code as
			// extras.
			startActivityForResult(itShop, 100);
			
		} catch (Exception e) {
			Log.e("onInfoWindowClick", e.toString());
		}
	}

	/**
	 * Asks the issue service about one shop with a 2000 ms timeout. It returns -1 for an empty
	 * reply or any exception, 1 for a non-empty JSON array and 0 for an empty array; QueueRunner
	 * keeps -1 items queued.
	 */
	public int __checkIssue(String ShopCode) {
		ArrayList<ParamaterInfo> _lstPara = new ArrayList<ParamaterInfo>();
		_lstPara.add(new ParamaterInfo("cate_Id", String.valueOf(cate_Id)));
		_lstPara.add(new ParamaterInfo("ShopCodeChecked", ShopCode));
		try {
			HTTP.setTimeout(2000);
			String strshop = HTTP.post("https://issues.example/ShopsIssue.ashx",_lstPara);
			Log.d("https://issues.example/ShopsIssue.ashx", strshop);
			if(strshop == null || strshop.isEmpty() || strshop == "")
				return -1;
			
			JSONArray jarrShop = new JSONArray(strshop);
			return jarrShop.length() > 0 ? 1 : 0;
			
		} catch (Exception ex) {
			Log.e("__checkIssue", ex.getClass().getName() + ": " + ex.getMessage());
		}
		return -1;
	}
	
	/**
	 * Fetches the division's issue list in one request with a 15000 ms timeout, marks every
	 * returned code true in Cache, and returns whether the list had any entries. An empty reply or
	 * one that fails to parse returns false.
	 */
	public boolean __checkIssue() {
		Log.d("__checkIssue(int cate_Id)", "Begin");
		ArrayList<ParamaterInfo> _lstPara = new ArrayList<ParamaterInfo>();
		ParamaterInfo info_cate = new ParamaterInfo();
		info_cate.set_Name("cate_Id");
		info_cate.set_Value(String.valueOf(cate_Id));
		_lstPara.add(info_cate);

		try {
			HTTP.setTimeout(15000);
			String strshop = HTTP.post("https://issues.example/ShopsIssue.ashx", _lstPara);
			if(strshop == null || strshop.isEmpty() || strshop == "")
				return false;
			
			
			JSONArray jarrShop = new JSONArray(strshop);
			if (jarrShop.length() > 0) {
				for (int i = 0; i < jarrShop.length(); i++) {
					String shop_code = jarrShop.getString(i);
					Cache.put(shop_code, true);
				}
			}

			Log.d("__checkIssue(int cate_Id)", "End");
			return jarrShop.length() > 0;
		} catch (Exception e) {
			Log.e("__checkIssue(int cate_Id)", e.toString());
		}
		return false;
	}
	
	/**
	 * Posts one attendance record: the shop id (-1 when none matched), the user name from the
	 * SRS_SHARE preferences, the current time as yyyy/MM/dd HH:mm:ss, the coordinates as text, the
	 * type (0 check-in, 1 check-out), invalid and distance. The service's reply is shown in a
	 * toast on the UI thread, and a failure is logged with the values that were sent.
	 */
	private void getInfoAttenden(final long shop_Id, final String latitude, final String longitude, final int type,
			final int invalid, final double distance) {
		// the post goes out on a thread of its own, never on the main thread
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// The new thread re-enters this method, finds it is no longer on the main looper, and
			// goes on to the post.
			new Thread() {
				public void run() {
					getInfoAttenden(shop_Id, latitude, longitude, type, invalid, distance);
				}
			}.start();
			return;
		}
		String strDatetime="";
		String username="";
		try {
			SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			strDatetime = date.format(new java.util.Date(System.currentTimeMillis()));
			AttendanceHelper atten = new AttendanceHelper(getApplicationContext());
			SharedPreferences mShare = getSharedPreferences(
					"SRS_SHARE", MODE_PRIVATE);
			username = mShare.getString("username", null);
			final String result=atten.post_Attendance(String.valueOf(shop_Id), username,
					strDatetime, latitude, longitude, String.valueOf(type), String.valueOf(invalid),String.valueOf(distance));
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), result, 2)
							.show();
				}
			});
		} catch (Exception ex) {
			Log.e("getInfoAttenden", ex.toString() + strDatetime
					+ shop_Id + "Lat " + latitude + "Long " + longitude
					+"distance:"+ distance+ "User " + username);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_search: {
				progress.show();
				HashMap<String, Double> result = new HashMap<String, Double>();
				String txt = txtSearch.getText().toString();
				for (String shop_code : CacheMarkers.keySet()) {
					if (shop_code.toLowerCase().startsWith(txt.toLowerCase())) {
						MarkerInfo item = CacheMarkers.get(shop_code);
						PointF checkPoint = new PointF((float) item.getLat(),(float) item.getLng());
						double shop_radius = CaculatorRectange.getDistanceBetweenTwoPoints(
								checkPoint, MyPoint);
						result.put(shop_code, shop_radius);
					}
				}
				if (result.size() != 0) {
					// pick the nearest matching shop
					Double min = Double.MAX_VALUE;
					String _shop_code = null;
					for (String i : result.keySet()) {
						// The test is >, so an equal distance replaces the current pick, and ties
						// go to the later key in HashMap order.
						if (result.get(i) > min) {
						} else {
							min = result.get(i);
							_shop_code = i;
						}
					}
					if (_shop_code != null) {
						MarkerInfo item = CacheMarkers.get(_shop_code);
						LatLng moveTo = new LatLng(item.getLat(), item.getLng());
						// Same issue handling as in ShopsNearYourLocation: a cached issue turns
						// the marker red before it is shown, and an unknown code is queued for
						// lookup.
						if(getShopIssue(_shop_code, new IssueLoadedListener() {
							@Override
							public void CallBack(final String shop_code, final Boolean issue) {
								if(issue) {
									Handler.post(new Runnable() {
										@Override
										public void run() {
											try {
												Log.i("POST ISSUE", shop_code);
												CacheMarkers.get(shop_code).set_Status(1);
												CacheMarkers.get(shop_code).showIssue();
											} catch (Exception e) {
												Log.e("POST ISSUE", e.toString());
											}
										}
									});
								}
							}
						})){
							CacheMarkers.get(_shop_code).set_Status(1);
						}
						
						CacheMarkers.get(_shop_code).show();
						CacheMarkers.get(_shop_code).showInfoWindow();
						// The camera is recentred without changing the zoom.
						map.moveCamera(CameraUpdateFactory.newLatLng(moveTo));
					}
				} else {
					progress.dismiss();
					Toast.makeText(getApplicationContext(),
							"Data not found.",
							Toast.LENGTH_SHORT).show();
				}
				progress.dismiss();
			}
			// After a search the case falls into default, which only breaks.
			default:
				break;
		}
	}
	
	@Override
	public void OnChanged(String provider, double latitude, double longitude,
			float accuracy, long time, double altitude, float speed) {
		Accuracy = accuracy;
		try {
			this.latitude = latitude;
			this.longitude = longitude;
			Mylocation = new LatLng(latitude, longitude);
			MyPoint = new PointF(Float.parseFloat(String.valueOf(latitude)),
					Float.parseFloat(String.valueOf(longitude)));
			double distancePointToPoint = CaculatorRectange.getDistanceBetweenTwoPoints(oldMyPoint, MyPoint);
			// A new pass runs only when the user has moved more than 10 plus the fix accuracy from
			// the last pass point. With accuracy 15 the threshold is 25: a 30 move triggers a pass
			// and resets oldMyPoint, while a 20 move waits. isLoaded must also be true, which
			// holds only after a pass has finished.
			if (distancePointToPoint > 10+accuracy && isLoaded) {
				try{
					Log.i("LocationChanged", locationHelper.getLastLocation().toString());
					ShopsNearYourLocation();
				}catch (Exception e){}
				oldMyPoint = MyPoint;
			}
			// When onCreate had no fix the overlay was never drawn. The first fix draws it,
			// prepares a fresh queue thread and runs the first pass.
			if(circle == null || maker == null )
			{
				initMyLocation();
				threadQueue = new Thread(runner);
				ShopsNearYourLocation();
			}
			
			// circle and maker exist from here on, so the overlay follows every fix.
			circle.setCenter(Mylocation);
			maker.setPosition(Mylocation);
			// Only makerOptions is updated, so the new address text appears once a marker is next
			// added from those options, as in initMyLocation.
			GetInfoLocation();
		} catch (Exception e) {
			Log.e("SRS Changed", e.toString());
		}
	}
	
	/**
	 * One pending lookup: the shop code and the listener to call with the answer.
	 */
	private class QueueIssue{
		private String shop_code;
		public IssueLoadedListener Listener;
	}

	/**
	 * Created in onCreate before any other use. onResume, onPause, onStop and the exit dialog then
	 * resume or stop it.
	 */
	private ILocationHelper locationHelper;
	
}
