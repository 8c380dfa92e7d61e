/*
 * Drives the app's report screens under Robolectric: monthly attendance, display history, the
 * overview filter dialog, the sell-out tables, helper and charts, attendance by user and the
 * shop's employee list. Most tests sign in, load the shops and build MainActivity through home.
 * They then open a screen, either by clicking a row of the home menu or by building the activity
 * with an intent carrying shop_Id, and read back the texts of table rows or list items. Screens
 * that load in the background are awaited with waitFor on something visible, such as a filled
 * table, a set adapter, a drawn photo or a hidden progress dialog. Expected years, months and week
 * labels are all derived from the one Calendar, now.
 */
package quademex.com.srsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.view.View;

import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.achartengine.GraphicalActivity;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import quademex.com.controls.DialogOverviewFilter;
import quademex.com.core.SellOutHelper;
import quademex.com.libraries.CreateChart;
import quademex.com.libraries.Utility;
import quademex.com.srsmobile.charts.MessagesSalesWeeklyByShopChart;

public class ReportsTest extends AppTest {
	/**
	 * Taken when the test instance is built, and JUnit 4 builds a new instance for each test
	 * method, so every test derives its expected dates from its own start time.
	 */
	private final Calendar now = Calendar.getInstance();

	/** Signed in with the shops loaded, on the home screen, which chooses the first division. */
	private MainActivity home(String username, String password) {
		signIn(username, password);
		return home();
	}

	/**
	 * Shops are loaded before MainActivity is built so the home screen sees them on setup; idle
	 * then runs the work that setup posted before the caller inspects the screen.
	 */
	private MainActivity home() {
		loadShops();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	/**
	 * Passes the adapter's own item id to performItemClick so the menu listener gets the same
	 * position and id a real tap would give; in these tests position 0 opens attendance and
	 * position 2 opens display history.
	 */
	private static Intent openMenu(MainActivity main, int position) {
		ListView menu = (ListView) main.findViewById(R.id.listView1);
		menu.performItemClick(null, position, menu.getAdapter().getItemId(position));
		return nextActivity(main);
	}

	/**
	 * The latest dialog is read right after the click, so it is the progress dialog the filter
	 * showed; the intent is read only after that dialog hides, when the next activity has been
	 * started.
	 */
	private static Intent filterAttendance(AttendanceServerActivity filter) {
		filter.findViewById(R.id.btFilterAtt).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		return nextActivity(filter);
	}

	/**
	 * Returns the same table so the wait can be chained inside an assertion.
	 */
	private static TableLayout filled(TableLayout table) {
		waitFor(() -> table.getChildCount() > 0);
		return table;
	}

	/**
	 * Index 0 is the header row in every table these tests read.
	 */
	private static List<String> row(TableLayout table, int index) {
		return texts(table.getChildAt(index));
	}

	/**
	 * Zero-padded to two digits, so week 7 gives "-W07"; callers compare it with endsWith against
	 * column labels.
	 */
	private String thisWeek() {
		return String.format("-W%02d", now.get(Calendar.WEEK_OF_YEAR));
	}

	@Test
	public void attendanceReportListsTheMonthsCheckInsAtTheShopWithPhotos() {
		MainActivity main = home("staff1", "staff123");
		Intent intent = openMenu(main, 0);
		AttendanceServerActivity filter = Robolectric.buildActivity(AttendanceServerActivity.class, intent).setup().get();
		Calendar day = Calendar.getInstance();
		// Forty days back always lands in an earlier month, and in January it also lands in the
		// previous year.
		day.add(Calendar.DATE, -40);
		((Spinner) filter.findViewById(R.id.spinYearAtt)).setSelection(now.get(Calendar.YEAR) - day.get(Calendar.YEAR));
		((Spinner) filter.findViewById(R.id.spinMonthAtt)).setSelection(day.get(Calendar.MONTH));
		((TextView) filter.findViewById(R.id.myautocompleteAtt)).setText("S001-Shop Alpha");

		AttendanceListActivity report = Robolectric.buildActivity(AttendanceListActivity.class, filterAttendance(filter)).setup().get();
		ListView list = (ListView) report.findViewById(R.id.list_attendance_server);
		// The two items are the day's check-in and check-out at S001.
		assertEquals(2, list.getAdapter().getCount());
		View in = list.getAdapter().getView(0, null, list);
		String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		assertEquals(Arrays.asList("[IN] S001", "Shop Alpha", "Latitude 10.7726", "Longitude 106.6981", date + " 08:05:00", "Staff One"), texts(in));
		List<String> out = texts(list.getAdapter().getView(1, null, list));
		// Only the first text (kind and shop) and the fifth (time) of the check-out row are
		// compared.
		assertEquals(Arrays.asList("[OUT] S001", date + " 17:20:00"), Arrays.asList(out.get(0), out.get(4)));
		ImageView photo = (ImageView) in.findViewById(R.id.imageView1);
		// The photo is set asynchronously, so the test passes only once a drawable arrives.
		waitFor(() -> photo.getDrawable() != null);
	}

	@Test
	public void attendanceFilterOffersThisAndPastYearsAndSendsTheWholeMonth() {
		signIn("staff1", "staff123");
		// before the shops are loaded it opens with no shop to offer
		AttendanceServerActivity filter = Robolectric.buildActivity(AttendanceServerActivity.class).setup().get();
		// With no shops loaded yet, the shop autocomplete starts with an empty list.
		assertEquals(0, ((android.widget.AutoCompleteTextView) filter.findViewById(R.id.myautocompleteAtt)).getAdapter().getCount());
		loadShops();
		// The activity is built again because the first instance took its shop list on setup,
		// before the shops were loaded.
		filter = Robolectric.buildActivity(AttendanceServerActivity.class).setup().get();
		Spinner years = (Spinner) filter.findViewById(R.id.spinYearAtt);
		int year = now.get(Calendar.YEAR);
		assertEquals(String.valueOf(year), years.getItemAtPosition(0));
		// Seven years are offered, from the current year at index 0 down to six years back at
		// index 6.
		assertEquals(String.valueOf(year - 6), years.getItemAtPosition(6));
		years.setSelection(1);
		((Spinner) filter.findViewById(R.id.spinMonthAtt)).setSelection(1);

		Bundle sent = filterAttendance(filter).getExtras();
		// The month is sent unpadded and the day padded, so index 1 (February) of last year gives
		// "2024-2-01" when run in 2025.
		assertEquals((year - 1) + "-2-01", sent.getString("FromDate"));
		// ToDate is the last day of the chosen month, computed here with YearMonth, so a leap year
		// gives "2024-2-29".
		assertEquals((year - 1) + "-2-" + YearMonth.of(year - 1, 2).lengthOfMonth(), sent.getString("ToDate"));
		// With no shop typed in the autocomplete, an empty shop_code is sent, covering all shops.
		assertEquals("", sent.getString("shop_code"));
		assertEquals(1, sent.getInt("region_Id"));
	}

	@Test
	public void displayHistoryShowsTheDaysGroupsAndOpensAPhoto() {
		MainActivity main = home("staff1", "staff123");
		Intent intent = openMenu(main, 2);
		// Menu position 2 starts the overview screen with OVERTYPE 1, the display variant.
		assertEquals(1, intent.getIntExtra("OVERTYPE", 0));
		ShopOverviewOnlineActivity history = Robolectric.buildActivity(ShopOverviewOnlineActivity.class, intent).setup().get();
		// Lets the screen show its filter dialog, which the next line picks up.
		idle();
		Dialog filter = ShadowDialog.getLatestDialog();
		((Spinner) filter.findViewById(R.id.sp_month)).setSelection(now.get(Calendar.MONTH));
		// Lets the month spinner's listener run before the day is chosen.
		idle();
		((Spinner) filter.findViewById(R.id.sp_day)).setSelection(now.get(Calendar.DAY_OF_MONTH) - 1);
		filter.findViewById(R.id.button1).performClick();

		ListView list = (ListView) history.findViewById(R.id.listView1);
		// The list has no adapter until the search reply arrives.
		waitFor(() -> list.getAdapter() != null);
		assertEquals("Display", history.getTitle().toString());
		assertEquals(1, list.getAdapter().getCount());
		View group = list.getAdapter().getView(0, null, list);
		assertEquals(Arrays.asList("[S001]:OVERVIEW-1", "Main display wall"), texts(group));
		((LinearLayout) group.findViewById(R.id.linearLayout1)).getChildAt(0).performClick();
		Intent photo = nextActivity(history);
		assertEquals(Intent.ACTION_VIEW, photo.getAction());
		assertEquals("https://media.example/images/overview/1.jpg", photo.getDataString());

		// A search that finds nothing reopens the filter, but not once the user has left.
		history.onOptionsItemSelected(shadowOf(history).getOptionsMenu().getItem(0));
		((Spinner) filter.findViewById(R.id.sp_year)).setSelection(5);
		idle();
		filter.findViewById(R.id.button1).performClick();
		history.finish();
		// Since && binds tighter than ||, this waits until either the filter is shown again or a
		// newer dialog has appeared and closed; the assertion then requires the second outcome,
		// because the activity was finished before the empty reply came back.
		waitFor(() -> filter.isShowing() || ShadowDialog.getLatestDialog() != filter && !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(filter.isShowing());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void filterDialogSendsThePeriodItsChoiceStarts() {
		MainActivity main = home("staff2", "staff234");
		DialogOverviewFilter dialog = new DialogOverviewFilter(main, "Filter", 102);
		Bundle[] sent = new Bundle[1];
		// A one-element array lets the lambda store the last bundle the dialog sent.
		dialog.setFilterClickHandler(bundle -> sent[0] = bundle);
		dialog.show();
		idle();
		Spinner months = (Spinner) dialog.findViewById(R.id.sp_month);
		// Each year item is a map whose "KEY" holds the year as text.
		int year = Integer.parseInt(((Map<String, String>) ((Spinner) dialog.findViewById(R.id.sp_year)).getSelectedItem()).get("KEY"));

		dialog.findViewById(R.id.rbWeekly).performClick();
		((Spinner) dialog.findViewById(R.id.sp_week)).setSelection(9);
		((Spinner) dialog.findViewById(R.id.spinCate)).setSelection(1);
		((Spinner) dialog.findViewById(R.id.spinRegion)).setSelection(1);
		idle();
		dialog.findViewById(R.id.button1).performClick();
		assertEquals("Weekly", sent[0].getString("word"));
		// day and month are sent as unpadded numbers, so they are reformatted as dd/MM/yyyy before
		// comparing with the week's first date.
		assertEquals(new Utility().GetFistDateForWeek(10, year), String.format("%02d/%02d/%s", Integer.parseInt(sent[0].getString("day")),
				Integer.parseInt(sent[0].getString("month")), sent[0].getString("year")));
		assertEquals("10", sent[0].getString("week"));
		assertEquals("2", sent[0].getString("cate_id"));
		assertEquals("3", sent[0].getString("region_Id"));

		// The same dialog is shown again with its earlier choices kept, to check the last week of
		// the year.
		dialog.show();
		Spinner weeks = (Spinner) dialog.findViewById(R.id.sp_week);
		weeks.setSelection(weeks.getCount() - 1);
		idle();
		dialog.findViewById(R.id.button1).performClick();
		// The last index is count - 1, so the week sent equals the number of weeks offered.
		assertEquals(Arrays.asList(String.valueOf(weeks.getCount()), new Utility().GetFistDateForWeek(weeks.getCount(), year)),
				Arrays.asList(sent[0].getString("week"), String.format("%02d/%02d/%s", Integer.parseInt(sent[0].getString("day")),
						Integer.parseInt(sent[0].getString("month")), sent[0].getString("year"))));

		dialog.show();
		dialog.findViewById(R.id.rbMonthly).performClick();
		months.setSelection(4);
		idle();
		dialog.findViewById(R.id.button1).performClick();
		// Monthly sends the first day of the chosen month; index 4 is May, sent as "5".
		assertEquals(Arrays.asList("Monthly", "1", "5", String.valueOf(year)),
				Arrays.asList(sent[0].getString("word"), sent[0].getString("day"), sent[0].getString("month"), sent[0].getString("year")));
	}

	@Test
	public void sellOutTablesNeedADivisionThenShowNineWeeksOfModelsAndYesterdaysShops() throws Exception {
		seedTheWeeksTheAppNames("sellout", 0);
		Intent intent = new Intent(app(), SelloutReportActivity.class).putExtra("shop_Id", 1);
		SelloutReportActivity signedOut = Robolectric.buildActivity(SelloutReportActivity.class, intent).setup().get();
		// Without a signed-in user the screen sends the user to LoginActivity and starts no
		// service.
		assertEquals(LoginActivity.class.getName(), nextActivity(signedOut).getComponent().getClassName());
		assertNull(shadowOf(app()).getNextStartedService());
		signIn("staff1", "staff123");
		// Signed in but with no division chosen, the screen finishes at once and shows the toast.
		assertTrue(Robolectric.buildActivity(SelloutReportActivity.class, intent).setup().get().isFinishing());
		assertEquals("Please choose division,you can comback home page", lastToast());

		// Visiting home chooses the first division, which the sell-out screens need.
		home();
		SelloutReportActivity detail = Robolectric.buildActivity(SelloutReportActivity.class, intent).setup().get();
		assertEquals(Arrays.asList("Model", "TV-32A", "TV-43B", "TV-55C", "UA43"), texts(filled((TableLayout) detail.findViewById(R.id.frozenTable))));
		TableLayout weeks = filled((TableLayout) detail.findViewById(R.id.contentTable));
		List<String> header = row(weeks, 0);
		// Columns 0 to 8 are the nine weeks, ending with the current week at 8; Total and an empty
		// cell follow.
		assertEquals(Arrays.asList("Total", ""), header.subList(9, 11));
		assertTrue(header.get(8).endsWith(thisWeek()));
		// TV-32A sold 3 this week and 5 over the nine weeks.
		assertEquals(Arrays.asList("3", "5"), row(weeks, 1).subList(8, 10));
		// UA43 sold 2, 3 and 4 in the last three weeks, and its total is 2 + 3 + 4 = 9.
		assertEquals(Arrays.asList("2", "3", "4", "9"), row(weeks, 4).subList(6, 10));

		SelloutSummaryActivity summary = Robolectric.buildActivity(SelloutSummaryActivity.class, intent).setup().get();
		assertEquals(Arrays.asList("Shop", "S001 Shop Alpha", "S002 Shop Bravo", "S003 Shop Charlie"),
				texts(filled((TableLayout) summary.findViewById(R.id.frozenTable))));
		TableLayout shops = filled((TableLayout) summary.findViewById(R.id.contentTable));
		assertEquals(Arrays.asList("Units", "Models", ""), row(shops, 0));
		// Shop Alpha's 9 units are the sum of its listed models, 3 + 2 + 4.
		assertEquals(Arrays.asList("9", "TV-32A: 3, TV-43B: 2, UA43: 4", ""), row(shops, 1));
		// A shop with no sales shows 0 units and "-" for its models.
		assertEquals(Arrays.asList("0", "-", ""), row(shops, 3));
	}

	@Test
	public void sellOutHelperFetchesTheDetailAndTheWeeksInTheBackground() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
		// From is 13 days before today, a span of two weeks counting both ends; 86400000 is the
		// number of milliseconds in a day.
		String from = day.format(new Date(System.currentTimeMillis() - 13 * 86400000L)), to = day.format(new Date());
		SellOutHelper helper = new SellOutHelper(app());
		JSONObject detail = new JSONObject(helper.post_WeeklySellOutDetail(from, to, 1, 1, 101, 1));
		assertEquals("Model", detail.getJSONArray("Columns").getString(1));
		assertEquals(5, detail.getJSONArray("Data").getJSONObject(0).getInt("Total"));

		// An array holder, because the anonymous Handler cannot assign a local variable.
		final Object[] reply = { null };
		// The Handler is bound to the main looper, so the reply is delivered as a main-thread
		// message that waitFor can pick up.
		helper.postAsync_WeeklySellOut(from, to, 1, 1, 101, 1, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = msg.obj;
			}
		});
		waitFor(() -> reply[0] != null);
		assertEquals("Shop Alpha", new JSONObject((String) reply[0]).getJSONArray("Data").getJSONObject(0).getString("shop_short_name"));
	}

	@Test
	public void sellOutChartsOpenTheShopsWeeklyBars() throws Exception {
		MainActivity main = home("staff1", "staff123");
		MessagesSalesWeeklyByShopChart byShop = new MessagesSalesWeeklyByShopChart(main.getApplicationContext(), new android.os.Handler());
		Calendar from = Calendar.getInstance();
		// Calendar months are zero-based, so 9 is October.
		from.set(2013, 9, 1);
		byShop.showChart(1, 1, from.getTime(), new Date());
		// The chart was built with the application context, so the started activity is read from
		// the application's shadow.
		Intent bars = shadowOf(app()).getNextStartedActivity();
		assertEquals(GraphicalActivity.class.getName(), bars.getComponent().getClassName());
		XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) bars.getSerializableExtra("dataset");
		double[] units = new double[dataset.getSeriesAt(1).getItemCount()];
		for (int i = 0; i < units.length; i++)
			units[i] = dataset.getSeriesAt(1).getY(i);
		// Sorted because only the set of values is checked, not their order.
		Arrays.sort(units);
		assertEquals(Arrays.toString(new double[] { 5, 6, 9 }), Arrays.toString(units));

		seedTheWeeksTheAppNames("sellout", 0);
		CreateChart chart = new CreateChart(main, 1, 1);
		// loadData is a Runnable posted to the UI thread; idle runs it, and it starts the chart.
		main.runOnUiThread(chart.loadData);
		idle();
		assertEquals(GraphicalActivity.class.getName(), nextActivity(main).getComponent().getClassName());
		// One point per week for nine weeks; the last two points, 6 and 9, are at indexes 7 and 8.
		assertEquals(9, chart.dataset.getSeriesAt(1).getItemCount());
		assertEquals(9, (int) chart.dataset.getSeriesAt(1).getY(8));
		assertEquals(6, (int) chart.dataset.getSeriesAt(1).getY(7));
		assertTrue(chart.multiRenderer.getXTextLabel(8).endsWith(thisWeek()));
	}

	@Test
	public void attendanceByUserShowsEachEmployeesInAndOutThisWeek() {
		home("staff1", "staff123");
		Intent intent = new Intent(app(), Atendence.class).putExtra("shop_Id", 2);
		Atendence screen = Robolectric.buildActivity(Atendence.class, intent).setup().get();
		assertEquals(Arrays.asList("Employee", "Staff One", "Lan Nguyen"), texts(filled((TableLayout) screen.findViewById(R.id.att_frozenTable))));
		TableLayout days = filled((TableLayout) screen.findViewById(R.id.att_contentTable));
		List<String> header = row(days, 0);
		// Today's column is found by its label, such as "Mon 03/02" in the US locale.
		int today = header.indexOf(new SimpleDateFormat("EEE dd/MM", Locale.US).format(new Date()));
		// The checks cover the first two header labels, Staff One's absence today ("-"), and the
		// second employee's code, position and today's in-out times.
		assertEquals(Arrays.asList("emp_code", "Position", "-", "E201", "PS", "09:02-18:05"), Arrays.asList(header.get(0), header.get(1), row(days, 1).get(today),
				row(days, 2).get(0), row(days, 2).get(1), row(days, 2).get(today)));
		// every column after the employee is shown, the last day too
		assertTrue(header.get(8).matches("\\w{3} \\d{2}/\\d{2}"));
	}

	@Test
	public void anEmptyReplyClosesTheLoadingDialog() throws Exception {
		home("staff1", "staff123");
		// From here on the data requests return empty replies.
		emptyReplies();
		for (Class<? extends android.app.Activity> screen : Arrays.asList(Atendence.class, EmployeeListActivity.class, SelloutReportActivity.class, SelloutSummaryActivity.class)) {
			Robolectric.buildActivity(screen, new Intent(app(), screen).putExtra("shop_Id", 2)).setup();
			// Read right after setup, so it is the loading dialog that screen showed; the loop
			// moves on only once that dialog closes.
			Dialog progress = ShadowDialog.getLatestDialog();
			waitFor(() -> !progress.isShowing());
		}
	}

	@Test
	public void employeesOfTheShopShowThisWeeksStaffOfTheDivisionWithPhotoAndPlan() {
		home("staff1", "staff123");
		Intent intent = new Intent(app(), EmployeeListActivity.class).putExtra("shop_Id", 1);
		EmployeeListActivity screen = Robolectric.buildActivity(EmployeeListActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		// The first row shows name, mobile, position, five shifts, a shop code and "Off".
		assertEquals(Arrays.asList("[N]: Staff One", "[M]: 0911000101", "[P]: PS", "08:00-17:00", "08:00-17:00", "08:00-17:00", "08:00-17:00",
				"08:00-17:00", "S002", "Off"), texts(first));
		List<String> second = texts(list.getAdapter().getView(1, null, list));
		assertEquals(Arrays.asList("[N]: Hoa Le", "13:00-17:00", "S005"), Arrays.asList(second.get(0), second.get(3), second.get(5)));
		ImageView photo = (ImageView) first.findViewById(R.id.list_image);
		waitFor(() -> photo.getDrawable() != null);
		// The screen stays open, unlike the sell-out screens, which finish when no division is
		// chosen.
		assertFalse(screen.isFinishing());
	}
}
