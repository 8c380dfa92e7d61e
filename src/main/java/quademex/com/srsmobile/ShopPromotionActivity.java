/*
 * Shows a grid of promotion images for one shop and category. onCreate reads cate_id, shop_Id and
 * shop_code from the launching intent's extras, and makes a tap on a cell open that image in
 * whatever viewer the system offers. Every onResume shows a spinner the user cannot cancel and
 * runs the load runnable. The runnable asks ShopImageController for image rows, turns each row
 * into a GridViewItem, installs a new ImageAdapter and dismisses the spinner. The adapter gives
 * each cell a title coloured by upload status and a preview built by Helper.
 */
package quademex.com.srsmobile;

import quademex.com.Adapters.YAdapter;
import quademex.com.controller.ShopImageController;
import quademex.com.core.Helper;
import quademex.com.core.YActivity;
import quademex.com.libraries.MenuList;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class ShopPromotionActivity extends YActivity {

	private MenuList menuList;
	/**
	 * Opaque dark red used as the title background of any image whose status is not 1.
	 */
	private int iColor = Color.argb(255, 192, 0, 0);
	private SharedPreferences share = null;
	private ShopImageController controller;
	private int Cate_ID = 0;
	private int Shop_ID = 0;
	private String Shop_Code = null;
	private Helper helper = null;
	private GridView grView = null;
	private ImageAdapter adapter = null;
	private ArrayList<GridViewItem> dataImage = null;
	private ProgressDialog progress = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle("Promotion");
		controller = new ShopImageController(this);
		Intent intent = this.getIntent();
		Bundle data = intent.getExtras();
		this.Cate_ID = data.getInt("cate_id");
		this.Shop_ID = data.getInt("shop_Id");
		this.Shop_Code = data.getString("shop_code");
		setContentView(R.layout.activity_shop_overview);
		helper = new Helper(this);		
		
		
		grView = (GridView) findViewById(R.id.gridView1);
		grView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				try{
					quademex.com.srsmobile.ShopPromotionActivity.GridViewItem item = adapter.getItem(position);
					Intent inte = new Intent();
				    inte.setAction(android.content.Intent.ACTION_VIEW);
					inte.setDataAndType(Uri.parse(item.getImageUri()), "image/*");
					
					startActivity(inte);
				}catch(Exception e){
					// Failures such as having no activity to handle the intent are only logged,
					// and the grid stays usable.
					Log.e("ShopOverview",e.getMessage(),e);
				}
			}
		
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new dialog is built on every resume, and the runnable dismisses it once the grid is
		// filled.
		progress = new ProgressDialog(this);
		progress.setCancelable(false);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.show();		
		// onResume already runs on the UI thread, so runOnUiThread executes the load at once,
		// before onResume returns.
		runOnUiThread(runnable);
	}
	

	
	
	

	protected Runnable runnable = new Runnable(){
		public void run() {
			// The list is replaced rather than cleared, so resuming again never duplicates
			// entries.
			dataImage = new ArrayList<GridViewItem>();
			// The callback handles one image row from the cursor it is given and appends it to
			// dataImage.
			controller.getImages(Shop_ID, Cate_ID,3 , new ShopImageController.ForEach(){
				@Override
				public void Run(Cursor data) {
					int indPath = data.getColumnIndex("image_path");
					int indStatus = data.getColumnIndex("upload_status");
					
					GridViewItem item = new GridViewItem(); 
					// The title is only the last path segment, e.g. "/x/promo/p1.jpg" gives
					// "p1.jpg".
					item.setTitle(new File( data.getString(indPath)).getName());
					item.setImageUri(data.getString(indPath));
					item.setStatus(data.getInt(indStatus));
					dataImage.add(item);
				}
			});
			adapter = new ImageAdapter( ShopPromotionActivity.this, dataImage);					
			grView.setAdapter(adapter);
			progress.dismiss();
		}
	}; 
	
	
		
	private class GridViewItem implements Serializable {

		private static final long serialVersionUID = 2703771882889853066L;
		
		private String ImageUri;
		private String Title;
		/**
		 * Defaults to 0, so an item whose status is never set shows the red title.
		 */
		private int Status = 0;
		
		public GridViewItem(){
			
		}
			
		public String getImageUri(){
			return this.ImageUri;
		}
		
		public String getTitle(){
			return this.Title;
		}
			
		public void setImageUri(String imageUri) {
			this.ImageUri = imageUri;
		}
	
		public void setTitle(String title) {
			this.Title = title;
		}
		
		public int getStatus(){
			return this.Status;
		}
		
		public void setStatus(int status){
			this.Status = status;
		}
	}
	
	public class ImageAdapter extends YAdapter<GridViewItem> {

		public ImageAdapter(Context context, ArrayList<GridViewItem> list) {
			super(context, list);
		}

		@Override
		public View getViewItem(final int position, View convertView, ViewGroup parent) {

			View row = null;
			final GridViewItem item = getItem(position);
			// A null item gets no view: the method returns null instead of a row.
			if (item != null) {
				if (convertView == null) {
					// Inflated without a parent; a recycled convertView skips this and is filled
					// again below.
					convertView = Inflater.inflate(R.layout.view_image_item, null);
				}
				TextView vtitle = (TextView) convertView.findViewById(R.id.textView1);
				vtitle.setText(item.getTitle());
				
				// A recycled view's earlier red background is cleared for an uploaded image.
				if (item.getStatus() != 1)
					vtitle.setBackgroundColor(iColor);
				else
					vtitle.setBackgroundColor(Color.TRANSPARENT);
				
				final ImageView vimage = (ImageView) convertView.findViewById(R.id.imageView1);

				// getViewItem is called on the UI thread, so this runs immediately and the preview
				// is built synchronously inside the call.
				runOnUiThread(new Runnable(){
					public void run() {
						try {

							// ImagePreview returns a path for a preview at size 300. Any exception
							// is ignored and leaves the ImageView as it was.
							vimage.setImageURI(Uri.parse(helper.ImagePreview(new File( item.getImageUri()),300)));
						} catch (Exception ex) {}
					}
				});			
				row = convertView;
			}
			return row;
		}
	}

}
