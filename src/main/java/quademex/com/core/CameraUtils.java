package quademex.com.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Starts the camera to write a photo into a given folder and finds that photo again when the
 * result comes back.
 */
public class CameraUtils {
	/**
	 * Static, so it is shared by every activity. A second takePhoto before the result comes back
	 * overwrites it.
	 */
	private static String photoName = null;

	public static void takePhoto(Activity activity, String dir, String fileName, int requestCode) {
		File photo = new File(dir, fileName);
		// Removed first so that a file left from an earlier shot can't pass for the new photo.
		if (photo.exists())
			photo.delete();
		photoName = fileName;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * The file the camera wrote; a camera that hands back a file Uri of its own wins.
	 */
	public static String getResultPhotoPath(Activity activity, Intent data, String dir) {
		if (data != null && data.getData() != null && "file".equals(data.getData().getScheme())) {
			return data.getData().getPath();
		}
		// Otherwise the photo is taken to be where takePhoto told the camera to write it.
		return new File(dir, photoName).getPath();
	}
}
