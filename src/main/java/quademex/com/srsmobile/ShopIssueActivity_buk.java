/*
 * Shows the images stored for one shop and division as a grid, each captioned with its file name
 * and shaded when not yet uploaded, and opens a tapped image in an external viewer. onCreate reads
 * cate_id, shop_Id and shop_code from the launching intent and wires the grid click. onResume
 * shows a spinner and posts runnable, which queries the images, builds an ImageAdapter over them
 * and dismisses the spinner. The adapter uses the activity's helper and colour to draw each cell,
 * loading its preview on the UI thread.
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

public class ShopIssueActivity_buk extends YActivity 
{
	private MenuList menuList;
	private ShopImageController controller;
	private int iColor = Color.argb(255, 241, 241, 241);
	private SharedPreferences share = null;
	private int Cate_ID = 0;
	private int Shop_ID = 0;
	private String Shop_Code = null;
	private Helper helper = null;
	private GridView grView = null;
	private ImageAdapter adapter = null;
	private ArrayList<GridViewItem> dataImage = null;
	private ProgressDialog progress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getActionBar().setTitle("Issue");
		controller = new ShopImageController(this);
		Intent intent = this.getIntent();
		Bundle data = intent.getExtras();
		// The extras are read without checks, so the launching intent has to carry them.
		Cate_ID = data.getInt("cate_id");
		Shop_ID = data.getInt("shop_Id");
		Shop_Code = data.getString("shop_code");
		setContentView(R.layout.activity_shop_overview);
		helper = new Helper(this);
		grView = (GridView) findViewById(R.id.gridView1);
		grView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				try 
				{
					GridViewItem item = adapter.getItem(position);
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(item.getImageUri()),"image/*");
					startActivity(intent);
				} catch (Exception ex) {
					Log.e("ShopOverview", ex.getMessage(), ex);
				}
			}
		});
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// A new spinner is built and the images are reloaded on every resume, so the grid is
		// rebuilt each time the screen comes back to the front.
		progress = new ProgressDialog(this);		
		progress.setCancelable(false);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.show();
		runOnUiThread(runnable);
	}

	/**
	 * One grid cell, made from a single image row: the stored path, a caption and the upload
	 * status.
	 */
	private class GridViewItem implements Serializable 
	{

		private static final long serialVersionUID = -6245697070828535255L;
		private String ImageUri;
		private String Title;
		private int Status = 0;

		public String getImageUri() {
			return ImageUri;
		}

		public String getTitle() {
			return Title;
		}

		public void setImageUri(String imageUri) 
		{
			this.ImageUri = imageUri;
		}

		public void setTitle(String title) {
			this.Title = title;
		}

		public int getStatus() {
			return Status;
		}

		public void setStatus(int status) {
			this.Status = status;
		}
	}

	/**
	 * Binds GridViewItem rows to view_image_item cells and reuses convertView when the grid
	 * supplies one.
	 */
	public class ImageAdapter extends YAdapter<GridViewItem> 
	{
		
		public ImageAdapter(Context context, ArrayList<GridViewItem> data) 
		{
			super(context, data);
		}

		@Override
		public View getViewItem(int position, View convertView,ViewGroup parent)
		{
			View view = null;
			final GridViewItem item = getItem(position);
			// A null item yields a null view.
			if (item != null) 
			{
				if (convertView == null) 
				{
					convertView = Inflater.inflate(R.layout.view_image_item,null);
				}
				TextView vtitle = (TextView) convertView.findViewById(R.id.textView1);
				vtitle.setText(item.getTitle());
				// Status 1 means uploaded; any other status gets the light grey title background.
				// A recycled cell loses the colour set on its earlier item.
				if (item.getStatus() != 1) 
				{
					vtitle.setBackgroundColor(iColor);
				}
				else
				{
					vtitle.setBackgroundColor(Color.TRANSPARENT);
				}
				final ImageView vimage = (ImageView) convertView.findViewById(R.id.imageView1);
				// The preview is set from a posted UI-thread task, using the URI string that
				// ImagePreview returns for the file and 300; if that throws, the cell keeps
				// whatever image it showed before.
				runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						try {
							vimage.setImageURI(Uri.parse(helper.ImagePreview(
									new File(item.getImageUri()), 300)));
						} catch (Exception ex) {
						}
					}
				});
				view = convertView;
			}
			return view;
		}

	}

	protected Runnable runnable = new Runnable() 
	{
		@Override
		public void run() {
			// A new list on each run, so images that are no longer in the store drop out of the
			// grid.
			dataImage = new ArrayList<GridViewItem>();
			controller.getImages(Shop_ID, Cate_ID, 2,new quademex.com.controller.ShopImageController.ForEach() 
			{
						@Override
						public void Run(Cursor cursor)
						{
							int imagePathIndex = cursor.getColumnIndex("image_path");
							int uploadStatusIndex = cursor.getColumnIndex("upload_status");
							GridViewItem item = new GridViewItem();
							// The caption is the last segment of the path, for example a.jpg for
							// /pics/a.jpg.
							item.setTitle(new File(cursor.getString(imagePathIndex)).getName());
							item.setImageUri(cursor.getString(imagePathIndex));
							item.setStatus(cursor.getInt(uploadStatusIndex));
							dataImage.add(item);
						}
			});
			// A new adapter over the fresh list replaces the old one before the spinner closes.
			adapter = new ImageAdapter(ShopIssueActivity_buk.this,dataImage);
			grView.setAdapter(adapter);
			progress.dismiss();
		}
	};
}
