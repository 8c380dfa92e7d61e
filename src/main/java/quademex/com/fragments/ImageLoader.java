/*
 * Puts a server image into an ImageView, reading it from the cache folder on the calling thread
 * when present, otherwise downloading it in the background and posting the result to the main
 * thread. The views map remembers the latest URL asked for each view, so a view reused for another
 * row never shows an older image that arrives late.
 */
package quademex.com.fragments;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import quademex.com.libraries.HTTPHelper;

/**
 * Shows images from the server in ImageViews, fetching each URL once into the app's cache folder.
 */
public class ImageLoader {
	/**
	 * Static, so every ImageLoader shares these three download threads.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Weak keys let views that are gone drop out; the map is synchronized because worker threads
	 * read it.
	 */
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public File getFile(String url) {
		// The name is the URL's hash, so a URL keeps one cache file across calls.
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	public void clear(String url) {
		getFile(url).delete();
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		views.put(imageView, url);
		final File file = getFile(url);
		if (file.exists()) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				String path = HTTPHelper.downloadImage(url);
				// If the download or the move into the cache fails, nothing is shown and the next
				// call downloads again.
				if (path == null || !new File(path).renameTo(file))
					return;
				handler.post(new Runnable() {
					public void run() {
						// Set only if the view still wants this URL; a recycled view asked for
						// another one since.
						if (url.equals(views.get(imageView)))
							imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
					}
				});
			}
		});
	}
}
