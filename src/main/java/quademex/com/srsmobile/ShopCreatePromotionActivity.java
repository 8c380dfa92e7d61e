/*
 * Builds a screen of six placeholder tiles in a 2 by 3 grid and lets the user fill each tile from
 * the camera or the gallery. It then saves the whole rendered screen as one stamped JPEG. The grid
 * is laid out once, on the first layout change, because tile sizes come from the root view's
 * measured size. Each tile's tag holds its index, and that index is also the request code of the
 * camera or picker call, so onActivityResult loads the result into the child at that index. The
 * Save menu item writes the screen image to the shop's Promotion folder, starts UploadService with
 * the file details, records the image through the controller and closes.
 */
package quademex.com.srsmobile;

import quademex.com.controller.ShopImageController;
import quademex.com.core.YActivity;
import quademex.com.libraries.MenuList;
import quademex.com.services.UploadService;

import android.content.Context;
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

public class ShopCreatePromotionActivity extends YActivity implements
		View.OnLayoutChangeListener {
	private RelativeLayout layout_root;
	private int width;
	private int height;
	/**
	 * Light grey tile background; the noimage resource set afterwards replaces it as each tile's
	 * background.
	 */
	private int iColor = Color.argb(255, 241, 241, 241);
	private SharedPreferences share = null;
	private MenuList menuList;
	private int Cate_ID = 0;
	private ShopImageController controller;
	private int Shop_ID = 0;
	/**
	 * A value of 1 picks tiles from the gallery; any other value uses the camera, and
	 * onActivityResult branches on the same value.
	 */
	private int SELECT_PHOTO = 0;
	private String Shop_Code = null;
	/**
	 * Created on the activity's thread, so getPreview's error toast is posted back to that thread.
	 */
	private final Handler _handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		Cate_ID = data.getInt("cate_id");
		Shop_ID = data.getInt("shop_Id");
		SELECT_PHOTO = data.getInt("SELECT_PHOTO");
		Shop_Code = data.getString("shop_code");
		layout_root = new RelativeLayout(this);
		layout_root.setBackgroundColor(Color.WHITE);
		// Save relies on this: onOptionsItemSelected copies the rendered screen from
		// getDrawingCache.
		layout_root.setDrawingCacheEnabled(true);
		// The grid needs measured sizes, so thumd6 is run from this listener rather than from
		// onCreate.
		layout_root.addOnLayoutChangeListener(this);
		setContentView(layout_root);
		share = getSharedPreferences("SRS_SHARE", Context.MODE_PRIVATE);

		menuList = new MenuList(this);
		menuList.initMenu(this, layout_root,
				new MenuList.ClickItem() {

					@Override
					public Bundle OnClick(String name, int item_id) {
						Bundle data = null;
						// Only these menu entries receive the shop and category ids; the other
						// entries get a null bundle.
						if (name == "SellOut Detail"
								|| name == "Shop Profile"
								|| name == "SellOut Chart"
								|| name == "Display-Issue-Promotion") {
							data = new Bundle();
							data.putInt("shop_Id", Shop_ID);
							data.putInt("cate_Id", Cate_ID);
						}
						return data;
					}
				});

		controller = new ShopImageController(this);
	}

	/**
	 * Creates SRS Mobile/Images/<Shop_Code>/Promotion under external storage one level at a time
	 * and returns the last folder. Each mkdir makes only one level, so the parents must be made
	 * first.
	 */
	private File getImageDir() {
		File direct = new File(Environment.getExternalStorageDirectory(),
				"SRS Mobile");
		if (!direct.exists()) {
			direct.mkdir();
		}
		File directImg = new File(direct, "Images");
		if (!directImg.exists()) {
			directImg.mkdir();
		}
		File directShop = new File(directImg, Shop_Code);
		if (!directShop.exists()) {
			directShop.mkdir();
		}
		File directDisplay = new File(directShop, "Promotion");
		if (!directDisplay.exists()) {
			directDisplay.mkdir();
		}
		return directDisplay;
	}

	/**
	 * Same chain as getImageDir, stopping at the shop folder; camera thumbnails are written here.
	 */
	private File getShopDir() {
		File direct = new File(Environment.getExternalStorageDirectory(),
				"SRS Mobile");
		if (!direct.exists()) {
			direct.mkdir();
		}
		File directImg = new File(direct, "Images");
		if (!directImg.exists()) {
			directImg.mkdir();
		}
		File directShop = new File(directImg, Shop_Code);
		if (!directShop.exists()) {
			directShop.mkdir();
		}
		return directShop;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Save").setIcon(android.R.drawable.ic_menu_save);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The camera writes its full-size image into Images/camera_temp.jpg through EXTRA_OUTPUT. The
	 * request code is the tile index, which comes back unchanged in onActivityResult.
	 */
	public void startCamera(int camera_request) {
		File direct = new File(Environment.getExternalStorageDirectory(),
				"SRS Mobile");
		if (!direct.exists()) {
			direct.mkdir();
		}
		File directImg = new File(direct, "Images");
		if (!directImg.exists()) {
			directImg.mkdir();
		}
		photo = new File(directImg, "camera_temp.jpg");
		photo.deleteOnExit();
		Uri imgUri = Uri.fromFile(photo);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_FULL_SCREEN, true);
		intent.putExtra(MediaStore.ACTION_IMAGE_CAPTURE, true);
		intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION,
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);

		startActivityForResult(intent, camera_request);
	}

	/**
	 * Opens the image picker. The tile index is the request code, and the chosen image's URI comes
	 * back in the result intent.
	 */
	public void startMediaStore(int MediaStore_request) {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, MediaStore_request);
	}

	/**
	 * Temporary camera file. onActivityResult reads it only in camera mode, and only once
	 * startCamera has set it.
	 */
	private File photo;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getTitle() == "Save") {
			// Copies the drawing cache so the canvas can draw the stamp without changing the
			// cached bitmap.
			Bitmap bmp = Bitmap.createBitmap(layout_root.getDrawingCache());
			Canvas canvas = new Canvas(bmp);
			Paint paint = new Paint();
			paint.setColor(Color.TRANSPARENT);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPaint(paint);
			paint.setColor(Color.BLACK);
			paint.setTextSize(20);
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			String currentDateandTime = Shop_Code + " " + sdf.format(new Date());
			// Stamps the shop code and the current date and time in black 20 px text near the
			// top-left corner, at x 10 and baseline y 25.
			canvas.drawText(currentDateandTime, 10, 25, paint);

			File imagedir = getImageDir();
			String timeStamp = new SimpleDateFormat("yyyyMMdd")
					.format(new Date());
			// The file name holds the day and the current milliseconds, so several saves on the
			// same day get distinct names.
			File photo = new File(imagedir, "IMAGE_" + timeStamp
					+ "_" + System.currentTimeMillis() + ".jpg");
			if (photo.exists()) {
				photo.delete();
			}
			try {
				FileOutputStream fos;
				fos = new FileOutputStream(photo.getPath());
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				try {
					// ImageType 3 is passed both to the upload service and to controller.Insert,
					// so both records carry the same type.
					Intent iUpdServ = new Intent(this, UploadService.class);
					iUpdServ.putExtra("Url",
							"https://upload.example/upload.ashx");
					iUpdServ.putExtra("FilePath", photo.getPath());
					iUpdServ.putExtra("FileName", photo.getName());
					iUpdServ.putExtra("ShopCode", Shop_Code);
					iUpdServ.putExtra("ShopID", Shop_ID);
					iUpdServ.putExtra("CateID", Cate_ID);
					iUpdServ.putExtra("ImageType", 3);
					iUpdServ.putExtra("ImageDate", System.currentTimeMillis());
					this.startService(iUpdServ);
					try {
						controller.Insert(Shop_ID, Shop_Code,
								Cate_ID, photo.getPath(),
								System.currentTimeMillis(),
								3);
					} catch (Exception e) {
						Log.e("Insert Image", e.toString(), e);
					}
					// The screen closes even if Insert fails, because that failure is only logged.
					// If starting the service throws, the screen stays open.
					this.finish();
				} catch (Exception ex) {
					Log.e("Start UploadService", ex.toString(), ex);
				}
			} catch (FileNotFoundException e) {
				Log.e("Save", e.toString(), e);
			} catch (IOException e) {
				Log.e("Save", e.toString(), e);
			}

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Lays out two rows of three tiles with 2 px gaps. It subtracts the gaps from the width and
	 * height fields themselves, so each call shrinks them again. Example: a width of 720 becomes
	 * 708, each column is 236 wide, and the left margins are 0, 238 and 476. A height of 1000
	 * becomes 992, each row is 496 tall, and the top margins are 4 and 502.
	 */
	public void thumd6() {
		height -= 8;
		width -= 12;
		int _top = 2;
		int k = 0;
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 3; j++) {
				ImageView img = new ImageView(this);
				img.setBackgroundColor(iColor);
				img.setPadding(2, 2, 2, 2);
				img.setTag(k);
				k++;
				img.setBackgroundResource(R.drawable.noimage);
				img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads the tile index back from the tag; that index is also the request
						// code.
						int k = Integer.parseInt(v.getTag().toString());
						if (SELECT_PHOTO == 1) {
							startMediaStore(k);
						} else {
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
	 * Two side-by-side tiles at full height, both using the camera only; the gaps are subtracted
	 * from the fields the same way as in thumd6.
	 */
	public void thumd2() {
		height -= 8;
		width -= 8;
		int k = 0;
		for (int i = 0; i < 2; i++) {
			ImageView img = new ImageView(this);
			img.setBackgroundColor(iColor);
			img.setPadding(2, 2, 2, 2);
			img.setTag(k);
			k++;
			img.setBackgroundResource(R.drawable.noimage);
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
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

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		height = v.getMeasuredHeightAndState();
		width = v.getMeasuredWidthAndState();
		thumd6();
		// The listener is removed after the first call, so later layout passes do not add the grid
		// again.
		layout_root.removeOnLayoutChangeListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery mode shows the picked image's URI directly in the tile at index requestCode.
		if (SELECT_PHOTO == 1 && resultCode == RESULT_OK) {
			Uri selectedImage = data.getData();
			ImageView v = (ImageView) layout_root.getChildAt(requestCode);
			v.setImageURI(selectedImage);
		} else if (resultCode == RESULT_OK && photo != null) {
			try {
				File direct = getShopDir();

				String timeStamp = new SimpleDateFormat("yyyyMMdd")
						.format(new Date());
				File thumd = new File(direct, "PROMOTION_" + timeStamp
						+ "_" + System.currentTimeMillis() + ".jpg");

				Bitmap bmp = getPreview(photo);

				try {
					thumd.createNewFile();
				} catch (IOException e) {
					Log.e("Camera Request", e.toString(), e);
				}
				try {
					FileOutputStream fos;
					fos = new FileOutputStream(thumd.getPath());
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
				} catch (FileNotFoundException e) {
					Log.e("Camera Request", e.toString(), e);
				} catch (IOException e) {
					Log.e("Camera Request", e.toString(), e);
				}

				Uri uri = Uri.fromFile(thumd);
				ImageView v = (ImageView) layout_root.getChildAt(requestCode);
				v.setImageURI(uri);
			} catch (Exception ex) {
				Log.e("Camera Request", ex.toString(), ex);
			}

		}
	}

	/**
	 * Sets every child's tag to false, which clears the selection flags that changeImage reads.
	 * This also replaces the index tags that the tile clicks parse.
	 */
	public void removeSelected() {
		int count = layout_root.getChildCount();
		if (count == 0)
			return;
		for (int i = 0; i < count; i++) {
			View v = layout_root.getChildAt(i);
			if (v == null) {
				continue;
			}
			v.setTag(false);
		}
	}

	/**
	 * Decodes in two passes. The first pass reads only the image bounds; the second decodes a
	 * downsampled bitmap.
	 */
	Bitmap getPreview(File image) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(image.getPath(), bounds);
			// Bounds stay at -1 when the file cannot be decoded as an image, so null is returned.
			if ((bounds.outWidth == -1) || (bounds.outHeight == -1)) {
				return null;
			}
			int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight
					: bounds.outWidth;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Downsample so the longer side ends up around 400 px
			opts.inSampleSize = originalSize / 400;
			// Example: a longer side of 3264 gives a sample size of 3264/400 = 8, so the result is
			// about 408 px. The decoder rounds the sample size down to a power of two. Images
			// shorter than 800 px give 0 or 1, which means no downsampling.
			bitmap = BitmapFactory.decodeFile(image.getPath(), opts);
		} catch (Exception e) {
			// The error toast is posted through _handler, so it appears on the activity's thread.
			_handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ShopCreatePromotionActivity.this,
							e.getMessage(), Toast.LENGTH_LONG).show();
				}
			});
		}
		return bitmap;
	}

	/**
	 * Swaps img's drawable with the drawable of the first child whose tag parses as true. Index
	 * tags such as 0 parse as false, so only tags set to true select a child.
	 */
	public void changeImage(ImageView img) {
		int count = layout_root.getChildCount();
		if (count == 0)
			return;
		for (int i = 0; i < count; i++) {
			ImageView v = (ImageView) layout_root.getChildAt(i);
			if (v == null || v.getTag() == null)
				continue;
			boolean isSelected = Boolean.parseBoolean(v.getTag().toString());
			if (isSelected == true) {
				@SuppressWarnings("deprecation")
				Drawable drawable = img.getDrawable();
				@SuppressWarnings("deprecation")
				Drawable viewDrawable = v.getDrawable();
				img.setImageDrawable(viewDrawable);
				v.setImageDrawable(drawable);
				break;
			}
		}
	}
}
