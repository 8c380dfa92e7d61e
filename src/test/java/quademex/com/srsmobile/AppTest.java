package quademex.com.srsmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The app against the stub server (reached through the JVM's proxy setting) and what the device
 * would do between its parts: run the services it was asked to start, deliver the posted results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static so that the previous test's server can be stopped before a new one starts.
	 */
	private static StubServer server;

	/** A fresh server, with only its seed, for each test. */
	@Before
	public void startServer() {
		if (server != null)
			server.stop();
		// Port 0 takes any free port; getPort reports which one was chosen.
		server = StubServer.start(0);
		// Every HTTPS request of the app goes through the stub server as a proxy, and its
		// certificate is trusted through the default socket factory.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
		javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(StubServer.sslContext().getSocketFactory());
	}

	/** Calls the stub server's store (its tables are not part of the app's reach). */
	private static Object store(String method, Class<?>[] types, Object... args) throws Exception {
		// Both the field and the method are reached by reflection and made accessible before the
		// call.
		java.lang.reflect.Field store = StubServer.class.getDeclaredField("store");
		java.lang.reflect.Method call = store.getType().getDeclaredMethod(method, types);
		store.setAccessible(true);
		call.setAccessible(true);
		return call.invoke(store.get(server), args);
	}

	/** The rows the stub server keeps in a table: its seed and what the app sent it. */
	@SuppressWarnings("unchecked")
	protected static List<org.json.JSONObject> serverRows(String table) throws Exception {
		return (List<org.json.JSONObject>) store("rows", new Class<?>[] { String.class }, table);
	}

	/**
	 * From the Sunday of the week that holds 1 January to 31 December, WEEK_OF_YEAR is 1 while YEAR
	 * is still the old year, so the weeks the app builds from the two lie a year back: when the
	 * week the app looks at (this week, or so many weeks ago) is such a week, the seed's rows of
	 * the table are copied into the weeks it names, on the same weekdays.
	 */
	protected static void seedTheWeeksTheAppNames(String table, int weeksAgo) throws Exception {
		java.util.Calendar named = java.util.Calendar.getInstance();
		// named is moved back weeksAgo weeks from now; real records that instant.
		named.add(java.util.Calendar.WEEK_OF_YEAR, -weeksAgo);
		long real = named.getTimeInMillis();
		// Setting WEEK_OF_YEAR to its own value makes the calendar recompute the date from YEAR
		// and WEEK_OF_YEAR. In the last days of December, where the week is week 1 of the next
		// year, this moves the date about a year back.
		named.set(java.util.Calendar.WEEK_OF_YEAR, named.get(java.util.Calendar.WEEK_OF_YEAR));
		// The move in whole days, rounded so that a daylight-saving hour does not cut off a day;
		// about -364 in such a week, 0 otherwise.
		long shift = Math.round((named.getTimeInMillis() - real) / 86400000.0);
		if (shift == 0)
			return;
		for (org.json.JSONObject row : serverRows(table)) {
			// Only rows dated relative to today, by "days", can be moved.
			if (!row.has("days"))
				continue;
			org.json.JSONObject copy = new org.json.JSONObject(row.toString()).put("days", row.getInt("days") + shift);
			// date_check is rebuilt from the moved day and the row's time of day, in the app's
			// dd/MM/yyyy HH:mm:ss format.
			if (row.has("time"))
				copy.put("date_check", java.time.LocalDate.now().plusDays(copy.getInt("days")).atTime(java.time.LocalTime.parse(row.getString("time")))
						.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")));
			store("add", new Class<?>[] { String.class, org.json.JSONObject.class }, table, copy);
		}
	}

	/**
	 * Undoes requestsOnTheMainThread, so no test inherits a recording selector.
	 */
	@org.junit.After
	public void systemProxySelector() {
		java.net.ProxySelector.setDefault(SYSTEM);
	}

	/**
	 * Taken when the class loads, before any test replaces the default selector.
	 */
	private static final java.net.ProxySelector SYSTEM = java.net.ProxySelector.getDefault();

	/** The paths of the requests made on the main thread from now on: the device refuses them. */
	protected static List<String> requestsOnTheMainThread() {
		final List<String> paths = new ArrayList<String>();
		java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
			@Override
			public List<java.net.Proxy> select(java.net.URI uri) {
				// The request is recorded but still goes out through the system selector, so the
				// test sees how the app behaves afterwards.
				if (Looper.getMainLooper().isCurrentThread())
					paths.add(uri.getPath());
				return SYSTEM.select(uri);
			}

			@Override
			public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException e) {
				SYSTEM.connectFailed(uri, address, e);
			}
		});
		return paths;
	}

	/** The server answers these paths, or every path when none is named, with an empty body. */
	protected static void emptyReplies(String... paths) {
		server.answerEmpty(paths);
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Delivers what the main thread has been posted. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the IntentService the app started last, as the system would, and delivers its reply. */
	@SuppressWarnings("unchecked")
	protected static <T extends IntentService> Intent runService(Class<T> cls) {
		// Takes the started service off the queue, so a second call sees the next one.
		Intent intent = shadowOf(app()).getNextStartedService();
		org.junit.Assert.assertNotNull("no service started", intent);
		org.junit.Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
		Robolectric.buildIntentService(cls, intent).create().handleIntent();
		idle();
		return intent;
	}

	/** Signs in through LoginActivity and LoginService. */
	protected static void signIn(String username, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.txtUsername)).setText(username);
		((TextView) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btn_Login).performClick();
		runService(quademex.com.services.LoginService.class);
		// Clears the login's remaining service starts, so a test's first runService sees its own.
		shadowOf(app()).clearStartedServices();
	}

	/** Lets the app's own threads work, delivering what they post, until the condition holds. */
	protected static void waitFor(java.util.function.BooleanSupplier condition) {
		// Polls every 20 ms for up to 15 seconds, delivering the main thread's posts between
		// checks.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			org.junit.Assert.assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
	}

	/** Loads the signed-in user's shops as the Load Data screen's service does. */
	protected static void loadShops() {
		Intent intent = new Intent(app(), quademex.com.services.LoadShopsService.class).putExtra("usertype", 1)
				.putExtra("receiver", new android.os.ResultReceiver(null));
		// LoadShopsService is started as a plain Service, so its work runs on its own threads. The
		// wait ends when its category rows appear.
		Robolectric.buildService(quademex.com.services.LoadShopsService.class, intent).create().startCommand(0, 1);
		waitFor(() -> !new quademex.com.controller.CategoryController(app()).ByUser(0).isEmpty());
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Intent nextActivity(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Every text shown under a view, in order. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// Hidden and gone text views are left out.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}

	/** The ListView of the side menu (MenuList's, made in code with no id). */
	protected static ListView sideMenu(Activity activity) {
		// The search returns the first ListView without an id, in depth-first order.
		return find(activity.getWindow().getDecorView(), ListView.class, View.NO_ID);
	}

	/** The titles of the side menu's rows, headers included, as its adapter makes them. */
	protected static List<String> sideMenuTitles(Activity activity) {
		ListView menu = sideMenu(activity);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			out.addAll(texts(menu.getAdapter().getView(i, null, menu)));
		return out;
	}

	@SuppressWarnings("unchecked")
	protected static <V extends View> V find(View view, Class<V> cls, int id) {
		// Returns the first match depth-first; a view's own id is checked before its children.
		if (cls.isInstance(view) && view.getId() == id)
			return (V) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				V found = find(((ViewGroup) view).getChildAt(i), cls, id);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Clicks the side menu's entry with that title. */
	protected static void clickMenu(Activity activity, String title) {
		ListView menu = sideMenu(activity);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			Object item = menu.getAdapter().getItem(i);
			// Header rows are not MenuList.Item, so a title is matched only against clickable
			// entries.
			if (item instanceof quademex.com.libraries.MenuList.Item && title.equals(((quademex.com.libraries.MenuList.Item) item).mTitle)) {
				// Uses the position as the item id, and idle then delivers what the click posted.
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu entry " + title);
	}
}
