/*
 * Image helpers. Bitmaps convert to and from Base64 as full-quality JPEG. ResizeImage writes a
 * downsampled, orientation-corrected JPEG copy into a thumbs folder next to the source and returns
 * its path. It reuses an existing copy with the same name and size. Otherwise it reads the bounds
 * first to reject undecodable files, decodes at a sample size taken from the longer side, rotates
 * by the EXIF orientation and compresses to the thumbs file.
 */
package vn.com.quademex.library.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
	/**
	 * Uses Base64.DEFAULT, which inserts line breaks into the encoded text; any transparency is
	 * lost in JPEG.
	 */
	public static String encodeToBase64(Bitmap image) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] b = baos.toByteArray();
		String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
		baos.close();
		Log.i("LOOK", imageEncoded);
		return imageEncoded;
	}

	/**
	 * Returns null when the decoded bytes are not an image BitmapFactory can read.
	 */
	public static Bitmap decodeBase64(String input) {
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}


	/**
	 * Only the three pure rotation codes map to degrees; flip and transpose codes fall back to 0.
	 */
	private static int exifToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		} else
			return 0;
	}

	/**
	 * Returns the text after the last dot; with no dot the index is -1 and the whole string is
	 * returned.
	 */
	private static String extension(String fullPath) {
		int dot = fullPath.lastIndexOf('.');
		return fullPath.substring(dot + 1);
	}

	/**
	 * Returns the part between the last slash and the last dot, so "/a/b/photo.jpg" gives "photo".
	 * Callers pass getName(), where sep is usually -1 and the result starts at index 0.
	 */
	private static String filename(String fullPath) {
		int dot = fullPath.lastIndexOf('.');
		int sep = fullPath.lastIndexOf('/');
		return fullPath.substring(sep + 1, dot);
	}
	
	public static String ResizeImage(File image, int SampleSize) {
		try {
			if (image == null || !image.exists())
				return null;
			File parrent = image.getParentFile();
			File thumbs = new File(parrent, "thumbs");
			if (!thumbs.exists())
				thumbs.mkdir();
			// The thumb name encodes the target size: photo.jpg at 200 becomes
			// thumbs/photox200.jpg, so each size is cached separately.
			File imgThumds = new File(thumbs, filename(image.getName()) + "x"
					+ SampleSize + "." + extension(image.getName()));
			if (imgThumds.exists())
				return imgThumds.getPath();

			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			// Only reads the dimensions; the returned bitmap is normally null
			Bitmap b = BitmapFactory.decodeFile(image.getPath(), bounds);
			if (bounds.outWidth == -1 || bounds.outHeight == -1) {
				if (b != null)
					b.recycle();
				return null;
			}

			int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight
					: bounds.outWidth;

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Uses integer division. A 4000-pixel long side with SampleSize 200 gives 20, which
			// the decoder rounds down to 16, so the result is about 250 pixels rather than exactly
			// SampleSize. An image smaller than SampleSize gives 0, which decodes at full size.
			opts.inSampleSize = originalSize / SampleSize;
			Bitmap bmp = BitmapFactory.decodeFile(image.getPath(), opts);

			ExifInterface exif = new ExifInterface(image.getPath());
			int rotation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			int rotationInDegrees = exifToDegrees(rotation);
			Matrix matrix = new Matrix();
			// The test is on the raw EXIF code, which is nonzero for ORIENTATION_NORMAL too, so
			// codes other than rotations apply a 0-degree rotation with no effect.
			if (rotation != 0f) {
				matrix.preRotate(rotationInDegrees);
			}
			Bitmap adjustedBitmap = Bitmap.createBitmap(bmp, 0, 0,
					bmp.getWidth(), bmp.getHeight(), matrix, true);

			imgThumds.createNewFile();

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(imgThumds.getPath());
				// The output is always JPEG, even when the copied extension is something else such
				// as png.
				adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				adjustedBitmap.recycle();
				bmp.recycle();
				return imgThumds.getPath();
			} catch (FileNotFoundException e) {
				Log.e("ResizeImage", e.toString(), e);
			} catch (IOException e) {
				Log.e("ResizeImage", e.toString(), e);
			} finally {
				fos.close();
				adjustedBitmap.recycle();
				bmp.recycle();
			}

			return imgThumds.getPath();
		} catch (Exception ex) {
			Log.e("ResizeImage", ex.toString(), ex);
			return null;
		}
	}

}
