/*
 * Records a shop check-in or check-out as a photo plus the last known location, and lists this
 * user's saved records for the shop. onCreate reads the shop from the extras and closes if there
 * is no shop code. Otherwise it runs LoadRunnable to count today's checks and fill the list, and
 * registers MyReceiver for GPS fixes. A tap checks the location providers and connectivity, then
 * fetches the server time on a worker thread and starts the camera with request code 500.
 * onActivityResult copies the photo into a uniquely named file and stores an AttendanceInfo
 * stamped with SERVER_TIME and the coordinates last written by MyReceiver or OnChanged. It then
 * reruns LoadRunnable, and the shop's first record of the day is typed IN and later ones OUT.
 */
package quademex.com.srsmobile;

import quademex.com.Adapters.YAdapter;
import quademex.com.controller.AttendenceController;
import quademex.com.core.CameraUtils;
import quademex.com.core.ImageUtils;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.entities.AttendanceInfo;
import quademex.com.libraries.HTTPHelper;
import quademex.com.libraries.MenuList;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import vn.com.quademex.library.core.Helper;
import vn.com.quademex.library.locations.ILocationCallBack;

public class AttendanceActivity extends SRSFragmentActivity implements View.OnClickListener, ILocationCallBack {
	private MenuList menuList;
	private int mActivePosition = -1;
	/**
	 * Bundle keys under which mActivePosition and mContentText are written in onSaveInstanceState
	 * and read back in onCreate.
	 */
	private static final String STATE_ACTIVE_POSITION = "net.simonvt.menudrawer.samples.ContentSample.activePosition";
	private static final String STATE_CONTENT_TEXT = "net.simonvt.menudrawer.samples.ContentSample.contentText";
	private String mContentText;
	private int Shop_ID = -1;
	private String Shop_Code = null;
	private String Shop_Name = null;
	private ListView listView1 = null;
	private ImageAdapter adapter = null;
	private AttendenceController controller = null;
	private ArrayList<AttendanceInfo> dataAttendance = null;
	private ProgressDialog progress = null;
	/**
	 * Starts as the device clock, so the first count in LoadRunnable uses it; onClick replaces it
	 * with the server time before the camera opens, and every saved record is stamped from it.
	 */
	private long SERVER_TIME = System.currentTimeMillis();
	private final MyReceiver receiver =new MyReceiver();
	private ImageButton imageButton1 = null;
	/**
	 * Number of today's records for this shop as counted by the controller: 0 makes the next
	 * record IN (type 0), any other value OUT, and 2 or more hides the capture button.
	 */
	int COUNT=0;
	/**
	 * Shared location state, written by MyReceiver and OnChanged and read when a record is built;
	 * all three stay 0 until the first fix arrives.
	 */
	private double Latitude,Longitude,Accuracy;
	private long firstTime,lastTime,Time;
	/**
	 * Dismisses the progress dialog shown by onCreate; it is called through runOnUiThread, which
	 * runs it at once when already on the UI thread.
	 */
	private Runnable LoadRunnable = new Runnable()
	{

		@SuppressLint("SimpleDateFormat") public void run() {
			COUNT=controller.countCheckToday(Shop_Code, SERVER_TIME);
			// Example: after an IN and an OUT record the count is 2 and the button is hidden, so
			// no third capture can start.
			if(COUNT>=2)
			{
				imageButton1.setVisibility(ImageButton.GONE);
			}
			// A new adapter is built on each run, so the whole list is replaced rather than
			// appended to.
			dataAttendance=controller.ByUserOffline(Session.getUserID(), Shop_Code);
			adapter=new ImageAdapter(AttendanceActivity.this, dataAttendance);
			listView1.setAdapter(adapter);
			progress.dismiss();
		}
	};
	public class ImageAdapter extends YAdapter<AttendanceInfo>
	{

		public ImageAdapter(Context context, ArrayList<AttendanceInfo> data) {
			super(context, data);
		}

		@Override
		public View getViewItem(int position, View convertView, ViewGroup parent) {
			final AttendanceInfo item=getItem(position);
			if(item==null) return null;
			View view=convertView;
			if(convertView==null)
			{
				view = this.Inflater.inflate(R.layout.activity_attendence_listitem, parent, false);
			}
			TextView shop_code =(TextView)view.findViewById(R.id.textView1);
			// Type 0 is labelled IN and any other value OUT, matching how onActivityResult assigns
			// the type.
			shop_code.setText(((item.type==0)?"[IN]: ":"[OUT]: ")+item.shop_code);
			TextView shop_name =(TextView)view.findViewById(R.id.textView2);
			shop_name.setText(item.shop_name);
			TextView lat =(TextView)view.findViewById(R.id.textView3);
			lat.setText("Latitude: "+item.latitude);
			TextView lng =(TextView)view.findViewById(R.id.textView4);
			lng.setText("Longitude: "+item.longitude);
			TextView time =(TextView)view.findViewById(R.id.textView5);
			time.setText("Time: "+item.time);
			final ImageView img =(ImageView)view.findViewById(R.id.imageView1);
			// A recycled row drops the photo of the record it showed before.
			img.setImageDrawable(null);
			if(item.image_url!=null)
			{
				// getViewItem runs on the UI thread, so this runs immediately; a preview failure
				// is only logged and the row keeps the cleared image.
				runOnUiThread(new Runnable() {
					public void run() {
						try {	
							img.setImageURI(Uri.parse(Helper.ImagePreview(new File(item.image_url), 200)));		
						} catch (Exception ex) {
							Log.e("Attendence", ex.getMessage(), ex);
						}
					}
				});
			}	
			return view;
		}
	}

	/**
	 * Set on a tap and cleared on every outcome, so a second tap while a server-time request is
	 * pending starts nothing.
	 */
	boolean isWorking = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mActivePosition = savedInstanceState.getInt(STATE_ACTIVE_POSITION);
			mContentText = savedInstanceState.getString(STATE_CONTENT_TEXT);
		}

		menuList = new MenuList(this);
		MenuList.isMain = false;
		menuList.initMenu(this, R.layout.activity_shop_attendence,null);
		getActionBar().setTitle("Shop Attendance");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(getResources().getDrawable(R.drawable.ic_menu_moreoverflow_normal_holo_light));

		imageButton1 =(ImageButton)findViewById(R.id.imageButton1);
		imageButton1.setOnClickListener(this);
		imageButton1.setEnabled(true);
		progress = new ProgressDialog(this);
		progress.setCancelable(true);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setTitle("Connect to server...");
		controller=new AttendenceController(this);
		Intent myintent = getIntent();
		// Opened without extras, it reads an empty bundle and closes below.
		Bundle data = myintent.getExtras() != null ? myintent.getExtras() : new Bundle();
		// shop_Id defaults to 0 when the extra is absent.
		this.Shop_ID = data.getInt("shop_Id");
		this.Shop_Code = data.getString("shop_code", null);
		this.Shop_Name = data.getString("shop_name", null);
		// Finishing here skips the receiver registration; onDestroy tests the same condition so it
		// unregisters only what was registered.
		if(Shop_Code==null || Shop_Code.isEmpty()) finish();
		else
		{
			if(Shop_Name!=null)
				getActionBar().setSubtitle(Shop_Name);
			listView1=(ListView)findViewById(R.id.listView1);
			progress.show();
			// Runs synchronously on the UI thread, so the list is loaded before the receiver is
			// registered.
			runOnUiThread(LoadRunnable);
			IntentFilter filter = new IntentFilter("quademex.location.gps_fix");
			// From Android 13 the receiver is registered as not exported, so broadcasts sent by
			// other apps do not reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			else
				registerReceiver(receiver, filter);
		}	
	}
	@Override
	public void onBackPressed() {
		// Closes the drawer menu before the default back handling finishes the activity.
		menuList.CloseMenu();
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		// The receiver is registered only when a shop code was present.
		if (Shop_Code != null && !Shop_Code.isEmpty())
			unregisterReceiver(receiver);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemid = item.getItemId();
		// The home icon toggles the drawer menu instead of navigating up.
		if (itemid == android.R.id.home) {
			menuList.ToggleMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	//GETTING FILE DIR
	private File getImageDir() {
		// mkdir creates only one level, so each directory is created in turn; the result of mkdir
		// is not checked and the File is returned either way.
		File mediaStorageDir = new File(
				Environment.getExternalStorageDirectory(), "SRS Mobile");
		if(!mediaStorageDir.exists())
			mediaStorageDir.mkdir();
		File mediaStorageDirImages =new File(mediaStorageDir,"Images");
		if(!mediaStorageDirImages.exists())
			mediaStorageDirImages.mkdir();
		return mediaStorageDirImages;
	}
	/**
	 * Same directory as getImageDir, returned as a path string for the camera helpers.
	 */
	private String getDIR()
	{
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "SRS Mobile");
		if(!mediaStorageDir.exists())
			mediaStorageDir.mkdir();	
		File mediaStorageDirImages =new File(mediaStorageDir,"Images");
		if(!mediaStorageDirImages.exists())
			mediaStorageDirImages.mkdir();
		return mediaStorageDirImages.getPath();
	}
	
	/**
	 * Builds a name of the form IMAGE_<yyyyMMdd>_<millis>.jpg; if that file exists it resamples
	 * the clock until a free name appears, and the file itself is not created here.
	 */
	@SuppressLint("SimpleDateFormat") private File newPhoto() {
	 	File dir = getImageDir();
	 	// Định dạng tên hình dằng IMAGE_yyyyMMdd_System.CurrentTimeMillis().jpg
	  	SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMdd");
		String _Date = formatter.format(new Date());
		File filePhoto =new File(dir, "IMAGE_" + _Date + "_" +System.currentTimeMillis() + ".jpg");
		while (filePhoto.exists()) {
			filePhoto =new File(dir, "IMAGE_" + _Date + "_" +System.currentTimeMillis() + ".jpg");
		}
		return filePhoto;
	}
		
	//TAKE PHOTO
	public synchronized void startCamera() {
    	// Request code 500 must match the case in onActivityResult; the camera writes to temp.jpg
    	// inside the images directory.
    	CameraUtils.takePhoto(this, getDIR(), "temp.jpg", 500);
	}

	//ON ACTIVITY RESULT
	@SuppressLint("SimpleDateFormat") @Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 500:				
			// Path of the captured temp photo, resolved from the result intent and the images
			// directory.
			String tempFile = CameraUtils.getResultPhotoPath(this, data, getDIR());
			File filePhoto=newPhoto();
			try
			{
				// The photo is copied into the new file, with 600 passed through, before
				// resultCode is checked; a record is made only if that file exists and is
				// non-empty.
				ImageUtils.copy(tempFile,filePhoto.getPath(),600);
				if(filePhoto!=null && filePhoto.exists() && filePhoto.length()>0 )
				{
							
					SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat formatter2=new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");	
					if (resultCode == RESULT_OK) {
						// Recounted before inserting so the type reflects saved records. Example:
						// first capture of the day gives COUNT 0 and type 0 (IN); the second gives
						// COUNT 1 and type 1 (OUT); the reload after it counts 2 and hides the
						// button.
						COUNT=controller.countCheckToday(Shop_Code, SERVER_TIME);
						if(COUNT>=2)
						{
							imageButton1.setVisibility(ImageButton.GONE);
						}
						// Lưu hình vào sql
						AttendanceInfo item = new AttendanceInfo();
						item.shop_Id=Shop_ID;
						item.image_url=filePhoto.getPath();
						item.shop_code = Shop_Code;
						// Both date strings come from SERVER_TIME as fetched in onClick, not from
						// the device clock.
						item.check_date=formatter.format(new Date(SERVER_TIME));
						item.time=formatter2.format(new Date(SERVER_TIME));
						item.uploaded=false;
						item.user_name = Session.getUserName();
						try
						{
						// These are the last fix received; with no fix yet the record stores 0 for
						// each.
						item.latitude = Latitude;
						item.longitude = Longitude;
						item.distance = Accuracy;
						}
						catch(Exception ex)
						{
							Toast.makeText(getApplicationContext(), "Can't save imaging. Please try again!", Toast.LENGTH_LONG).show();
							break;
						}
						item.shop_name = Shop_Name;
						item.type=(COUNT==0)?0:1;
						item.uploaded = false;
						item.user_Id = Session.getUserID();
						controller.insert(item);
						// Reloads the list and recounts, which may hide the button after this
						// insert.
						runOnUiThread(LoadRunnable);
					} 
					else
					{
						Toast.makeText(getApplicationContext(), "Can't save imaging. Please try again!", Toast.LENGTH_LONG).show();
						break;
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Can't save imaging. Please try again!", Toast.LENGTH_LONG).show();
					break;
				}
			}
			catch(Exception ex)
			{
				Toast.makeText(getApplicationContext(), "Can't save imaging. Please try again!", Toast.LENGTH_LONG).show();
				ex.printStackTrace();
				break;
			}
		default:
			break;
		}
	}
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.getApplicationContext());
		builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
	 	       .setCancelable(false)
	 	       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	    	           public void onClick(final DialogInterface dialog, final int id) {
	    	                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	    	           }
	    	       })
	 	       .setNegativeButton("No", new DialogInterface.OnClickListener() {
	    	           public void onClick(final DialogInterface dialog, final int id) {
	    	                dialog.cancel();
	    	           }
	    	       });
		final AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Proceeds only when both GPS and network providers are on and mobile data or Wi-Fi is
	 * available; otherwise it just shows a toast.
	 */
	public void onClick(View v) {
		final LocationManager locaHelper = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (!locaHelper.isProviderEnabled(LocationManager.GPS_PROVIDER) || !locaHelper.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				|| (!(vn.com.quademex.library.core.Helper.isMobileAvailable(this.getApplicationContext()) || vn.com.quademex.library.core.Helper.isWifiAvailable(this.getApplicationContext()))))
			Toast.makeText(this.getApplicationContext(), "Please, enable 3G/gps/network local first.", Toast.LENGTH_LONG).show();
		else {
			if (!isWorking) {
				isWorking = true;
				progress.show();
				try {
					// The server-time request runs off the UI thread; a value above 0 counts as
					// success and opens the camera, anything else shows an error toast.
					Thread thread= new Thread(new Runnable() {
						@SuppressLint("SimpleDateFormat") @Override
						public void run() {
							// SERVER_TIME is written from this worker thread and read later in
							// onActivityResult on the UI thread.
							SERVER_TIME = HTTPHelper.getServerTime(getApplicationContext());
							if (SERVER_TIME > 0)
							{
								Handler.post(new Runnable() {
									public void run() {
										isWorking = false;
										progress.dismiss();
										startCamera();
									}
								});
							}
							else {
								Handler.post(new Runnable() {
									public void run() {
										progress.dismiss();
										isWorking = false;
										Toast.makeText(getApplicationContext(),"Kh\u00f4ng th\u1ec3 k\u1ebft n\u1ed1i v\u1edbi v\u1edbi h\u1ec7 th\u1ed1ng. Vui l\u00f2ng ki\u1ec3m tra l\u1ea1i phi\u00ean b\u1ea3n ph\u1ea7n m\u1ec1m ho\u1eb7c k\u1ebft n\u1ed1i internet c\u1ee7a b\u1ea1n v\u00e0 th\u1eed l\u1ea1i.",Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					});
					thread.start();
				} catch (Exception ex) {
					isWorking=false;
				}
			}
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_ACTIVE_POSITION, mActivePosition);
		outState.putString(STATE_CONTENT_TEXT, mContentText);
	}
	
	//ACTION FOR GPS RECEIVER
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Latitude = intent.getFloatExtra("latitude", 0);
			Longitude = intent.getFloatExtra("longitude", 0);
			Accuracy = intent.getFloatExtra("accuracy", 0);
			Time = intent.getLongExtra("time", System.currentTimeMillis());
		}
	}
	@Override
	public void OnChanged(String provider, double latitude, double longitude,
			float accuracy, long time, double altitude, float speed) {
		
		Latitude = latitude;
		Longitude = longitude;
		Accuracy = accuracy;
		imageButton1.setEnabled(true);
		progress.dismiss();
	}
}
