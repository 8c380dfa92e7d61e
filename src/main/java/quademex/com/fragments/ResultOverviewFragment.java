/*
 * Shows shop overview groups for one category and the overview type passed in the arguments. A
 * category spinner is filled from the user's categories. Each spinner selection stores CateID and
 * reloads the grouped list through loadData(). For every group row the adapter queries its images
 * and adds one image view per record to the row.
 */
package quademex.com.fragments;

import quademex.com.Adapters.YAdapter;
import quademex.com.controller.CategoryController;
import quademex.com.controller.ShopOverviewController;
import quademex.com.core.Helper;
import quademex.com.core.YFragment;
import quademex.com.entities.Category;
import quademex.com.entities.ShopOverview;
import quademex.com.libraries.Utility;
import quademex.com.srsmobile.R;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class ResultOverviewFragment extends YFragment {

	private ShopOverviewController controller = null;
	private ArrayList<ShopOverview> dataImage = null;
	private Spinner spnCate;
	private int CateID;

	private Utility.SpinAdapter spinadapter;
	private ListView listView1;
	private Helper helper;
	/**
	 * Replaced in onCreateView by the "OVERTYPE" argument. A missing key reads as 0.
	 */
	private int OVERTYPE = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_overview, container, false);

		helper = new Helper(getActivity());
		Bundle bundle = getArguments();
		// getArguments() must be non-null: the fragment has to be created with an arguments
		// Bundle.
		OVERTYPE = bundle.getInt("OVERTYPE");

		controller = new ShopOverviewController(getActivity());

		spnCate = (Spinner) v.findViewById(R.id.spnDivision);
		listView1 = (ListView) v.findViewById(R.id.listView1);

		loadCategory();

		// loadData runs only from this listener, so the list stays empty until the spinner reports
		// a selection.
		spnCate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long arg3) {
				Utility.SpinderSource source = (Utility.SpinderSource) parent.getSelectedItem();
				// The spinner ids are category ids turned into strings in loadCategory, so parsing
				// them back gives the numeric id.
				CateID = Integer.parseInt(source.get_id());
				loadData();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		return v;
	}

	/**
	 * Builds a new adapter on every call instead of refreshing the old one.
	 */
	public void loadData() {
		dataImage = controller.getGroup(null, CateID, OVERTYPE, -1, false);
		ImageAdapter adapter = new ImageAdapter(getActivity(), dataImage);
		listView1.setAdapter(adapter);
	}

	public class ImageAdapter extends YAdapter<ShopOverview> {
		public ImageAdapter(Context context, ArrayList<ShopOverview> data) {
			super(context, data);
		}

		@Override
		public View getViewItem(int position, View convertView, ViewGroup parent) {

			ShopOverview item = getItem(position);

			if (item == null) {
				return null;
			}

			if (convertView == null) {
				convertView = Inflater.inflate(R.layout.list_groupitem_overview, parent, false);
			}

			TextView vtitle = (TextView) convertView.findViewById(R.id.textView1);

			ImageButton imgDisplayDetail = (ImageButton) convertView.findViewById(R.id.imgDisplayDetail);
			imgDisplayDetail.setTag(item);
			// The detail button is shown only for type 1. The next lines also hide it and the
			// second button, so both end up hidden in each row.
			if (OVERTYPE != 1) {
				imgDisplayDetail.setVisibility(View.GONE);
			}
			ImageButton imageButton1 = (ImageButton) convertView.findViewById(R.id.imageButton2);
			imageButton1.setTag(position);
			imgDisplayDetail.setVisibility(View.GONE);
			imageButton1.setVisibility(View.GONE);

			TextView vtxt = (TextView) convertView.findViewById(R.id.textView2);

			vtitle.setText("[" + item.over_shopcode + "]:" + item.created_date);

			vtxt.setText(item.note);

			LinearLayout vimages = (LinearLayout) convertView.findViewById(R.id.linearLayout1);
			// Recycled rows still hold the previous group's images, so the container is emptied
			// before they are rebuilt.
			vimages.removeAllViews();
			vimages.setPadding(5, 5, 5, 5);

			// The group's shop code, category, type, date and note select the records that belong
			// to this row.
			ArrayList<ShopOverview> images = controller.getShopOverview(item.over_shopcode, item.cate_Id, item.over_type, item.created_date, item.note);
			boolean showCommand = true;
			for (ShopOverview shopOverview : images) {

				// A null uploaded value counts as not uploaded. Any uploaded image sets
				// showCommand to false.
				if (shopOverview.uploaded != null && shopOverview.uploaded) {
					showCommand = false;
				}

				View v = Inflater.inflate(R.layout.view_image_item1, vimages, false);

				v.setTag(shopOverview);
				// Parsing through a string fails with NumberFormatException when _id exceeds the
				// int range.
				v.setId(Integer.parseInt(String.valueOf(shopOverview._id)));
				// The record in the tag and its id in the view id let a context-menu handler tell
				// which image was pressed.
				registerForContextMenu(v);

				ImageView vimage = (ImageView) v.findViewById(R.id.imageView1);

				// Each image gets the full width and a fixed height of 300 pixels.
				vimages.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, 300);

				try {
					// Records without a local path keep the inflated placeholder. A failed preview
					// only prints a trace, and the loop continues with the next image.
					if (shopOverview.local_image != null && shopOverview.local_image.length() > 0) {
						File file = new File(shopOverview.local_image);

						vimage.setImageURI(Uri.parse(helper.ImagePreview(file, 100)));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (!showCommand) {
				imageButton1.setVisibility(View.GONE);
			}

			return convertView;

		}
	}

	private void loadCategory() {
		CategoryController CateController = new CategoryController(getActivity());

		ArrayList<Category> list = CateController.ByUser(Session.getUserID());

		// With no categories, CateID keeps its prior value and the spinner gets no adapter.
		if (list != null && list.size() > 0) {
			CateID = list.get(0).cate_Id;

			Utility.SpinderSource[] source = new Utility.SpinderSource[list.size()];
			for (int i = 0; i < list.size(); i++) {
				source[i] = new Utility().getSpinderSource();
				source[i].set_id(String.valueOf(list.get(i).cate_Id));
				source[i].set_name(list.get(i).cate_name);
			}

			spinadapter = new Utility().getSpinAdapter(getActivity(), R.layout.spinder_item, source);
			spnCate.setAdapter(spinadapter);
		}
	}

}
