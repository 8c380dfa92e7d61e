/*
 * Shows the images stored for one shop overview in a grid, and opens a tapped local image in an
 * external editor. onCreate takes a ShopOverview from the "OVERVIEW" intent extra and finishes if
 * it is absent. It then runs a runnable that queries ShopOverviewController with that overview's
 * shop code, category, type, date and note, and binds the result to ImageAdapter. ImageAdapter
 * previews the local file when there is one and otherwise loads the server image through
 * ImageLoader.
 */
package quademex.com.srsmobile;

import quademex.com.Adapters.YAdapter;
import quademex.com.controller.ShopOverviewController;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.entities.ShopOverview;
import quademex.com.fragments.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

public class ListImageActivity extends SRSFragmentActivity implements
		AdapterView.OnItemClickListener {

	private ShopOverview Overview;
	private int iColor = Color.argb(255, 241, 241, 241);
	private ImageLoader Loader;
	private GridView grView = null;
	private ImageAdapter adapter = null;
	private ArrayList<ShopOverview> dataImage = null;
	private ShopOverviewController controller = null;

	/**
	 * onCreate passes this to runOnUiThread from the UI thread, so it runs at once, before
	 * onCreate returns.
	 */
	protected Runnable runnable = new Runnable() {
		public void run() {

			dataImage = controller.getShopOverview(Overview.over_shopcode,
					Overview.cate_Id, Overview.over_type,
					Overview.created_date, Overview.note);

			adapter = new ImageAdapter(ListImageActivity.this, dataImage);

			// Exactly one image gives one column; null, empty or several, for example three, give
			// two columns.
			if (dataImage != null && dataImage.size() == 1) {
				grView.setNumColumns(1);
			} else {
				grView.setNumColumns(2);
			}
			grView.setAdapter(adapter);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle("IMAGING");
		setContentView(R.layout.activity_list_image);
		Loader = new ImageLoader(this);
		controller = new ShopOverviewController(this);
		try {
			Overview = (ShopOverview) getIntent().getExtras()
					.getSerializable("OVERVIEW");
			if (Overview == null) {
				finish();
			}
		} catch (Exception ex) {
			finish();
		}
		// finish() does not end onCreate, so this return stops grid setup when no overview was
		// received.
		if (Overview == null)
			return;
		grView = (GridView) findViewById(R.id.gridView1);
		grView.setOnItemClickListener(this);
		runOnUiThread(runnable);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			ShopOverview item = adapter.getItem(position);
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_EDIT);
			// If local_image is null, new File throws and the catch only logs it, so no editor
			// opens.
			intent.setDataAndType(Uri.fromFile(new File(item.local_image)),
					"image/*");
			startActivity(intent);
		} catch (Exception ex) {
			Log.e("ShopOverview", ex.getMessage(), ex);
		}
	}

	public class ImageAdapter extends YAdapter<ShopOverview> {

		public ImageAdapter(Context context, ArrayList<ShopOverview> data) {
			super(context, data);
		}

		@Override
		public View getViewItem(int position, View convertView, ViewGroup parent) {
			View view = null;
			ShopOverview item = getItem(position);

			// A null item returns a null view.
			if (item != null) {

				if (convertView == null) {
					convertView = this.Inflater.inflate(
							R.layout.view_image_item1, null);
				}
				ImageView vimage = (ImageView) convertView
						.findViewById(R.id.imageView1);
				try {
					if (item.local_image != null
							&& item.local_image.length() > 0) {
						// A non-empty local path wins and is previewed through Helper.ImagePreview
						// with size 300. Otherwise the over_image path is appended to the web base
						// address.
						vimage.setImageURI(Uri.parse(Helper
								.ImagePreview(new File(item.local_image), 300)));
					} else if (item.over_image != null
							&& item.over_image.length() > 0) {
						Loader.DisplayImage("https://web.example" + item.over_image, vimage);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				view = convertView;
			}
			return view;
		}
	}
}
