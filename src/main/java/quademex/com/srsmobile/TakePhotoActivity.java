/*
 * Captures a photo with the device camera into an "SRS Mobile/Images" folder under external
 * storage and shows a preview of it. onCreate sets up the side menu and views, then either
 * restores the kept path from the saved state and shows it, or starts the camera at once; the
 * button starts it again. startCamera hands CameraUtils the folder, a fresh file name and request
 * code 500. onActivityResult matches that code, asks CameraUtils for the resulting path, keeps it
 * when the capture succeeded and the file exists, and shows it. photoPath is the only state
 * carried across a restart.
 */
package quademex.com.srsmobile;

import quademex.com.core.CameraUtils;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.libraries.MenuList;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Camera: the photo is taken straight into "SRS Mobile/Images" as IMAGE_yyyyMMdd_millis.jpg and
 * shown; the button takes another one.
 */
public class TakePhotoActivity extends SRSFragmentActivity implements View.OnClickListener {
	/**
	 * Key under which onSaveInstanceState stores photoPath and onCreate reads it back.
	 */
	private static final String STATE_PHOTO = "photo";
	private MenuList menuList;
	private ImageView preview;
	private TextView lbl_title;
	private Button btn_take;
	/**
	 * Path of the photo shown, kept across a restart of the screen.
	 */
	private String photoPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuList = new MenuList(this);
		menuList.initMenu(this, R.layout.activity_take_photo, null);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		preview = (ImageView) findViewById(R.id.preview);
		lbl_title = (TextView) findViewById(R.id.lbl_title);
		btn_take = (Button) findViewById(R.id.btn_take);
		btn_take.setOnClickListener(this);

		// After a restart the camera is not started again; showPhoto returns early when no path
		// was saved.
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString(STATE_PHOTO);
			showPhoto();
		} else if (!isFinishing()) {
			// Opened from the menu "Camera": the camera starts at once.
			startCamera();
		}
	}

	/**
	 * Creates the two folders one level at a time, because mkdir makes only the last directory of
	 * a path. newPhoto, startCamera and onActivityResult all call it.
	 */
	private String getDIR() {
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "SRS Mobile");
		if (!mediaStorageDir.exists())
			mediaStorageDir.mkdir();
		File mediaStorageDirImages = new File(mediaStorageDir, "Images");
		if (!mediaStorageDirImages.exists())
			mediaStorageDirImages.mkdir();
		return mediaStorageDirImages.getPath();
	}

	/**
	 * The name is "IMAGE_", the day as yyyyMMdd, "_", the current milliseconds and ".jpg". While a
	 * file of that name exists, the clock is read again for a new name. Only a File object is
	 * built; nothing is written to disk here.
	 */
	@SuppressLint("SimpleDateFormat")
	private File newPhoto() {
		File dir = new File(getDIR());
		String _Date = new SimpleDateFormat("yyyyMMdd").format(new Date());
		File filePhoto = new File(dir, "IMAGE_" + _Date + "_" + System.currentTimeMillis() + ".jpg");
		while (filePhoto.exists()) {
			filePhoto = new File(dir, "IMAGE_" + _Date + "_" + System.currentTimeMillis() + ".jpg");
		}
		return filePhoto;
	}

	public synchronized void startCamera() {
		// Request code 500 must match the check in onActivityResult, or the result is ignored.
		CameraUtils.takePhoto(this, getDIR(), newPhoto().getName(), 500);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 500) {
			// The path is looked up whatever the result code, so a cancelled capture can be
			// checked as well.
			String path = CameraUtils.getResultPhotoPath(this, data, getDIR());
			// On success photoPath changes only when the path names an existing file; otherwise
			// the earlier photo stays and showPhoto draws it again.
			if (resultCode == RESULT_OK) {
				if (path != null && new File(path).exists()) {
					photoPath = path;
				}
				showPhoto();
			} else if (path != null && new File(path).exists() && new File(path).length() == 0) {
				// A cancelled capture may leave an empty file behind.
				new File(path).delete();
			}
		}
	}

	/**
	 * Shows a preview of the kept photo, made by Helper.ImagePreview as the other photo screens do.
	 */
	private void showPhoto() {
		if (photoPath == null)
			return;
		String thumb = Helper.ImagePreview(new File(photoPath), 800);
		// When ImagePreview returns null, the preview and the title keep what they showed before.
		if (thumb != null) {
			preview.setImageURI(Uri.parse(thumb));
			lbl_title.setText(new File(photoPath).getName());
		}
	}

	@Override
	public void onClick(View v) {
		startCamera();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// photoPath may be null here; onCreate then has nothing to show.
		outState.putString(STATE_PHOTO, photoPath);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home opens or closes the side menu rather than navigating up, though onCreate enabled it
		// as up.
		if (item.getItemId() == android.R.id.home) {
			menuList.ToggleMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		menuList.CloseMenu();
		super.onBackPressed();
	}
}
