/*
 * Turns bitmaps into Base64 JPEG text and back, writes smaller JPEG copies of image files turned
 * upright by their EXIF orientation, and downloads URLs into a cache directory on a background
 * thread. The image methods repeat the same steps: a bounds-only decode to read the size, a
 * sampled or scaled decode, rotation from exifToDegrees, then a JPEG write. Each instance owns a
 * FIFO queue guarded by the instance lock. downloadImage appends to it and starts a worker when
 * none is live. The worker pulls items through next until it returns null, saving each one with
 * readBitmapFromNetwork.
 */
package quademex.com.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ImageUtils 
{
	
    private static final String TAG = ImageUtils.class.getSimpleName();
    
    /**
     * Compresses at JPEG quality 100, so any alpha channel is dropped. Base64.DEFAULT wraps the
     * output with line breaks. The whole string is also logged under the tag LOOK, which for a
     * photo is a very long log entry.
     */
    public static String encodeToBase64(Bitmap image) throws IOException
    {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();  
    	image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    	byte[] bytes = baos.toByteArray();
    	String imageEncoded = Base64.encodeToString(bytes,Base64.DEFAULT);
    	baos.close();
    	Log.i("LOOK", imageEncoded);
    	return imageEncoded;
    }
   public static Bitmap decodeBase64(String input) 
   {  
	    // Base64.DEFAULT matches the encoding in encodeToBase64.
	    byte[] decodedByte = Base64.decode(input, Base64.DEFAULT); 
	    // Returns null when the bytes are not an image BitmapFactory can read; text that is not
	    // valid Base64 makes Base64.decode throw IllegalArgumentException instead.
	    return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);  
   }
   /**
    * Only the three pure rotations map to degrees; normal, undefined and the mirrored or
    * transposed orientations all give 0, so callers never flip mirrored photos.
    */
   private static int exifToDegrees(int exifOrientation) { 
	    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; } 
	    else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; } 
	    else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }                
	    return 0;    
	} 
   /**
    * Returns the text after the last dot, e.g. photo.jpg gives jpg; with no dot, lastIndexOf is -1
    * and the whole string comes back.
    */
   private static String extension(String fullPath)
   {
		final int dot = fullPath.lastIndexOf('.');
		return fullPath.substring(dot + 1);
   }
   /**
    * Returns the text between the last slash and the last dot, e.g. dir/photo.jpg gives photo;
    * callers pass File.getName, so there is no slash and the start index is 0.
    */
   private static String filename(String fullPath)
   {
	   final int dot = fullPath.lastIndexOf('.');
	   final int sep = fullPath.lastIndexOf('/');
	   return fullPath.substring(sep+1, dot);
   }
   
   /**
    * Writes a quality-80 JPEG into a thumbs folder beside imgFile and returns its path. It returns
    * null for a null, missing or undecodable file, or on any exception, which is logged. The name
    * joins base name, x, SampleSize and extension, so photo.jpg with 200 becomes
    * thumbs/photox200.jpg. If that file already exists, its path is returned without decoding, so
    * a changed source keeps its old thumbnail.
    */
   public static String ResizeImage(final File imgFile, int SampleSize)
   {
	   try
	   {
		   if(imgFile!=null)
		   {
			   if(imgFile.exists())
			   {
				   File parrent=imgFile.getParentFile();
				   File thumbs=new File(parrent, "thumbs");
				   if(!thumbs.exists())
					   thumbs.mkdir();				   
				   File imgThumds= new File(thumbs,filename(imgFile.getName())+"x"+SampleSize+"."+extension(imgFile.getName()));
				   if(imgThumds.exists())
					   return imgThumds.getPath();
				   BitmapFactory.Options options = new BitmapFactory.Options();
				   // A bounds-only decode fills outWidth and outHeight without allocating pixels;
				   // -1 there means the decoder could not read the file.
				   options.inJustDecodeBounds = true;
				   Bitmap dummy=BitmapFactory.decodeFile(imgFile.getPath(),options);
				   if (options.outWidth == -1 || options.outHeight == -1)
				   {
					   dummy.recycle();
					   return null;
				   }
				   int originalSize=(options.outHeight > options.outWidth) ? options.outHeight : options.outWidth;
				   options = new BitmapFactory.Options();
				   // The longer side divided by SampleSize, e.g. 4000x3000 with 200 gives 20.
				   // BitmapFactory rounds this down to a power of two, here 16, giving about
				   // 250x188, so SampleSize is a rough target, not an exact size. A SampleSize of
				   // 0 throws ArithmeticException, which the outer catch logs.
				   options.inSampleSize =originalSize/SampleSize;
				   Bitmap bmp = BitmapFactory.decodeFile(imgFile.getPath(), options);
				   ExifInterface exif = new ExifInterface(imgFile.getPath());  
				   int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL); 
				   int rotationInDegrees = exifToDegrees(rotation);  
				   Matrix matrix = new Matrix();
				   if (rotation != 0.0f){ matrix.preRotate(rotationInDegrees); }				   
				   // Filtering is on, and for 90 or 270 degrees the new bitmap's width and height
				   // are swapped relative to bmp.
				   Bitmap adjustedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);  
				   imgThumds.createNewFile();
				   FileOutputStream fos = null;
			        try
			        {
			          fos = new FileOutputStream(imgThumds.getPath());
			          adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			          fos.close();
			          adjustedBitmap.recycle();
					  bmp.recycle();
			        }
			        catch (FileNotFoundException e)
			        {
			          Log.e("ResizeImage", e.toString(), e);
			        }
			        catch (IOException e)
			        {
			          Log.e("ResizeImage", e.toString(), e);
			        }
			        finally
			        {
			        	fos.close();
			        	adjustedBitmap.recycle();
						bmp.recycle();
			        }
			        return imgThumds.getPath();
			   }
		   }
	   }
	   catch(Exception ex)
	   {
		   Log.e("ResizeImage", ex.toString(), ex);
	   }
	   return null;
   }	
   
   /**
    * Repeats the sample, rotate and write steps of ResizeImage(File, int), but writes to the
    * caller's path newImage. It returns false for a null or empty path, a missing file or an
    * undecodable one. Other exceptions, such as a SampleSize of 0, propagate to the caller.
    */
   public static boolean copy(String path, String newImage, int SampleSize) throws Exception
   {
	   File imgFile=null;
	   if(path!=null && path.length()!=0)
	   {	   
		   imgFile=new File(path);
		   if(!imgFile.exists()) return false;		   
		   BitmapFactory.Options options = new BitmapFactory.Options();
		   options.inJustDecodeBounds = true;
		   Bitmap dummy=BitmapFactory.decodeFile(imgFile.getPath(),options);
		   if (options.outWidth == -1 || options.outHeight == -1)
		   {
			   // a bounds-only decode returns no bitmap
			   if (dummy != null)
				   dummy.recycle();
			   return false;
		   }
		   int originalSize=(options.outHeight > options.outWidth) ? options.outHeight : options.outWidth;
		   options = new BitmapFactory.Options();
		   options.inSampleSize =originalSize/SampleSize;
		   Bitmap bmp = BitmapFactory.decodeFile(imgFile.getPath(), options);
		   ExifInterface exif = new ExifInterface(imgFile.getPath());  
		   int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL); 
		   int rotationInDegrees = exifToDegrees(rotation);  
		   Matrix matrix = new Matrix();
		   if (rotation != 0.0f){ matrix.preRotate(rotationInDegrees); }				   
		   Bitmap adjustedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);  
		   File newImg=new File(newImage); 
		   newImg.createNewFile();
		   FileOutputStream fos = null;
	        try
	        {
	          fos = new FileOutputStream(newImg.getPath());
	          adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
	          fos.close();
	          adjustedBitmap.recycle();
			  bmp.recycle();
	        }
	        finally
	        {
	          fos.close();
	          adjustedBitmap.recycle();
			  bmp.recycle();
	        }
	        return true;
	   }
	   return false;
   }
   
   
   /**
    * This overwrites imgFile in place with a JPEG at quality 80 whose longer side is 600 px.
    */
   public static void ResizeImage(final File imgFile) 
   {
	    // Decodes at full size, so memory holds the original, targetBitmap, resizedBitmap and
	    // scaled at the same time.
	    Bitmap original = BitmapFactory.decodeFile(imgFile.getPath());
		int width=original.getWidth();
		int height=original.getHeight();
		int dstHeight=600;
		int dstWidth=600;
		// longer side becomes 600, the other keeps the aspect ratio
		if (original.getHeight() > original.getWidth()) 
		{
			// Portrait, e.g. 3000x4000 gives dstWidth 3000*600/4000 = 450 and dstHeight 600.
			dstWidth= (original.getWidth() * dstHeight) / original.getHeight();
		} 
		else 
		{
			// Landscape or square, e.g. 4000x3000 gives dstHeight 450; a square image stays
			// 600x600.
			dstHeight= (original.getHeight() * dstWidth) / original.getWidth();
		}
		// If the EXIF read fails, both stay 0 and the image is written unrotated.
		int rotationInDegrees = 0;
		int rotation = 0;
		try 
		{
			ExifInterface exif = new ExifInterface(imgFile.getPath());  
			rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL); 
			rotationInDegrees = exifToDegrees(rotation);  
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The scaled image is drawn onto a blank canvas the size of the rotated target.
		boolean turned = rotationInDegrees == 90 || rotationInDegrees == 270;
		// For 90 or 270 degrees the size is swapped, e.g. a 600x450 target gives a 450x600 canvas,
		// so the rotated bitmap drawn at 0,0 fills it exactly.
		Bitmap scaled=Bitmap.createBitmap(turned ? dstHeight : dstWidth, turned ? dstWidth : dstHeight, Bitmap.Config.ARGB_8888);		
		Paint paint = new Paint();
		Canvas canvas = new Canvas(scaled);
		canvas.drawColor(Color.TRANSPARENT);
		paint.setFilterBitmap(true);
        // Holds the original scaled to dstWidth by dstHeight, still unrotated; the drawBitmap call
        // with source and destination rects does the scaling, and the clip matches the bitmap's
        // own bounds.
        Bitmap targetBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);

        RectF targetRect = new RectF(0, 0, dstWidth, dstHeight);
        Canvas targetCanvas = new Canvas(targetBitmap);
	    Path path = new Path();
		path.addRect(targetRect, Path.Direction.CW);
		targetCanvas.clipPath(path);
		targetCanvas.drawBitmap(original, new Rect(0, 0, original.getWidth(),original.getHeight()), new Rect(0, 0,dstWidth, dstHeight), paint);		
		Matrix matrix = new Matrix();
		matrix.postScale(1f,1f);
		if (rotation != 0.0f){ matrix.preRotate(rotationInDegrees); } 
		// Rotation is applied to the already scaled bitmap, so only the 600-pixel image is turned.
		Bitmap resizedBitmap = Bitmap.createBitmap(targetBitmap, 0, 0,dstWidth, dstHeight, matrix, true); 			
		canvas.drawBitmap(resizedBitmap, 0f,0f, paint);
		FileOutputStream fos = null;
        try
        {
          // Overwrites the source file itself. Bitmap.compress writes no EXIF orientation, so a
          // second call sees none and does not rotate again.
          fos = new FileOutputStream(imgFile.getPath());
          scaled.compress(Bitmap.CompressFormat.JPEG, 80, fos);
          fos.close();
          scaled.recycle();
          targetBitmap.recycle();
        }
        catch (FileNotFoundException e)
        {
          Log.e("ResizeImage", e.toString(), e);
        }
        catch (IOException e)
        {
          Log.e("ResizeImage", e.toString(), e);
        }
        finally
        {
          try {
			if (fos != null)
				fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
          scaled.recycle();
          targetBitmap.recycle(); 
        }									
	}
	

	/**
	 * Where readBitmapFromNetwork saves files. The constructor fixes it once: a Cache folder on
	 * external storage when that is mounted, otherwise the context's cache directory.
	 */
	private final Context context;
	private final File cacheDir;
	
	/**
	 * new Handler() binds to the Looper of the thread that builds this object, so the constructor
	 * has to run on a thread with a Looper, such as the main thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * The current worker, or null after next found the queue empty; read and written only while
	 * holding the ImageUtils lock.
	 */
	private Thread thread;
	private QueueRunner runner = new QueueRunner();
	/**
	 * Pending downloads in arrival order; downloadImage appends at the end and next removes index
	 * 0.
	 */
	private final ArrayList<QueueItem> Queue = new ArrayList<QueueItem>();
	
	/**
	 * This drains the queue in FIFO order on the worker thread, then exits. downloadImage starts a
	 * new thread once this one has found the queue empty.
	 */
	public class QueueRunner implements Runnable 
	{
	    @Override
	    public void run() 
	    {
	    	synchronized(this)
	    	{
	    		QueueItem request;
		    	while((request = next()) != null) 
		    	{
		    		// The fetch runs without the ImageUtils lock, because next releases it on
		    		// return, so downloadImage can enqueue while a file downloads.
		    		readBitmapFromNetwork(request.url);		    	
		    	}
	    	}
	    }
	}
	
	/**
	 * The next queued request, or null once the queue is empty; the worker is then forgotten, under
	 * the same lock as downloadImage, so a later request starts a new one.
	 */
	private synchronized QueueItem next()
	{
		if(Queue.size() == 0)
		{
			thread = null;
			return null;
		}
		return Queue.remove(0);
	}
	
	private final class QueueItem 
	{
		public URL url;
	}
	
	public ImageUtils(Context context) 
	{
		this.context = context;
		// Find the dir to save cached images
		String sdState = android.os.Environment.getExternalStorageState();
		if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) 
		{
			cacheDir=new File(android.os.Environment.getExternalStorageDirectory(),"Cache"); 
			if(!cacheDir.exists())
				cacheDir.mkdirs();
		}
		else 
			cacheDir = context.getCacheDir();
		
		if (!cacheDir.exists()) 
			cacheDir.mkdirs();
	}

	/**
	 * An invalid uri throws MalformedURLException before anything is queued. While the worker is
	 * running, the item is only appended and the running loop takes it. The NEW and TERMINATED
	 * branches handle a thread object that was never started or has already finished.
	 */
	public synchronized void downloadImage(String uri) throws MalformedURLException
	{
		QueueItem item = new QueueItem();
		item.url = new URL(uri);
		Queue.add(item);

		if(thread == null) 
		{
			thread = new Thread(runner);	
			thread.start();
		}
		else if(thread.getState() == Thread.State.NEW) 
		{
			thread.start();
		}
		else if(thread.getState() == Thread.State.TERMINATED) 
		{
			thread = new Thread(runner);
			thread.start();
		}
	}
	
	/**
	 * Streams the response into cacheDir under the decimal hashCode of the URL, so one URL maps to
	 * one file and a later download overwrites it. Errors are logged, not thrown. It runs on the
	 * worker thread and blocks while connecting and reading.
	 */
	public void readBitmapFromNetwork(URL key) 
	{
		InputStream in = null;
		FileOutputStream out = null;
		String filename = String.valueOf(key.hashCode());
		File bitmapFile = new File(cacheDir, filename);

		try 
		{
			URLConnection conn = key.openConnection();
			conn.connect();
			in = conn.getInputStream();
			out = new FileOutputStream(bitmapFile);
			byte[] buffer = new byte[2048];
			int size = 0;
			// read returns -1 at end of stream, which ends the loop; each pass writes only the
			// bytes just read.
			while ((size = in.read(buffer, 0, buffer.length)) > 0) 
			{
				out.write(buffer, 0, size);
			}
			out.close();
			in.close();
		} catch (MalformedURLException e) 
		{
			Log.e(TAG, "Bad ad URL", e);
		} catch (IOException e) 
		{
			Log.e(TAG, "Could not get remote ad image", e);
		} finally 
		{
			try 
			{
				if (in != null) 
				{
					in.close();
				}
				if (out != null) 
				{
					out.close();
				}
			} catch (IOException e1) 
			{
				Log.w(TAG, "Error closing stream.");
			}
		}
	}
}
