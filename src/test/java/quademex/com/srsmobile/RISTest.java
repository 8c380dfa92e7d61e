/*
 * Robolectric tests that drive the RIS survey screens of the app end to end against its real
 * SQLite database. Each test signs staff2 in and downloads the shops and survey through
 * `staff2()`, then opens `RIS` for a shop. Opening `RIS` stores one placeholder result of -1 per
 * answer. Answers are then typed on the answer pages with the app's own keyboard, or rows are
 * filled, locked, reviewed or fetched from the server. Private helpers read the `SurveyResultInfo`
 * table directly and tap lists, keys and pagers. They run the main looper after each step, so
 * assertions see the screens' stored and started state.
 */
package quademex.com.srsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quademex.com.controller.AnswerController;
import quademex.com.controller.SurveyResultController;
import quademex.com.entities.AnswerInfo;
import quademex.com.entities.SurveyResultInfo;
import quademex.com.providers.DatabaseHelper;
import quademex.com.services.DownloadRISService;

public class RISTest extends AppTest {
	/**
	 * Fixed once when the class loads; `results()` compares each row's `data_check` with it, so
	 * rows dated today print with no date suffix.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	/**
	 * Text the answer screens show in their custom toast when paging or going back is refused
	 * because a value is still empty.
	 */
	private static final String FILL_IN = "Vui lòng điền đầy đủ thông tin trước khi chuyển trang.";
	/** staff2 (position 2) signed in, with the shops and the survey loaded as Load Data does. */
	private static void staff2() {
		signIn("staff2", "staff234");
		loadShops();
		// The service gets a `ResultReceiver` built with a null handler, and `runService` then
		// runs it, so the survey questions and answers are stored before any screen opens.
		app().startService(new Intent(app(), DownloadRISService.class).putExtra("receiver", new ResultReceiver(null)));
		runService(DownloadRISService.class);
		// Drops activities started while loading, so `next()` and `nextActivity()` in the tests
		// only see screens started afterwards.
		shadowOf(app()).clearNextStartedActivities();
	}

	/** RIS with the extras the shop panel's RIS tile sends. */
	private static RIS openRIS(int shopId, String shopCode) {
		Intent intent = new Intent(app(), RIS.class).putExtra("cate_id", 1).putExtra("shop_Id", shopId).putExtra("shop_code", shopCode)
				.putExtra("type", "RIS").putExtra("shop_name", "Shop").putExtra("shop_address", "Street");
		// `setup()` runs create, start and resume, so the question list and the placeholder rows
		// exist by the time this returns, as the placeholder test checks.
		return Robolectric.buildActivity(RIS.class, intent).setup().get();
	}

	/** The screen the activity started (from the main thread or its own threads), created. */
	private static <A extends Activity> A next(Activity from, Class<A> cls) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = nextActivity(from);
		// Fails at the hand-off if the activity opened a different screen than the test expects.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void tap(ListView list, int position) {
		// Builds a fresh row view for the position and clicks it; `idle()` then runs posted work
		// so started screens and database writes are done before the caller asserts.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle();
	}

	/** "question_Id:answer_Id=value" of the stored results of the shop, " locked" when locked. */
	private static List<String> results(int shopId) {
		List<String> out = new ArrayList<String>();
		SQLiteDatabase db = new DatabaseHelper(app()).getReadableDatabase();
		// Rows come back ordered by `answer_Id`, so the list order is stable across tests.
		Cursor c = db.rawQuery("select question_Id, answer_Id, value, loged, data_check from SurveyResultInfo where shop_Id=? order by answer_Id",
				new String[] { "" + shopId });
		while (c.moveToNext())
			out.add(c.getInt(0) + ":" + c.getInt(1) + "=" + c.getInt(2) + (c.getInt(3) == 1 ? " locked" : "") + (TODAY.equals(c.getString(4)) ? "" : " " + c.getString(4)));
		c.close();
		db.close();
		return out;
	}

	/** Gives every answer of the shop a value, as the answer screen stores them. */
	private static void answerAll(int shopId) {
		SQLiteDatabase db = new DatabaseHelper(app()).getReadableDatabase();
		// All ids are read, and the cursor and database closed, before any row is updated through
		// the controller.
		Cursor c = db.rawQuery("select _id from SurveyResultInfo where shop_Id=?", new String[] { "" + shopId });
		List<Integer> ids = new ArrayList<Integer>();
		while (c.moveToNext())
			ids.add(c.getInt(0));
		c.close();
		db.close();
		for (int id : ids)
			new SurveyResultController(app()).updateValueSurvey(id, 1);
	}

	/** Taps the key of the app's keyboard that sends code. */
	private static void press(KeyboardView keys, int... codes) {
		for (int code : codes) {
			// The last key whose first code matches is used; the code must exist on the keyboard,
			// because `key` stays null otherwise. A digit char passes its character code.
			Keyboard.Key key = null;
			for (Keyboard.Key k : keys.getKeyboard().getKeys())
				if (k.codes[0] == code)
					key = k;
			// Taps the middle of the key, offset by the view's padding because key positions are
			// relative to the keyboard's content area.
			float x = keys.getPaddingLeft() + key.x + key.width / 2f, y = keys.getPaddingTop() + key.y + key.height / 2f;
			long now = SystemClock.uptimeMillis();
			keys.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			// A down event and an up event 50 ms later make one tap; `idle()` after each key lets
			// the field update before the next.
			keys.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
			idle();
		}
	}

	/** The answer list of a page of the answer screen. */
	private static ListView page(FragmentActivity input, int page) {
		// `FragmentPagerAdapter` tags its pages "android:switcher:<pager id>:<position>"; only
		// pages the pager has already created are found.
		View view = input.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
		return (ListView) view.findViewById(R.id.list);
	}

	private static EditText field(FragmentActivity input, int page, int row) {
		// The row is a child index among the list's laid-out rows, not an adapter position.
		return (EditText) page(input, page).getChildAt(row).findViewById(R.id.txtValue);
	}

	/** Taps the field, types the digits on the app's keyboard and moves on with its Next key. */
	private static void enter(FragmentActivity input, int page, int row, String digits) {
		KeyboardView keys = (KeyboardView) input.findViewById(R.id.keyboardview);
		// The keyboard types into whichever field has focus, so focus must move before any key is
		// pressed.
		field(input, page, row).requestFocus();
		for (char digit : digits.toCharArray())
			press(keys, digit);
		press(keys, 55005);
	}

	/** Swipes the pager to the page, running the frames that scroll it. */
	private static void swipeTo(ViewPager pager, int page) {
		// A smooth scroll only advances when frames run; 40 steps of 20 ms give 800 ms of looper
		// time, and `computeScroll()` moves the scroller after each. If the screen refuses the
		// page, the pager stays where it was.
		pager.setCurrentItem(page, true);
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			pager.computeScroll();
		}
	}

	private static String toastView() {
		// The answer screens' toast uses a custom view, so its text is read from `txt_content`
		// rather than with `getTextOfLatestToast`.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_content)).getText().toString();
	}

	@Test
	public void answerTheSurveyAtAShop() {
		staff2();
		RIS ris = openRIS(3, "S003");
		ListView questions = (ListView) ris.findViewById(R.id.listView1);
		// The survey downloaded for staff2 has two questions, listed in this order.
		assertEquals(Arrays.asList("Units on display", "Units in stock"), texts(questions));
		tap(questions, 0);
		InputRISActivity input = next(ris, InputRISActivity.class);
		ViewPager pager = (ViewPager) input.findViewById(R.id.pager);
		assertEquals(View.VISIBLE, input.findViewById(R.id.keyboardview).getVisibility());
		assertEquals("Brand A", input.getActionBar().getTitle());
		// Each answer row yields its name and its still empty value field.
		assertEquals(Arrays.asList("32 inch", "", "43 inch", ""), texts(page(input, 0)));

		enter(input, 0, 0, "129");
		assertEquals("129", field(input, 0, 0).getText().toString());
		field(input, 0, 0).requestFocus();
		// "129" is stored; the field is then refocused and these keys leave 12, as the first
		// stored row shows. Each value is written as soon as it is entered, and untouched answers
		// keep -1.
		press((KeyboardView) input.findViewById(R.id.keyboardview), 55004, Keyboard.KEYCODE_DELETE, 55005);
		enter(input, 0, 1, "3");
		assertEquals(Arrays.asList("1:1=12", "1:2=3", "1:3=-1", "1:4=-1", "2:5=-1", "2:6=-1"), results(3));

		swipeTo(pager, 1);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Brand B", input.getActionBar().getTitle());

		// Builds the input screen's options menu by hand and selects its search item, which opens
		// the report screen.
		Menu menu = new RoboMenu(input);
		input.onCreateOptionsMenu(menu);
		input.onOptionsItemSelected(menu.findItem(R.id.menu_searchRIS));
		assertEquals(RisReportActivity.class.getName(), nextActivity(input).getComponent().getClassName());
	}

	@Test
	public void placeholderAnswersAreMadeOncePerShopAndDay() {
		staff2();
		openRIS(3, "S003");
		// A second opening of the same shop on the same day adds no rows; the other shop gets its
		// own six.
		openRIS(3, "S003");
		openRIS(5, "S005");
		List<String> placeholders = Arrays.asList("1:1=-1", "1:2=-1", "1:3=-1", "1:4=-1", "2:5=-1", "2:6=-1");
		assertEquals(placeholders, results(3));
		assertEquals(placeholders, results(5));

		String yesterday = LocalDate.now().minusDays(1).toString();
		// A `date_check` extra makes the placeholders carry that day; opening twice again leaves
		// one set.
		Intent past = new Intent(app(), RIS.class).putExtra("cate_id", 1).putExtra("shop_Id", 4).putExtra("shop_code", "S004").putExtra("type", "RIS")
				.putExtra("date_check", yesterday);
		Robolectric.buildActivity(RIS.class, past).setup();
		Robolectric.buildActivity(RIS.class, past).setup();
		List<String> late = new ArrayList<String>();
		for (String placeholder : placeholders)
			late.add(placeholder + " " + yesterday);
		assertEquals(late, results(4));
	}

	@Test
	public void pagingIsRefusedOnAnUnansweredValueAndTheTotalIsChecked() {
		staff2();
		// Adds a seventh answer, 99, to question 2, so that question gets a third row whose value
		// is checked against the other two.
		AnswerInfo total = new AnswerInfo();
		total.answer_Id = 99;
		total.question_Id = 2;
		total.answer_name = "Total";
		total.answer_description = "Stock";
		new AnswerController(app()).insert(new ArrayList<AnswerInfo>(Arrays.asList(total)));
		RIS ris = openRIS(3, "S003");
		ListView questions = (ListView) ris.findViewById(R.id.listView1);

		tap(questions, 0);
		InputRISActivity input = next(ris, InputRISActivity.class);
		ViewPager pager = (ViewPager) input.findViewById(R.id.pager);
		enter(input, 0, 0, "1");
		// Only row 0 of page 0 has a value, so the swipe is refused and the page stays 0 with the
		// fill-in toast.
		swipeTo(pager, 1);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(FILL_IN, toastView());
		enter(input, 0, 1, "2");
		swipeTo(pager, 1);
		assertEquals(1, pager.getCurrentItem());

		tap(questions, 1);
		input = next(ris, InputRISActivity.class);
		enter(input, 0, 0, "4");
		enter(input, 0, 1, "5");
		// 4 + 5 = 9, so a total of 8 is rejected with a plain toast.
		enter(input, 0, 2, "8");
		assertEquals("Input total not correct", ShadowToast.getTextOfLatestToast());
		// Clears the toast record, so the zero count below shows that entering 9 raised none.
		ShadowToast.reset();
		enter(input, 0, 2, "9");
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(results(3).containsAll(Arrays.asList("2:5=4", "2:6=5", "2:99=9")));
	}

	@Test
	public void lockTheDaysAnswers() {
		staff2();
		RIS ris = openRIS(3, "S003");
		// With only -1 placeholders stored, locking is refused and the first row stays unlocked.
		ris.findViewById(R.id.btLock).performClick();
		assertEquals("Vui lòng điền đầy đủ thông tin trước khi khóa dữ liệu", lastToast());
		assertFalse(results(3).get(0).endsWith("locked"));

		answerAll(3);
		// After every row has a value, one click locks all six, each now with value 1.
		ris.findViewById(R.id.btLock).performClick();
		assertEquals("Dữ liệu đã được khóa", lastToast());
		for (String row : results(3))
			assertTrue(row, row.endsWith("=1 locked"));
	}

	@Test
	public void displayChecklistInput() {
		staff2();
		// The placeholders ShopOverviewActivity makes before it opens the checklist.
		ArrayList<SurveyResultInfo> rows = new ArrayList<SurveyResultInfo>();
		for (int answer : new int[] { 7, 8 }) {
			SurveyResultInfo info = new SurveyResultInfo();
			info.answer_Id = answer;
			info.question_Id = 3;
			info.value = -1;
			info.cate_Id = 1;
			info.shop_Id = 3;
			info.shop_code = "S003";
			info.data_check = TODAY;
			info.type = "Display";
			rows.add(info);
		}
		new SurveyResultController(app()).insert(rows);
		// `is_server` 0 makes the screen read and write the local rows inserted above.
		Intent intent = new Intent(app(), InputRISActivity.class).putExtra("cate_id", 1).putExtra("shop_code", "S003").putExtra("is_server", 0)
				.putExtra("shop_Id", 3).putExtra("type", "Display").putExtra("question_Id", 3);
		ActivityController<InputRISActivity> screen = Robolectric.buildActivity(InputRISActivity.class, intent).setup();
		assertEquals("Position", screen.get().getActionBar().getTitle());
		// Turned, the screen shows the answers on its page, and its check reads what is entered there.
		InputRISActivity input = screen.recreate().get();
		idle();
		// Both values are still -1, so going back is refused with the fill-in toast and the screen
		// stays open.
		input.onBackPressed();
		assertFalse(input.isFinishing());
		assertEquals(FILL_IN, toastView());
		enter(input, 0, 0, "1");
		enter(input, 0, 1, "0");
		input.onBackPressed();
		assertTrue(input.isFinishing());
		// Values 1 and 0 are both accepted, back now finishes the screen, and the two rows hold
		// what was typed.
		assertEquals(Arrays.asList("3:7=1", "3:8=0"), results(3));

		// The display screen opened with the same extras reads the values just stored.
		InputDisplayActivity display = Robolectric.buildActivity(InputDisplayActivity.class, intent.setClass(app(), InputDisplayActivity.class)).setup().get();
		assertEquals("Position", display.getActionBar().getTitle());
		assertEquals("1", field(display, 0, 0).getText().toString());
		assertEquals("0", field(display, 0, 1).getText().toString());
	}

	@Test
	public void reviewResultsNotYetUploaded() {
		staff2();
		// Shop 3 keeps its placeholders; shop 5 is filled and locked.
		openRIS(3, "S003");
		RIS echo = openRIS(5, "S005");
		answerAll(5);
		echo.findViewById(R.id.btLock).performClick();

		// `cate_id` -1 opens the review screen over the stored results.
		RISResultActivity review = Robolectric.buildActivity(RISResultActivity.class, new Intent(app(), RISResultActivity.class).putExtra("cate_id", -1))
				.setup().get();
		Spinner divisions = (Spinner) review.findViewById(R.id.spnDivision);
		assertEquals(2, divisions.getCount());
		assertEquals("LCD TV", divisions.getSelectedItem().toString());
		ListView shops = (ListView) review.findViewById(R.id.list_ris_result);
		// Each shop row yields four texts: code, name, date and status, with "Wait" for unlocked
		// results and "Lock" for locked ones.
		assertEquals(Arrays.asList("S003", "Shop Charlie", TODAY, "Wait", "S005", "Shop Echo", TODAY, "Lock"), texts(shops));

		tap(shops, 1);
		RIS locked = next(review, RIS.class);
		// A locked shop reopens without the lock button and with today's `date_check`.
		assertEquals(View.GONE, locked.findViewById(R.id.btLock).getVisibility());
		assertEquals(TODAY, locked.getIntent().getStringExtra("date_check"));
		tap(shops, 0);
		assertEquals(View.VISIBLE, next(review, RIS.class).findViewById(R.id.btLock).getVisibility());
	}

	@Test
	public void searchTheServersResults() {
		staff2();
		// Records requests made on the main thread; the list must be empty at the end.
		List<String> refused = requestsOnTheMainThread();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap((ListView) main.findViewById(R.id.listView1), 1);
		RisReportActivity report = next(main, RisReportActivity.class);
		LocalDate yesterday = LocalDate.now().minusDays(1);
		report.findViewById(R.id.btSetDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// `DatePickerDialog` months start at 0, hence the -1.
		picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		((TextView) report.findViewById(R.id.myautocomplete)).setText("S003-Shop Charlie");
		report.findViewById(R.id.btFilterRIS).performClick();

		RISShopServerActivity server = next(report, RISShopServerActivity.class);
		ListView shops = (ListView) server.findViewById(R.id.list_ris_shop_server);
		String day = yesterday.format(DateTimeFormatter.ISO_LOCAL_DATE);
		// The server's shop list fills in from another thread, so the test waits for its first
		// row.
		waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("S003", "Shop Charlie", day, ""), texts(shops));
		tap(shops, 0);

		RIS ris = next(server, RIS.class);
		assertEquals(View.GONE, ris.findViewById(R.id.btLock).getVisibility());
		ListView questions = (ListView) ris.findViewById(R.id.listView1);
		waitFor(() -> questions.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("Units on display", "Units in stock"), texts(questions));
		// Viewing the server's results stores nothing locally for the shop.
		assertTrue(results(3).isEmpty());
		tap(questions, 0);

		InputRISActivity input = next(ris, InputRISActivity.class);
		// Server results are read only: the keyboard is hidden and the fields are disabled.
		assertEquals(View.GONE, input.findViewById(R.id.keyboardview).getVisibility());
		ViewPager pager = (ViewPager) input.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter().getCount() > 0);
		assertEquals("5", field(input, 0, 0).getText().toString());
		assertFalse(field(input, 0, 0).isEnabled());
		swipeTo(pager, 1);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(Arrays.asList("2", "1"), Arrays.asList(field(input, 1, 0).getText().toString(), field(input, 1, 1).getText().toString()));

		// A copy of the input screen's intent, so the display screen gets the same server extras.
		InputDisplayActivity display = Robolectric.buildActivity(InputDisplayActivity.class, new Intent(input.getIntent()).setClass(app(), InputDisplayActivity.class))
				.setup().get();
		waitFor(() -> ((ViewPager) display.findViewById(R.id.pager)).getAdapter().getCount() > 0);
		assertEquals("5", field(display, 0, 0).getText().toString());
		assertEquals(Arrays.asList(), refused);
	}

	@Test
	public void anEmptyReplyToTheServersAnswersShowsNoPages() throws Exception {
		staff2();
		// With empty replies the answer screens still set the brand title but build no pages, for
		// both screens.
		emptyReplies();
		Intent intent = new Intent(app(), InputRISActivity.class).putExtra("cate_id", 1).putExtra("shop_code", "S003").putExtra("is_server", 1)
				.putExtra("shop_Id", 3).putExtra("type", "RIS").putExtra("question_Id", 1).putExtra("date_check", TODAY);
		for (Class<? extends FragmentActivity> cls : Arrays.asList(InputRISActivity.class, InputDisplayActivity.class)) {
			FragmentActivity input = Robolectric.buildActivity(cls, new Intent(intent).setClass(app(), cls)).setup().get();
			waitFor(() -> "Brand A".equals(input.getActionBar().getTitle()));
			assertEquals(0, ((ViewPager) input.findViewById(R.id.pager)).getAdapter().getCount());
		}
	}

	@Test
	public void theReportFilterOpensWithNoShopToSuggestBeforeAnyIsLoaded() {
		signIn("staff2", "staff234");
		// Signed in without loading shops, the shop filter has nothing to suggest.
		RisReportActivity report = Robolectric.buildActivity(RisReportActivity.class).setup().get();
		assertEquals(0, ((AutoCompleteTextView) report.findViewById(R.id.myautocomplete)).getAdapter().getCount());
	}

	@Test
	public void theReportFilterSendsThePeriodDates() {
		staff2();
		RisReportActivity report = Robolectric.buildActivity(RisReportActivity.class).setup().get();
		RadioGroup cycle = (RadioGroup) report.findViewById(R.id.rdCycle);
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		// The default daily period runs from today to today in dd/MM/yyyy.
		assertEquals(Arrays.asList(today, today), period(report));

		cycle.check(R.id.rdWeekly);
		Spinner weeks = (Spinner) report.findViewById(R.id.spinWeek);
		// Picks the last week in the spinner; the period spans 7 days, from the calendar's first
		// weekday of that week. The week number equals the spinner's count, so the spinner lists
		// weeks 1 to N.
		weeks.setSelection(weeks.getCount() - 1);
		List<String> week = period(report);
		DateTimeFormatter slashed = DateTimeFormatter.ofPattern("dd/MM/yyyy");
		LocalDate from = LocalDate.parse(week.get(0), slashed);
		assertEquals(6, ChronoUnit.DAYS.between(from, LocalDate.parse(week.get(1), slashed)));
		Calendar first = Calendar.getInstance();
		first.setTime(java.sql.Date.valueOf(from));
		assertEquals(weeks.getCount(), first.get(Calendar.WEEK_OF_YEAR));
		assertEquals(first.getFirstDayOfWeek(), first.get(Calendar.DAY_OF_WEEK));

		cycle.check(R.id.rdMonthly);
		((Spinner) report.findViewById(R.id.spinMonth)).setSelection(1);
		int year = LocalDate.now().getYear();
		assertEquals(Arrays.asList("01/2/" + year, java.time.YearMonth.of(year, 2).lengthOfMonth() + "/2/" + year), period(report));
	}

	/** FromDate and ToDate of the Filter button's request. */
	private static List<String> period(RisReportActivity report) {
		report.findViewById(R.id.btFilterRIS).performClick();
		waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);
		// Consumes the started request, so the next call reads only its own.
		Intent intent = nextActivity(report);
		return Arrays.asList(intent.getStringExtra("FromDate"), intent.getStringExtra("ToDate"));
	}
}
