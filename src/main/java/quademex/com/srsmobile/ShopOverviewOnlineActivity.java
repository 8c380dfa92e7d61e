/*
 * Shows shop overview records from a web service as a list where each row is one record, with its
 * header, its note and all its images. onCreate builds the screen, reads OVERTYPE from the
 * launching intent and opens the filter dialog right away. Submitting the filter starts a
 * background thread that posts the filter bundle, parses the JSON array into ShopOverview items
 * and then posts work through Handler that groups them with YGrouping and installs a fresh
 * ImageAdapter. Tapping an image opens it with an ACTION_VIEW intent, using the local file before
 * the remote path.
 */
package quademex.com.srsmobile;

import quademex.com.controller.ShopOverviewController;
import quademex.com.controls.DialogOverviewFilter;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.entities.ShopOverview;
import quademex.com.fragments.ImageLoader;
import quademex.com.libraries.MenuList;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the hidden toolbar buttons and for every image view the adapter
 * creates.
 */
public class ShopOverviewOnlineActivity extends SRSFragmentActivity implements AdapterView.OnItemClickListener , View.OnClickListener
{
	private static final String STATE_ACTIVE_POSITION = "net.simonvt.menudrawer.samples.ContentSample.activePosition";
	private static final String STATE_CONTENT_TEXT = "net.simonvt.menudrawer.samples.ContentSample.contentText";

	private String mContentText;
	/**
	 * Only read back from and written to the saved instance state; no other code here uses it.
	 */
	private int mActivePosition = -1;
	private MenuList menuList;
	private ImageButton imageButton1;
	private ImageButton imageButton2;

	/**
	 * Created in onCreate before any adapter exists, because ImageAdapter.getView uses it to fetch
	 * remote images.
	 */
	private ImageLoader Loader;
	private Thread LoadThread;
	private DialogOverviewFilter dialog;

	/**
	 * Shows one row per map key, and each row lists every ShopOverview stored under that key.
	 */
	public class ImageAdapter extends BaseAdapter
	{
		private final LayoutInflater Inflater;
		private final Map<String, ArrayList<ShopOverview>> data;

		public ImageAdapter(Context context, Map<String, ArrayList<ShopOverview>> data)
		{
			this.data = data;
			this.Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			// Counts groups, not images, so three records with two images each give 3.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Maps a position to a key by walking the key set in iteration order. That order stays
			// the same while the map is unchanged, so each row keeps its key; for example, with
			// three keys, position 2 gives the third key visited and position 3 gives null.
			if (data != null)
			{
				Set<String> keys = data.keySet();
				int i = 0;
				for (String key : keys)
				{
					if (i == position)
					{
						return key;
					}
					i++;
				}

				return null;
			}

			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			String item = (String) getItem(position);
			ArrayList<ShopOverview> list = data.get(item);
			if (list != null && data.get(item).size() != 0)
			{
				if (item != null)
				{
					ImageButton noteButton;
					// Rows are recycled, so the image container is cleared further down before
					// this row's images are added.
					if (convertView == null)
					{
						convertView = Inflater.inflate(R.layout.list_groupitem_overview, parent, false);
					}

					TextView vtitle = (TextView) convertView.findViewById(R.id.textView1);
					noteButton = (ImageButton) convertView.findViewById(R.id.imageButton2);
					// The note button is tagged with the row position and wired to onClick, but it
					// is hidden before the row is returned.
					noteButton.setOnClickListener(ShopOverviewOnlineActivity.this);
					noteButton.setTag(position);
					TextView vtxt = (TextView) convertView.findViewById(R.id.textView2);
					// The first item stands for the whole group; the shop code and created date
					// are part of the grouping key, so every item in the group shares them.
					vtitle.setText("[" + list.get(0).over_shopcode + "]:" + list.get(0).created_date);
					vtxt.setText(list.get(0).note);
					LinearLayout vnote = (LinearLayout) convertView.findViewById(R.id.linearLayout1);
					vnote.removeAllViews();
					vnote.setPadding(5, 5, 5, 5);
					for (ShopOverview shopOverview : list)
					{
						final View v = Inflater.inflate(R.layout.view_image_item1, vnote, false);
						// The item is stored as the tag so the default branch of onClick can find
						// which image was tapped.
						v.setTag(shopOverview);
						v.setOnClickListener(ShopOverviewOnlineActivity.this);
						ImageView vimage = (ImageView) v.findViewById(R.id.imageView1);
						// Each image fills the row width at a fixed height of 300 pixels.
						vnote.addView(v, ViewGroup.LayoutParams.FILL_PARENT, 300);
						try
						{
							// A local file takes precedence and is shown through a 200-size
							// preview; the remote path is used only when there is no local path.
							if (shopOverview.local_image != null && shopOverview.local_image.length() > 0)
							{
								vimage.setImageURI(Uri.parse(Helper.ImagePreview(new File(shopOverview.local_image), 200)));
							}
							else if(shopOverview.over_image!=null && shopOverview.over_image.length()>0)
							{
								Loader.DisplayImage("https://media.example" + shopOverview.over_image, vimage);
							}
						}
						catch (Exception e)
						{
							// A failure on one image is logged, and the loop goes on with the rest
							// of the group.
							e.printStackTrace();
						}
					}
					noteButton.setVisibility(View.GONE);
					return convertView;
				}
			}

			return null;
		}
	}

	/**
	 * Read from the intent in onCreate, posted with every filter request and stamped onto each
	 * loaded item.
	 */
	private int OVERTYPE = 1;
	private int Cate_ID = -1;
	private int User_ID = -1;
	private int Shop_ID = -1;
	private String Shop_Code = null;
	private String Shop_Name = null;
	private ListView listView1 = null;
	private ImageAdapter adapter = null;
	private ShopOverviewController controller = null;
	private ArrayList<ShopOverview> dataImage = null;
	private ProgressDialog progress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			mActivePosition = savedInstanceState.getInt(STATE_ACTIVE_POSITION);
			mContentText = savedInstanceState.getString(STATE_CONTENT_TEXT);
		}

		// MenuList.isMain is static, so it is set before initMenu inflates the layout and applies
		// to every MenuList.
		menuList = new MenuList(this);
		MenuList.isMain = false;
		menuList.initMenu(this, R.layout.activity_shop_overview, null);

		imageButton1 = (ImageButton) findViewById(R.id.imageButton1);
		imageButton1.setOnClickListener(this);
		// Both toolbar buttons are hidden, and their cases in onClick do nothing.
		imageButton1.setVisibility(View.GONE);
		imageButton2 = (ImageButton) findViewById(R.id.imageButton2);
		imageButton2.setOnClickListener(this);
		imageButton2.setVisibility(View.GONE);

		Loader = new ImageLoader(this);

		progress = new ProgressDialog(this);
		progress.setTitle("Waiting ...");
		// A cancelable dialog lets the user dismiss the wait, but the background load keeps
		// running.
		progress.setCancelable(true);

		controller = new ShopOverviewController(this);

		Intent intent = getIntent();
		// The intent must carry extras; if the key is missing, getInt returns 0, which matches no
		// title case.
		OVERTYPE = intent.getExtras().getInt("OVERTYPE");
		User_ID = Session.getShared().getInt("user_id", -1);

		if (Shop_Code == null || Shop_Code == "")
		{
			View layout_bar = findViewById(R.id.layout_bar);
			layout_bar.setVisibility(View.GONE);
		}
		if (Shop_Name != null)
		{
			getActionBar().setSubtitle(Shop_Name);
		}

		listView1 = (ListView) findViewById(R.id.listView1);
		listView1.setOnItemClickListener(this);

		// Nothing loads until the user submits this dialog.
		showFilter();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(getResources().getDrawable(R.drawable.ic_menu_moreoverflow_normal_holo_light));
	}

	// Groups the loaded images by the overview record they belong to.
	private static class YGrouping
	{
		public static Map<String, ArrayList<ShopOverview>> GroupBy(ArrayList<ShopOverview> items)
		{
			// A HashMap is used, so rows do not follow the order of the server response.
			Map<String, ArrayList<ShopOverview>> list = new HashMap<String, ArrayList<ShopOverview>>();
			for (ShopOverview item : items)
			{
				// For example, id 12, code S01, category -1, type 1, note x and promotion 5 give
				// the key 12-S01--1-1-OVERVIEW-12-x-5. Because created_date is set from the id
				// during loading, the images of one record share a key.
				String key = item.shop_overview_id + "-" + item.over_shopcode + "-" + item.cate_Id + "-"
						+ item.over_type + "-" + item.created_date + "-" + item.note + "-" + item.promotion_id;
				if (list.containsKey(key) == false || list.get(key) == null)
				{
					list.put(key, new ArrayList<ShopOverview>());
				}
				list.get(key).add(item);
			}

			return list;
		}
	}

	private void showFilter()
	{
		// The dialog and its handler are created once; later calls only show the same dialog
		// again.
		if (dialog == null)
		{
			dialog = new DialogOverviewFilter(this, "Filter", User_ID);
			dialog.setFilterClickHandler(new DialogOverviewFilter.OnFilterClickHandler()
			{
				@Override
				public void OnFilter(final Bundle bundle)
				{
					ShowProccess();
					// The overtype is written into the bundle before it is posted. The UI callback
					// below reads it back to pick the title, so values other than 1, 2 or 3 leave
					// the title unchanged.
					bundle.putString("overtype", String.valueOf(OVERTYPE));
					// Each submit starts a new thread and replaces LoadThread without stopping a
					// load that is still running.
					LoadThread = new Thread(new Runnable()
					{

						@Override
						public void run()
						{
							Log.d("DATA", "OnFilter");
							HTTP.setTimeout(20000);
							try
							{
								String data = HTTP.post("https://api.example/shopoverview.ashx", bundle);
								if (data != null)
								{
									Log.d("DATA", data);
									JSONArray list = new JSONArray(data);
									if (list.length() > 0)
									{
										// Transaction dates are expected as day/month/year text.
										SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

										final ArrayList<ShopOverview> overviews = new ArrayList<ShopOverview>();
										for (int i = 0; i < list.length(); i++)
										{
											JSONObject obj = list.getJSONObject(i);
											ShopOverview item = new ShopOverview();
											item.bindFrom(obj);
											// These fields are set after bindFrom, so local values
											// replace whatever the JSON supplied for them.
											item.over_type = OVERTYPE;
											item.created_date = "OVERVIEW-" + item.shop_overview_id;
											item.uploaded = true;
											item.cate_Id = Cate_ID;
											// A missing over_transaction key throws JSONException,
											// which drops the whole batch and leads to the
											// reopened filter.
											String over_transaction = obj.getString("over_transaction");
											try
											{
												Date date = format.parse(over_transaction);
												item.over_transaction = date.getTime();
											}
											catch (ParseException e)
											{
												// A date that cannot be parsed falls back to the
												// current time, so the item is still kept.
												item.over_transaction = System.currentTimeMillis();
											}
											overviews.add(item);
										}

										// Parsing runs on the worker thread, while grouping and
										// the adapter swap run in this posted runnable.
										Handler.post(new Runnable()
										{

											@Override
											public void run()
											{
												Map<String, ArrayList<ShopOverview>> group = YGrouping.GroupBy(overviews);
												adapter = new ImageAdapter(ShopOverviewOnlineActivity.this, group);
												listView1.setAdapter(adapter);
												String over_type = bundle.getString("overtype");
												switch (Integer.parseInt(over_type))
												{
												case 1:
													setTitle("Display");
													break;
												case 2:
													setTitle("Issue");
													break;
												case 3:
													setTitle("Promotion");
													break;
												}
												HideProccess();
											}
										});
										return;
									}
								}
							}
							catch (JSONException e)
							{
								Log.e("OnFilter", e.getMessage(), e);
							}
							catch (Exception e)
							{
								Log.e("OnFilter", e.getMessage(), e);
							}

							// This is reached when the response is null, when it is an empty JSON
							// array, or after any exception. It clears the progress dialog and
							// reopens the filter, unless the user has left the screen, so the user can
							// try again. A successful load
							// returns above and never gets here.
							Handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									HideProccess();
									if (!isFinishing())
										dialog.show();
								}
							});
						}
					});
					LoadThread.start();
				}
			});
		}

		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add("Search");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Showing and hiding go through Handler.post, so both can be called from the worker thread.
	 */
	private void ShowProccess()
	{
		Handler.post(new Runnable()
		{

			@Override
			public void run()
			{
				progress.show();
			}
		});
	}

	private void HideProccess()
	{
		Handler.post(new Runnable()
		{

			@Override
			public void run()
			{
				progress.dismiss();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home toggles the side menu; every other item, including Search, reopens the filter.
		if (item.getItemId() == android.R.id.home)
		{
			menuList.ToggleMenu();
			return true;
		}
		else
		{
			showFilter();
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

	}

	/**
	 * Only views tagged with a ShopOverview reach the viewer; a null tag returns early, and a
	 * wrong tag type or a failed startActivity is caught and logged.
	 */
	@Override
	public synchronized void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.imageButton1:
			break;
		case R.id.imageButton2:
			break;
		default:
			try
			{
				final ShopOverview item = (ShopOverview) v.getTag();
				if (item == null)
					return;

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// If neither path is set, the intent is sent with no data.
				if (item.local_image != null && item.local_image.length() > 0)
				{
					intent.setDataAndType(Uri.fromFile(new File(item.local_image)), "image/*");
				}
				else if (item.over_image != null && item.over_image.length() > 0)
				{
					intent.setDataAndType(Uri.parse("https://media.example" + item.over_image), "image/*");
				}
				startActivity(intent);
			}
			catch (Exception e)
			{
				Log.e("ShopOverview", e.getMessage(), e);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// The side menu is closed before the default back handling runs.
		menuList.CloseMenu();
		super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Written after the super call, under the same keys that onCreate reads back.
		outState.putInt(STATE_ACTIVE_POSITION, mActivePosition);
		outState.putString(STATE_CONTENT_TEXT, mContentText);
	}
}
