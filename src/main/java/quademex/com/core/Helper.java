/*
 * Wraps a Context to handle the login data stored in the "SRS_SHARE" shared preferences, to start
 * activities, to find the Monday of a given week, and to save downscaled, EXIF-rotated JPEG copies
 * of image files beside the originals. Every instance method depends on the context passed to the
 * constructor. The nested Debug class writes exception stack traces or text to timestamped files
 * in an "SRS Mobile/Logs" folder on external storage. It does the writing inside a Handler, so the
 * work runs when that handler's thread processes it.
 */
package quademex.com.core;

import quademex.com.entities.UserInfo;
import quademex.com.srsmobile.LoginActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;

public class Helper {
	public static final String SHARE_KEY = "SRS_SHARE";
	public static final String SHARE_ISSUE_KEY = "SRS_SHARE_ISSUES";
	
	private Context context;
	public Helper(Context context){
		this.context = context;
	}

	
	/**
	 * Returns an empty string, not null, when no token has been stored.
	 */
	public String getAccessToken(){
		SharedPreferences share = context.getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);
		return share.getString("access_token", "");
	}
	
	/**
	 * Login is judged only by a non-empty stored username and password; the access token is not
	 * checked.
	 */
	public boolean isLogin(){
		boolean isLogin = false;
		SharedPreferences share = context.getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);
		String username = share.getString("username", null);
		String password = share.getString("password", null);
		if(username != null && !username.isEmpty() && password != null && !password.isEmpty()){
			isLogin = true;
		}
		
		return isLogin;
	}
	
	/**
	 * Returns null when isLogin fails; otherwise only the username is filled in.
	 */
	public UserInfo getUserLogin(){
		UserInfo info = null;
		if(isLogin()){
			info = new UserInfo();
			SharedPreferences share = context.getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);
			String username = share.getString("username", null);
			info.setUsername(username);
		}
		return info;
	}

	/**
	 * Removes the five session keys and leaves any other key in the same preferences file. commit
	 * writes the change synchronously before returning.
	 */
	public void Logout(){
		SharedPreferences share = context.getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.remove("access_token");
		edit.remove("fullname");
		edit.remove("password");
		edit.remove("user_id");
		edit.remove("username");
		edit.commit();
	}
	
	/**
	 * The Monday, at midnight, of the given week of the given year (weeks start on Monday).
	 */
	public Date getFirstDayOfWeek(int year,int week){
		// Only the first day of the week is overridden; which week counts as week 1 still follows
		// the default locale's minimal-days setting.
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setTime(new Date());
		// The time of day is cleared so the result falls exactly at midnight.
		cal.set(Calendar.HOUR_OF_DAY,0);
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.SECOND,0);
		cal.set(Calendar.MILLISECOND,0);
		// The calendar counts the weeks of the year itself, each from its Monday.
		cal.set(Calendar.YEAR,year);
		cal.set(Calendar.WEEK_OF_YEAR,week);
		cal.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);
		return cal.getTime();
	}
	
	public void ShowLogin(){
		Intent login = new Intent(context, LoginActivity.class);
		context.startActivity(login);
	}
	
	/**
	 * Returns a cached thumbnail from the "Thumds" subfolder if one with the same file name
	 * already exists, whatever SampleSize is passed. SampleSize acts as a target length for the
	 * longer side, and zero makes the division throw, which gives null.
	 */
	public String ImagePreview(File image,int SampleSize){	
		String path = null;
		try {
			if(image != null && image.exists()){
				File thumd = new File(image.getParentFile(), "Thumds");
				if(!thumd.exists()){
					thumd.mkdir();
				}
				File imgThumds = new File(thumd, image.getName());
				if(imgThumds.exists()){
					return imgThumds.getPath();
				}else{
					BitmapFactory.Options bounds = new BitmapFactory.Options();
					// This pass reads only the width and height, without allocating pixels.
					bounds.inJustDecodeBounds = true;
					Bitmap bmp = BitmapFactory.decodeFile(image.getPath(),bounds);
					int size = -1;
					if((bounds.outWidth == -1) || (bounds.outHeight == -1)){				
						bmp.recycle();
						return null;	
					}
					// Takes the longer side so both dimensions end up within roughly SampleSize.
					size = bounds.outHeight > bounds.outWidth ? bounds.outHeight : bounds.outWidth;
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// For example, a 4000x3000 image with SampleSize 1000 gives inSampleSize 4,
					// which decodes to 1000x750.
					opts.inSampleSize = size / SampleSize;
					bmp = BitmapFactory.decodeFile(image.getPath(), opts);

					ExifInterface exif = new ExifInterface(image.getPath());
					// Images with no orientation tag count as normal, which maps to 0 degrees.
					int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);
					int rotationInDegrees = exifToDegrees(rotation);
					Matrix matrix = new Matrix();
					if (rotation != 0f) {matrix.preRotate(rotationInDegrees);}

				    // Applies the rotation matrix with filtering, so sideways photos are saved
				    // upright.
				    Bitmap adjustedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), 
				        bmp.getHeight(), matrix, true);
				    
				    imgThumds.createNewFile();
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(imgThumds.getPath());
						// The output is always JPEG at full quality, whatever the source format
						// was.
						adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();
						adjustedBitmap.recycle();
						bmp.recycle();

					} catch (FileNotFoundException e) {
						Log.e("ResizeImage",e.toString(),e);
					} catch (IOException e) {
						Log.e("ResizeImage",e.toString(),e);
					}finally{
						fos.close();
						adjustedBitmap.recycle();
						bmp.recycle();
					}	
					path = imgThumds.getPath();
				}
			}

		} catch (Exception e) {
			Log.e("ImagePreview",e.toString(),e);
		}
		return path;
	}
	
	/**
	 * Only the three pure rotation codes map to degrees; mirrored orientations and normal give 0.
	 */
	private static int exifToDegrees(int exifOrientation) {        
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }           
        return 0;    
    }  
	
	/**
	 * Runs the same decode, rotate and save steps as ImagePreview, but writes "RESIZE_" plus the
	 * original name into the same folder, for example photo.jpg becomes RESIZE_photo.jpg. It does
	 * not reuse an existing copy: each call decodes again and overwrites it.
	 */
	public String ResizeImage(File image,int SampleSize){	
		String path = null;
		try {
			if(image != null && image.exists()){
				File folder = image.getParentFile();
				File resized = new File(folder, "RESIZE_" + image.getName());
					BitmapFactory.Options bounds = new BitmapFactory.Options();
					bounds.inJustDecodeBounds = true;
					Bitmap bmp = BitmapFactory.decodeFile(image.getPath(),bounds);
					int size = -1;
					if((bounds.outWidth == -1) || (bounds.outHeight == -1)){				
						bmp.recycle();
						return null;	
					}
					size = bounds.outHeight > bounds.outWidth ? bounds.outHeight : bounds.outWidth;
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = size / SampleSize;
					bmp = BitmapFactory.decodeFile(image.getPath(), opts);

					ExifInterface exif = new ExifInterface(image.getPath());
					int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);
					int rotationInDegrees = exifToDegrees(rotation);
					Matrix matrix = new Matrix();
					if (rotation != 0f) {matrix.preRotate(rotationInDegrees);}

				    Bitmap adjustedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), 
				        bmp.getHeight(), matrix, true);
				    
				    // createNewFile returns false if the file exists, and the stream below
				    // truncates it.
				    resized.createNewFile();
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(resized.getPath());
						adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();
						adjustedBitmap.recycle();
						bmp.recycle();

					} catch (FileNotFoundException e) {
						Log.e("ResizeImage",e.toString(),e);
					} catch (IOException e) {
						Log.e("ResizeImage",e.toString(),e);
					}finally{
						fos.close();
						adjustedBitmap.recycle();
						bmp.recycle();
					}	
					path = resized.getPath();
			}

		} catch (Exception e) {
			Log.e("ResizeImage",e.toString(),e);
		}
		return path;
	}
	
	/**
	 * Starts the given activity class from the wrapped context, with no extras.
	 */
	public void startActivity(Class<?> cls){
		Intent intent = new Intent(context, cls);
		context.startActivity(intent);
	}
	
	public static class Debug {
		
		/**
		 * Does nothing for a null exception. Otherwise it posts the file write to logHandler, so
		 * it runs later on that handler's thread. The file is named Log_<what>_<millis>.txt, for
		 * example Log_3_1700000000000.txt.
		 */
		public static void writeLog(final Handler logHandler,final int what,final Exception ex){
			if(ex == null) return;
					
			try {
				logHandler.post(new Runnable() {					
					@Override
					public void run() {
						File dir = Environment.getExternalStorageDirectory();   
						File appDir = new File(dir,"SRS Mobile");
						// mkdir makes only one level, so the app folder must exist before Logs is
						// created.
						if(!appDir.exists()){
							appDir.mkdir();
						}
						File dirLogs = new File(appDir, "Logs");
						if(!dirLogs.exists()){
							dirLogs.mkdir();
						}
						File fileLog = new File(dirLogs, "Log_" + what + "_" + System.currentTimeMillis() + ".txt");
						try {
							// If a file with the same millisecond name already exists, nothing is
							// written.
							if(fileLog.createNewFile()){
								FileOutputStream file = new FileOutputStream(fileLog);
								PrintWriter writer = new PrintWriter(file);
								writer.flush();
								ex.printStackTrace(writer);
								writer.close();
								file.close();
							}
						} catch (IOException e) {
							Log.e(e.getClass().getName(), e.toString());
						}
										
					}
				});
			} catch (Exception e) {
				Log.e(e.getClass().getName(), e.toString());
			}
		}
		
		/**
		 * Ignores a null or empty log. The Handler is bound to the calling thread's Looper. On a
		 * thread without one, its constructor throws, and the catch below only logs that.
		 */
		public static void writeLog(final int what,final String log){
			try {
				if(log == null || log.isEmpty()){
					return;
				}
				
				Message msg = new Message();
				msg.what = what;
				msg.obj = log;
				
				Handler logHandler = new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						File dir = Environment.getExternalStorageDirectory();   
						File appDir = new File(dir,"SRS Mobile");
						if(!appDir.exists()){
							appDir.mkdir();
						}
						File dirLogs = new File(appDir, "Logs");
						if(!dirLogs.exists()){
							dirLogs.mkdir();
						}
						File fileLog = new File(dirLogs, "Log_" + msg.what + "_" + System.currentTimeMillis() + ".txt");
						try {
							if(fileLog.createNewFile()){
								FileOutputStream file = new FileOutputStream(fileLog);
								// The text is written as UTF-8 bytes.
								byte[] data = msg.obj.toString().getBytes(Charset.forName("UTF-8"));
				                file.write(data,0,data.length);
				                file.flush();
				                file.close();
							}
						} catch (IOException e) {
							Log.e(e.getClass().getName(), e.toString());
						}
						
						// Returning false lets the Handler's own handleMessage run as well.
						return false;
					}
				});
				logHandler.sendMessage(msg);
			} catch (Exception e) {
				Log.e(e.getClass().getName(), e.toString());
			}
			
		}
		
	}

}
