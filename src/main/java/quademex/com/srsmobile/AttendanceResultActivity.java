/*
 * Shows the attendance records of the session user as a list, each row giving an IN or OUT marker,
 * shop code and name, coordinates, time and a preview of the record's image. onCreate builds the
 * views, the progress dialog and the controller, then runs LoadRunnable, which fetches the records
 * and binds them through ImageAdapter. The class also holds camera helpers: startCamera makes a
 * new JPEG file under the external storage folder "SRS Mobile/Images" and starts the capture
 * intent with request code 500 so the picture is written there. onClick is the entry point for the
 * camera.
 */
package quademex.com.srsmobile;

import quademex.com.Adapters.YAdapter;
import quademex.com.controller.AttendenceController;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.entities.AttendanceInfo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AttendanceResultActivity extends SRSFragmentActivity implements View.OnClickListener{

	int COUNT;
	private ListView listView1 = null;
	private ImageButton imageButton1;
	private ImageAdapter adapter = null;
	private AttendenceController controller = null;
	private ArrayList<AttendanceInfo> dataAttendance = null;
	private ProgressDialog progress = null;
	/**
	 * File that the latest startCamera call told the camera app to write into; each call replaces
	 * it.
	 */
	private File photo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_attendence);
		getActionBar().setTitle("Shop Attendance");
		imageButton1 = (ImageButton)findViewById(R.id.imageButton1);
		// The button starts hidden.
		imageButton1.setVisibility(View.GONE);

		progress = new ProgressDialog(this);
		progress.setCancelable(true);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		controller = new AttendenceController(this);

		listView1 = (ListView) findViewById(R.id.listView1);

		// onCreate already runs on the UI thread, so runOnUiThread runs LoadRunnable at once and
		// the list is filled before onCreate returns.
		runOnUiThread(LoadRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Binds AttendanceInfo records to rows of activity_attendence_listitem, reusing a recycled row
	 * view when one is passed in.
	 */
	public class ImageAdapter extends YAdapter<AttendanceInfo> {

		public ImageAdapter(Context context, ArrayList<AttendanceInfo> data) {
			super(context, data);
		}

		@Override
		public View getViewItem(int position, View convertView, ViewGroup parent) {
			final AttendanceInfo item = getItem(position);
			if (item == null) {
				return null;
			}
			if (convertView == null) {
				convertView = Inflater.inflate(R.layout.activity_attendence_listitem, parent, false);
			}
			TextView shop_code = (TextView) convertView.findViewById(R.id.textView1);
			// Type 0 is labelled IN and every other type OUT, so a record with type 1 and code S01
			// shows "[OUT]: S01".
			shop_code.setText(((item.type == 0)? "[IN]: " : "[OUT]: ") + item.shop_code);
			TextView shop_name = (TextView) convertView.findViewById(R.id.textView2);
			shop_name.setText(item.shop_name);
			TextView lat = (TextView) convertView.findViewById(R.id.textView3);
			lat.setText("Latitude: " + item.latitude);
			TextView log = (TextView) convertView.findViewById(R.id.textView4);
			log.setText("Longitude: "+ item.longitude);

			TextView date = (TextView) convertView.findViewById(R.id.textView5);
			date.setText("Time: " + item.time);


			final ImageView img = (ImageView) convertView.findViewById(R.id.imageView1);
			// A recycled row drops the photo of the record it showed before; records without an
			// image path show none.
			img.setImageDrawable(null);
			if(item.image_url != null){
				// Called from getView on the UI thread, so the preview is loaded inline; if it
				// fails the error is logged and the row keeps no image.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try{
							img.setImageURI(Uri.parse(Helper.ImagePreview(new File(item.image_url), 200)));
						}catch(Exception ex)
						{
							Log.e("Attendence", ex.getMessage(), ex);
						}
					}
				});
			}
			return convertView;
		}
	}

	private Runnable LoadRunnable = new Runnable() {

		@Override
		public void run() {
			// The adapter wraps this list of the session user's records as returned by the
			// controller.
			dataAttendance = controller.ByUser(Session.getUserID());
			adapter = new ImageAdapter(AttendanceResultActivity.this, dataAttendance);
			listView1.setAdapter(adapter);
		}
	};

	/**
	 * Makes sure the two-level folder "SRS Mobile/Images" exists under the external storage root;
	 * mkdir creates one level only, so the parent is made before the child.
	 */
	private File getImageDir() {
		File SD = Environment.getExternalStorageDirectory();

		File dir = new File(SD, "SRS Mobile");
		if (!dir.exists())
			dir.mkdir();
		dir = new File(dir, "Images");
		if (!dir.exists())
			dir.mkdir();

		return dir;
	}

	private File newPhoto() {
		File IMAGE_DIR = getImageDir();

		// Names follow IMAGE_ + yyyyMMdd + _ + current milliseconds + .jpg, so two photos on the
		// same day still get distinct names.
		String timeStamp = new SimpleDateFormat("yyyyMMdd").format(new Date());
		File photo = new File(IMAGE_DIR, "IMAGE_" + timeStamp + "_"+System.currentTimeMillis() + ".jpg");
		// Removing any existing file leaves the camera app an empty target.
		if (photo.exists())
			photo.delete();
		return photo;
	}

	/**
	 * The EXTRA_OUTPUT URI makes the camera app write the full image to the new file, and the
	 * orientation extra asks it for landscape.
	 */
	public synchronized void startCamera() {

		photo = newPhoto();
		Uri mImageCaptureUri = Uri.fromFile(photo);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_FULL_SCREEN, true);
		intent.putExtra(MediaStore.ACTION_IMAGE_CAPTURE, true);
		intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

		this.startActivityForResult(intent, 500);

	}


	/**
	 * Every click, whatever view sent it, starts a new capture.
	 */
	public void onClick(View v) {
		startCamera();
	}


}
