/*
 * Exercises the staff photo features against local storage and the stub server: the shop panel's
 * Display, Issue and Promotion photo screens, the photo editor, the image lists, the display,
 * promotion and issue board screens and UploadService, plus two image and week helpers. panel()
 * stores today's check-in for S003 before it opens that shop's panel, and tile() presses a panel
 * tile and builds the screen it starts. camera() stands in for the camera app by writing a black
 * 1200x900 JPEG to the path it was given and returning RESULT_OK. Results are read back through
 * ShopOverviewController, ShopImageController and the server's rows, and tests with native
 * graphics read real pixels from saved images.
 */
package quademex.com.srsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import quademex.com.controller.AttendenceController;
import quademex.com.controller.ShopImageController;
import quademex.com.controller.ShopOverviewController;
import quademex.com.controller.SurveyResultController;
import quademex.com.controls.PhotoEditView;
import quademex.com.entities.AttendanceInfo;
import quademex.com.entities.ShopOverview;
import quademex.com.services.DownloadRISService;
import quademex.com.services.DownloadShopOverviewService;
import quademex.com.services.DownloadShopPromotionService;
import quademex.com.services.UploadService;

public class PhotosTest extends AppTest {
	/**
	 * Today's date as yyyy-MM-dd, compared with stored check-in and photo dates and used in the
	 * expected group titles.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	/** staff2 checked in today at S003 (the row the check-in screen stores); the shop panel of S003. */
	private static ShopPanelActivity panel() {
		signIn("staff2", "staff234");
		loadShops();
		AttendanceInfo in = new AttendanceInfo();
		in.shop_code = "S003";
		// The check-in belongs to the signed-in user, staff2.
		in.user_Id = new quademex.com.core.YSession(app()).getUserID();
		in.check_date = TODAY;
		new AttendenceController(app()).insert(in);
		// shop_Id 3 goes with S003; the photo rows read back later carry this id.
		Intent open = new Intent(app(), ShopPanelActivity.class).putExtra("shop_code", "S003").putExtra("shop_Id", 3);
		return Robolectric.buildActivity(ShopPanelActivity.class, open).setup().get();
	}

	/** Taps the panel's tile (Display, Issue, Promotion) and opens the photo screen it starts. */
	private static ShopOverviewActivity tile(ShopPanelActivity panel, String label) {
		GridView grid = (GridView) panel.findViewById(R.id.gridButton);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			// Tiles are matched by their label text, not by position.
			if (label.equals(((TextView) tile.findViewById(R.id.textView1)).getText().toString())) {
				grid.performItemClick(tile, i, i);
				// Lets the click's work run, so the started photo screen can be taken from
				// nextActivity.
				idle();
				return Robolectric.buildActivity(ShopOverviewActivity.class, nextActivity(panel)).setup().get();
			}
		}
		// Fails at once when the panel has no tile with that label.
		throw new AssertionError("no tile " + label);
	}

	/** The camera asked for last writes a 1200x900 photo where it was told and returns OK. */
	private static void camera(Activity screen) throws Exception {
		// Consumes the next for-result start, which must be an image capture.
		IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A new TYPE_INT_RGB image is all black, which the board test later looks for in the saved
		// board.
		ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
		// Null data, as a camera that wrote to EXTRA_OUTPUT returns it.
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
		idle();
	}

	/** Presses the camera button of the photo screen; the camera hands back a photo if it was opened. */
	private static void takePhoto(ShopOverviewActivity screen) throws Exception {
		screen.findViewById(R.id.imageButton1).performClick();
		// Only peeks: when the screen refuses a photo and shows a toast, nothing is consumed and
		// the test then reads the toast.
		IntentForResult next = shadowOf(screen).peekNextStartedActivityForResult();
		if (next != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction()))
			camera(screen);
	}

	/** An issue photo goes on to the photo editor, which is closed with Save. */
	private static void takeIssuePhoto(ShopOverviewActivity screen) throws Exception {
		takePhoto(screen);
		IntentForResult edit = shadowOf(screen).peekNextStartedActivityForResult();
		// When the photo went on to the editor, returns RESULT_OK as if Save had been pressed
		// there, without running the editor.
		if (YPhotoEditActivity.class.getName().equals(edit.intent.getComponent().getClassName()))
			shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
	}

	/** The photo screens' folder, SRS Mobile/Images. */
	private static File images() {
		return new File(new File(android.os.Environment.getExternalStorageDirectory(), "SRS Mobile"), "Images");
	}

	/** Presses the note button, types the note and saves it. */
	private static void note(ShopOverviewActivity screen, String text) {
		screen.findViewById(R.id.imageButton2).performClick();
		// The note dialog is the latest dialog shown; button1 saves the typed text.
		Dialog note = ShadowDialog.getLatestDialog();
		((TextView) note.findViewById(R.id.editText1)).setText(text);
		note.findViewById(R.id.button1).performClick();
		idle();
	}

	private static List<ShopOverview> photos(int type) {
		// S003's photo rows of today for one type; the tests use type 1 for Display, 2 for Issue
		// and 3 for Promotion.
		return new ShopOverviewController(app()).getListByShop("S003", 1, type, TODAY);
	}

	/** Per row of the photo list: its title, note and number of images. */
	private static List<String> groups(ShopOverviewActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The row's texts list prints with brackets, followed by the count of its images:
			// texts "[S003]:D" and "Front shelf" with two images give "[[S003]:D, Front shelf] 2".
			out.add(texts(row) + " " + ((ViewGroup) row.findViewById(R.id.linearLayout1)).getChildCount());
		}
		return out;
	}

	/** Shows the editor's photo as the screen would draw it, then drags a finger from one point to another. */
	private static void drag(PhotoEditView view, float x1, float y1, float x2, float y2) {
		// Draws the view once onto a throwaway bitmap of its size, so it has drawn its photo
		// before the touches arrive.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		// Down, one move at the midpoint, then up, each 10 ms apart.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	private static boolean red(Bitmap photo, int x, int y) {
		int c = photo.getPixel(x, y);
		// Loose bounds, so lossy saving or blended edges still count as red while white and black
		// do not.
		return Color.red(c) > 180 && Color.green(c) < 90 && Color.blue(c) < 90;
	}

	/** path=upload_status of S003's board images of one type. */
	private static List<String> boards(int type) {
		final List<String> out = new ArrayList<String>();
		// Visits each stored board row of shop 3 with 1 and the given type; a null upload status
		// prints as "null", so an unsent board reads "path=null" and a sent one "path=1".
		new ShopImageController(app()).getImages(3, 1, type, new ShopImageController.ForEach() {
			@Override
			public void Run(Cursor cur) {
				int status = cur.getColumnIndex("upload_status");
				out.add(cur.getString(cur.getColumnIndex("image_path")) + "=" + (cur.isNull(status) ? "null" : cur.getInt(status)));
			}
		});
		return out;
	}

	private static Intent board(Class<? extends Activity> screen, int selectPhoto) {
		// The tests pass SELECT_PHOTO 1 where a promotion slot should open the gallery and 0 where
		// slots open the camera; issue slots take photos in either mode.
		return new Intent(app(), screen).putExtra("cate_id", 1).putExtra("shop_Id", 3).putExtra("shop_code", "S003")
				.putExtra("SELECT_PHOTO", selectPhoto);
	}

	/** Presses the board screen's "Save" and returns the UploadService start it made. */
	private static Intent save(Activity screen) {
		// Cleared first, so the next started service is the one Save starts.
		shadowOf(app()).clearStartedServices();
		// The first options menu item is Save; the screen must finish and start UploadService.
		screen.onOptionsItemSelected(shadowOf(screen).getOptionsMenu().getItem(0));
		assertTrue(screen.isFinishing());
		Intent upload = shadowOf(app()).getNextStartedService();
		assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
		return upload;
	}

	@Test
	public void displayPhotosAreStoredListedByGroupNotedAndDeleted() throws Exception {
		ShopOverviewActivity screen = tile(panel(), "Display");
		assertEquals("Display", screen.getActionBar().getTitle());
		takePhoto(screen);
		takePhoto(screen);

		List<ShopOverview> rows = photos(1);
		// Two shots give two today's rows for shop 3, marked not uploaded and with the "Daily"
		// cycle.
		assertEquals(2, rows.size());
		ShopOverview row = rows.get(0);
		assertEquals(3, row.shop_Id);
		assertFalse(row.uploaded);
		assertEquals("Daily", row.over_cycle);
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(row.local_image, size);
		// The 1200x900 photo is stored 600 wide, half its width.
		assertEquals(600, size.outWidth);
		assertEquals(Arrays.asList("[[S003]:" + TODAY + ", ] 2"), groups(screen));

		note(screen, "Front shelf");
		assertEquals(Arrays.asList("[[S003]:" + TODAY + ", Front shelf] 2"), groups(screen));
		// The note lands on the second stored row; reopening the dialog shows it, and button2
		// closes it without a change.
		assertEquals("Front shelf", photos(1).get(1).note);
		screen.findViewById(R.id.imageButton2).performClick();
		assertEquals("Front shelf", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.editText1)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();

		ListView list = (ListView) screen.findViewById(R.id.listView1);
		// First laid-out row, first image of its image strip.
		View image = ((ViewGroup) list.getChildAt(0).findViewById(R.id.linearLayout1)).getChildAt(0);
		assertNotNull(((ImageView) image.findViewById(R.id.imageView1)).getDrawable());
		assertTrue(image.performLongClick());
		// Item 0 of the long-click dialog deletes the photo, leaving one row and one image in the
		// group.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		idle();
		assertEquals(1, photos(1).size());
		assertEquals(Arrays.asList("[[S003]:" + TODAY + ", Front shelf] 1"), groups(screen));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anIssuePhotoIsAnnotatedInThePhotoEditor() throws Exception {
		ShopOverviewActivity screen = tile(panel(), "Issue");
		takePhoto(screen);
		IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(YPhotoEditActivity.class.getName(), edit.intent.getComponent().getClassName());
		String path = photos(2).get(0).local_image;
		// The editor receives the stored photo's path as its "URI" extra.
		assertEquals(path, edit.intent.getStringExtra("URI"));

		YPhotoEditActivity editor = Robolectric.buildActivity(YPhotoEditActivity.class, edit.intent).setup().get();
		Spinner shapes = (Spinner) editor.findViewById(R.id.spinner1);
		// Shape entry 2 is "Rect".
		assertEquals("Rect", shapes.getAdapter().getItem(2));
		shapes.setSelection(2);
		idle();
		PhotoEditView view = (PhotoEditView) editor.findViewById(R.id.view1);
		drag(view, 40, 40, 200, 150);
		editor.findViewById(R.id.btn_save).performClick();
		assertTrue(editor.isFinishing());

		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(600, saved.getWidth());
		// The view scales the 600x450 photo by the smaller of its two ratios; dividing view points
		// by that scale gives photo points, so at scale 0.5 view x 40 is photo x 80.
		float scale = Math.min((float) view.getWidth() / 600, (float) view.getHeight() / 450);
		// The drag from (40,40) to (200,150) draws a rectangle: view point (40,100) is on its left
		// edge and is red, (120,100) is inside it and is not.
		assertTrue(red(saved, (int) (40 / scale), (int) (100 / scale)));
		assertFalse(red(saved, (int) (120 / scale), (int) (100 / scale)));

		// Returning from the editor leaves one group with one image.
		shadowOf(screen).receiveResult(edit.intent, Activity.RESULT_OK, null);
		idle();
		assertEquals(Arrays.asList("[[S003]:" + TODAY + ", ] 1"), groups(screen));
	}

	@Test
	public void promotionPhotosCarryThePickedPromotion() throws Exception {
		ShopPanelActivity panel = panel();
		// Loads the promotions first, so the Promotion screen has entries to offer.
		Robolectric.buildIntentService(DownloadShopPromotionService.class, new Intent(app(), DownloadShopPromotionService.class)).create()
				.handleIntent();
		ShopOverviewActivity screen = tile(panel, "Promotion");
		Spinner promotions = (Spinner) screen.findViewById(R.id.spinner1);
		assertEquals(View.VISIBLE, promotions.getVisibility());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < promotions.getAdapter().getCount(); i++)
			names.addAll(texts(promotions.getAdapter().getView(i, null, promotions)));
		// The first entry is "---None---", followed by the loaded promotions.
		assertEquals(Arrays.asList("---None---", "TV summer discount", "Fridge gift pack"), names);
		promotions.setSelection(1);
		idle();
		takePhoto(screen);

		ShopOverview row = photos(3).get(0);
		assertEquals(1, row.promotion_id);
		// A photo takes the picked promotion's id, and its note is the shop code joined to the
		// promotion name.
		assertEquals("S003 - TV summer discount", row.note);
		assertEquals(Arrays.asList("[[S003]:" + TODAY + ", S003 - TV summer discount] 1"), groups(screen));

		// The screen is recreated while the camera is in front; the result comes before it resumes.
		ActivityController<ShopOverviewActivity> open = Robolectric.buildActivity(ShopOverviewActivity.class, screen.getIntent()).setup();
		((Spinner) open.get().findViewById(R.id.spinner1)).setSelection(1);
		idle();
		open.get().findViewById(R.id.imageButton1).performClick();
		IntentForResult camera = shadowOf(open.get()).getNextStartedActivityForResult();
		ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg",
				new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		Bundle state = new Bundle();
		// State is saved while the camera is in front and the screen is destroyed.
		open.pause().saveInstanceState(state).stop().destroy();
		ActivityController<ShopOverviewActivity> again = Robolectric.buildActivity(ShopOverviewActivity.class, screen.getIntent()).create(state)
				.start().restoreInstanceState(state).postCreate(state);
		// The camera result is delivered to the recreated screen before resume; both rows must
		// still carry promotion 1, so the pick survives recreation.
		again.get().onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		again.resume().visible();
		assertEquals(2, photos(3).size());
		for (ShopOverview taken : photos(3))
			assertEquals("1 S003 - TV summer discount", taken.promotion_id + " " + taken.note);
	}

	@Test
	public void theDisplayButtonOpensTheFirstDisplayQuestionWithPlaceholderAnswers() {
		ShopPanelActivity panel = panel();
		// Loads the survey questions first, which makes the Display screen's imgDisplay button
		// visible.
		Robolectric.buildIntentService(DownloadRISService.class, new Intent(app(), DownloadRISService.class)).create().handleIntent();
		ShopOverviewActivity screen = tile(panel, "Display");
		View display = screen.findViewById(R.id.imgDisplay);
		assertEquals(View.VISIBLE, display.getVisibility());
		display.performClick();
		idle();

		Intent input = nextActivity(screen);
		assertEquals(InputRISActivity.class.getName(), input.getComponent().getClassName());
		assertEquals("Display", input.getStringExtra("type"));
		// The first display question is sent with id 3, together with the shop and category.
		assertEquals(3, input.getIntExtra("question_Id", 0));
		assertEquals(3, input.getIntExtra("shop_Id", 0));
		assertEquals(1, input.getIntExtra("cate_id", 0));
		// Pressing the button records today's Display survey for shop 3.
		assertTrue(new SurveyResultController(app()).checkSurveyByShop(3, 1, TODAY, "Display"));
	}

	@Test
	public void imageListShowsThePhotosAndOpensTheEditor() throws Exception {
		signIn("staff2", "staff234");
		ImageGridViewActivity empty = Robolectric.buildActivity(ImageGridViewActivity.class).setup().get();
		// With no photos the grid stays empty once the loading dialog closes.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((GridView) empty.findViewById(R.id.myGrid)).getAdapter().getCount());

		TakePhotoActivity camera = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
		camera(camera);
		// The photo's file name is the one the screen shows in lbl_title.
		File photo = new File(images(), ((TextView) camera.findViewById(R.id.lbl_title)).getText().toString());
		new quademex.com.core.Helper(app()).ImagePreview(photo, 100); // the photo screens' previews go to Images/Thumds

		ImageGridViewActivity list = Robolectric.buildActivity(ImageGridViewActivity.class).setup().get();
		final GridView grid = (GridView) list.findViewById(R.id.myGrid);
		// Waits for the grid to be filled and the loading dialog to close before reading it.
		waitFor(() -> grid.getAdapter().getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertNotNull(((ImageView) cell.findViewById(R.id.thumbImage)).getDrawable());
		grid.performItemClick(cell, 0, 0);
		Intent edit = nextActivity(list);
		assertEquals(YPhotoEditActivity.class.getName(), edit.getComponent().getClassName());
		// A tap on the cell opens the editor with the photo's absolute path.
		assertEquals(photo.getAbsolutePath(), edit.getStringExtra("URI"));
	}

	@Test
	public void listImageShowsTheImagesOfOneGroup() throws Exception {
		ShopOverviewActivity screen = tile(panel(), "Display");
		takePhoto(screen);
		takePhoto(screen);
		// First Display group of S003.
		ShopOverview group = new ShopOverviewController(app()).getGroup("S003", 1, 1, -1, false).get(0);

		ListImageActivity images = Robolectric.buildActivity(ListImageActivity.class,
				new Intent(app(), ListImageActivity.class).putExtra("OVERVIEW", group)).setup().get();
		GridView grid = (GridView) images.findViewById(R.id.gridView1);
		assertEquals(2, grid.getAdapter().getCount());
		// The group's two images fill a grid two columns wide.
		assertEquals(2, grid.getNumColumns());
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent open = nextActivity(images);
		assertEquals(Intent.ACTION_EDIT, open.getAction());
		// Tapping image 1 sends ACTION_EDIT for the second stored photo, so the grid keeps the
		// stored order.
		assertEquals(photos(1).get(1).local_image, open.getData().getPath());

		// Opened without an OVERVIEW extra, the screen finishes at once.
		assertTrue(Robolectric.buildActivity(ListImageActivity.class).setup().get().isFinishing());
	}

	/** The board's photo slots, in order. */
	private static List<ImageView> slots(Activity screen) {
		List<ImageView> out = new ArrayList<ImageView>();
		collect(screen.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<ImageView> out) {
		// Photo slots are image views tagged with an Integer; the walk is depth first, so slots
		// come in layout order.
		if (view instanceof ImageView && view.getTag() instanceof Integer)
			out.add((ImageView) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aDisplayBoardIsSavedStoredAndUploaded() throws Exception {
		signIn("staff2", "staff234");
		ShopCreateDisplayActivity screen = Robolectric.buildActivity(ShopCreateDisplayActivity.class, board(ShopCreateDisplayActivity.class, 0))
				.setup().get();
		List<ImageView> slots = slots(screen);
		// The display board has six slots; slot 1 takes a photo from the camera.
		assertEquals(6, slots.size());
		slots.get(1).performClick();
		camera(screen);
		assertNotNull(slots.get(1).getDrawable());
		Intent upload = save(screen);

		String path = upload.getStringExtra("FilePath");
		// The board image is saved under the shop's Display folder in SRS Mobile/Images with an
		// IMAGE_ name.
		assertTrue(path.contains("/SRS Mobile/Images/S003/Display/IMAGE_"));
		Bitmap saved = BitmapFactory.decodeFile(path);
		ImageView photo = slots.get(1), empty = slots.get(0);
		// The board is read at each slot's centre: slot 1 holds the black camera photo, while
		// empty slot 0 is not black.
		assertEquals(Color.BLACK, saved.getPixel(photo.getLeft() + photo.getWidth() / 2, photo.getTop() + photo.getHeight() / 2));
		assertFalse(Color.BLACK == saved.getPixel(empty.getLeft() + empty.getWidth() / 2, empty.getTop() + empty.getHeight() / 2));
		// The new board row has no upload status yet.
		assertEquals(Arrays.asList(path + "=null"), boards(1));

		Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
		// The upload marks the row 1, and the server's newest board row carries its file name,
		// shop, category, type and user 102.
		waitFor(() -> boards(1).get(0).endsWith("=1"));
		JSONObject stored = serverRows("boards").get(serverRows("boards").size() - 1);
		assertEquals(new File(path).getName(), stored.getString("file_name"));
		assertEquals("S003", stored.getString("shop_code"));
		assertEquals(1, stored.getInt("cate_id"));
		assertEquals(1, stored.getInt("over_type"));
		assertEquals(102, stored.getInt("user_id"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void promotionAndIssueBoardsAreShownForTheShopAndTheOverviewShowsItsTabs() throws Exception {
		signIn("staff2", "staff234");
		File picked = new File(app().getCacheDir(), "picked.jpg");
		// A black 400x300 image that stands for the picture chosen in the gallery.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", picked);
		ShopCreatePromotionActivity promotion = Robolectric.buildActivity(ShopCreatePromotionActivity.class,
				board(ShopCreatePromotionActivity.class, 1)).setup().get();
		slots(promotion).get(2).performClick();
		// In SELECT_PHOTO 1 mode a promotion slot opens ACTION_PICK, and the picked URI fills the
		// slot.
		IntentForResult gallery = shadowOf(promotion).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		shadowOf(promotion).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertNotNull(slots(promotion).get(2).getDrawable());
		Intent promotionUpload = save(promotion);
		String promotionBoard = promotionUpload.getStringExtra("FilePath");

		ShopCreateIssueActivity issue = Robolectric.buildActivity(ShopCreateIssueActivity.class, board(ShopCreateIssueActivity.class, 0))
				.setup().get();
		// The issue board has two slots.
		assertEquals(2, slots(issue).size());
		slots(issue).get(0).performClick();
		camera(issue);
		assertNotNull(slots(issue).get(0).getDrawable());
		String issueBoard = save(issue).getStringExtra("FilePath");
		ShopCreateIssueActivity picking = Robolectric.buildActivity(ShopCreateIssueActivity.class, board(ShopCreateIssueActivity.class, 1)).setup().get();
		slots(picking).get(1).performClick();
		camera(picking); // its two slots take photos in either mode
		assertNotNull(slots(picking).get(1).getDrawable());

		Intent shop = new Intent().putExtra("cate_id", 1).putExtra("shop_Id", 3).putExtra("shop_code", "S003");
		ShopPromotionActivity promotions = Robolectric.buildActivity(ShopPromotionActivity.class,
				new Intent(shop).setClass(app(), ShopPromotionActivity.class)).setup().get();
		GridView grid = (GridView) promotions.findViewById(R.id.gridView1);
		// The promotion list shows each stored board by file name; a tap opens the board file.
		assertEquals(Arrays.asList(new File(promotionBoard).getName()), texts(grid.getAdapter().getView(0, null, grid)));
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals(promotionBoard, nextActivity(promotions).getData().getPath());
		View cell = grid.getAdapter().getView(0, null, grid); // not uploaded: red title
		Robolectric.buildService(UploadService.class, promotionUpload).create().startCommand(0, 1);
		waitFor(() -> boards(3).get(0).endsWith("=1"));
		grid = (GridView) Robolectric.buildActivity(ShopPromotionActivity.class, promotions.getIntent()).setup().get().findViewById(R.id.gridView1);
		// Reusing the earlier cell as convertView checks that the adapter resets the title's
		// background to transparent once the board is uploaded.
		TextView title = (TextView) grid.getAdapter().getView(0, cell, grid).findViewById(R.id.textView1);
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) title.getBackground()).getColor());

		ShopIssueActivity_buk issues = Robolectric.buildActivity(ShopIssueActivity_buk.class,
				new Intent(shop).setClass(app(), ShopIssueActivity_buk.class)).setup().get();
		grid = (GridView) issues.findViewById(R.id.gridView1);
		// The issue list shows the issue board saved above.
		assertEquals(Arrays.asList(new File(issueBoard).getName()), texts(grid.getAdapter().getView(0, null, grid)));

		CurrentShopOverviewActivity tabs = Robolectric.buildActivity(CurrentShopOverviewActivity.class,
				new Intent(shop).setClass(app(), CurrentShopOverviewActivity.class).putExtra("OVERVIEW", 1)).setup().get();
		android.app.ActionBar bar = tabs.getActionBar();
		// OVERVIEW 1 opens in tab mode with "Display" and "Create Display"; choosing tab 1 moves
		// the pager to page 1.
		assertEquals(android.app.ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		assertEquals("Display", bar.getTabAt(0).getText());
		assertEquals("Create Display", bar.getTabAt(1).getText());
		bar.selectTab(bar.getTabAt(1));
		idle();
		assertEquals(1, ((android.support.v4.view.ViewPager) tabs.findViewById(R.id.layout_root)).getCurrentItem());
	}

	@Test
	public void takePhotoKeepsThePhotoUnderImages() throws Exception {
		signIn("staff2", "staff234");
		TakePhotoActivity screen = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
		camera(screen);
		String name = ((TextView) screen.findViewById(R.id.lbl_title)).getText().toString();
		// Saved names start with IMAGE_ and today's date without dashes.
		assertTrue(name.startsWith("IMAGE_" + TODAY.replace("-", "") + "_"));
		assertTrue(new File(images(), name).length() > 0);
		assertNotNull(((ImageView) screen.findViewById(R.id.preview)).getDrawable());
	}

	@Test
	public void photoLimitsPerType() throws Exception {
		ShopPanelActivity panel = panel();
		ShopOverviewActivity display = tile(panel, "Display");
		// Seven attempts store only six Display photos, and the seventh ends in a toast.
		for (int i = 0; i < 7; i++)
			takePhoto(display);
		assertEquals(6, photos(1).size());
		assertEquals("Maximum 6 images", lastToast());

		ShopOverviewActivity issue = tile(panel, "Issue");
		for (int i = 0; i < 3; i++)
			takeIssuePhoto(issue);
		assertEquals(2, photos(2).size());
		assertEquals("Enter note before create new issue", lastToast());
		note(issue, "Broken stand");
		takeIssuePhoto(issue);
		assertEquals(3, photos(2).size());

		ShopOverviewActivity promotion = tile(panel, "Promotion");
		// Without a chosen promotion no photo is taken and nothing is stored.
		takePhoto(promotion);
		assertEquals("Please choose promotion first", lastToast());
		assertTrue(photos(3).isEmpty());
	}

	@Test
	public void photosAreGroupedByDayAndNote() throws Exception {
		ShopPanelActivity panel = panel();
		ShopOverviewController photos = new ShopOverviewController(app());
		// Two old rows and three of today, in two notes; over_transaction rises from 1000 by one
		// per row.
		String[][] rows = { { "2024-05-01", "Old wall" }, { "2024-05-01", "Old wall" }, { TODAY, "Wall" }, { TODAY, "Wall" }, { TODAY, "Window" } };
		long time = 1000;
		for (String[] r : rows) {
			ShopOverview row = new ShopOverview();
			row.over_shopcode = "S003";
			row.shop_Id = 3;
			row.cate_Id = 1;
			row.over_type = 1;
			row.created_date = r[0];
			row.note = r[1];
			row.over_transaction = time++;
			photos.insert(row);
		}
		ShopOverview other = new ShopOverview();
		other.over_shopcode = "S004";
		other.cate_Id = 1;
		other.over_type = 1;
		other.created_date = TODAY;
		other.over_transaction = time;
		// A row of another shop, S004, must not show up in S003's groups.
		photos.insert(other);

		// Adds the server's overview rows for category 1, which bring the issue group OVERVIEW-3.
		Robolectric.buildIntentService(DownloadShopOverviewService.class,
				new Intent(app(), DownloadShopOverviewService.class).putExtra("cate_id", 1)).create().handleIntent();

		// Groups are per day and note: today's groups come before the older day's, and Window,
		// with the latest transaction, before Wall.
		assertEquals(Arrays.asList("[[S003]:" + TODAY + ", Window] 1", "[[S003]:" + TODAY + ", Wall] 2", "[[S003]:2024-05-01, Old wall] 2"),
				groups(tile(panel, "Display")));
		ShopOverviewActivity issues = tile(panel, "Issue");
		assertEquals(Arrays.asList("[[S003]:OVERVIEW-3, Broken demo unit] 1"), groups(issues));
		ListView list = (ListView) issues.findViewById(R.id.listView1);
		final ImageView fromServer = (ImageView) ((ViewGroup) list.getChildAt(0).findViewById(R.id.linearLayout1)).getChildAt(0)
				.findViewById(R.id.imageView1);
		// The server photo's image loads asynchronously, so the test waits for a drawable.
		waitFor(() -> fromServer.getDrawable() != null);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoEditorUndoesTheLastShapeClearsAllAndSavesOverTheFile() throws Exception {
		signIn("staff2", "staff234");
		File file = new File(app().getCacheDir(), "issue.png");
		BufferedImage white = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
		// An all-white 200x150 PNG, so red strokes stand out.
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 150; y++)
				white.setRGB(x, y, 0xFFFFFF);
		ImageIO.write(white, "png", file);
		Intent open = new Intent(app(), YPhotoEditActivity.class).putExtra("URI", file.getPath());

		YPhotoEditActivity editor = Robolectric.buildActivity(YPhotoEditActivity.class, open).setup().get();
		PhotoEditView view = (PhotoEditView) editor.findViewById(R.id.view1);
		// The first stroke uses the default shape; shape entry 3 is then chosen for a second drag.
		drag(view, 20, 20, 180, 20);
		Spinner shapes = (Spinner) editor.findViewById(R.id.spinner1);
		shapes.setSelection(3);
		idle();
		drag(view, 20, 60, 180, 140);
		// btn_under takes back the last shape, so after Save only the first stroke, at y 20, is
		// red.
		editor.findViewById(R.id.btn_under).performClick();
		editor.findViewById(R.id.btn_save).performClick();
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		// Saving writes over the same file and keeps its 200 width.
		assertEquals(200, saved.getWidth());
		assertTrue(red(saved, 100, 20));
		assertFalse(red(saved, 100, 140));

		editor = Robolectric.buildActivity(YPhotoEditActivity.class, open).setup().get();
		view = (PhotoEditView) editor.findViewById(R.id.view1);
		// A touch before the photo is first drawn, as one with no photo at all, is taken.
		long t = SystemClock.uptimeMillis();
		assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0)));
		PhotoEditView empty = (PhotoEditView) Robolectric.buildActivity(YPhotoEditActivity.class).setup().get().findViewById(R.id.view1);
		// A touch is also taken by an editor opened with no photo at all.
		assertTrue(empty.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0)));
		drag(view, 20, 100, 180, 100);
		// Clear All drops the unsaved stroke at y 100, while the stroke saved earlier stays in the
		// file.
		editor.findViewById(R.id.btn_clearAll).performClick();
		editor.findViewById(R.id.btn_save).performClick();
		saved = BitmapFactory.decodeFile(file.getPath());
		assertTrue(red(saved, 100, 20));
		assertFalse(red(saved, 100, 100));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aSidewaysPhotoIsResizedUpright() throws Exception {
		File photo = new File(app().getCacheDir(), "sideways.jpg");
		BufferedImage white = new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB);
		white.getGraphics().fillRect(0, 0, 800, 400);
		ImageIO.write(white, "jpg", photo);
		android.media.ExifInterface exif = new android.media.ExifInterface(photo.getPath());
		// Marks the 800x400 image as rotated 90 degrees in its EXIF data.
		exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, String.valueOf(android.media.ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		quademex.com.core.ImageUtils.ResizeImage(photo);
		Bitmap upright = BitmapFactory.decodeFile(photo.getPath());
		// Turned upright the photo is 400x800; the expected 300x600 is that at three quarters.
		assertEquals(300, upright.getWidth());
		assertEquals(600, upright.getHeight());
		// A pixel near the bottom-right corner is still light, so the turned image fills its whole
		// frame.
		assertTrue(Color.red(upright.getPixel(290, 590)) > 200);
	}

	@Test
	public void theFirstDayOfAWeekIsItsMonday() {
		java.util.Calendar day = java.util.Calendar.getInstance();
		// Monday is set as the first day here, so DAY_OF_WEEK and WEEK_OF_YEAR are read the way
		// the helper's result is checked.
		day.setFirstDayOfWeek(java.util.Calendar.MONDAY);
		quademex.com.core.Helper helper = new quademex.com.core.Helper(app());
		// This year and the year two back, so the check does not rest on one year's calendar.
		for (int year : new int[] { day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.YEAR) - 2 }) {
			day.setTime(helper.getFirstDayOfWeek(year, 10));
			assertEquals(java.util.Calendar.MONDAY, day.get(java.util.Calendar.DAY_OF_WEEK));
			assertEquals(0, day.get(java.util.Calendar.HOUR_OF_DAY));
			assertEquals(year, day.get(java.util.Calendar.YEAR));
			assertEquals(10, day.get(java.util.Calendar.WEEK_OF_YEAR));
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void uploadServiceMarksOnlyTheUploadedBoardsAndRetriesTheOthers() throws Exception {
		signIn("staff2", "staff234");
		// Two promotion boards are saved and their UploadService starts are kept for later.
		Intent first = save(Robolectric.buildActivity(ShopCreatePromotionActivity.class, board(ShopCreatePromotionActivity.class, 0)).setup().get());
		Intent second = save(Robolectric.buildActivity(ShopCreatePromotionActivity.class, board(ShopCreatePromotionActivity.class, 0)).setup().get());
		int before = serverRows("boards").size();

		String port = System.getProperty("https.proxyPort");
		// Binds a free local port, then closes it, so connections sent to that port are refused.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		// While the https proxy port points there, the first upload fails and its row is marked 0.
		System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		ServiceController<UploadService> service = Robolectric.buildService(UploadService.class, first).create().startCommand(0, 1);
		try {
			waitFor(() -> boards(3).contains(first.getStringExtra("FilePath") + "=0"));
		} finally {
			// Restored in finally, so the second upload and later tests use the usual port.
			System.setProperty("https.proxyPort", port);
		}
		// The failed upload added nothing on the server.
		assertEquals(before, serverRows("boards").size());

		// The same service run with the second board marks both rows 1 and adds two server rows,
		// so the failed board is sent again as well.
		service.withIntent(second).startCommand(0, 2);
		waitFor(() -> boards(3).stream().allMatch(b -> b.endsWith("=1")));
		assertEquals(before + 2, serverRows("boards").size());
	}
}
