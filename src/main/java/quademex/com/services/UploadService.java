/*
 * Queues image uploads and sends them one by one on a background thread. Each onStartCommand adds
 * the image described by the intent extras. It then adds every image the controller reports as not
 * uploaded, and starts the drain thread if it is not already running. The thread takes items
 * through next(), shows a notification, and uploads the file with shop, category, type and date
 * parameters. It then posts the status update and the notification cancel to the main thread
 * through _handler. The queue and the current thread object are shared between the main thread and
 * the drain thread.
 */
package quademex.com.services;

import quademex.com.controller.ShopImageController;
import quademex.com.libraries.HTTPHelper;
import quademex.com.libraries.ParamaterInfo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UploadService extends Service {
	/**
	 * Used for both date parameters: "updated" (send time) and "imagedate" (the stored image
	 * time), as day/month/year with a 24-hour clock.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	/**
	 * Extra keys that onStartCommand reads to build one upload item.
	 */
	public static final String URL = "Url";
	public static final String FILENAME = "FileName";
	public static final String FILEPATH = "FilePath";
	public static final String SHOPCODE = "ShopCode";
	public static final String SHOPID = "ShopID";
	public static final String CATEID = "CateID";
	public static final String IMAGETYPE = "ImageType";
	public static final String IMAGEDATE = "ImageDate";
	private NotificationManager mNotifyManager;
	/**
	 * Pending uploads in FIFO order: added at the end, taken from index 0 by next().
	 */
	private final ArrayList<UploadItem> cache = new ArrayList<UploadItem>();
	private Runnable UploadRunnable = new Runnable() {
		public void run() {
			synchronized (this) {
				UploadItem next;
				// Items are added from onStartCommand on the main thread while this thread takes
				// them, both under the service's lock.
				while ((next = next()) != null) {
					final UploadItem item = next;
					final String fileName = item.getFileName();

					// Posted to the main thread; all items share notification id 10, so each
					// item's notification replaces the last one and the cancel below removes it.
					_handler.post(new Runnable() {
						@Override
						public void run() {
							NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
									UploadService.this);

							mBuilder.setContentTitle("Picture Upload")
									.setContentText("Upload " + fileName)
									.setSmallIcon(
											android.R.drawable.stat_notify_sync)
									.setAutoCancel(false);

							Notification notify = mBuilder.getNotification();
							mNotifyManager.notify(10, notify);

						}
					});
					ArrayList<ParamaterInfo> paramaters = new ArrayList<ParamaterInfo>();
					paramaters.add(new ParamaterInfo("shop_code", item
							.getShopCode()));
					paramaters.add(new ParamaterInfo("shop_id", item.getShopID()));
					paramaters.add(new ParamaterInfo("cate_id", item.getCateID()));
					paramaters.add(new ParamaterInfo("over_type", item.getImageType()));
					paramaters.add(new ParamaterInfo("updated", format.format(new Date(System
							.currentTimeMillis()))));
					// getImageDate is read as milliseconds since the epoch; an item whose date
					// extra was missing (0) is sent with the epoch date.
					paramaters.add(new ParamaterInfo("imagedate", format.format(new Date(item.getImageDate()))));
					// Blocks this drain thread until the upload returns, so items go out strictly
					// one after another.
					final int isSucc = helper.uploadFile(item.getUrl(), item.getFilePath(), paramaters);
					// The status update is posted to the main thread, the one that created the
					// handler. A failed file is marked 0, so the next getNotUpdatedImages scan
					// (upload_status <> 1, which a NULL status never matches) picks it up again.
					_handler.post(new Runnable() {
						@Override
						public void run() {
							controller.Update_UploadStatus(
									item.getFilePath(), isSucc == 1 ? 1 : 0);

						}
					});

					// Cancelled whether or not the upload succeeded.
					_handler.post(new Runnable() {
						@Override
						public void run() {
							mNotifyManager.cancel(10);
						}
					});
				}
			}
		}
	};
	private IBinder binder = null;
	private final Handler _handler = new Handler();
	private final HTTPHelper helper = new HTTPHelper(this);

	/**
	 * Created in the NEW state; next() swaps in a fresh NEW thread when the queue empties, and
	 * onStartCommand replaces a TERMINATED one.
	 */
	private Thread QueueThread = new Thread(UploadRunnable);
	private ShopImageController controller;

	/**
	 * The next queued item, or null when the queue is empty; the drain thread then ends and a fresh
	 * one is left for onStartCommand to start.
	 */
	private synchronized UploadItem next() {
		if (cache.size() == 0) {
			// Replacing the thread here, under the same lock onStartCommand holds, closes the gap:
			// a start that adds items after this empty check finds a NEW thread and starts it.
			QueueThread = new Thread(UploadRunnable);
			return null;
		}
		return cache.remove(0);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		controller = new ShopImageController(this);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Always null, so the service is only used by starting it, never by binding.
		return binder;
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {

		// Fetched before the drain thread is started below, so the thread's first notification has
		// a manager to post to.
		mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// A failure reading the extras (for example a null intent) is only logged; the database
		// scan below still runs.
		try {
			String url = intent.getStringExtra(URL);
			String filename = intent.getStringExtra(FILENAME);
			String filepath = intent.getStringExtra(FILEPATH);
			String shop_code = intent.getStringExtra(SHOPCODE);
			// Defaults to 0 when the extra is missing.
			int shop_id = intent.getIntExtra(SHOPID, 0);
			UploadItem item = new UploadItem();
			item.setUrl(url);
			item.setFileName(filename);
			item.setFilePath(filepath);
			item.setShopCode(shop_code);
			item.setShopID(shop_id);
			// Category, image type and image date also default to 0 when missing.
			item.setCateID(intent.getIntExtra(CATEID, 0));
			item.setImageType(intent.getIntExtra(IMAGETYPE, 0));
			item.setImageDate(intent.getLongExtra(IMAGEDATE, 0));
			cache.add(item);
		} catch (Exception ex) {
			Log.e("Upload", ex.toString(), ex);
		}
		try {
			// Each row of not-uploaded images becomes an item for the fixed upload URL; FileName
			// is the last path segment, e.g. /sdcard/shop/a.jpg gives a.jpg.
			controller.getNotUpdatedImages(new ShopImageController.ForEach() {

				@Override
				public void Run(Cursor cur) {

					int cate_id = cur.getColumnIndex("cate_id");
					cur.getColumnIndex("created_date");
					int path = cur.getColumnIndex("image_path");
					int image_type = cur.getColumnIndex("image_type");
					int shop_code = cur.getColumnIndex("shop_code");
					int shop_id = cur.getColumnIndex("shop_id");
					int create_date = cur
							.getColumnIndex("created_date");

					UploadItem item = new UploadItem();
					item.setUrl("https://server.example/upload.ashx");
					item.setFileName(new File(cur.getString(path)).getName());
					item.setFilePath(cur.getString(path));
					item.setShopCode(cur.getString(shop_code));
					item.setShopID(cur.getInt(shop_id));
					item.setCateID(cur.getInt(cate_id));
					item.setImageType(cur.getInt(image_type));
					// created_date is read as a long and later formatted as milliseconds for the
					// "imagedate" parameter.
					item.setImageDate(cur.getLong(create_date));
					cache.add(item);

				}

			});
		} catch (Exception ex) {
			Log.e("Upload", ex.toString(), ex);
		}

		// A Thread cannot be restarted, so a finished one is replaced; a running one will pick up
		// the newly added items itself, as next() hands them out under the same lock.
		if (QueueThread.getState() == Thread.State.NEW)
			QueueThread.start();
		else if (QueueThread.getState() == Thread.State.TERMINATED) {
			QueueThread = new Thread(UploadRunnable);
			QueueThread.start();
		}

		// The system does not recreate the service after killing it, so items still waiting in
		// cache are dropped with it.
		return START_NOT_STICKY;
	}

	/**
	 * Plain holder for one upload: target URL, file name and path, shop code and id, category,
	 * image type and image date.
	 */
	public class UploadItem {
		private String Url;
		private String FileName;
		private String FilePath;
		private String ShopCode;
		private int ShopID;
		private int ImageType;
		private int CateID;
		private long ImageDate;

		public String getUrl() {
			return Url;
		}

		public String getFileName() {
			return FileName;
		}

		public String getFilePath() {
			return FilePath;
		}

		public void setUrl(String value) {
			Url = value;
		}

		public void setFileName(String value) {
			FileName = value;
		}

		public void setFilePath(String value) {
			FilePath = value;
		}

		public String getShopCode() {
			return ShopCode;
		}

		public void setShopCode(String value) {
			this.ShopCode = value;
		}

		public int getShopID() {
			return ShopID;
		}

		public void setShopID(int value) {
			this.ShopID = value;
		}

		public int getImageType() {
			return ImageType;
		}

		public void setImageType(int value) {
			this.ImageType = value;
		}

		public int getCateID() {
			return CateID;
		}

		public void setCateID(int value) {
			this.CateID = value;
		}

		public long getImageDate() {
			return ImageDate;
		}

		public void setImageDate(long value) {
			this.ImageDate = value;
		}
	}

}
