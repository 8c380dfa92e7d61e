/*
 * Scans the Images subfolder of the app's "SRS Mobile" folder on external storage and shows a
 * small preview of each file in a grid. A worker thread decodes the previews into _data and then
 * posts back through handler, which gives the list to ImageAdapter and dismisses the blocking
 * spinner. Tapping a cell opens YPhotoEditActivity with that file's absolute path under "URI". The
 * home button toggles the MenuList drawer, and the active position and content text survive
 * recreation through the saved-state bundle.
 */
package quademex.com.srsmobile;

import quademex.com.core.SRSFragmentActivity;
import quademex.com.libraries.MenuList;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import net.simonvt.menudrawer.MenuDrawer;

public class ImageGridViewActivity extends SRSFragmentActivity {
	/**
	 * Keys under which onSaveInstanceState stores mActivePosition and mContentText and onCreate
	 * reads them back.
	 */
	private static final String STATE_ACTIVE_POSITION = "net.simonvt.menudrawer.samples.ContentSample.activePosition";
	private static final String STATE_CONTENT_TEXT = "net.simonvt.menudrawer.samples.ContentSample.contentText";
	private MenuList menuList;
	private GridView gvImg;
	private ListView mList;
	private ImageAdapter adapter;
	private MenuDrawer mMenuDrawer;
	private Handler handler = new Handler();

	private String mContentText;
	private ProgressDialog progress = null;

	private int shop_Id = -1;
	/**
	 * Stays -1 in this class; it is the category id handed to MenuList.
	 */
	private int cate_Id = -1;
	private int user_type = -1;
	final ArrayList<ViewHolder> _data = new ArrayList<ViewHolder>();

	private int mActivePosition = -1;

	@Override
	protected void onCreate(Bundle inState) {
		super.onCreate(inState);

		// inState is null on a first launch, so both fields keep their defaults; after recreation
		// they are restored.
		if (inState != null) {
			mActivePosition = inState.getInt(STATE_ACTIVE_POSITION);
			mContentText = inState.getString(STATE_CONTENT_TEXT);
		}
		user_type = Session.getUserType();
		// The grid is looked up only after initMenu has been given R.layout.grid_view, so these
		// calls must come before findViewById.
		menuList = new MenuList(this, cate_Id, user_type);
		menuList.initMenu(this, R.layout.grid_view, null);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		gvImg = (GridView) findViewById(R.id.myGrid);
		gvImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// getItem returns null while the adapter has no list yet, so a tap before the scan
				// finishes does nothing.
				ViewHolder item = (ViewHolder) adapter.getItem(position);
				if (item == null)
					return;
				Intent intent = new Intent(ImageGridViewActivity.this,
						YPhotoEditActivity.class);
				intent.putExtra("URI", item.filename);
				startActivity(intent);
			}

		});

		// The adapter starts with a null list, so getCount gives 0 and the grid stays empty until
		// setData runs.
		adapter = new ImageAdapter(null);
		gvImg.setAdapter(adapter);

		progress = new ProgressDialog(this);
		progress.setMessage("Please wait ...");
		progress.setIndeterminate(false);
		// The spinner cannot be cancelled, so it stays up until the posted runnable dismisses it.
		progress.setCancelable(false);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.show();

		// The scan and the bitmap decoding run off the UI thread; only the posted runnable touches
		// the adapter and the dialog.
		new Thread(run).start();

	}

	private Runnable run = new Runnable() {
		public void run() {
			// The adapter gets the list only through the post below, so the grid never reads it
			// while it is filled here.
			_data.clear();
			// read the image files on the sdcard
			File file = new File(Environment.getExternalStorageDirectory(),
					"SRS Mobile");
			if (file.exists()) {
				file = new File(file, "Images");
				if (file.exists()) {
					File[] imgs = file.listFiles();
					if (imgs != null && imgs.length > 0) {
						for (File img : imgs) {
							// Folders (Thumds, the shops' board folders) are not photos.
							if (img.isDirectory())
								continue;
							// getPreview may return null; the entry is still added, so the cell
							// exists and can be tapped even without a picture.
							Bitmap __img = getPreview(img); // getting preview
															// Bitmap
							_data.add(new ViewHolder(img.getAbsolutePath(),
									__img));
						}
					}
				}
			}
			// Posted whether or not any images or folders were found, so a missing or empty
			// folder still dismisses the dialog and shows an empty grid.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A failure in setData is only logged, so the dismiss below still runs and the
					// spinner never stays stuck.
					try {
						adapter.setData(_data);
					} catch (Exception e) {
						Log.e("SRSMobile", "setData", e);
					}
					// display items
					progress.dismiss(); // release
				}
			});
		}
	};

	/**
	 * Decodes in two passes: the first reads only the dimensions, and the second decodes a
	 * downsampled copy. Example: for a 2048x1536 photo the larger side is 2048, and 2048 / 148
	 * gives an inSampleSize of 13. Any image whose larger side is under 148 gives 0, which
	 * BitmapFactory treats as 1, so it decodes at full size.
	 */
	Bitmap getPreview(File image) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(image.getPath(), bounds);
			// A width or height of -1 means the file could not be read as an image, so no preview
			// is made.
			if ((bounds.outWidth == -1) || (bounds.outHeight == -1))
				return null;

			int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight
					: bounds.outWidth;

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// THUMBNAIL_TARGET_SIZE is the
			// size to use for the maximum width/height of the sampled bitmaps.
			//
			int THUMBNAIL_TARGET_SIZE = 148; // this would be in conjunction
												// with the layout and how much
												// spacer you need for each
												// grid item ...
			opts.inSampleSize = originalSize / THUMBNAIL_TARGET_SIZE;
			// Returns null when the decode fails; any exception is logged and also yields null.
			bitmap = BitmapFactory.decodeFile(image.getPath(), opts);
		} catch (Exception ex) {
			Log.e("SRSMobile", "decodeFile", ex);
		}
		return bitmap;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_ACTIVE_POSITION, mActivePosition);
		outState.putString(STATE_CONTENT_TEXT, mContentText);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button opens or closes the drawer instead of navigating up.
		case android.R.id.home:
			menuList.ToggleMenu();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// The drawer is closed first, then the default back handling runs.
		menuList.CloseMenu();

		super.onBackPressed();
	}

	/**
	 * One grid entry: the file's absolute path and its decoded preview.
	 */
	public class ViewHolder {
		public ViewHolder() {
			filename = null;
			preview = null;
		}

		public ViewHolder(String filename, Bitmap preview) {
			this.filename = filename;
			this.preview = preview;
		}

		String filename;
		Bitmap preview;
		CheckBox checkbox;
	}

	private class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		private ArrayList<ViewHolder> data;

		public ImageAdapter(ArrayList<ViewHolder> data) {
			this.data = data;
		}

		/**
		 * Keeps the given list itself and notifies the grid to redraw; it is reached through the
		 * handler post, so it runs on the UI thread.
		 */
		public void setData(ArrayList<ViewHolder> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return data != null ? data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position in the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell view is reused, and a new one is inflated only when none is given.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gridview_item_image,
						null);
			}

			ImageView imageview = (ImageView) convertView
					.findViewById(R.id.thumbImage);

			Bitmap img = data.get(position).preview;
			if (img != null) {
				imageview.setImageBitmap(img);
			}
			return convertView;
		}
	}
}
