package quademex.com.srsmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import quademex.com.controller.AttendenceController;
import quademex.com.controller.ShopOverviewController;
import quademex.com.controller.SurveyResultController;
import quademex.com.entities.AttendanceInfo;
import quademex.com.entities.ShopOverview;
import quademex.com.entities.SurveyResultInfo;
import quademex.com.services.UploadAttendenceService;
import quademex.com.services.UploadDisplayNoteService;
import quademex.com.services.UploadOverviewService;
import quademex.com.services.UploadRISService;
import stubserver.StubServer;

public class UploadDataTest extends AppTest {
	/**
	 * Fixed once, when the class loads, in the yyyy-MM-dd form the rows store and the upload list
	 * shows.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	/**
	 * Each name gives different bytes, so a served image can be matched to the row that sent it.
	 */
	private static byte[] photo(String name) throws Exception {
		return ("photo " + name).getBytes("UTF-8");
	}

	private static String photoFile(String name) throws Exception {
		File file = new File(app().getFilesDir(), name + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write(photo(name));
		out.close();
		return file.getPath();
	}

	/** A check-in of staff2 at shop 3 as AttendanceActivity stores it. */
	private static void checkIn(double accuracy, boolean uploaded) throws Exception {
		AttendanceInfo item = new AttendanceInfo();
		item.shop_Id = 3;
		// The accuracy goes into the file name, e.g. checkin12.5.jpg, so two check-ins in one test
		// never share a photo file.
		item.image_url = photoFile("checkin" + accuracy);
		item.shop_code = "S003";
		item.check_date = TODAY;
		item.time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
		item.uploaded = uploaded;
		item.user_name = "staff2";
		item.latitude = 10.7725;
		item.longitude = 106.698;
		// The accuracy is stored as distance, and the tests read it back from the server to tell
		// which check-in was sent.
		item.distance = accuracy;
		item.shop_name = "Shop Charlie";
		item.user_Id = 102;
		new AttendenceController(app()).insert(item);
	}

	/** Two answers of staff2 at shop 3 today as RIS (locked) or as the display notes store them. */
	private static void answers(String type, int value) {
		SurveyResultController controller = new SurveyResultController(app());
		ArrayList<SurveyResultInfo> rows = new ArrayList<SurveyResultInfo>();
		for (int answer = 1; answer <= 2; answer++) {
			SurveyResultInfo info = new SurveyResultInfo();
			info.answer_Id = answer;
			info.question_Id = 1;
			info.value = value;
			info.cate_Id = 1;
			info.shop_Id = 3;
			info.shop_code = "S003";
			info.data_check = TODAY;
			info.emp_Id = 102;
			info.type = type;
			rows.add(info);
		}
		controller.insert(rows);
		// Only RIS answers are locked; display answers stay as inserted. Both kinds end up in the
		// server's ris_results table.
		if (type.equals("RIS"))
			controller.LockData(1, 3, TODAY, type);
	}

	/** A photo taken at shop 3 as ShopOverviewActivity stores it. */
	private static void overview(int overType, String note, boolean uploaded) throws Exception {
		ShopOverview item = new ShopOverview();
		item.shop_Id = 3;
		item.user_id = 102;
		item.cate_Id = 1;
		item.local_image = photoFile("overview" + note);
		item.over_shopcode = "S003";
		item.over_transaction = System.currentTimeMillis();
		item.created_date = TODAY;
		item.over_type = overType;
		item.uploaded = uploaded;
		item.note = note;
		item.over_cycle = "Daily";
		new ShopOverviewController(app()).insert(item);
	}

	private static int[] serverCounts() throws Exception {
		// The order is attendance, then answers, then overviews, and every expected array below
		// follows it.
		return new int[] { serverRows("attendance").size(), serverRows("ris_results").size(), serverRows("overviews").size() };
	}

	private static JSONObject last(String table) throws Exception {
		List<JSONObject> rows = serverRows(table);
		// This is the most recent row, and it throws if the table is empty.
		return rows.get(rows.size() - 1);
	}

	private static byte[] served(String path) throws Exception {
		return new URL("https://media.example" + path).openStream().readAllBytes();
	}

	/** Opens Upload Data from the home's side menu, presses the button and runs the chain as the system would. */
	private static UploadDataActivity uploadAll() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		clickMenu(main, "Upload Data");
		UploadDataActivity upload = Robolectric.buildActivity(UploadDataActivity.class, nextActivity(main)).setup().get();
		assertEquals(Color.TRANSPARENT, row(upload));
		// Cleared so that the services checked below are only those the button starts.
		shadowOf(app()).clearStartedServices();
		upload.findViewById(R.id.button1).performClick();
		// The services run in the order they are started, and none may be left after the overview
		// upload.
		runService(UploadAttendenceService.class);
		runService(UploadRISService.class);
		runService(UploadDisplayNoteService.class);
		runService(UploadOverviewService.class);
		assertNull(shadowOf(app()).getNextStartedService());
		// The button stays disabled after the chain ends, until work posted to the main looper
		// runs within five seconds.
		assertFalse(upload.findViewById(R.id.button1).isEnabled());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertTrue(upload.findViewById(R.id.button1).isEnabled());
		return upload;
	}

	/** The colour of the list's one row (shop 3 today): blue once all its data is uploaded. */
	private static int row(UploadDataActivity upload) {
		ListView list = (ListView) upload.findViewById(R.id.listView1);
		assertEquals(Arrays.asList("S003-Shop Charlie", TODAY), texts(list));
		// The list holds one row, so its first child carries that row's colour.
		return ((ColorDrawable) list.getChildAt(0).getBackground()).getColor();
	}

	@Test
	public void uploadDataSendsEachKindOnceAndListsTheDayUploaded() throws Exception {
		signIn("staff2", "staff234");
		loadShops();
		checkIn(12.5, false);
		answers("RIS", 5);
		answers("Display", 1);
		overview(1, "Front window", false);
		int[] before = serverCounts();

		UploadDataActivity upload = uploadAll();

		assertEquals(Color.BLUE, row(upload));
		int[] after = serverCounts();
		// There are four answer rows, because the two RIS and the two Display answers all go to
		// ris_results.
		assertArrayEquals(new int[] { before[0] + 1, before[1] + 4, before[2] + 1 }, after);
		JSONObject check = last("attendance");
		assertEquals("staff2", check.getString("emp_mobile"));
		assertEquals("Shop Charlie", check.getString("shop_name"));
		assertEquals(12.5, check.getDouble("distance"), 0);
		assertEquals(0, check.getInt("type"));
		assertArrayEquals(photo("checkin12.5"), served(check.getString("image")));
		JSONObject answer = last("ris_results");
		// The last answer sent is the second Display one: answer 2 with value 1 for user 102.
		assertEquals(Arrays.asList(3, 1, 2, 1, TODAY, "Display", 102), Arrays.asList(answer.get("shop_Id"), answer.get("cate_Id"),
				answer.get("answer_Id"), answer.get("value"), answer.get("data_check"), answer.get("type"), answer.get("user")));
		JSONObject photo = last("overviews");
		assertEquals(Arrays.asList(102, "S003", "Front window", 1), Arrays.asList(photo.get("user_id"), photo.get("over_shopcode"),
				photo.get("note"), photo.get("over_type")));
		assertArrayEquals(photo("overviewFront window"), served(photo.getString("over_image")));
	}

	@Test
	public void aRefusedUploadSaysSoLeavesTheRowsWaitingAndTheNextSendsOnlyThoseWaiting() throws Exception {
		signIn("staff2", "staff234");
		loadShops();
		checkIn(3, true);
		checkIn(4, false);
		answers("RIS", 2);
		overview(2, "Sent before", true);
		overview(2, "Broken stand", false);
		SharedPreferences share = app().getSharedPreferences("SRS_SHARE", 0);
		String token = share.getString("access_token", null);
		// With an unknown token the server refuses the uploads. The real token is kept so it can
		// be restored below.
		share.edit().putString("access_token", "expired").commit();
		int[] before = serverCounts();

		// A refused chain leaves the row uncoloured, shows the error toast and adds no server
		// rows.
		assertEquals(Color.TRANSPARENT, row(uploadAll()));
		assertEquals("Error: upload refused", lastToast());
		assertArrayEquals(before, serverCounts());

		share.edit().putString("access_token", token).commit();
		assertEquals(Color.BLUE, row(uploadAll()));
		// Only the waiting rows go: check-in 4 and "Broken stand". The rows stored as uploaded are
		// skipped, and the two RIS answers are sent once.
		assertArrayEquals(new int[] { before[0] + 1, before[1] + 2, before[2] + 1 }, serverCounts());
		assertEquals(4, last("attendance").getDouble("distance"), 0);
		assertEquals("Broken stand", last("overviews").getString("note"));
	}

	private static Fragment page(UploadDataActivity_bak tabs, int position) {
		((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(position);
		idle();
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", and the
		// page exists only after it has been selected and idled.
		return tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	/** The row's colour: yellow while it waits for upload. */
	private static int rowColour(Fragment page) {
		ListView list = (ListView) page.getView().findViewById(R.id.listView1);
		assertEquals(1, list.getChildCount());
		return ((ColorDrawable) list.getChildAt(0).getBackground()).getColor();
	}

	@Test
	public void eachUploadTabSendsItsPartAndStaysBusyUntilTheServiceEnds() throws Exception {
		signIn("staff2", "staff234");
		loadShops();
		checkIn(7, false);
		answers("RIS", 3);
		overview(1, "Shelf end", false);
		ActivityController<UploadDataActivity_bak> screen = Robolectric.buildActivity(UploadDataActivity_bak.class).setup();
		UploadDataActivity_bak tabs = screen.get();
		assertEquals(5, tabs.getActionBar().getTabCount());
		int[] before = serverCounts();

		Fragment ris = page(tabs, 0);
		assertEquals(Color.YELLOW, rowColour(ris));
		shadowOf(app()).clearStartedServices();
		View button = ris.getView().findViewById(R.id.button1);
		button.performClick();
		// The service's replies (one per shop, one at the end) reach the tab one at a time.
		Intent sent = shadowOf(app()).getNextStartedService();
		ResultReceiver tab = sent.getParcelableExtra("receiver");
		final List<Bundle> replies = new ArrayList<Bundle>();
		sent.putExtra("receiver", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				replies.add(resultData);
			}
		});
		Robolectric.buildIntentService(UploadRISService.class, sent).create().handleIntent();
		// There is one reply for the single shop and one at the end.
		assertEquals(2, replies.size());
		tab.send(100, replies.get(0));
		// After the first reply the tab is still busy; only the final reply re-enables the button.
		assertFalse(button.isEnabled());
		tab.send(100, replies.get(1));
		idle();
		assertTrue(button.isEnabled());
		// Uploaded RIS rows leave this tab's list.
		assertEquals(0, ((ListView) ris.getView().findViewById(R.id.listView1)).getCount());
		assertArrayEquals(new int[] { before[0], before[1] + 2, before[2] }, serverCounts());

		Fragment attendance = page(tabs, 1);
		assertEquals(Color.YELLOW, rowColour(attendance));
		attendance.getView().findViewById(R.id.button1).performClick();
		runService(UploadAttendenceService.class);
		// A row is yellow while it waits and has no colour once sent.
		assertEquals(Color.TRANSPARENT, rowColour(attendance));

		Fragment display = page(tabs, 2);
		assertEquals(Color.YELLOW, rowColour(display));
		display.getView().findViewById(R.id.button1).performClick();
		runService(UploadOverviewService.class);
		assertEquals(Color.TRANSPARENT, rowColour(display));
		assertArrayEquals(new int[] { before[0] + 1, before[1] + 2, before[2] + 1 }, serverCounts());

		// Uploads whose screen is closed before they end: the tabs opened next are not busy.
		attendance.getView().findViewById(R.id.button1).performClick();
		display.getView().findViewById(R.id.button1).performClick();
		// The screen is destroyed while both uploads are still pending, and their ends must not
		// leave the next screen busy.
		screen.pause().stop().destroy();
		runService(UploadAttendenceService.class);
		runService(UploadOverviewService.class);
		tabs = Robolectric.buildActivity(UploadDataActivity_bak.class).setup().get();
		assertTrue(page(tabs, 1).getView().findViewById(R.id.button1).isEnabled());
	}

	@Test
	public void workResultsShowTheLocalCheckInsAndForPosition2TheOverviewAndSurveyPages() throws Exception {
		signIn("staff1", "staff123");
		WorkResultingActivity staff1 = Robolectric.buildActivity(WorkResultingActivity.class, new Intent()).setup().get();
		// Before any rows exist, staff1's results have a single page.
		assertEquals(1, ((ViewPager) staff1.findViewById(R.id.pager)).getAdapter().getCount());
		shadowOf(app()).clearStartedServices();

		// This clears staff1's saved values, access_token among them, before staff2 signs in.
		app().getSharedPreferences("SRS_SHARE", 0).edit().clear().commit();
		signIn("staff2", "staff234");
		loadShops();
		checkIn(9, false);
		answers("RIS", 4);
		WorkResultingActivity results = Robolectric.buildActivity(WorkResultingActivity.class, new Intent()).setup().get();
		idle();
		ViewPager pager = (ViewPager) results.findViewById(R.id.pager);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
		assertEquals(Arrays.asList("Attendance", "Display", "Issue", "Promotion", "RIS"), titles);
		List<String> shown = texts(pager);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("[IN]: S003", "Shop Charlie", "Latitude: 10.7725")));

		// Page 4 is RIS, and it shows the locked answers with their shop, date and lock.
		pager.setCurrentItem(4);
		idle();
		shown = texts(pager);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("LCD TV", "S003", "Shop Charlie", TODAY, "Lock")));
	}
}
