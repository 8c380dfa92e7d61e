/*
 * Tests the map, shops-near-me and working-plan screens and the distance helper. Each one uses
 * staff2's data with a division picked on the home spinner and fixes injected through the shadow
 * LocationManager. Map state is read by reflection from the GoogleMap object's fields: markers,
 * circles, cameraTarget and the info-window listener. Options menus are driven by filling a
 * RoboMenu and passing the chosen item to onMenuItemSelected. FAR is a fix whose 3000 m circle
 * holds S003 and S004 but not S005.
 */
package quademex.com.srsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import quademex.com.controls.DialogListView;
import quademex.com.libraries.CaculatorRectange;
import quademex.com.providers.DatabaseHelper;
import quademex.com.services.LoadShopsService;

public class LocationTest extends AppTest {
	/**
	 * Worked distances from FAR: Delta at 10.7835, 106.7088 is 0.0065° of latitude (about 723 m)
	 * and 0.0112° of longitude (about 1223 m at this latitude), about 1420 m in all, so it is
	 * inside the circle. S005 at 10.769, 106.692 is about 2335 m by 3058 m, about 3850 m in all,
	 * so it is outside.
	 */
	private static final LatLng FAR = new LatLng(10.79, 106.72);

	/** Signs in, loads the shops and picks the division at that place of the home screen's spinner. */
	private static void division(String username, String password, int place) {
		signIn(username, password);
		loadShops();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((Spinner) main.findViewById(R.id.spnDivision)).setSelection(place);
		// idle lets the spinner's selection callback store the division; clearing started
		// activities leaves nextActivity with only what the test's later steps open.
		idle();
		shadowOf(app()).clearNextStartedActivities();
	}

	private static LocationManager locationOn() {
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// Both providers are switched on, so a screen that checks either one finds location
		// enabled.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		return manager;
	}

	/** Location on, and the device reports a fix there. */
	private static void at(double latitude, double longitude, float accuracy) {
		LocationManager manager = locationOn();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(accuracy);
		fix.setTime(System.currentTimeMillis());
		// The shadow hands the fix to the listeners registered at that moment. A screen built
		// before at(...) therefore receives it, and several tests rely on that.
		shadowOf(manager).simulateLocation(fix);
		idle();
	}

	/** Opens the map where the device is, in staff2's division Refrigerator (S003, S004, S005). */
	private static GpsTrackingActivity map(LatLng here) {
		// For staff2, spinner place 1 is saved as Division 2; the fix is given 20 m accuracy.
		division("staff2", "staff234", 1);
		at(here.latitude, here.longitude, 20);
		return Robolectric.buildActivity(GpsTrackingActivity.class).setup().get();
	}

	private static GoogleMap googleMap(GpsTrackingActivity screen) {
		return ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static <T> T field(Object object, String name) {
		// ReflectionHelpers reads a private field by name and the result is cast to whatever the
		// caller expects, so a wrong type fails only where it is used.
		return ReflectionHelpers.getField(object, name);
	}

	private static List<Marker> markers(GpsTrackingActivity screen) {
		return field(googleMap(screen), "markers");
	}

	/** The visible markers, title to icon (the device's own marker has no title). */
	private static Map<String, Integer> marked(GpsTrackingActivity screen) {
		Map<String, Integer> out = new HashMap<String, Integer>();
		// Hidden markers are skipped, so shops outside the circle do not appear. The icon's
		// resource id stands for the colour, and a repeated title keeps the last marker.
		for (Marker m : markers(screen))
			if (Boolean.TRUE.equals(field(m, "visible")))
				out.put(m.getTitle(), field(field(m, "icon"), "resourceId"));
		return out;
	}

	private static Marker marker(GpsTrackingActivity screen, String title) {
		// Returns the first marker with that title, visible or not, or null.
		for (Marker m : markers(screen))
			if (title.equals(m.getTitle()))
				return m;
		return null;
	}

	private static void assertAt(LatLng expected, LatLng actual) {
		// 1e-6 degrees is about 0.11 m of latitude.
		assertEquals(expected.latitude, actual.latitude, 1e-6);
		assertEquals(expected.longitude, actual.longitude, 1e-6);
	}

	/** Picks the options-menu entry (or the entry of its submenu) as the user would. */
	private static boolean choose(Activity screen, String title, String... sub) {
		// A fresh menu is filled on each call by the screen's own onCreateOptionsMenu.
		// findMenuItem matches by title, and a missing title yields null, which the next use
		// throws on.
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		MenuItem item = menu.findMenuItem(title);
		if (sub.length > 0)
			item = ((RoboMenu) item.getSubMenu()).findMenuItem(sub[0]);
		boolean done = screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		idle();
		return done;
	}

	private static List<String> codes(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("shop_code") + "");
		return out;
	}

	private static void tap(ListView list, String code) {
		// An absent code gives position -1; the click carries no view, so only position and id
		// reach the list's listener.
		int i = codes(list).indexOf(code);
		list.performItemClick(null, i, i);
	}

	/** Today's check-ins at the shop, as the attendance report lists them. */
	private static List<String> report(String shopCode) {
		// FromDate and ToDate both hold today, with no zero padding on month or day; together with
		// the shop code and region 0 they narrow the report.
		String today = new SimpleDateFormat("yyyy-M-d").format(new Date());
		Intent filter = new Intent(app(), AttendanceListActivity.class).putExtra("shop_code", shopCode).putExtra("FromDate", today)
				.putExtra("ToDate", today).putExtra("region_Id", 0);
		AttendanceListActivity report = Robolectric.buildActivity(AttendanceListActivity.class, filter).setup().get();
		return texts(report.findViewById(R.id.list_attendance_server));
	}

	@Test
	public void mapMarksTheShopsNearMeAndTheirIssuesListsFindsAndOpensThem() {
		GpsTrackingActivity screen = map(FAR);
		GoogleMap map = googleMap(screen);
		// The camera and the 3000 m circle centre on the fix. S003 is green, S004 red, S005 stays
		// hidden outside the circle, and the device's own marker is the untitled one.
		assertAt(FAR, field(map, "cameraTarget"));
		Object circle = ((List<?>) field(map, "circles")).get(0);
		assertAt(FAR, field(circle, "center"));
		assertEquals(3000, (double) field(circle, "radius"), 0);
		Map<String, Integer> expected = new HashMap<String, Integer>();
		expected.put(null, R.drawable.mylocation);
		expected.put("Shop Charlie(S003)", R.drawable.green_icon);
		expected.put("Shop Delta(S004)", R.drawable.red_icon);
		waitFor(() -> marked(screen).equals(expected));

		assertTrue(choose(screen, "Here Shops"));
		DialogListView here = (DialogListView) ShadowDialog.getLatestDialog();
		// The dialog's list has no id, so it is found by type.
		ListView rows = find(here.getWindow().getDecorView(), ListView.class, View.NO_ID);
		List<String> names = texts(rows);
		assertEquals(new HashSet<String>(Arrays.asList("Shop Charlie", "Shop Delta")), new HashSet<String>(names));
		int delta = names.indexOf("Shop Delta");
		// Picking Delta closes the dialog, centres the camera on Delta and opens its info window.
		rows.performItemClick(rows.getChildAt(delta), delta, delta);
		assertFalse(here.isShowing());
		assertAt(new LatLng(10.7835, 106.7088), field(map, "cameraTarget"));
		assertTrue(field(marker(screen, "Shop Delta(S004)"), "infoWindowShown"));
		View box = screen.findViewById(R.id.box_search);
		assertEquals(View.GONE, box.getVisibility());

		choose(screen, "Search");
		assertEquals(View.VISIBLE, box.getVisibility());
		((TextView) screen.findViewById(R.id.txtSearch)).setText("s005");
		screen.findViewById(R.id.btn_search).performClick();
		assertAt(new LatLng(10.769, 106.692), field(map, "cameraTarget"));
		assertEquals(R.drawable.green_icon, (int) marked(screen).get("Shop Echo(S005)"));
		assertTrue(field(marker(screen, "Shop Echo(S005)"), "infoWindowShown"));

		GoogleMap.OnInfoWindowClickListener infoWindow = field(map, "onInfoWindowClickListener");
		// Calling the listener directly stands in for a tap. The shop panel gets the code and
		// shop_Id 4 as an Integer extra.
		infoWindow.onInfoWindowClick(marker(screen, "Shop Delta(S004)"));
		Intent open = nextActivity(screen);
		assertEquals(ShopPanelActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("S004", open.getStringExtra("shop_code"));
		assertEquals(4, open.getExtras().get("shop_Id"));
	}

	@Test
	public void aMapOpenedBeforeAnyFixMarksTheShopsNearTheFirstAndOpensAShopWithBracketsInItsName() {
		division("staff2", "staff234", 1);
		SQLiteDatabase db = new DatabaseHelper(app()).getWritableDatabase();
		// With brackets in the name, the marker title becomes "Shop (D) Delta(S004)", and the info
		// window must still open S004.
		db.execSQL("update Shops set shop_name='Shop (D) Delta' where shop_code='S004'");
		db.close();
		locationOn();
		// Location is on but no fix has come yet, so the markers can only follow the first fix
		// that at(...) delivers afterwards.
		GpsTrackingActivity screen = Robolectric.buildActivity(GpsTrackingActivity.class).setup().get();
		at(FAR.latitude, FAR.longitude, 20);
		Map<String, Integer> expected = new HashMap<String, Integer>();
		expected.put(null, R.drawable.mylocation);
		expected.put("Shop Charlie(S003)", R.drawable.green_icon);
		expected.put("Shop (D) Delta(S004)", R.drawable.red_icon);
		waitFor(() -> marked(screen).equals(expected));

		GoogleMap.OnInfoWindowClickListener infoWindow = field(googleMap(screen), "onInfoWindowClickListener");
		infoWindow.onInfoWindowClick(marker(screen, "Shop (D) Delta(S004)"));
		assertEquals("S004", nextActivity(screen).getStringExtra("shop_code"));
	}

	@Test
	public void issueLookupsThatFailStopUntilTheShopsAreReloaded() throws Exception {
		division("staff2", "staff234", 1);
		at(FAR.latitude, FAR.longitude, 20);
		// a server that drops every request
		ServerSocket down = new ServerSocket(0);
		AtomicInteger tries = new AtomicInteger();
		new Thread(() -> {
			try {
				while (true) {
					down.accept().close();
					tries.incrementAndGet();
				}
			} catch (java.io.IOException e) {
			}
		}).start();
		String server = System.getProperty("https.proxyPort");
		// The real port is kept so the server can be put back before the reload.
		System.setProperty("https.proxyPort", String.valueOf(down.getLocalPort()));
		GpsTrackingActivity screen = Robolectric.buildActivity(GpsTrackingActivity.class).setup().get();
		waitFor(() -> tries.get() > 0);
		// A second after the first failed lookup there may be at most two tries, so a failure
		// stops further lookups instead of one request per shop.
		Thread.sleep(1000);
		assertTrue(tries.get() <= 2);

		System.setProperty("https.proxyPort", server);
		down.close();
		// With the server back, Reload Shops brings Delta's red icon again, so the stop lasts only
		// until a reload.
		choose(screen, "Reload Shops");
		waitFor(() -> Integer.valueOf(R.drawable.red_icon).equals(marked(screen).get("Shop Delta(S004)")));
	}

	@Test
	public void checkInAndOutFromTheMapPostTheShopAndReachTheReportAsInAndOut() {
		GpsTrackingActivity screen = map(FAR);
		// This fix is 0.0002° of latitude north of Delta's 10.7835, about 22 m away, with 10 m
		// accuracy.
		at(10.7837, 106.7088, 10);
		// Collects network requests made on the main thread; check-in and check-out together must
		// leave it empty.
		List<String> refused = requestsOnTheMainThread();
		assertTrue(choose(screen, "Attendance", "Check In"));
		assertTrue(ShadowToast.showedToast("You In Shop : Shop Delta Distance: 22.27 metter"));
		// Waiting for the toast "1" lets the post finish before the next step.
		waitFor(() -> "1".equals(lastToast()));
		ShadowToast.reset();
		assertTrue(choose(screen, "Attendance", "Check Out"));
		waitFor(() -> "1".equals(lastToast()));
		assertEquals(Arrays.asList(), refused);
		// Neither action may leave the shop-picking dialog or the search box open.
		assertFalse(ShadowDialog.getLatestDialog() instanceof DialogListView);
		assertEquals(View.GONE, screen.findViewById(R.id.box_search).getVisibility());

		List<String> rows = report("S004");
		// Today's last IN must come before the last OUT. The row texts are flattened, and the
		// fifth text after the OUT entry holds the staff name.
		int in = rows.lastIndexOf("[IN] S004"), out = rows.lastIndexOf("[OUT] S004");
		assertTrue(in >= 0 && out > in);
		assertEquals("Staff Two", rows.get(out + 5));
	}

	@Test
	public void checkInTakesTheNearestShopWithinTheAccuracyAnd50MetresOrNone() {
		GpsTrackingActivity screen = map(FAR);
		// With 800 m accuracy, Shop Charlie 155.86 m away is taken as the nearest shop even though
		// it is beyond 50 m.
		at(10.781, 106.706, 800);
		choose(screen, "Attendance", "Check In");
		assertTrue(ShadowToast.showedToast("You In Shop : Shop Charlie Distance: 155.86 metter"));
		waitFor(() -> "1".equals(lastToast()));
		assertTrue(report("S003").contains("[IN] S003"));

		// With accuracy 0 at FAR, the nearest shop, Delta at about 1420 m, is beyond 50 m, so
		// check-in is refused.
		at(FAR.latitude, FAR.longitude, 0);
		choose(screen, "Attendance", "Check In");
		assertTrue(ShadowToast.showedToast("Shop isn't in Bound with radius 50 metter"));
	}

	@Test
	public void distancesAreGreatCircleMetresAndTheCircleHoldsUpToItsRadius() {
		// Points are (latitude, longitude) in x and y. One degree along a great circle of radius
		// 6371 km is 6371000 × π / 180 ≈ 111195 m. At latitude 60 a degree of longitude is half
		// that, 55597 m, since cos 60° is 0.5.
		assertEquals(111195, CaculatorRectange.getDistanceBetweenTwoPoints(new PointF(0, 0), new PointF(1, 0)), 1);
		assertEquals(55597, CaculatorRectange.getDistanceBetweenTwoPoints(new PointF(60, 0), new PointF(60, 1)), 1);
		PointF centre = new PointF(10.79f, 106.72f);
		// 2990 m and 3010 m of latitude, converted at 111195 m per degree, fall just inside and
		// just outside the 3000 m radius.
		assertTrue(CaculatorRectange.pointIsInCircle(new PointF(10.79f + 2990 / 111195f, 106.72f), centre, 3000));
		assertFalse(CaculatorRectange.pointIsInCircle(new PointF(10.79f + 3010 / 111195f, 106.72f), centre, 3000));
	}

	@Test
	public void shopsNearMeListsTheDivisionsShopsNearTheFirstFixFiltersRefreshesAndOpensOne() {
		division("staff2", "staff234", 1);
		locationOn();
		ShopHereActivity here = Robolectric.buildActivity(ShopHereActivity.class).setup().get();
		// The screen opens before any fix and builds its list from the first one. The later fix
		// near S005 leaves the list as it was.
		at(FAR.latitude, FAR.longitude, 20);
		ListView list = (ListView) here.findViewById(R.id.lv_Shops);
		assertEquals(Arrays.asList("S003", "S004"), codes(list));
		at(10.769, 106.692, 20);
		assertEquals(Arrays.asList("S003", "S004"), codes(list));

		((TextView) here.findViewById(R.id.txtSearch)).setText("delta");
		waitFor(() -> codes(list).equals(Arrays.asList("S004")));
		tap(list, "S004");
		Intent open = nextActivity(here);
		assertEquals(ShopPanelActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(4, open.getExtras().get("shop_Id"));
		// cate_id 2 is the division saved from spinner place 1.
		assertEquals(2, open.getIntExtra("cate_id", 0));

		ListAdapter before = list.getAdapter();
		shadowOf(app()).clearStartedServices();
		// Refresh starts the shops service, which the test runs by hand. The list then gets a new
		// adapter with the same two shops, and the progress dialog closes.
		shadowOf(here).clickMenuItem(R.id.action_refresh);
		Intent refresh = shadowOf(app()).getNextStartedService();
		assertEquals(LoadShopsService.class.getName(), refresh.getComponent().getClassName());
		Robolectric.buildService(LoadShopsService.class, refresh).create().startCommand(0, 1);
		waitFor(() -> list.getAdapter() != before);
		assertEquals(Arrays.asList("S003", "S004"), codes(list));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shopsNearMeWithoutADivisionAsksForOne() {
		signIn("staff2", "staff234");
		LocationManager manager = locationOn();
		ActivityController<ShopHereActivity> here = Robolectric.buildActivity(ShopHereActivity.class).setup();
		// With no division saved, the screen shows a toast and finishes at once; destroying it
		// must leave no location listener registered.
		assertEquals("Please choose division,you can comback home page", lastToast());
		assertTrue(here.get().isFinishing());
		here.pause().stop().destroy();
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void todaysPlanAddsTheShopsPickedFromTheShopListAndOpensOne() {
		division("staff2", "staff234", 1);
		WorkingPlanActivity plan = Robolectric.buildActivity(WorkingPlanActivity.class).setup().get();
		ListView planned = (ListView) plan.findViewById(R.id.lv_Shops);
		assertNull(planned.getAdapter());

		// The shop list hands back no codes: the dialog shown for the pick goes away.
		choose(plan, "Add Shops");
		shadowOf(plan).receiveResult(shadowOf(plan).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		choose(plan, "Add Shops");
		Intent pick = shadowOf(plan).getNextStartedActivityForResult().intent;
		assertEquals(ShopListActivity.class.getName(), pick.getComponent().getClassName());
		ShopListActivity shops = Robolectric.buildActivity(ShopListActivity.class, pick).setup().get();
		ListView list = (ListView) shops.findViewById(R.id.lv_Shops);
		// S005 is tapped twice, which unpicks it, so Save hands back S003 and S004.
		for (String code : new String[] { "S003", "S005", "S004", "S005" })
			tap(list, code);
		choose(shops, "Save");
		assertTrue(shops.isFinishing());
		// Feeds the list screen's result code and intent back to the plan, as Android would.
		shadowOf(plan).receiveResult(pick, shadowOf(shops).getResultCode(), shadowOf(shops).getResultIntent());
		assertEquals(Arrays.asList("S003", "S004"), codes(planned));
		idle();
		assertTrue(texts(planned).containsAll(Arrays.asList("Shop Charlie", "Shop Delta")));

		tap(planned, "S004");
		Intent open = nextActivity(plan);
		assertEquals(ShopPanelActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(4, open.getExtras().get("shop_Id"));
	}
}
