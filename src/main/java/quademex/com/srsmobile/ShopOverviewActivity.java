/*
 * Shows and captures photos for one shop and category in one of three modes picked by the
 * "OVERVIEW" extra: display (1), issue (2) or promotion (3). onCreate reads the shop and mode from
 * the intent, then getData sets the title and the optional promotion spinner and runs
 * LoadRunnable, which asks ShopOverviewController for grouped rows and hands them to ImageAdapter.
 * The camera button goes through startCamera, which checks today's rows before launching the
 * capture intent on a file from newPhoto, and onActivityResult stores the shot as a new
 * ShopOverview and reloads the list. The photo, promotion_id and promotion_name fields are shared
 * between these callbacks and survive recreation through onSaveInstanceState, while NoteDialog
 * edits a group's note and patches the adapter row when it closes.
 */
package quademex.com.srsmobile;

import quademex.com.Adapters.YAdapter;
import quademex.com.controller.AnswerController;
import quademex.com.controller.QuestionController;
import quademex.com.controller.ShopOverviewController;
import quademex.com.controller.ShopPromotionController;
import quademex.com.controller.SurveyResultController;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.entities.AnswerInfo;
import quademex.com.entities.QuestionInfo;
import quademex.com.entities.ShopOverview;
import quademex.com.entities.ShopPromotion;
import quademex.com.entities.SurveyResultInfo;
import quademex.com.fragments.ImageLoader;
import quademex.com.libraries.MenuList;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Serves as the click listener for its own buttons and for every button and thumbnail built by
 * ImageAdapter; onClick tells them apart by view id.
 */
public class ShopOverviewActivity extends SRSFragmentActivity implements
		OnItemClickListener, OnClickListener {

	private static final String STATE_ACTIVE_POSITION = "net.simonvt.menudrawer.samples.ContentSample.activePosition";
	private static final String STATE_CONTENT_TEXT = "net.simonvt.menudrawer.samples.ContentSample.contentText";

	private MenuList menuList;

	private String mContentText;
	private int mActivePosition = -1;
	/**
	 * OVERTYPE follows getData's switch: 1 is Display, 2 is Issue, 3 is Promotion; a promotion_id
	 * of -1 matches the "---None---" spinner entry.
	 */
	private int OVERTYPE = 1, Cate_ID = -1, Shop_ID = -1, promotion_id = -1;
	private String promotion_name = null, Shop_Code = null, Shop_Name = null;
	/**
	 * Built once and reused for every note edit; see NoteDialog.show.
	 */
	private NoteDialog noteDialog;
	private ListView listView1 = null;
	private ImageButton imgDisplay;
	private ImageButton imageButton1, imageButton2;
	private ImageAdapter adapter = null;
	private SpinnerAdapter __adapter = null;
	private Spinner spinner1;
	private ShopOverviewController controller = null;
	private ArrayList<ShopOverview> dataImage = null;
	private ProgressDialog progress = null;
	private QuestionController controllerQues = null;
	private AnswerController controllerAnswer = null;
	private SurveyResultController controllerSurvey = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mActivePosition = savedInstanceState
					.getInt(STATE_ACTIVE_POSITION);
			mContentText = savedInstanceState.getString(STATE_CONTENT_TEXT);
			if (savedInstanceState.getString("photo") != null)
				photo = new File(savedInstanceState.getString("photo"));
		}

		// The views looked up below belong to activity_shop_overview, which is handed to initMenu
		// here rather than to setContentView.
		menuList = new MenuList(this);
		MenuList.isMain = false;
		menuList.initMenu(this, R.layout.activity_shop_overview,
				new MenuList.ClickItem() {
					@Override
					public Bundle OnClick(String item, int position) {
						return null;
					}
				});

		controllerAnswer = new AnswerController(this);
		controllerSurvey = new SurveyResultController(this);
		noteDialog = new NoteDialog(this);
		imgDisplay = (ImageButton) findViewById(R.id.imgDisplay);
		imgDisplay.setOnClickListener(this);
		imageButton1 = (ImageButton) findViewById(R.id.imageButton1);
		imageButton1.setOnClickListener(this);
		imageButton2 = (ImageButton) findViewById(R.id.imageButton2);
		imageButton2.setOnClickListener(this);
		spinner1 = (Spinner) findViewById(R.id.spinner1);

		Loader = new ImageLoader(this);
		progress = new ProgressDialog(this);
		progress.setCancelable(true);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		controller = new ShopOverviewController(this);

		Intent intent = this.getIntent();
		Bundle data = intent.getExtras();

		// The launching intent must carry extras; an int key that is absent reads as 0 and an
		// absent string as null.
		Shop_ID = data.getInt("shop_Id");
		Shop_Code = data.getString("shop_code", null);
		Shop_Name = data.getString("shop_name", null);
		Cate_ID = data.getInt("cate_id");
		OVERTYPE = data.getInt("OVERVIEW");

		// getData sets promotion_id to -1, which is why the saved promotion is put back only after
		// it.
		getData();
		// A camera result can come before the restored spinner selects again, so the promotion
		// picked before the activity was recreated is kept for it.
		if (savedInstanceState != null) {
			promotion_id = savedInstanceState.getInt("promotion_id", -1);
			promotion_name = savedInstanceState.getString("promotion_name");
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		Drawable d = getResources().getDrawable(
				R.drawable.ic_menu_moreoverflow_normal_holo_light);
		getActionBar().setIcon(d);
	}

	/**
	 * Called from onCreate and again after each delete; it clears promotion_id and, in Promotion
	 * mode, builds a fresh spinner adapter from GetPromotions before reloading the list.
	 */
	public void getData() {
		promotion_id = -1;
		switch (OVERTYPE) {
		case 1:
			getActionBar().setTitle("Display");
			imgDisplay.setVisibility(View.VISIBLE);
			break;
		case 2:
			getActionBar().setTitle("Issue");
			break;
		case 3:
			getActionBar().setTitle("Promotion");
			spinner1.setVisibility(View.VISIBLE);
			ShopPromotionController pController = new ShopPromotionController(
					this);
			ArrayList<ShopPromotion> __data = pController.GetPromotions();
			// The leading entry with id -1 lets the user clear the promotion filter; when
			// GetPromotions returns null no such entry is added.
			if (__data != null) {
				ShopPromotion none = new ShopPromotion();
				none.promotion_id = -1;
				none.promotion_name = "---None---";
				__data.add(0, none);
			}
			__adapter = new SpinnerAdapter(this, __data);
			spinner1.setAdapter(__adapter);
			spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int index, long id) {
					// The chosen promotion filters the list and its label becomes the note of
					// later promotion photos, e.g. shop code "S01" and promotion "Summer" give
					// "S01 - Summer".
					ShopPromotion item = __adapter.getItem(index);
					promotion_id = item.promotion_id;
					promotion_name = Shop_Code + " - " + item.promotion_name;
					// This listener runs on the UI thread, so runOnUiThread runs the reload at
					// once.
					runOnUiThread(LoadRunnable);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			break;
		default:
			break;
		}

		// In Display and Issue modes __adapter stays null and the spinner is hidden; otherwise
		// promotion_id is taken from the current selection, if there is one.
		if (__adapter == null || __adapter.getCount() == 0) {
			spinner1.setVisibility(View.GONE);
		} else {
			ShopPromotion item = (ShopPromotion) spinner1.getSelectedItem();
			if (item != null)
				promotion_id = item.promotion_id;
		}

		// Without a shop code the bar holding the capture and note buttons is hidden.
		if (Shop_Code == null || Shop_Code.isEmpty()) {
			View layout_bar = findViewById(R.id.layout_bar);
			layout_bar.setVisibility(View.GONE);
		}
		if (Shop_Name != null)
			getActionBar().setSubtitle(Shop_Name);

		listView1 = (ListView) this.findViewById(R.id.listView1);
		listView1.setOnItemClickListener(this);
		runOnUiThread(LoadRunnable);
	}

	/**
	 * Builds the folder "SRS Mobile/Images" under external storage, creating each level when it
	 * does not exist yet.
	 */
	private File getImageDir() {
		File appDir = new File(Environment.getExternalStorageDirectory(),
				"SRS Mobile");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		File fileImg = new File(appDir, "Images");
		if (!fileImg.exists())
			fileImg.mkdir();

		return fileImg;
	}

	private File photo = null;

	@SuppressLint("SimpleDateFormat")
	private File newPhoto() {
		File dir = getImageDir();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String dateNow = format.format(new Date());
		File photo = new File(dir, "IMAGE_" + dateNow + "_"
				+ System.currentTimeMillis() + ".jpg");
		// A file already at that path is removed so the camera writes to an empty target.
		if (photo != null && photo.exists())
			photo.delete();

		return photo;
	}

	/**
	 * Reloads with the current Shop_Code, Cate_ID, OVERTYPE and promotion_id, and each run
	 * replaces the adapter, so positions held in noteIndex refer to the newest list.
	 */
	private Runnable LoadRunnable = new Runnable() {
		public void run() {
			dataImage = controller.getGroup(
					Shop_Code, Cate_ID, OVERTYPE, promotion_id, false);
			Log.d("DATA", dataImage == null ? "0" : "" + dataImage.size());

			adapter = new ImageAdapter(ShopOverviewActivity.this, dataImage);
			listView1.setAdapter(adapter);
		}
	};

	/**
	 * Checks today's rows (yyyy-MM-dd) before shooting: in Issue mode an even count with an empty
	 * first note stops it, so 2 rows with a blank first note give a toast while 1 or 3 rows go
	 * ahead; in other modes exactly six rows stop it.
	 */
	public synchronized void startCamera() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String dateNow = format.format(new Date());
		ArrayList<ShopOverview> list = controller.getListByShop(Shop_Code,
				Cate_ID, OVERTYPE, dateNow);
		if (list != null && list.size() > 0) {
			if (OVERTYPE == 2) {
				if ((list.size() % 2) == 0
						&& (list.get(0).note == null || list.get(0).note
								.equals(""))) {
					Toast.makeText(getApplicationContext(),
							"Enter note before create new issue",
							Toast.LENGTH_LONG).show();
					return;
				}
			} else {
				if (list.size() == 6) {
					Toast.makeText(getApplicationContext(), "Maximum 6 images",
							Toast.LENGTH_LONG).show();
					return;
				}
			}
		}
		// The field keeps the target file because the camera returns only a result code;
		// onActivityResult reads it back.
		photo = newPhoto();
		Uri photoUri = Uri.fromFile(photo);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_FULL_SCREEN, true);
		intent.putExtra(MediaStore.ACTION_IMAGE_CAPTURE, true);
		intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		// Request code 500 is matched by onActivityResult.
		startActivityForResult(intent, 500);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case 500:
			// Runs whenever the target file exists; Helper.ResizeImage returns the path stored as
			// local_image, and when it returns null the unresized file is kept and used instead.
			if (photo != null && photo.exists()) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				String image = Helper.ResizeImage(photo, 600);
				if (image == null) {
					image = photo.getPath();
				} else {
					photo.delete();
				}
				// Only a RESULT_OK capture is saved as a ShopOverview row; any other result shows
				// a toast and drops the file and the field.
				if (resultCode == Activity.RESULT_OK) {
					ShopOverview infoOverview = new ShopOverview();
					infoOverview.shop_Id = Shop_ID;
					infoOverview.user_id = Session.getUserID();
					infoOverview.cate_Id = Cate_ID;
					infoOverview.local_image = image;
					infoOverview.over_shopcode = Shop_Code;
					infoOverview.over_transaction = System.currentTimeMillis();
					infoOverview.created_date = format.format(new Date());
					infoOverview.over_type = OVERTYPE;
					infoOverview.uploaded = false;
					// In Promotion mode the "shop code - promotion name" label from the spinner
					// becomes the row's note.
					if (OVERTYPE == 3)
						infoOverview.note = promotion_name;
					infoOverview.over_cycle = "Daily";
					infoOverview.promotion_id = promotion_id;
					controller.insert(infoOverview);
					// Issue photos go on to YPhotoEditActivity with request code 600; other modes
					// reload straight away.
					if (OVERTYPE == 2) {
						Intent intent2 = new Intent(getApplicationContext(),
								YPhotoEditActivity.class);
						intent2.putExtra("URI", image);
						startActivityForResult(intent2, 600);

					} else {
						runOnUiThread(LoadRunnable);

					}

				} else {
					Toast.makeText(getApplicationContext(),
							"Can't save imaging. Please try again!",
							Toast.LENGTH_LONG).show();
					photo.delete();
					photo = null;
				}
			}
			break;
		// Whatever the editor returns, the list is reloaded to show the new row.
		case 600:
			runOnUiThread(LoadRunnable);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (Shop_Code != null && !Shop_Code.isEmpty()) {
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Select The Action");
		// The item id is the clicked view's id, which ImageAdapter sets to the row's _id, so the
		// selected action can delete by it.
		menu.add(0, v.getId(), 0, "Delete");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int id = item.getItemId();
		// Only ids above 0 are treated as row ids to delete.
		if (id > 0)
			deleteImage(id);
		return super.onOptionsItemSelected(item);
	}

	/**
	 * getData rebuilds the spinner and reloads the list so the deleted row disappears.
	 */
	public void deleteImage(int id) {
		controller.deleteById(id);
		getData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Returns the id of the first Display question for the current category, or 0 when there is
	 * none; callers use 0 to skip seeding survey rows.
	 */
	public int getQuestionId() {
		ArrayList<QuestionInfo> arrQues = new ArrayList<QuestionInfo>();
		controllerQues = new QuestionController(this);
		arrQues = controllerQues.getAllQuestionByCat(Cate_ID, "Display");
		if (arrQues != null && arrQues.size() > 0) {
			return arrQues.get(0).getQuestion_id();
		} else
			return 0;

	}

	/**
	 * Seeds one SurveyResultInfo per Display answer with value -1 for the shop and date, only when
	 * checkSurveyByShop reports none yet; called from onClick on the UI thread, so runOnUiThread
	 * runs it at once, before the caller starts InputRISActivity.
	 */
	@SuppressLint("SimpleDateFormat")
	public void CreateTempData(final int cateId, final int shopId,
			final String shopcode, final String datenow) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ArrayList<AnswerInfo> arrAns = new ArrayList<AnswerInfo>();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				formatter.format(new Date());

				boolean check = controllerSurvey.checkSurveyByShop(shopId,
						cateId, datenow, "Display");
				if (!check) {
					arrAns = controllerAnswer
							.getAllAnswer(Cate_ID, "Display");
					ArrayList<SurveyResultInfo> _lstSurveyResult = new ArrayList<SurveyResultInfo>();
					for (AnswerInfo infoAns : arrAns) {
						SurveyResultInfo info = new SurveyResultInfo();
						info.answer_Id = infoAns.getAnswer_id();
						info.value = -1;
						info.cate_Id = cateId;
						info.shop_Id = shopId;
						info.question_Id = infoAns.getQuestion_id();
						info.shop_code = shopcode;
						info.data_check = datenow;
						info.create_date = datenow;
						info.uploaded = false;
						// The employee id comes from the shared preferences key "user_id", with -1
						// when it is absent.
						info.emp_Id = Session.getShared().getInt("user_id", -1);
						info.type = "Display";

						_lstSurveyResult.add(info);
					}
					controllerSurvey.insert(_lstSurveyResult);
				}
			}
		});
	}

	@Override
	public synchronized void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton1:
			// Both the "---None---" entry (-1) and any id of 0 count as no promotion chosen.
			if (OVERTYPE == 3 && promotion_id < 1) {
				Toast.makeText(this, "Please choose promotion first", Toast.LENGTH_LONG).show();
				return;
			}
			startCamera();
			break;
		case R.id.imageButton2:
			if (adapter == null || adapter.getCount() == 0)
				return;
			// ImageAdapter tags each row's note button with its position; an untagged button edits
			// row 0, and noteIndex is kept so NoteDialog.onDismiss patches the same row.
			if (v.getTag() != null)
				noteIndex = Integer.parseInt(v.getTag().toString());
			else
				noteIndex = 0;
			ShopOverview item = adapter.getItem(noteIndex);
			noteDialog.show(item.over_shopcode, item.cate_Id, OVERTYPE,
					item.created_date, item.note);
			break;
		case R.id.imgDisplay:
			Intent it = new Intent(this, InputRISActivity.class);
			it.putExtra("cate_id", Cate_ID);
			it.putExtra("shop_code", Shop_Code);
			it.putExtra("is_server", 0);
			it.putExtra("shop_Id", Shop_ID);
			it.putExtra("type", "Display");
			int questionId = getQuestionId();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			String dateNow = formatter.format(new Date());
			it.putExtra("question_Id", questionId);
			// Temporary survey rows are created only when a Display question exists for the
			// category.
			if (questionId > 0) {
				CreateTempData(Cate_ID, Shop_ID, Shop_Code, dateNow);
			}
			startActivity(it);

			break;
		// The per-row detail button carries its ShopOverview as tag; parsing created_date and
		// formatting it again keeps only its leading yyyy-MM-dd part, and a value that does not
		// parse throws and is caught, so nothing is started.
		case R.id.imgDisplayDetail:
			try {
				ShopOverview itemDisplay = (ShopOverview) v.getTag();
				Intent ite = new Intent(this, InputRISActivity.class);
				ite.putExtra("cate_id", Cate_ID);
				ite.putExtra("shop_code", itemDisplay.over_shopcode);
				ite.putExtra("is_server", 0);
				ite.putExtra("shop_Id", itemDisplay.shop_Id);
				ite.putExtra("type", "Display");
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
				Date df = f.parse(itemDisplay.created_date);
				String daNow = new SimpleDateFormat("yyyy-MM-dd").format(df);
				ite.putExtra("date_check", daNow);
				int quesId = getQuestionId();
				ite.putExtra("question_Id", quesId);
				if (quesId > 0) {
					CreateTempData(Cate_ID, itemDisplay.shop_Id,
							itemDisplay.over_shopcode, daNow);
				}
				startActivity(ite);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default: // main image
			// Thumbnails built by ImageAdapter use their row _id as view id and land here; the
			// local file is preferred over the server image path, and a null tag does nothing.
			try {
				ShopOverview item1 = (ShopOverview) v.getTag();
				if (item1 == null)
					return;
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				if (item1.local_image != null && item1.local_image.length() > 0)
					intent.setDataAndType(Uri.fromFile(new File(
							item1.local_image)), "image/*");
				else if (item1.over_image != null
						&& item1.over_image.length() > 0)
					intent.setDataAndType(
							Uri.parse("https://photos.example"
									+ item1.over_image), "image/*");
				startActivity(intent);
			} catch (Exception e) {
				Log.e("ShopOverview", e.getMessage(), e);
			}
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// The home button opens or closes the side menu instead of navigating up.
		if (item.getItemId() == android.R.id.home) {
			menuList.ToggleMenu();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		// The side menu is closed before the normal back handling runs.
		menuList.CloseMenu();
		super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_ACTIVE_POSITION, mActivePosition);
		outState.putString(STATE_CONTENT_TEXT, mContentText);
		// The camera may outlive this instance; its result is read from the same file.
		if (photo != null)
			outState.putString("photo", photo.getPath());
		// promotion_id and promotion_name are saved so a camera result arriving after recreation
		// still records the chosen promotion.
		outState.putInt("promotion_id", promotion_id);
		outState.putString("promotion_name", promotion_name);
	}

	/**
	 * Created in onCreate; ImageAdapter uses it to show server images that have no local file.
	 */
	private ImageLoader Loader;

	/**
	 * Each list row is one group; for it the adapter asks getShopOverview for all rows sharing its
	 * shop code, category, type, date and note, and builds one thumbnail view per row.
	 */
	public class ImageAdapter extends YAdapter<ShopOverview> {

		public ImageAdapter(Context context, ArrayList<ShopOverview> data) {
			super(context, data);
		}

		@Override
		public View getViewItem(int position, View convertView, ViewGroup parent) {
			ShopOverview item = this.getItem(position);
			if (item == null)
				return null;

			if (convertView == null)
				convertView = Inflater.inflate(
						R.layout.list_groupitem_overview, parent, false);

			TextView vtitle = (TextView) convertView
					.findViewById(R.id.textView1);

			ImageButton imgDisplayDetail = (ImageButton) convertView
					.findViewById(R.id.imgDisplayDetail);
			imgDisplayDetail.setOnClickListener(ShopOverviewActivity.this);
			imgDisplayDetail.setTag(item);
			// The detail button appears only in Display mode, and both it and the note button are
			// hidden whenever Shop_ID is above 0.
			if (OVERTYPE != 1)
				imgDisplayDetail.setVisibility(View.GONE);

			ImageButton noteButton = (ImageButton) convertView
					.findViewById(R.id.imageButton2);
			noteButton.setOnClickListener(ShopOverviewActivity.this);
			noteButton.setTag(position);
			if (Shop_ID > 0) {
				imgDisplayDetail.setVisibility(View.GONE);
				noteButton.setVisibility(View.GONE);
			}

			TextView vtxt = (TextView) convertView.findViewById(R.id.textView2);
			vtitle.setText("[" + item.over_shopcode + "]:" + item.created_date);
			vtxt.setText(item.note);

			LinearLayout vnote = (LinearLayout) convertView
					.findViewById(R.id.linearLayout1);
			// A reused row view still holds the previous group's thumbnails, so they are removed
			// first.
			vnote.removeAllViews();
			vnote.setPadding(5, 5, 5, 5);
			ArrayList<ShopOverview> listAdapter = controller.getShopOverview(item.over_shopcode,
					item.cate_Id, item.over_type, item.created_date, item.note);
			View v;
			boolean showCommand = true;
			// If any row in the group is uploaded, the note button is hidden after the loop.
			for (ShopOverview shopOverview : listAdapter) {
				if (shopOverview.uploaded != null && shopOverview.uploaded)
					showCommand = false;
				v = Inflater.inflate(R.layout.view_image_item1, vnote, false);
				v.setTag(shopOverview);
				// The row _id becomes the view id, so it must fit in an int; onContextItemSelected
				// deletes by this id.
				v.setId(Integer.parseInt(String.valueOf(shopOverview._id)));
				v.setOnClickListener(ShopOverviewActivity.this);
				registerForContextMenu(v);

				ImageView vimage = (ImageView) v.findViewById(R.id.imageView1);

				vnote.addView(v, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);

				// Each thumbnail has its own try block so one unreadable image does not stop the
				// rest of the group.
				try {
					if (shopOverview.local_image != null
							&& shopOverview.local_image.length() > 0)
						vimage.setImageURI(Uri.parse(Helper.ImagePreview(
								new File(shopOverview.local_image), 100)));
					else if (shopOverview.over_image != null
							&& shopOverview.over_image.length() > 0)
						Loader.DisplayImage("https://photos.example"
								+ shopOverview.over_image, vimage);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

			if (!showCommand)
				noteButton.setVisibility(View.GONE);

			return convertView;
		}
	}

	public ArrayList<ShopOverview> listAdapter = new ArrayList<ShopOverview>();

	/**
	 * Both views are plain black TextViews showing promotion_name; the drop-down rows get 25
	 * pixels of vertical padding against 2 for the closed spinner.
	 */
	private class SpinnerAdapter extends YAdapter<ShopPromotion> {

		public SpinnerAdapter(Context context, ArrayList<ShopPromotion> data) {
			super(context, data);
		}

		@Override
		public View getViewItem(int position, View convertView, ViewGroup parent) {
			ShopPromotion item = this.getItem(position);
			TextView view;
			if (convertView == null) {
				view = new TextView(getContext());
				view.setPadding(5, 2, 5, 2);
				view.setTextColor(android.graphics.Color.BLACK);
			} else {
				view = (TextView) convertView;
			}
			view.setText(item.promotion_name);

			return view;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			ShopPromotion item = this.getItem(position);
			TextView view;
			if (convertView == null) {
				view = new TextView(getContext());
				view.setPadding(5, 25, 5, 25);
				view.setTextColor(android.graphics.Color.BLACK);
			} else {
				view = (TextView) convertView;
			}
			view.setText(item.promotion_name);

			return view;
		}
	}

	/**
	 * Position in the current adapter of the row whose note is being edited; set in onClick and
	 * read in NoteDialog.onDismiss.
	 */
	private int noteIndex = 0;

	/**
	 * Holds the key of one group (shop code, category, type, date and note) while open; saving
	 * passes both the old and the new note to updateNote, and the dismiss listener copies the new
	 * note into the adapter row.
	 */
	public class NoteDialog extends Dialog implements OnClickListener,
			OnDismissListener {
		private EditText text;
		private Button button1, button2;
		String shopCode, note, created_date;
		int over_type, Cate_ID;

		public NoteDialog(Context context) {
			super(context);
		}

		boolean isSave = false;

		public void show(String shopCode, int Cate_ID, int over_type,
				String created_date, String note) {
			this.shopCode = shopCode;
			this.Cate_ID = Cate_ID;
			this.over_type = over_type;
			this.created_date = created_date;
			this.note = note;
			show();
			// onCreate runs only on the first show, so each later show puts this row's note in the box.
			text.setText(note);
		}

		public String getNote() {
			return this.note;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_update_note);
			setTitle("NOTE");
			setOnDismissListener(this);
			text = (EditText) findViewById(R.id.editText1);
			text.setText(this.note);
			button1 = (Button) findViewById(R.id.button1);
			button1.setOnClickListener(this);
			button2 = (Button) findViewById(R.id.button2);
			button2.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Reset on every click so only button1 marks the edit as saved.
			isSave = false;
			switch (v.getId()) {
			case R.id.button1:
				isSave = true;
				// The old note is kept because groups are matched by their note, so the controller
				// needs it to find the rows to change.
				String oldNote = note;
				note = text.getText().toString();
				controller.updateNote(shopCode, Cate_ID, over_type,
						created_date, oldNote, note);
				dismiss();
				break;
			default:
				dismiss();
				break;
			}
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Closing by back, cancel or button2 leaves isSave false and the adapter untouched;
			// after a save the row at noteIndex takes the new note and the box is cleared.
			if (isSave) {
				ShopOverview item1 = adapter
						.getItem(noteIndex);
				item1.note = this.note;
				text.setText("");
				adapter.notifyDataSetChanged();
			}
			isSave = false;
		}

	}
}
