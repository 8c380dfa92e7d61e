/*
 * Builds a screen of photo slots for a shop issue report, fills the slots from the camera or
 * gallery, and saves the whole screen as a stamped JPEG that is queued for upload and recorded
 * through ShopImageController. onCreate reads the shop and category ids from the launching intent
 * and sets up the root layout and menu. The first layout pass calls onLayoutChange, which measures
 * the root and adds the slots once. Tapping a slot starts a picture request whose request code is
 * the slot's index, and onActivityResult uses that code to find the child view at the same index
 * again.
 */
package quademex.com.srsmobile;

import quademex.com.controller.ShopImageController;
import quademex.com.core.YActivity;
import quademex.com.libraries.MenuList;
import quademex.com.services.UploadService;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShopCreateIssueActivity extends YActivity implements View.OnLayoutChangeListener
{
	/**
	 * Root content view: it is the source of the saved snapshot and the parent of the slots, whose
	 * child index must match the request code used in onActivityResult.
	 */
	private RelativeLayout layout_root;
	/**
	 * Measured size of the root, set in onLayoutChange; thumd2 and thumd6 shrink these fields in
	 * place for margins, so every call reduces them further.
	 */
	private int height;
	private int width;
	private MenuList menuList;
	private int iColor;
	private SharedPreferences share = null;
	private int Cate_ID = 0;
	private int Shop_ID = 0;
	/**
	 * 1 selects a gallery pick in thumd6 and onActivityResult; any other value uses the camera.
	 */
	private int SELECT_PHOTO = 0;
	private String Shop_Code = null;
	private ShopImageController controller;
	/**
	 * Camera output file set by startCamera; once set it stays non-null, which routes later
	 * results into the camera branch of onActivityResult.
	 */
	private File photo;
	/**
	 * Created with the activity, so getPreview can post its error toast to this thread.
	 */
	private final Handler _handler = new Handler();

	public ShopCreateIssueActivity()
	{
		iColor = Color.argb(255, 241, 241, 241);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		final Bundle data = intent.getExtras();

		Cate_ID = data.getInt("cate_id");
		Shop_ID = data.getInt("shop_Id");
		SELECT_PHOTO = data.getInt("SELECT_PHOTO");
		Shop_Code = data.getString("shop_code");

		layout_root = new RelativeLayout(this);
		layout_root.setBackgroundColor(Color.WHITE);
		layout_root.setDrawingCacheEnabled(true);
		// The slot layout needs the root's real size, so slots are built from this callback rather
		// than in onCreate.
		layout_root.addOnLayoutChangeListener(this);
		setContentView(layout_root);
		
		share = getSharedPreferences("SRS_SHARE", MODE_PRIVATE);
		menuList = new MenuList(this);
		// The callback returns a Bundle with shop and category ids for the four named menu entries
		// and null for every other entry.
		menuList.initMenu(this, layout_root, new MenuList.ClickItem()
		{
			@Override
			public Bundle OnClick(String menuName, int position)
			{
				Bundle _data = null;
				if (menuName == "SellOut Detail" || menuName == "Shop Profile"
						|| menuName == "SellOut Chart"
						|| menuName == "Display-Issue-Promotion")
				{
					_data = new Bundle();
					_data.putInt("shop_Id", Shop_ID);
					_data.putInt("cate_Id", Cate_ID);
				}

				return _data;
			}
		});

		controller = new ShopImageController(this);
	}

	/**
	 * Creates SRS Mobile/Images/<Shop_Code>/Issue under external storage one level at a time,
	 * because mkdir creates only the last level; saved screenshots go here.
	 */
	private File getImageDir()
	{
		File file = new File(Environment.getExternalStorageDirectory(),
				"SRS Mobile");
		if (!file.exists())
			file.mkdir();

		file = new File(file, "Images");
		if (!file.exists())
			file.mkdir();

		file = new File(file, Shop_Code);
		if (!file.exists())
			file.mkdir();

		file = new File(file, "Issue");
		if (!file.exists())
			file.mkdir();

		return file;
	}

	/**
	 * Same chain as getImageDir without the Issue level; camera previews are written here.
	 */
	private File getShopDir()
	{
		File file = new File(Environment.getExternalStorageDirectory(),
				"SRS Mobile");
		if (!file.exists())
			file.mkdir();

		file = new File(file, "Images");
		if (!file.exists())
			file.mkdir();

		file = new File(file, Shop_Code);
		if (!file.exists())
			file.mkdir();

		return file;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The title is matched in onOptionsItemSelected.
		menu.add("Save").setIcon(android.R.drawable.ic_menu_save);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * camera_request is the slot index; every capture goes to the same temp file, so each new
	 * photo overwrites the previous one.
	 */
	public void startCamera(int camera_request)
	{
		// create Intent to take a picture

		File file = new File(Environment.getExternalStorageDirectory(),
				"SRS Mobile");
		if (!file.exists())
			file.mkdir();

		file = new File(file, "Images");
		if (!file.exists())
			file.mkdir();
		
		photo = new File(file, "camera_temp.jpg");
		photo.deleteOnExit();
		Uri photoUri = Uri.fromFile(photo);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_FULL_SCREEN, true);
		intent.putExtra(MediaStore.ACTION_IMAGE_CAPTURE, true);
		intent.putExtra(
				"android.intent.extra.screenOrientation",
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// With EXTRA_OUTPUT the camera writes the full-size image into photo instead of returning
		// a small thumbnail in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

		startActivityForResult(intent, camera_request);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getTitle() == "Save")
		{
			// Snapshot of the root as currently drawn, including any images already placed in the
			// slots.
			Bitmap bmp = Bitmap.createBitmap(layout_root.getDrawingCache());
			Canvas canvas = new Canvas(bmp);
			Paint paint = new Paint();
			paint.setColor(Color.TRANSPARENT);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPaint(paint);
			paint.setColor(Color.BLACK);
			paint.setTextSize(20);
			// stamp the shop code and current time onto the snapshot
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			String currentDateandTime = Shop_Code + " " + sdf.format(new Date());
			// With text size 20, a baseline at y 25 keeps the stamp near the top-left corner.
			canvas.drawText(currentDateandTime, 10, 25, paint);
			File file = getImageDir();
			String timeStamp = new SimpleDateFormat("yyyyMMdd")
					.format(new Date());
			// The millisecond suffix makes names differ between saves, so the delete only matters
			// when two saves land in the same millisecond.
			File photo = new File(file, "IMAGE_" + timeStamp + "_"
					+ System.currentTimeMillis() + ".jpg");
			if (photo.exists())
				photo.delete();
			try
			{
				FileOutputStream fos = new FileOutputStream(photo.getPath());
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();

				try
				{
					Intent intent = new Intent(this, UploadService.class);
					intent.putExtra("Url",
							"https://files.example/upload.ashx");
					intent.putExtra("FilePath", photo.getPath());
					intent.putExtra("FileName", photo.getName());
					intent.putExtra("ShopCode", Shop_Code);
					intent.putExtra("ShopID", Shop_ID);
					intent.putExtra("CateID", Cate_ID);
					// Image type 2 matches the type passed to controller.Insert below.
					intent.putExtra("ImageType", 2);
					intent.putExtra("ImageDate", System.currentTimeMillis());
					startService(intent);
					try
					{
						controller.Insert(Shop_ID, Shop_Code, Cate_ID,
								photo.getPath(), System.currentTimeMillis(), 2);
					}
					catch (Exception e)
					{
						Log.e("Insert Image", e.toString(), e);
					}
					// Reached even when Insert fails, since that failure is only logged; if
					// startService throws, the activity stays open instead.
					finish();
				}
				catch (Exception e)
				{
					Log.e("Start UploadService", e.toString(), e);
				}
			}
			catch (FileNotFoundException e)
			{
				Log.e("Save", e.toString(), e);
			}
			catch (IOException e)
			{
				Log.e("Save", e.toString(), e);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Lays out a 2 by 3 grid with tags 0 to 5. Example: width 612 and height 408 become 600 and
	 * 400, giving 200 by 200 slots at left margins 0, 202 and 404, with top margins 4 and 206.
	 */
	public void thumd6()
	{
		int k = 0;
		height -= 8;
		width -= 12;
		int _top = 2;
		for (int i = 0; i < 2; i++)
		{
			for (int j = 0; j < 3; j++)
			{
				final ImageView img = new ImageView(this);

				img.setBackgroundColor(iColor);
				img.setPadding(2, 2, 2, 2);
				img.setTag(k++);
				img.setBackgroundResource(R.drawable.noimage);

				// Add event Click
				img.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int k = Integer.parseInt(v.getTag().toString());
						if (SELECT_PHOTO == 1)
						{
							startMediaStore(k);
						}
						else
						{
							startCamera(k);
						}
					}
				});

				RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
						width / 3, height / 2);
				lparams.topMargin = _top + 2;
				lparams.leftMargin = (width / 3 + 2) * j;
				layout_root.addView(img, lparams);
			}
			_top = _top + height / 2 + 2;
		}
	}

	/**
	 * Lays out two side-by-side slots that always use the camera. Example: width 808 and height
	 * 508 become 800 and 500, giving two 400 by 500 slots at left margins 0 and 402.
	 */
	public void thumd2()
	{
		int k = 0;
		height -= 8;
		width -= 8;
		for (int i = 0; i < 2; i++)
		{

			final ImageView img = new ImageView(this);

			img.setBackgroundColor(iColor);
			img.setPadding(2, 2, 2, 2);
			img.setTag(k++);
			img.setBackgroundResource(R.drawable.noimage);

			// Add event Click
			img.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int k = Integer.parseInt(v.getTag().toString());
					startCamera(k);
				}
			});

			RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
					width / 2, height);
			lparams.topMargin = 2;
			lparams.leftMargin = (width / 2 + 2) * i;
			layout_root.addView(img, lparams);
		}
	}

	public void startMediaStore(int MediaStore_request)
	{
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, MediaStore_request);
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
		height = v.getMeasuredHeightAndState();
		width = v.getMeasuredWidthAndState();
		thumd2();
		// Removing the listener keeps the slots from being added again, and the size from
		// shrinking again, on later layout changes.
		layout_root.removeOnLayoutChangeListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The two slots always start the camera, which sets photo; only a gallery pick leaves it null.
		if (SELECT_PHOTO == 1 && photo == null)
		{
			if (resultCode == RESULT_OK)
			{
				// In the gallery branch, the returned URI is shown directly in the slot at index
				// requestCode.
				Uri selectedImage = data.getData();
				ImageView v = (ImageView) layout_root.getChildAt(requestCode);
				v.setImageURI(selectedImage);
			}
		}
		else
		{
			if (resultCode == RESULT_OK)
			{
				if (photo != null)
				{
					try
					{
						// In the camera branch, a downsampled copy of the temp photo is written as
						// a new ISSUE_ JPEG in the shop folder and then shown in the slot. If
						// decoding fails, getPreview returns null, compress throws, and the outer
						// catch logs it and leaves the slot unchanged.
						File fileShop = getShopDir();
						String timeStamp = new SimpleDateFormat("yyyyMMdd")
								.format(new Date());
						File thumd = new File(fileShop, "ISSUE_" + timeStamp
								+ "_" + System.currentTimeMillis() + ".jpg");
						Bitmap bmp = getPreview(photo);
						try
						{
							// A failure here is only logged; opening the FileOutputStream below
							// also creates the file.
							thumd.createNewFile();
						}
						catch (IOException e2)
						{
							Log.e("Camera Request", e2.toString(), e2);
						}
						try
						{
							FileOutputStream fos = new FileOutputStream(thumd.getPath());
							bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.close();
						}
						catch (FileNotFoundException e1)
						{
							Log.e("Camera Request", e1.toString(), e1);
						}
						catch (IOException e)
						{
							Log.e("Camera Request", e.toString(), e);
						}
						Uri uri = Uri.fromFile(thumd);
						ImageView v = (ImageView) layout_root
								.getChildAt(requestCode);
						v.setImageURI(uri);
					}
					catch (Exception e)
					{
						Log.e("Camera Request", e.toString(), e);
					}
				}
			}
		}
	}

	/**
	 * Overwrites every child's tag with false; changeImage reads tags as booleans.
	 */
	public void removeSelected()
	{
		int count = layout_root.getChildCount();
		if (count == 0)
			return;

		for (int i = 0; i < count; i++)
		{
			View v = layout_root.getChildAt(i);
			if (v != null)
			{
				v.setTag(false);
			}
		}
	}

	Bitmap getPreview(File image)
	{
		Bitmap bitmap = null;
		
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
	        // This first pass reads only the image size without allocating pixels; a size of -1
	        // means the file could not be decoded.
	        bounds.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(image.getPath(), bounds);
	        if ((bounds.outWidth == -1) || (bounds.outHeight == -1))
	        {
	        	return null;
	        }
	        // downsample relative to the longer side
	        int originalSize = bounds.outHeight > bounds.outWidth ? bounds.outHeight
	                : bounds.outWidth;
	        BitmapFactory.Options opts = new BitmapFactory.Options();
	        // Integer division by the longer side, and the decoder rounds the result down to a
	        // power of two. Example: 4000 by 3000 gives 10, which is used as 8, so the result is
	        // 500 by 375. Images under 400 pixels give 0, which decodes at full size.
	        opts.inSampleSize = originalSize / 400;
	        bitmap = BitmapFactory.decodeFile(image.getPath(), opts);
			
		} catch (Exception e) {
			// The error is shown as a toast through the handler, and the method then returns null.
			_handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ShopCreateIssueActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			});
		}

		return bitmap;

	}

	/**
	 * Swaps drawables between img and the first child whose tag parses as true. Integer slot tags
	 * never parse as true, so only tags set to true are matched.
	 */
	public void changeImage(ImageView img)
	{
		int count = layout_root.getChildCount();
		if (count == 0)
			return;

		for (int i = 0; i < count; i++)
		{
			ImageView v = (ImageView) layout_root.getChildAt(i);
			if (v != null && v.getTag() != null)
			{
				boolean isSelected = Boolean.parseBoolean(v.getTag().toString());
				if (isSelected)
				{
					Drawable drawable = img.getDrawable();
					Drawable viewDrawable = v.getDrawable();
					img.setImageDrawable(viewDrawable);
					v.setImageDrawable(drawable);
					break;
				}
			}
		}
	}
}
