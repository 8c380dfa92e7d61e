/*
 * Drives the manager report screens with Robolectric, each time signed in as the manager with the
 * shops loaded, and checks both the requests the screens post to DownloadService and the rows they
 * then show. controller() and start() clear the recorded service starts right after setup, so
 * requested() finds only the request a screen posts after a short delay, and download() then runs
 * that service so its reply reaches the screen. row(), rows() and items() turn adapter contents
 * into plain strings for the assertions. Expected weeks and years come from Calendar at run time,
 * so the same tests hold in any week. until() polls a condition while it advances the paused main
 * looper, for work that finishes on other threads or after posted delays.
 */
package quademex.com.srsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import quademex.com.Adapters.ViewPagerAdapter;
import quademex.com.controls.vip.DashboardReportWeeklyFTVShelfShareFragment;
import quademex.com.controls.vip.ShopPanelActivity;
import quademex.com.libraries.URL;
import quademex.com.services.DownloadService;

/** The managers' screens against the stub server, signed in as the seed manager. */
public class ManagerReportsTest extends AppTest {
	/**
	 * Check-in labels from Sunday to Saturday, indexed by Calendar.DAY_OF_WEEK minus one: Sunday
	 * is 1 and maps to index 0, Monday is 2 and maps to lbl_emp_inout_mo.
	 */
	private static final int[] INOUT = { R.id.lbl_emp_inout_su, R.id.lbl_emp_inout_mo, R.id.lbl_emp_inout_tu, R.id.lbl_emp_inout_we,
			R.id.lbl_emp_inout_th, R.id.lbl_emp_inout_fr, R.id.lbl_emp_inout_sa };

	/** Lets the app's posted (also delayed) work and its own threads run until the condition holds. */
	private static void until(BooleanSupplier condition) {
		// Wall-clock limit of fifteen seconds, so a condition that never holds fails the test with
		// "timed out" instead of hanging it.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each pass moves the main looper's clock on by 50 ms so that delayed posts run, then
			// sleeps 10 ms to give the app's background threads time before the condition is
			// tested again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Rethrown unchecked, so neither until() nor its lambdas need a throws clause.
				throw new RuntimeException(e);
			}
		}
	}

	/** The DownloadService request the screen posts a moment after it starts or filters. */
	private static Intent requested() {
		// The screen's request is posted with a delay, so 300 ms of looper time run first; peek
		// leaves the intent queued for the runService call in download().
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Intent sent = shadowOf(app()).peekNextStartedService();
		// Fails the test when the next started service is some other service.
		assertEquals(DownloadService.class.getName(), sent.getComponent().getClassName());
		return sent;
	}

	/**
	 * Checks that the request is queued, then hands it to runService and returns the intent that
	 * runService gives back, whose extras the tests read.
	 */
	private static Intent download() {
		requested();
		return runService(DownloadService.class);
	}

	/** Signs the manager in, loads the shops (the divisions come from them) and starts the screen. */
	private static <T extends Activity> ActivityController<T> controller(Class<T> cls, Intent intent) {
		signIn("manager", "manager345");
		loadShops();
		// A null intent becomes a plain launch intent for the class; setup() takes the activity
		// through create, start, resume and visible.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent == null ? new Intent(app(), cls) : intent).setup();
		// Drops the starts made during sign-in, shop loading and setup; the screen's own request
		// is posted with a delay, so it is not yet among them and requested() finds it later.
		shadowOf(app()).clearStartedServices();
		return controller;
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return controller(cls, intent).get();
	}

	/**
	 * Builds the row's view fresh, with no convertView, so nothing left over from another position
	 * can leak into its texts.
	 */
	private static List<String> row(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list));
	}

	/**
	 * Joins the texts of every row into one flat list; row boundaries are lost, so callers use it
	 * only for contains checks.
	 */
	private static List<String> rows(ListView list) {
		List<String> all = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			all.addAll(row(list, i));
		return all;
	}

	/**
	 * Uses String.valueOf on each item, so a null item becomes the string "null" instead of
	 * throwing.
	 */
	private static List<String> items(Spinner spinner) {
		List<String> out = new ArrayList<String>();
		Adapter adapter = spinner.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			out.add(String.valueOf(adapter.getItem(i)));
		return out;
	}

	private static int week() {
		return Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
	}

	/** This week as the screen's week list offers it: its last (52nd) in a 53rd week. */
	private static int offeredWeek(Activity screen) {
		// Caps this week by the length of the week list: in week 20 it gives 20, in week 53 with
		// 52 entries offered it gives 52. Callers select index picked - 1.
		return Math.min(week(), ((Spinner) screen.findViewById(R.id.sp_month)).getCount());
	}

	private static int year() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** The year of this week, which from the Sunday of the week that holds 1 January is the next one. */
	private static int weekYear() {
		return Calendar.getInstance().getWeekYear();
	}

	@Test
	public void reportHomeOpensEachScreen() {
		// The home list must hold exactly one entry per screen, in this order, and each click is
		// matched against the next activity started.
		GeneralReportActivity home = start(GeneralReportActivity.class, null);
		ListView list = (ListView) home.findViewById(R.id.listView1);
		Class<?>[] screens = { Vip_AttendaceActivity.class, MessagesSelloutWeeklyNationwideActivity.class, MessagesSelloutReportByValuesActivity.class,
				ShopListActivity.class, DashboardReportWeeklyActivity.class, DashboardReportWeeklyFTVShelfShareActivity.class,
				DashboardReportWeeklyFTVSellOutActivity.class };
		assertEquals(screens.length, list.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			list.performItemClick(null, i, list.getAdapter().getItemId(i));
			assertEquals(screens[i].getName(), nextActivity(home).getComponent().getClassName());
		}
	}

	@Test
	public void attendanceShowsPlanAndCheckInsOfTheWeekByEmployeeType() throws Exception {
		seedTheWeeksTheAppNames("attendance", 0);
		Vip_AttendaceActivity screen = start(Vip_AttendaceActivity.class, null);
		Intent sent = download();
		// Year and week are joined as strings without padding, so in week 7 of year Y the extra
		// reads "Y7", not "Y07".
		assertEquals("" + year() + week(), sent.getStringExtra("WeekOfYear"));
		// The default of -1 would show up if the extra were missing; the first load asks for type
		// 0.
		assertEquals(0L, sent.getLongExtra("EmployeeType", -1));

		ListView list = (ListView) screen.findViewById(R.id.listView1);
		// The first load gives three rows; row 1 is numbered "2/3." and carries Monday's plan, an
		// empty Sunday and today's check-in and check-out times.
		assertEquals(3, list.getAdapter().getCount());
		View lan = list.getAdapter().getView(1, null, list);
		assertTrue(texts(lan).contains("2/3. LAN NGUYEN"));
		assertEquals("S002", ((TextView) lan.findViewById(R.id.lbl_emp_plan_mo)).getText().toString());
		assertEquals("", ((TextView) lan.findViewById(R.id.lbl_emp_plan_su)).getText().toString());
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Picks today's check-in label through INOUT, so the assertion holds on any weekday.
		assertEquals("09:02-18:05", ((TextView) lan.findViewById(INOUT[today - 1])).getText().toString());

		View panel = screen.findViewById(R.id.panel_search);
		// The search button opens the filter panel and the filter button closes it again; the
		// filter also makes the screen post a fresh request.
		screen.findViewById(R.id.btn_search).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		((Spinner) screen.findViewById(R.id.sp_empType)).setSelection(1);
		screen.findViewById(R.id.btn_filter).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		// Makes sure the filtered request is queued before the list is scrolled, so the scroll
		// happens while that reply is still pending.
		requested();
		// Scrolling on while the new reply is awaited asks only for rows that are still there.
		list.scrollListBy(300);
		// The second spinner entry sends employee type 1.
		assertEquals(1L, runService(DownloadService.class).getLongExtra("EmployeeType", -1));

		assertEquals(2, list.getAdapter().getCount());
		View hoa = list.getAdapter().getView(1, null, list);
		// With type 1 the list has two rows, and row 1 shows its shop and its morning and
		// afternoon shops under labelled texts.
		assertTrue(texts(hoa).containsAll(Arrays.asList("[SHOP]: S005 - Shop Echo", "[SHOP MORNING]: S005", "[SHOP AFTERNOON]: S001")));
		assertEquals("08:15-17:10", ((TextView) hoa.findViewById(INOUT[today - 1])).getText().toString());
		// The call button starts ACTION_CALL with a tel: URI built from the row's phone number.
		hoa.findViewById(R.id.btCall).performClick();
		Intent call = nextActivity(screen);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0911000203", call.getDataString());
	}

	@Test
	public void workingPlanOfAShopShowsEachDayUnderItsOwnLabel() throws Exception {
		seedTheWeeksTheAppNames("attendance", 0);
		// The week string is year and week joined without padding, the same form the attendance
		// request uses.
		Intent intent = new Intent(app(), Vip_EmployeeWorkingPlanActivity.class).putExtra("shop_code", "S001").putExtra("shop_Id", 1)
				.putExtra("weekOfYear", year() + "" + week());
		Vip_EmployeeWorkingPlanActivity screen = start(Vip_EmployeeWorkingPlanActivity.class, intent);
		Intent sent = download();
		assertEquals("S001", sent.getStringExtra("shop_code"));

		ListView list = (ListView) screen.findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		View hoa = list.getAdapter().getView(1, null, list);
		assertTrue(texts(hoa).containsAll(Arrays.asList("[ID]: E203", "HOA LE", "[M]: 0911000203")));
		// Expected plan labels from Sunday to Saturday; a day split between two shops shows both
		// codes joined by "/".
		String[] plan = { "", "S005/S001", "S001", "S005", "S001", "S005/S001", "" };
		int[] ids = { R.id.lbl_emp_plan_su, R.id.lbl_emp_plan_mo, R.id.lbl_emp_plan_tu, R.id.lbl_emp_plan_we, R.id.lbl_emp_plan_th,
				R.id.lbl_emp_plan_fr, R.id.lbl_emp_plan_sa };
		for (int d = 0; d < 7; d++)
			assertEquals(plan[d], ((TextView) hoa.findViewById(ids[d])).getText().toString());
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		assertEquals("08:15-17:10", ((TextView) hoa.findViewById(INOUT[today - 1])).getText().toString());
		ImageView avatar = (ImageView) hoa.findViewById(R.id.img_emp_avatar);
		// The avatar is loaded asynchronously, so the test only waits until a drawable appears.
		until(() -> avatar.getDrawable() != null);
	}

	@Test
	public void shopPanelShowsProfileContactsDisplaysAndWeeklySellout() {
		Intent intent = new Intent(app(), ShopPanelActivity.class).putExtra("shop_code", "S001").putExtra("shop_Id", 1);
		ShopPanelActivity panel = start(ShopPanelActivity.class, intent);
		ViewPager pager = (ViewPager) panel.findViewById(R.id.pager);
		// Kept in an array so that the lambda below can store each page's view while it looks for
		// it.
		View[] pages = new View[4];
		for (int k = 0; k < 4; k++) {
			pager.setCurrentItem(k);
			// Copied into a final local because the lambda cannot capture the changing loop
			// variable k.
			final int page = k;
			// Finds each page's fragment by the tag FragmentPagerAdapter gives it,
			// "android:switcher:" plus pager id and position, and waits until its view exists and
			// its progress bar is gone.
			until(() -> (pages[page] = panel.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView()) != null
					&& pages[page].findViewById(R.id.progressBar).getVisibility() == View.GONE);
		}

		List<String> profile = texts(pages[0].findViewById(R.id.panel_infos));
		assertTrue(profile.containsAll(Arrays.asList("Shop name", "Shop Alpha", "Region", "Central", "Grade LCD TV", "Grade Refrigerator")));
		// Grades are shown per category, such as "Grade LCD TV", and never under a bare "Grade"
		// label.
		assertFalse(profile.contains("Grade"));
		ImageView map = (ImageView) pages[0].findViewById(R.id.map_avatar);
		// The map image loads asynchronously, like the avatar in the working plan test.
		until(() -> map.getDrawable() != null);

		List<String> contacts = rows((ListView) pages[1].findViewById(R.id.listView1));
		assertTrue(contacts.containsAll(Arrays.asList("Staff One (PS)", "Hoa Le (RS)", "0911000203", "13:00-17:00")));

		ListView displays = (ListView) pages[2].findViewById(R.id.listView1);
		assertEquals(Arrays.asList("LCD TV"), row(displays, 0));
		// Row 1 of the displays list is rendered as an image alone, not as a row of texts.
		assertTrue(displays.getAdapter().getView(1, null, displays) instanceof ImageView);

		ListView sellout = (ListView) pages[3].findViewById(R.id.listView1);
		List<String> models = new ArrayList<String>();
		for (int i = 0; i < sellout.getAdapter().getCount(); i++)
			models.add(row(sellout, i).get(0));
		// The first text of each sell-out row is its model, and the summing row "Total" comes
		// last.
		assertEquals(Arrays.asList("TV-32A", "TV-43B", "UA43", "TV-55C", "Total"), models);
		List<String> weeks = texts(pages[3].findViewById(R.id.panel_weeks));
		// The week panel's second-to-last text is this week formatted with two digits, so week 7
		// reads "W07".
		assertEquals(String.format("W%02d", week()), weeks.get(weeks.size() - 2));
	}

	@Test
	public void weeklyDashboardGroupsSitesAndShowsThePickedWeekColumn() throws Exception {
		seedTheWeeksTheAppNames("sellout", 0);
		DashboardReportWeeklyActivity screen = start(DashboardReportWeeklyActivity.class, null);
		// Week n sits at spinner index n - 1.
		int picked = offeredWeek(screen);
		((Spinner) screen.findViewById(R.id.sp_month)).setSelection(picked - 1);
		screen.findViewById(R.id.btn_filter).performClick();
		Intent sent = download();
		assertEquals(year(), sent.getIntExtra("year", 0));
		assertEquals(picked, sent.getIntExtra("endWeek", 0));
		// Shops were loaded before the screen started, so the first division, 1, is asked for.
		assertEquals(1, sent.getIntExtra("cate_id", 0));

		// The list view exists only once the reply has been shown, so the test waits for it before
		// reading rows.
		until(() -> screen.findViewById(R.id.listView1) != null);
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		// A region header row holds only the region name; its shops follow it.
		assertEquals(Arrays.asList("Central"), row(list, 0));
		assertEquals("Shop Alpha", row(list, 1).get(0));
		assertTrue(rows(list).containsAll(Arrays.asList("East", "West", "Shop Echo")));
		Spinner columns = (Spinner) screen.findViewById(R.id.spinner1);
		List<String> expected = new ArrayList<String>();
		// Builds the picked week and the three before it through Calendar, so the labels also roll
		// back across the start of a year: picked week 10 gives Week 07 to Week 10.
		for (int w = 3; w >= 0; w--) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.WEEK_OF_YEAR, picked);
			c.add(Calendar.WEEK_OF_YEAR, -w);
			expected.add(String.format("Week %02d", c.get(Calendar.WEEK_OF_YEAR)));
		}
		// The test expects the labels in plain string order, so across a year start the earlier
		// "Week 01" would sort ahead of "Week 52".
		Collections.sort(expected);
		assertEquals(expected, items(columns));
		columns.setSelection(expected.indexOf(String.format("Week %02d", picked)));
		// Lets the selection handler run before the row is read again.
		shadowOf(Looper.getMainLooper()).idle();
		// Shop Alpha's sales of the picked week: this week's, or last week's in a 53rd week.
		assertEquals(Arrays.asList("Shop Alpha", "A", "1", picked == week() ? "52,000" : "39,500"), row(list, 1).subList(0, 4));
	}

	@Test
	public void withoutLoadedDivisionsTheDashboardAsksForAllOfThem() {
		signIn("manager", "manager345");
		// Built directly, without controller(), so that no shops and hence no divisions are
		// loaded.
		DashboardReportWeeklyActivity screen = Robolectric.buildActivity(DashboardReportWeeklyActivity.class).setup().get();
		// Clears the starts from setup so that download() finds the filter's request.
		shadowOf(app()).clearStartedServices();
		screen.findViewById(R.id.btn_filter).performClick();
		// With no divisions known, the request sends -1 as cate_id, and the reply then includes
		// Shop Delta.
		assertEquals(-1, download().getIntExtra("cate_id", 0));
		until(() -> screen.findViewById(R.id.listView1) != null);
		assertTrue(rows((ListView) screen.findViewById(R.id.listView1)).contains("Shop Delta"));
	}

	@Test
	public void shopListFromTheServerSearchesAndOpensTheShopsSellout() {
		Vip_ListShopActivity screen = start(Vip_ListShopActivity.class, null);
		download();
		ListView list = (ListView) screen.findViewById(R.id.lv_Shops);
		// The server returns five shops; typing "Bravo" narrows the list, which happens
		// asynchronously and is therefore polled.
		assertEquals(5, list.getAdapter().getCount());
		((TextView) screen.findViewById(R.id.txtSearch)).setText("Bravo");
		until(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		Intent next = nextActivity(screen);
		assertEquals(MessagesSelloutReportByValuesActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("S002", next.getStringExtra("shop_code"));
		// The week extra is an int, week-year times 100 plus week: week 5 of week-year Y gives Y *
		// 100 + 5, so the week always fills the last two digits.
		assertEquals(weekYear() * 100 + week(), next.getIntExtra("weekOfYear", 0));
	}

	@Test
	public void aScreenClosedBeforeItsReplyTakesItsDialogAlong() {
		signIn("manager", "manager345");
		// Each of these screens shows a progress dialog while its first reply is awaited.
		for (Class<? extends Activity> cls : Arrays.asList(Vip_ListShopActivity.class, Vip_AttendaceActivity.class, Vip_EmployeeWorkingPlanActivity.class)) {
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls).setup();
			// Cleared on every pass, so download() in this pass sees only this screen's request.
			shadowOf(app()).clearStartedServices();
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			// Destroying the screen must dismiss its dialog; download() afterwards still delivers
			// the reply to a screen that is gone.
			screen.pause().stop().destroy();
			assertFalse(progress.isShowing());
			download();
		}
	}

	@Test
	public void monthlySelloutOfAShopCountsItsMonthToDate() {
		Intent intent = new Intent(app(), MessagesSelloutReportByValuesActivity.class).putExtra("shop_code", "S002")
				.putExtra("weekOfYear", weekYear() * 100 + week());
		MessagesSelloutReportByValuesActivity screen = start(MessagesSelloutReportByValuesActivity.class, intent);
		((Spinner) screen.findViewById(R.id.sp_month)).setSelection(Calendar.getInstance().get(Calendar.MONTH));
		screen.findViewById(R.id.btn_filter).performClick();
		Intent sent = download();
		assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, sent.getIntExtra("month", 0));
		assertEquals("S002", sent.getStringExtra("shop_code"));

		until(() -> screen.findViewById(R.id.listView1) != null);
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		List<String> shop = row(list, 0), total = row(list, 1);
		assertEquals("Shop Bravo", shop.get(0));
		assertEquals("60,000", shop.get(1));
		// Index 3 is compared with "0" to check the shop's month-to-date column carries a value.
		assertFalse("0".equals(shop.get(3)));
		assertEquals("Total", total.get(0));
		// With a single shop, the Total row repeats the shop's four value columns.
		assertEquals(shop.subList(1, 5), total.subList(1, 5));
	}

	@Test
	public void nationwideTotalsAreBuiltOnceFromTheReply() {
		ActivityController<MessagesSelloutWeeklyNationwideActivity> controller = controller(MessagesSelloutWeeklyNationwideActivity.class, null);
		Activity screen = controller.get();
		int picked = offeredWeek(screen);
		((Spinner) screen.findViewById(R.id.sp_month)).setSelection(picked - 1);
		screen.findViewById(R.id.btn_filter).performClick();
		// Only requested() is called here, without running the service; the reply is built by hand
		// below.
		Intent sent = requested();
		assertEquals(picked, sent.getIntExtra("week", 0));
		assertEquals(URL.MessagesSelloutWeeklyNationwide, sent.getStringExtra("url"));

		// The reply as the service hands it over: a region and a "Nationwide" row without its percent.
		Bundle reply = new Bundle();
		reply.putString("result", "[{\"Region\":\"Central\",\"Shop Code\":\"1\",\"Shop Name\":\"Central\",\"TV-32A\":\"600\",\"UA43\":\"1,400\","
				+ "\"Actual\":\"2,000\",\"Target\":\"4,000\",\"Percent\":\"50%\",\"Promoter\":\"2\"},"
				+ "{\"Region\":\"Nationwide\",\"Shop Code\":\"N\",\"Shop Name\":\"Nationwide\",\"TV-32A\":\"100\",\"UA43\":\"650\","
				+ "\"Actual\":\"750\",\"Target\":\"1,000\",\"Percent\":\"\",\"Promoter\":\"1\"}]");
		((ResultReceiver) sent.getParcelableExtra("receiver")).send(1005, reply);
		until(() -> screen.findViewById(R.id.listView1) != null);

		ListView list = (ListView) screen.findViewById(R.id.listView1);
		List<String> columns = items((Spinner) screen.findViewById(R.id.spinner1));
		assertEquals("Total", columns.get(0));
		// "Total" comes first among the columns and the remaining entries are the reply's model
		// columns, compared as sets since their order is not checked.
		assertEquals(new TreeSet<String>(Arrays.asList("TV-32A", "UA43")), new TreeSet<String>(columns.subList(1, columns.size())));
		// Rows read name, target, promoter, actual and percent; the empty Nationwide percent
		// becomes 750 of 1,000, which is 75%.
		assertEquals(Arrays.asList("Nationwide", "1,000", "1", "750", "75%"), row(list, 1));
		// Total sums the two reply rows: target 4,000 + 1,000 = 5,000, promoters 2 + 1 = 3, actual
		// 2,000 + 750 = 2,750, and 2,750 of 5,000 is 55%.
		assertEquals(Arrays.asList("Total", "5,000", "3", "2,750", "55%"), row(list, 2));

		// After a pause and resume the list still has three rows with the same totals, so resuming
		// adds no second Total row.
		controller.pause().resume();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(Arrays.asList("Total", "5,000", "3", "2,750", "55%"), row(list, 2));
	}

	@Test
	public void weeklySelloutOfAShopFollowsTheDivision() {
		Intent intent = new Intent(app(), MessagesSelloutWeeklyByShopDetailsActivity.class).putExtra("cate_id", 2).putExtra("shop_Id", 1)
				.putExtra("shop_code", "S001").putExtra("shop_name", "Shop Alpha").putExtra("shop_address", "1 First Street");
		MessagesSelloutWeeklyByShopDetailsActivity screen = start(MessagesSelloutWeeklyByShopDetailsActivity.class, intent);
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		// This screen loads without an explicit download() call, so the row count is polled.
		until(() -> list.getAdapter().getCount() == 5);
		Spinner divisions = (Spinner) screen.findViewById(R.id.sp_division);
		// The second division leaves one model row and a Total that repeats its values.
		divisions.setSelection(1);
		until(() -> list.getAdapter().getCount() == 2);
		assertEquals("RF-200", row(list, 0).get(0));
		assertEquals("Total", row(list, 1).get(0));
		assertEquals(row(list, 0).subList(1, row(list, 0).size()), row(list, 1).subList(1, row(list, 1).size()));
	}

	@Test
	public void ftvScreensShowTheBrandsWeekByWeekUpToLastWeek() throws Exception {
		seedTheWeeksTheAppNames("shelfshare", 1);
		Calendar last = Calendar.getInstance();
		last.add(Calendar.WEEK_OF_YEAR, -1);
		// The label two-digit week that tests expect as the last shown week; Calendar moves week 1
		// back to the last week of the year before.
		String lastWeek = String.format("%02d", last.get(Calendar.WEEK_OF_YEAR));
		Activity sellout = start(DashboardReportWeeklyFTVSellOutActivity.class, null);
		// Already signed in and with shops loaded by start(), so the second screen is built
		// directly.
		Activity shelf = Robolectric.buildActivity(DashboardReportWeeklyFTVShelfShareActivity.class).setup().get();
		List<String> alpha = null;
		for (Activity screen : new Activity[] { sellout, shelf }) {
			// The sell-out screen shows five weeks and the shelf-share screen four, each week
			// taking two header texts and two children in a row's brand panel.
			int weeks = screen == sellout ? 5 : 4;
			until(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
			ListView list = (ListView) screen.findViewById(R.id.listView1);
			assertEquals(5, list.getAdapter().getCount());
			List<String> headers = texts(screen.findViewById(R.id.panel_samsung));
			assertEquals(2 * weeks, headers.size());
			// The second-to-last header is last week's number, so the current week is not shown.
			assertEquals(lastWeek, headers.get(headers.size() - 2));
			View row = list.getAdapter().getView(0, null, list);
			assertEquals(2 * weeks, ((LinearLayout) row.findViewById(R.id.panel_sony)).getChildCount());
			alpha = texts(row);
			// Each row starts with the shop's grade and a "1" before its brand values.
			assertEquals(Arrays.asList("A", "1"), alpha.subList(0, 2));
		}
		// Shop Alpha last week: 6 Samsung and 4 Sony sets on display.
		assertEquals("60%", alpha.get(2 + 2 * 3));
		// alpha is the shelf-share row: after grade and "1" come eight Samsung texts then eight
		// Sony texts, two per week, so offset 2 * 3 is last week's pair; 6 and 4 of 10 sets give
		// 60% and 40%.
		assertEquals("40%", alpha.get(2 + 8 + 2 * 3));

		// Cleared and given the shelf share page, the sell-out screen's pager shows that page, not the one it kept.
		ViewPagerAdapter pages = (ViewPagerAdapter) ((ViewPager) sellout.findViewById(R.id.pager)).getAdapter();
		// Empties the pager and gives it only the shelf-share page; idle() lets the pager take up
		// the change.
		pages.ClearPagers();
		pages.AddPage(DashboardReportWeeklyFTVShelfShareFragment.class, "FTV Shelf Share", new Bundle());
		idle();
		until(() -> sellout.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		// Eight header texts are four weeks, the shelf-share page's count, not the five of the
		// sell-out page.
		assertEquals(2 * 4, texts(sellout.findViewById(R.id.panel_samsung)).size());
	}

	@Test
	public void aDivisionPickedDuringALoadReplacesThatLoad() {
		signIn("manager", "manager345");
		loadShops();
		// The screens' loads wait here until the test runs them, so the pick comes while one waits.
		List<Runnable> loads = new ArrayList<Runnable>();
		// AsyncTask work is collected in loads instead of being run, so a pick can be made while a
		// load is still pending.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		Intent intent = new Intent().putExtra("shop_code", "S001");
		// Both FTV screens are opened for shop S001.
		Activity[] screens = { Robolectric.buildActivity(DashboardReportWeeklyFTVSellOutActivity.class, intent).setup().get(),
				Robolectric.buildActivity(DashboardReportWeeklyFTVShelfShareActivity.class, intent).setup().get() };
		for (Activity screen : screens) {
			((Spinner) screen.findViewById(R.id.sp_division)).setSelection(1);
			idle();
		}
		// Runs a copy of the list, so loads queued while these run are left for a later loop.
		for (Runnable load : new ArrayList<Runnable>(loads))
			load.run();
		idle();
		// Shop Alpha is graded A in the first division and B in the second.
		for (Activity screen : screens)
			assertEquals("B", row((ListView) screen.findViewById(R.id.listView1), 0).get(0));
		// A pick that comes once a load's work has returned, but before its result is shown, is loaded too.
		loads.clear();
		for (Activity screen : screens)
			((Spinner) screen.findViewById(R.id.sp_division)).setSelection(0);
		idle();
		for (Activity screen : screens)
			((Spinner) screen.findViewById(R.id.sp_division)).setSelection(1, false);
		// The division 0 loads finish and are shown during idle(); any load started for the later
		// pick is queued meanwhile and run by the next loop.
		for (Runnable load : new ArrayList<Runnable>(loads))
			load.run();
		loads.clear();
		idle();
		for (Runnable load : new ArrayList<Runnable>(loads))
			load.run();
		idle();
		for (Activity screen : screens) {
			// Both screens finish with the progress bar hidden and show the second division's
			// grade.
			assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
			assertEquals("B", row((ListView) screen.findViewById(R.id.listView1), 0).get(0));
		}
	}
}
