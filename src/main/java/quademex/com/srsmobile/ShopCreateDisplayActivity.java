/*
 * Builds a screen of six placeholder tiles in two rows of three, sized from the root layout's
 * first measured size. Tapping a tile either opens the gallery or takes a camera photo, chosen by
 * the SELECT_PHOTO extra. Camera photos are downscaled, saved as JPEGs in the shop's image folder
 * and shown in the tapped tile. The tile's tag doubles as the request code and is used again as
 * the child index when the result returns. "Save" snapshots the whole layout, stamps it with the
 * shop code and time, writes it to the Display folder, starts UploadService, records it through
 * ShopImageController and closes the screen.
 */
package quademex.com.srsmobile;

import quademex.com.controller.ShopImageController;
import quademex.com.core.YActivity;
import quademex.com.libraries.MenuList;
import quademex.com.libraries.MenuList.ClickItem;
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
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Listens for layout changes so the tiles can be sized from the root's real measured size, which
 * is not known yet in onCreate.
 */
public class ShopCreateDisplayActivity extends YActivity implements OnLayoutChangeListener  {

	private RelativeLayout layout_root;
	/**
	 * Set from the root's measured size in onLayoutChange, then reduced by thumd6 to leave room
	 * for gaps.
	 */
	private int height, width;
	private int iColor = Color.argb(255, 241, 241, 241);
	private MenuList menuList;
	private SharedPreferences share =  null;
	/**
	 * SELECT_PHOTO of 1 means pick from the gallery; any other value, including a missing extra
	 * read as 0, means the camera.
	 */
	private int Cate_ID = 0, Shop_ID = 0, SELECT_PHOTO = 0;
	private String Shop_Code = null;
	/**
	 * Camera output file, shared between startCamera and the camera branch of onActivityResult;
	 * the local of the same name in onOptionsItemSelected hides it.
	 */
	private File photo;
	private ShopImageController controller;
	/**
	 * Created on the UI thread, so getPreview can post its error toast through it.
	 */
	private final  Handler _handler = new  Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		// The launching intent must carry extras; a missing key reads as 0, or null for shop_code.
		Cate_ID = data.getInt("cate_id");
		Shop_ID = data.getInt("shop_Id");
		SELECT_PHOTO = data.getInt("SELECT_PHOTO");
		Shop_Code = data.getString("shop_code");
		layout_root = new RelativeLayout(this);
		layout_root.setBackgroundColor(Color.WHITE);
		// The drawing cache must be on for the Save action to copy the rendered layout.
		layout_root.setDrawingCacheEnabled(true);
		layout_root.addOnLayoutChangeListener(this);
		setContentView(layout_root);
		share = getSharedPreferences("SRS_SHARE",MODE_PRIVATE);
		menuList = new MenuList(this);
		menuList.initMenu(this,layout_root, new ClickItem() {
			@Override
			public Bundle OnClick(String menuName,int position) {
				Bundle bundle = null;
				// Only these four entries receive the shop and category ids; every other entry
				// gets a null bundle.
				if(menuName == "SellOut Detail" || menuName == "Shop Profile" || menuName == "SellOut Chart" || menuName == "Display-Issue-Promotion")
				{
					 bundle = new Bundle();
					 bundle.putInt("shop_Id",Shop_ID);
					 bundle.putInt("cate_Id", Cate_ID);
				}
				return bundle;
			}
		});
		controller = new ShopImageController(this);
	}
	/**
	 * mkdir creates one level at a time, so each folder in SRS Mobile/Images/<shop code>/Display
	 * is checked and created in turn.
	 */
	private File getImageDir(){
		File path = new File(Environment.getExternalStorageDirectory(),"SRS Mobile");
		if(!path.exists()){
			path.mkdir();
		}
		path = new File(path,"Images");
		if(!path.exists()){
			path.mkdir();
		}
		path = new File(path,Shop_Code);
		if(!path.exists()){
			path.mkdir();
		}
		path = new File(path,"Display");
		if(!path.exists()){
			path.mkdir();
		}
		return path;
	}
	/**
	 * Same chain as getImageDir but stops at the shop folder; camera thumbnails go here.
	 */
	private File getShopDir(){
		File path = new File(Environment.getExternalStorageDirectory(),"SRS Mobile");
		if(!path.exists()){
			path.mkdir();
		}
		path = new File(path,"Images");
		if(!path.exists()){
			path.mkdir();
		}
		path = new File(path,Shop_Code);
		if(!path.exists()){
			path.mkdir();
		}
		return path;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The title "Save" is what onOptionsItemSelected matches on.
		menu.add("Save").setIcon(android.R.drawable.ic_menu_save);
		return super.onCreateOptionsMenu(menu);
	}

	 	 
	/**
	 * camera_request is the tapped tile's index. Every capture goes to the same camera_temp.jpg,
	 * so each new photo overwrites the last.
	 */
	public  void startCamera(int camera_request){
		  
		File path = new File(Environment.getExternalStorageDirectory(),"SRS Mobile");
		if(!path.exists()){
			path.mkdir();
		}
		path = new File(path,"Images");
		if(!path.exists()){
			path.mkdir();
		}
		photo = new File(path,"camera_temp.jpg");
		photo.deleteOnExit();
			  
		Uri photoUri = Uri.fromFile(photo);
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.putExtra("android.intent.extra.fullScreen", true);
		camera.putExtra(MediaStore.ACTION_IMAGE_CAPTURE, true);
		camera.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// With EXTRA_OUTPUT the camera writes the full image to the file, so onActivityResult
		// reads photo rather than the returned intent.
		camera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(camera, camera_request);
	}
	
	/**
	 * The request code is the tile index; the chosen image's URI comes back in the result intent's
	 * data.
	 */
	public void startMediaStore(int MediaStore_request){
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
	    photoPickerIntent.setType("image/*");
	    startActivityForResult(photoPickerIntent, MediaStore_request);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getTitle()=="Save"){
			Bitmap bmp = Bitmap.createBitmap(layout_root.getDrawingCache());
			Canvas canvas = new Canvas(bmp);
			Paint paint = new Paint();
			paint.setColor(Color.TRANSPARENT);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPaint(paint);
		     // set the color of the text to black
			paint.setColor(Color.BLACK);
			paint.setTextSize(20);
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		    // Shop code, then day/month/year and time, drawn 10 px from the left with its baseline
		    // 25 px from the top.
		    String currentDateandTime = Shop_Code+" "+sdf.format(new Date());
			canvas.drawText(currentDateandTime, 10, 25, paint);
			File path = getImageDir();
			String timeStamp = new SimpleDateFormat("yyyyMMdd").format(new Date());
			// Pairing the day with the millisecond clock gives each save its own name, even when
			// there are several saves on one day.
			File photo = new File(path,"IMAGE_"+timeStamp+"_"+System.currentTimeMillis()+".jpg");
			if(photo.exists()){
				photo.delete();
			}
			FileOutputStream fos;
			try {
				  fos = new FileOutputStream(photo.getPath());
				  bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				  fos.close();
				  try{
					  // The upload starts only after the JPEG has been fully written and closed;
					  // ImageType 1 matches the last argument of the Insert call below.
					  Intent service = new Intent(this, UploadService.class);
					  service.putExtra("Url","https://upload.example/upload.ashx");
					  service.putExtra("FilePath",photo.getPath());
					  service.putExtra("FileName",photo.getName());
					  service.putExtra("ShopCode",Shop_Code);
					  service.putExtra("ShopID",Shop_ID);
					  service.putExtra("CateID",Cate_ID);
					  service.putExtra("ImageType",1);
					  service.putExtra("ImageDate",System.currentTimeMillis());
					  startService(service);
					  try{
						  // A failed insert is only logged: the upload is already under way and
						  // the screen still finishes.
						  controller.Insert(Shop_ID, Shop_Code,Cate_ID, photo.getPath(),System.currentTimeMillis(),1);
					  }
					  catch(Exception ee){
						  Log.e("Insert Image",ee.toString(),ee);
					  }
					  // Reached only when the file was written and the service started; any
					  // failure before this keeps the screen open.
					  finish();
				  }
				  catch(Exception ex){
					  Log.e("Start UploadService",ex.toString(),ex);
				  }
				} catch (FileNotFoundException e) {
					Log.e("Save", e.toString(),e);
				}
				catch(IOException ioe){
					Log.e("Save",ioe.toString(),ioe);
				}
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Lays out a 3x2 grid. For a 720x1200 root: width 708 and height 1192 give 236x596 tiles, left
	 * margins 0, 238 and 476, and top margins 4 and 602. Row tops are 2 px apart because _top goes
	 * from 2 to 596+2+2=600.
	 */
	public void thumd6(){
		height = height-8;
		width = width-12;
		int _top = 2, m=0;
		for(int i =0; i<2; i++){
			for(int n = 0; n<3; n++){
				final ImageView img = new ImageView(this);
				img.setBackgroundColor(iColor);
				img.setPadding(2, 2, 2, 2);
				// Tags run 0 to 5 in creation order, matching the child order that
				// onActivityResult indexes into.
				img.setTag(m++);
				 
				// This replaces the colour background set just above with the placeholder
				// drawable.
				img.setBackgroundResource(R.drawable.noimage);
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int k  = Integer.parseInt(v.getTag().toString());
						 if(SELECT_PHOTO==1)
							 startMediaStore(k);
						 else
							 startCamera(k);
					}
				});
				RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(width/3, height/2);
				lparams.topMargin = _top+2;
				lparams.leftMargin = (width/3+2)*n;
				layout_root.addView(img, lparams);
			}
			_top =  (height/2)+_top+2;
		}
	}
	/**
	 * Two side-by-side tiles at full height; for a width of 720 they are 356 wide, with left
	 * margins 0 and 358. These tiles always use the camera, whatever SELECT_PHOTO says.
	 */
	public void thumd2(){
		height = height-8;
		width = width-8;
		int m=0;
		for(int i =0; i<2; i++){
			ImageView img = new ImageView(this);
			img.setBackgroundColor(iColor);
			img.setPadding(2, 2, 2, 2);
			img.setTag(m++);
			img.setBackgroundResource(R.drawable.noimage);
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int k  = Integer.parseInt(v.getTag().toString());
					startCamera(k);
				}
			});
			RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(width/2,height);
			lparams.topMargin = 2;
			lparams.leftMargin = (width/2+2)*i;
			layout_root.addView(img, lparams);
				 
		}
	}

	
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		height = v.getMeasuredHeightAndState();
		width = v.getMeasuredWidthAndState();
		thumd6();
		// The listener is removed after the first call, so later layout passes do not add another
		// set of tiles.
		layout_root.removeOnLayoutChangeListener(this);
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		if(SELECT_PHOTO == 1){
			if(resultCode == RESULT_OK){
				Uri selectedImage = data.getData();
				// requestCode is the tile index, so it picks out the tapped tile among the root's
				// children.
				ImageView v  = (ImageView)layout_root.getChildAt(requestCode);
				v.setImageURI(selectedImage);
			}
		}
		else{
			// photo is set only by startCamera in this instance of the screen; if it is null, the
			// result is ignored.
			if(resultCode==RESULT_OK && photo!=null){
				try{
					File path = getShopDir();
					String timeStamp = new SimpleDateFormat("yyyyMMdd").format(new Date());
					File thumd = new File(path,"DISPLAY_"+ timeStamp+"_"+System.currentTimeMillis()+".jpg");
					// A null preview makes compress throw, and the outer catch only logs it.
					Bitmap bmp = getPreview(photo);
					try{
						// The file-creation and write failures below are only logged, and the tile
						// is still pointed at the thumbnail file.
						thumd.createNewFile();
					}
					catch(IOException ioe){
						Log.e("Camera Request",ioe.toString(),ioe);
					}
					FileOutputStream fos;
					try {
						fos = new FileOutputStream(thumd.getPath());
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					    fos.close();
					} catch (FileNotFoundException e) {
						Log.e("Camera Request", e.toString(),e);
					} 
					catch(IOException ioe){
						Log.e("Camera Request",ioe.toString(),ioe);
					}
					((ImageView)layout_root.getChildAt(requestCode)).setImageURI(Uri.fromFile(thumd));
				}
				catch(Exception ex){
					Log.e("Camera Request",ex.toString(),ex);
				}
			}
		}
	}
	
	/**
	 * Overwrites every child's tag with false, replacing the index tags set by thumd6; changeImage
	 * treats a tag of "true" as selected.
	 */
	public void removeSelected(){
		int count  =  layout_root.getChildCount();
		if(count==0) return;
		for(int i=0; i<count; i++){
			View v  =  layout_root.getChildAt(i);
			if(v!=null){
				v.setTag(false);
			}
		}
	}
	/**
	 * Decodes twice: the first pass reads only the size, and the second decodes at a reduced size.
	 * For 3264x2448, the longest side 3264/400 gives inSampleSize 8, which yields about 408x306.
	 * Below 400 px the sample size is 0, which the decoder treats as 1.
	 */
	Bitmap getPreview(File image) {
	    Bitmap bitmap = null;
	 
	    try {
	        BitmapFactory.Options bounds = new BitmapFactory.Options();
	  
	        bounds.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(image.getPath(), bounds); 
	  
	        // only decode when the bounds could be read
	        if ((bounds.outWidth != -1) && (bounds.outHeight != -1)) {
	            int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight
	                    : bounds.outWidth;
	  
	            BitmapFactory.Options opts = new BitmapFactory.Options();
	            opts.inSampleSize = originalSize / 400;    
	            bitmap = BitmapFactory.decodeFile(image.getPath(), opts);
	        }
	    } 
	    catch (Exception ex) {
	        // The error is shown as a toast through the UI-thread handler, and null is returned.
	        _handler.post(new Runnable() { 
	            public void run() { 
	                Toast.makeText(ShopCreateDisplayActivity.this,ex.getMessage(),Toast.LENGTH_LONG).show();
	            } 
	        }); 
	    } 
	 
	    return bitmap;
	}
	/**
	 * Swaps drawables between img and the first child whose tag reads as "true"; any other tag
	 * text, such as an index like "3", parses as false. Every child is cast to ImageView.
	 */
	public void changeImage(ImageView img){
		int count  =  layout_root.getChildCount();
		if(count==0) return;
		for(int i=0; i<count; i++){
			ImageView v = (ImageView)layout_root.getChildAt(i);
			if(v!=null && v.getTag()!=null){
				boolean isSelected = Boolean.parseBoolean(v.getTag().toString());
				if(isSelected){
					Drawable  drawable = img.getDrawable();
			        Drawable  viewDrawable= v.getDrawable();
			        img.setImageDrawable(viewDrawable);
			        v.setImageDrawable(drawable);
			        break;
				}
			}
		}
	}
}
