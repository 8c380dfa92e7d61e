package quademex.com.srsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.achartengine.GraphicalActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import quademex.com.controller.AttendenceController;
import quademex.com.controller.ShopController;
import quademex.com.entities.AttendanceInfo;
import quademex.com.services.GPSService;
import quademex.com.services.LoadShopsService;
import vn.com.quademex.library.locations.LocationHelper;

public class ShopsTest extends AppTest {

	private ShopListActivity shopList(String username, String password) {
		signIn(username, password);
		loadShops();
		// Cleared so that a tap's nextActivity sees only what the tap started.
		shadowOf(app()).clearNextStartedActivities();
		return Robolectric.buildActivity(ShopListActivity.class).setup().get();
	}

	private ListView shopRows(ShopListActivity list) {
		return (ListView) list.findViewById(R.id.lv_Shops);
	}

	/** The shop codes and region headers the list shows, in order. */
	private List<String> rows(ShopListActivity list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < shopRows(list).getAdapter().getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) shopRows(list).getItemAtPosition(i);
			// Header rows carry a "Header" key and show as "# " plus the region name.
			out.add(row.containsKey("Header") ? "# " + row.get("Name") : (String) row.get("shop_code"));
		}
		return out;
	}

	private Intent tapShop(ShopListActivity list, String code) {
		int i = rows(list).indexOf(code);
		shopRows(list).performItemClick(null, i, i);
		return nextActivity(list);
	}

	private ShopPanelActivity panel(ShopListActivity list, String code) {
		return Robolectric.buildActivity(ShopPanelActivity.class, tapShop(list, code)).setup().get();
	}

	private ShopPanelActivity panel(String username, String password, String code) {
		return panel(shopList(username, password), code);
	}

	private List<String> tiles(ShopPanelActivity panel) {
		GridView grid = (GridView) panel.findViewById(R.id.gridButton);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView1)).getText().toString());
		return out;
	}

	/** Clicks the tile and returns the screen it started, if any. */
	private Intent tile(ShopPanelActivity panel, String label) {
		GridView grid = (GridView) panel.findViewById(R.id.gridButton);
		int i = tiles(panel).indexOf(label);
		// Clearing first makes a null result mean this click opened nothing.
		shadowOf(app()).clearNextStartedActivities();
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		idle();
		return shadowOf(app()).peekNextStartedActivity();
	}

	/**
	 * Both providers switch together, so "off" leaves no provider to use.
	 */
	private void location(boolean on) {
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
	}

	/** Runs the GPS service the screens start and lets the device report a fix. */
	private void deviceAt(double latitude, double longitude) {
		// Flags 0 and start id 1.
		Robolectric.buildService(GPSService.class).create().startCommand(0, 1);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// This accuracy, 12, is what a check-in stores as its distance.
		fix.setAccuracy(12);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
	}

	/** With location on, opens the attendance tile where the device is. */
	private AttendanceActivity attendance(ShopPanelActivity panel, double latitude, double longitude) {
		location(true);
		// Location must be on before the tile opens, or the tile refuses.
		AttendanceActivity screen = Robolectric.buildActivity(AttendanceActivity.class, tile(panel, "Attendance")).setup().get();
		deviceAt(latitude, longitude);
		return screen;
	}

	/** Presses the capture button; the camera writes a 1200x900 photo to the file it was given. */
	private void takePhoto(final AttendanceActivity screen) throws Exception {
		shadowOf(app()).clearNextStartedActivities();
		screen.findViewById(R.id.imageButton1).performClick();
		waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes 1200x900 to the output file. The stored copy is 600 wide, half that
		// (see the photo check in checkInThenOutWithPhotoAndLocation).
		ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
		// No data intent is given because the photo is already in EXTRA_OUTPUT.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
	}

	private int userId() {
		return new quademex.com.core.YSession(app()).getUserID();
	}

	private List<AttendanceInfo> stored() {
		return new AttendenceController(app()).ByUser(userId());
	}

	@Test
	public void shopListGroupsTheShopsByRegionAndATapOpensTheShopPanel() {
		ShopListActivity list = shopList("staff2", "staff234");
		assertEquals(Arrays.asList("# East", "S003", "S004", "# West", "S005"), rows(list));
		List<String> shown = texts(shopRows(list));
		assertTrue(shown.containsAll(Arrays.asList("East", "Shop Charlie", "Shop Delta", "West", "Shop Echo")));
		// The category summary keeps a trailing space.
		assertTrue(shown.contains("LCD TV: Weekly Refrigerator: Weekly "));

		Intent open = tapShop(list, "S004");
		assertEquals(ShopPanelActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("S004", open.getStringExtra("shop_code"));
		assertEquals(4, open.getIntExtra("shop_Id", 0));
	}

	@Test
	public void searchKeepsTheShopsThatMatchEveryTerm() {
		final ShopListActivity list = shopList("manager", "manager345");
		TextView search = (TextView) list.findViewById(R.id.txtSearch);
		// Terms are split on ";" and matched without case against code, name, region and chain. A
		// trailing empty term keeps every shop. Any search hides the region headers, and an empty
		// one brings them back.
		String[][] cases = { { "chain", "S001 S003" }, { "east;s004", "S004" }, { "CHAIN;central", "S001" },
				{ "delta", "S004" }, { "shop;", "S001 S002 S003 S004 S005" }, { "nowhere", "" }, { "", "# Central S001 S002 # East S003 S004 # West S005" } };
		for (final String[] c : cases) {
			search.setText(c[0]);
			waitFor(() -> String.join(" ", rows(list)).equals(c[1]));
		}
	}

	@Test
	public void shopsOfARegionAndDivisionAreTheChosenOnesOrAllWhenNoneIsChosen() {
		shopList("staff2", "staff234");
		ShopController shops = new ShopController(app());
		// Arguments in getShopByCatAndRegion order. A 0 means none chosen and keeps every shop of
		// the user.
		int[][] chosen = { { 2, 2 }, { 2, 1 }, { 0, 0 } };
		String[] expected = { "S003 S004", "S003", "S003 S004 S005" };
		for (int i = 0; i < chosen.length; i++)
			assertEquals(expected[i], String.join(" ", shops.getShopByCatAndRegion(chosen[i][0], chosen[i][1]).stream()
					.map(shop -> shop.shop_code).sorted().toArray(String[]::new)));
	}

	@Test
	public void refreshLoadsTheShopsIntoAnEmptyList() {
		signIn("staff2", "staff234");
		ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class).setup().get();
		// Nothing is listed before the shops are loaded.
		assertEquals(0, shopRows(list).getCount());
		RoboMenu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		// Cleared so the next started service is the refresh.
		shadowOf(app()).clearStartedServices();
		list.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findMenuItem("Refresh"));
		Intent refresh = shadowOf(app()).getNextStartedService();
		assertEquals(LoadShopsService.class.getName(), refresh.getComponent().getClassName());
		// Robolectric does not run started services, so the refresh service is run here by hand.
		Robolectric.buildService(LoadShopsService.class, refresh).create().startCommand(0, 1);
		waitFor(() -> rows(list).equals(Arrays.asList("# East", "S003", "S004", "# West", "S005")));
		// The loading dialog closes once the list is filled.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void thePanelsSideMenuOpensTheShopsReportsForItsShop() {
		ShopPanelActivity panel = panel("staff2", "staff234", "S003");
		List<String> reports = Arrays.asList("SellOut Detail", "Employee List", "SellOut Chart", "Display-Issue-Promotion");
		// The first two side menu entries are not reports.
		assertEquals(reports, sideMenuTitles(panel).subList(2, sideMenuTitles(panel).size()));
		Class<?>[] screens = { SelloutReportActivity.class, EmployeeListActivity.class, GraphicalActivity.class, ShopOverviewOnlineActivity.class };
		for (int i = 0; i < screens.length; i++) {
			clickMenu(panel, reports.get(i));
			Intent open = nextActivity(panel);
			assertEquals(screens[i].getName(), open.getComponent().getClassName());
			// The chart intent is checked only for its screen, not for a shop_Id.
			if (screens[i] != GraphicalActivity.class)
				assertEquals(3, open.getIntExtra("shop_Id", 0));
		}
	}

	@Test
	public void aManagersTapOpensTheManagersPanel() {
		Intent open = tapShop(shopList("manager", "manager345"), "S005");
		// A manager's tap opens the vip panel instead.
		assertEquals(quademex.com.controls.vip.ShopPanelActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(5, open.getIntExtra("shop_Id", 0));
	}

	@Test
	public void shopPanelShowsTheShopItsDivisionsAndThePositionsTiles() {
		ShopPanelActivity panel = panel("staff2", "staff234", "S003");
		assertEquals("Shop Charlie", panel.getActionBar().getTitle());
		assertEquals("3 Third Street", panel.getActionBar().getSubtitle());
		Spinner divisions = (Spinner) panel.findViewById(R.id.spnDivision);
		assertEquals(View.VISIBLE, divisions.getVisibility());
		assertEquals(2, divisions.getAdapter().getCount());
		assertEquals("Refrigerator", texts(divisions.getAdapter().getView(1, null, divisions)).get(0));
		assertEquals(Arrays.asList("Shop Details", "Attendance", "Display", "Issue", "Promotion", "RIS"), tiles(panel));

		// Stored preferences are cleared so the second user signs in from nothing.
		app().getSharedPreferences("SRS_SHARE", 0).edit().clear().commit();
		shadowOf(app()).clearStartedServices();
		panel = panel("staff1", "staff123", "S001");
		// A user with one division gets no division spinner and only two tiles.
		assertEquals(View.GONE, panel.findViewById(R.id.spnDivision).getVisibility());
		assertEquals(Arrays.asList("Shop Details", "Attendance"), tiles(panel));
	}

	@Test
	public void tilesThatNeedTodaysCheckInRefuseUntilThereIsOne() throws Exception {
		ShopPanelActivity panel = panel("staff2", "staff234", "S003");
		for (String label : new String[] { "Display", "Issue", "Promotion", "RIS" }) {
			assertNull(tile(panel, label));
			// Each of these tiles refuses with the same toast until there is a check-in today.
			assertEquals("Bạn chưa chấm công.", lastToast());
		}
		// These are S003's own coordinates.
		takePhoto(attendance(panel, 10.78, 106.705));

		Intent display = tile(panel, "Display");
		assertEquals(ShopOverviewActivity.class.getName(), display.getComponent().getClassName());
		assertEquals(1, display.getIntExtra("OVERVIEW", 0));
		assertEquals(1, display.getIntExtra("cate_id", 0));
		// Promotion opens the same overview screen as Display, with OVERVIEW 3.
		assertEquals(3, tile(panel, "Promotion").getIntExtra("OVERVIEW", 0));
		tile(panel, "RIS");
		// RIS starts later than the click, so the test waits for it.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals(RIS.class.getName(), shadowOf(app()).peekNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shopDetailsShowsTheShopsFields() {
		Intent open = tile(panel("staff2", "staff234", "S003"), "Shop Details");
		ShopDetailsActivity details = Robolectric.buildActivity(ShopDetailsActivity.class, open).setup().get();
		assertEquals(Arrays.asList("Shop Charlie", "S003", "3 Third Street", "District 2", "Riverside", "10.78", "106.705",
				"Mr. Cuong", "0900000003"), texts((View) details.findViewById(R.id.txtShopname).getParent()));
		assertEquals("Shop Charlie", details.getActionBar().getTitle());

		// A shop the user has not loaded (the map or the working plan may open one): its menu still opens the reports.
		details = Robolectric.buildActivity(ShopDetailsActivity.class, new Intent(open).putExtra("shop_code", "S001").putExtra("shop_Id", 1)).setup().get();
		clickMenu(details, "SellOut Detail");
		assertEquals(SelloutReportActivity.class.getName(), nextActivity(details).getComponent().getClassName());
	}

	@Test
	public void checkInThenOutWithPhotoAndLocation() throws Exception {
		ShopPanelActivity panel = panel("staff1", "staff123", "S001");
		AttendanceActivity screen = attendance(panel, 10.7725, 106.698);
		takePhoto(screen);
		// a fix handed to the screen's location callback brings its accuracy too
		screen.OnChanged(LocationManager.GPS_PROVIDER, 10.7725, 106.698, 30, System.currentTimeMillis(), 0, 0);
		takePhoto(screen);

		List<AttendanceInfo> rows = stored();
		assertEquals(2, rows.size());
		// Stored rows come newest first, so the OUT is at index 0.
		AttendanceInfo out = rows.get(0), in = rows.get(1);
		assertEquals(0, in.type);
		assertEquals(1, out.type);
		assertEquals(1, in.shop_Id);
		assertEquals("S001", in.shop_code);
		assertEquals(10.7725, in.latitude, 1e-4);
		assertEquals(106.698, in.longitude, 1e-4);
		assertEquals(12, in.distance, 0);
		assertEquals(30, out.distance, 0);
		assertFalse(in.uploaded);
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(in.image_url, size);
		assertEquals(600, size.outWidth);
		assertTrue(new File(in.image_url).getName().startsWith("IMAGE_"));

		List<String> shown = texts((ListView) screen.findViewById(R.id.listView1));
		assertTrue(shown.containsAll(Arrays.asList("[OUT]: S001", "[IN]: S001")));
		// After an IN and an OUT at the shop that day, capture is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.imageButton1).getVisibility());
	}

	private AttendanceInfo row(String code, int type, long date) {
		AttendanceInfo row = new AttendanceInfo();
		row.shop_code = code;
		row.type = type;
		row.user_Id = userId();
		// check_date is the local day as yyyy-MM-dd.
		row.check_date = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(date));
		return row;
	}

	@Test
	public void checkInsCountPerShopAndDayAndStopAtTwo() throws Exception {
		ShopListActivity list = shopList("staff1", "staff123");
		AttendenceController controller = new AttendenceController(app());
		long now = System.currentTimeMillis();
		controller.insert(row("S001", 0, now));
		controller.insert(row("S001", 1, now));
		// Yesterday's check-in at S002 does not count toward today's two.
		controller.insert(row("S002", 0, now - 24 * 3600 * 1000L));

		AttendanceActivity full = attendance(panel(list, "S001"), 10.7725, 106.698);
		assertEquals(View.GONE, full.findViewById(R.id.imageButton1).getVisibility());
		AttendanceActivity other = attendance(panel(list, "S002"), 10.7769, 106.7009);
		assertEquals(View.VISIBLE, other.findViewById(R.id.imageButton1).getVisibility());
		takePhoto(other);
		// With only yesterday's row at S002, the new photo is stored as an IN.
		assertEquals(0, controller.ByUserOffline(userId(), "S002").get(0).type);
	}

	@Test
	public void withLocationOffItAsksToTurnItOnAndStoresNothing() {
		ShopPanelActivity panel = panel("staff1", "staff123", "S001");
		location(false);
		assertNull(tile(panel, "Attendance"));
		assertEquals("Please, enable 3G/gps/network local first.", lastToast());
		android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's positive button leads to the location settings.
		ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());

		AttendanceActivity screen = attendance(panel, 10.7725, 106.698);
		// Turned off after the screen opened: capture is refused, no camera starts and nothing is
		// stored.
		location(false);
		shadowOf(app()).clearNextStartedActivities();
		screen.findViewById(R.id.imageButton1).performClick();
		idle();
		assertEquals("Please, enable 3G/gps/network local first.", lastToast());
		assertNull(shadowOf(app()).peekNextStartedActivityForResult());
		assertTrue(stored().isEmpty());
	}

	@Test
	public void aDeviceWithoutMobileDataChecksInOverWifi() throws Exception {
		ShopPanelActivity panel = panel("staff1", "staff123", "S001");
		ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No mobile network, only a connected wifi.
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		takePhoto(attendance(panel, 10.7725, 106.698));
		assertEquals(1, stored().size());
	}

	@Test
	public void attendanceOpenedWithoutItsExtrasCloses() {
		ActivityController<AttendanceActivity> bare = Robolectric.buildActivity(AttendanceActivity.class).setup();
		assertTrue(bare.get().isFinishing());
		// Destroying the finishing screen must also complete.
		bare.destroy();
	}

	@Test
	public void ownAttendanceListShowsTheStoredCheckIns() throws Exception {
		ShopPanelActivity panel = panel("staff1", "staff123", "S002");
		takePhoto(attendance(panel, 10.7769, 106.7009));

		new AttendenceController(app()).insert(row("S001", 0, System.currentTimeMillis()));

		AttendanceResultActivity result = Robolectric.buildActivity(AttendanceResultActivity.class).setup().get();
		ListView list = (ListView) result.findViewById(R.id.listView1);
		List<String> shown = texts(list);
		assertTrue(shown.containsAll(Arrays.asList("[IN]: S002", "Shop Bravo")));
		// a row scrolled on to the record without a photo shows none
		View reused = list.getAdapter().getView(1, null, list);
		assertNotNull(((ImageView) reused.findViewById(R.id.imageView1)).getDrawable());
		list.getAdapter().getView(0, reused, list);
		assertNull(((ImageView) reused.findViewById(R.id.imageView1)).getDrawable());
	}

	@Test
	public void locationHelperHandsAFixToItsCallback() {
		location(true);
		final double[] got = new double[2];
		// Interval 0 hands on every fix.
		new LocationHelper(app(), new Handler(), 0).start((provider, lat, lng, accuracy, time, altitude, speed) -> {
			got[0] = lat;
			got[1] = lng;
		});
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(10.5);
		fix.setLongitude(106.5);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
		assertEquals(10.5, got[0], 0);
		assertEquals(106.5, got[1], 0);
	}
}
