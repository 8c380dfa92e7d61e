/*
 * Drives the Load Data screens and services under Robolectric, then checks the local SQLite
 * tables, the "Division" preference and the screens' widgets. The tests run each started service
 * by hand. They follow the screen's chain: shops first, then RIS, promotions and overviews.
 * online(false) points the HTTPS proxy port at a port nobody listens on, so requests fail, and
 * online(true) puts it back. count opens its own connection on each call.
 */
package quademex.com.srsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import quademex.com.controller.ShopController;
import quademex.com.controller.ShopOverviewController;
import quademex.com.controller.ShopPromotionController;
import quademex.com.entities.ShopOverview;
import quademex.com.providers.DatabaseHelper;
import quademex.com.services.DownloadImageService;
import quademex.com.services.DownloadRISService;
import quademex.com.services.DownloadShopOverviewService;
import quademex.com.services.DownloadShopPromotionService;
import quademex.com.services.LoadProductsService;
import quademex.com.services.LoadShopsService;

public class LoadDataTest extends AppTest {

	/** Home, then the side menu's "Load Data". */
	private static DownloadActivity openLoadData() {
		// Load Data is reached through the home screen's side menu, so home is built first; idling
		// the main looper for a second lets its posted start-up work run before the click.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		clickMenu(main, "Load Data");
		DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, nextActivity(main)).setup().get();
		// Clearing here leaves only services started by the test's own clicks, so pressLoadData's
		// getNextStartedService returns the shops service and not anything queued at start-up.
		shadowOf(app()).clearStartedServices();
		return screen;
	}

	/** The first button and the shops service it starts, until its reply has come. */
	private static void pressLoadData(DownloadActivity screen) {
		final View button = screen.findViewById(R.id.button1);
		button.performClick();
		Intent intent = shadowOf(app()).getNextStartedService();
		assertEquals(LoadShopsService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(LoadShopsService.class, intent).create().startCommand(0, 1);
		// Either outcome ends the wait. On failure the screen re-enables the button. On success it
		// starts the next service of the chain, which runService then takes.
		waitFor(() -> button.isEnabled() || shadowOf(app()).peekNextStartedService() != null);
	}

	private static void loadData(DownloadActivity screen) {
		// The order matters: each runService takes the next started service, and that service
		// exists only once the previous step has replied.
		pressLoadData(screen);
		runService(DownloadRISService.class);
		runService(DownloadShopPromotionService.class);
		runService(DownloadShopOverviewService.class);
	}

	private static long count(String table) {
		return count(table, null);
	}

	private static long count(String table, String where) {
		// Each call opens a fresh helper and closes the database in finally, so counts taken
		// between service runs hold no connection open; a null where counts every row.
		SQLiteDatabase db = new DatabaseHelper(app()).getReadableDatabase();
		try {
			return DatabaseUtils.queryNumEntries(db, table, where);
		} finally {
			db.close();
		}
	}

	/** Points the app at a closed port until online(true). */
	private static void online(boolean on) throws Exception {
		// This branch needs an earlier online(false): it restores the port saved in loaddata.port,
		// and System.setProperty throws NullPointerException on a null value.
		if (on) {
			System.setProperty("https.proxyPort", System.getProperty("loaddata.port"));
			return;
		}
		// First the test server's port is kept. Binding port 0 then gets a free port, and the try
		// block releases it again. Requests sent through that proxy port find nothing listening.
		System.setProperty("loaddata.port", System.getProperty("https.proxyPort"));
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}

	@Test
	public void loadDataStoresShopsSurveyAndPromotionsThenListsTheShops() {
		signIn("staff1", "staff123");
		DownloadActivity screen = openLoadData();
		loadData(screen);

		ListView list = (ListView) screen.findViewById(R.id.listView1);
		// For staff1 with no division chosen, three shops are listed, S001 first. Once the last
		// service replies, the button is enabled again and the progress bar and second button are
		// hidden.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("S001", ((Map<?, ?>) list.getAdapter().getItem(0)).get("shop_code"));
		assertEquals(3, count("QuestionInfo"));
		assertEquals(8, count("AnswerInfo"));
		assertEquals(2, new ShopPromotionController(app()).GetPromotions().size());
		assertTrue(screen.findViewById(R.id.button1).isEnabled());
		assertEquals(View.GONE, screen.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.button2).getVisibility());
	}

	@Test
	public void pickedShopsGetTheirOverviewImages() {
		signIn("staff1", "staff123");
		loadShops();
		DownloadActivity screen = openLoadData();
		// openLoadData's home screen has already stored division 1, so the load runs for that
		// division.
		assertEquals(1, app().getSharedPreferences("SRS_SHARE", 0).getInt("Division", -1));
		loadData(screen);
		assertEquals(4, new ShopOverviewController(app()).getShopOverview(null).size());

		ListView list = (ListView) screen.findViewById(R.id.listView1);
		// Rows 0, 1 and 2 are picked, then row 2 is clicked again, which unpicks it. Two shops
		// remain, so the label reads "Items: 2" and the next screen lists 2 rows.
		for (int i : new int[] { 0, 1, 2, 2 })
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		assertEquals("Items: 2", ((TextView) screen.findViewById(R.id.textView1)).getText().toString());
		screen.findViewById(R.id.button2).performClick();

		Intent next = nextActivity(screen);
		assertEquals(DownloadDataActivity.class.getName(), next.getComponent().getClassName());
		DownloadDataActivity data = Robolectric.buildActivity(DownloadDataActivity.class, next).setup().get();
		assertEquals(2, ((ListView) data.findViewById(R.id.listView1)).getAdapter().getCount());
		shadowOf(app()).clearStartedServices();
		data.findViewById(R.id.button1).performClick();
		runService(DownloadImageService.class);

		for (ShopOverview o : new ShopOverviewController(app()).getShopOverview(null)) {
			// S003's overview is left without a local image, while each other overview must point
			// at a non-empty file; the shop code is the failure message.
			if (o.over_shopcode.equals("S003")) {
				assertNull(o.local_image);
			} else {
				assertNotNull(o.over_shopcode, o.local_image);
				assertTrue(new File(o.local_image).length() > 0);
			}
		}
		assertTrue(data.findViewById(R.id.button1).isEnabled());
	}

	@Test
	public void loadDataScreenStoresShopsWithTheirDivisionAndProducts() {
		signIn("staff1", "staff123");
		// The screen runs twice, each time waiting for the label "Update product". The counts
		// below then show a second run still leaves three shops and three products.
		for (int run = 0; run < 2; run++) {
			final TextView text = (TextView) Robolectric.buildActivity(LoadDataActivity.class).setup().get().findViewById(R.id.textView1);
			waitFor(() -> text.getText().toString().equals("Update product"));
		}
		final int[] shops = { 0 };
		// The callback runs once per division-1 shop among the three codes; a one-element array
		// lets the lambda count them.
		new ShopController(app()).getShops("'S001','S002','S003'", 1, c -> shops[0]++);
		assertEquals(3, shops[0]);
		assertEquals(3, count("Shops"));
		assertEquals(3, count("Products"));
	}

	@Test
	public void aFailedLoadSaysSoAndBackThenLeaves() throws Exception {
		signIn("staff1", "staff123");
		ShadowToast.reset();
		// Every request fails while offline; finally restores the port even when an assertion
		// throws, so the rest of the test reaches the server.
		online(false);
		try {
			final LoadDataActivity screen = Robolectric.buildActivity(LoadDataActivity.class).setup().get();
			waitFor(() -> lastToast() != null);
			assertTrue(lastToast().startsWith("Error: "));
			waitFor(() -> {
				screen.onBackPressed();
				return screen.isFinishing();
			});
		} finally {
			online(true);
		}
		// a shop list that isn't one
		ShadowToast.reset();
		emptyReplies();
		Robolectric.buildActivity(LoadDataActivity.class).setup();
		waitFor(() -> lastToast() != null);
		assertTrue(lastToast().startsWith("Error: "));
	}

	@Test
	public void loadProductsServiceStoresTheProducts() {
		signIn("staff1", "staff123");
		final int[] reply = { 0 };
		// With a null Handler, ResultReceiver calls onReceiveResult directly on the sending
		// thread, so reply holds the code as soon as handleIntent returns.
		Intent intent = new Intent(app(), LoadProductsService.class).putExtra("receiver", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				reply[0] = resultCode;
			}
		});
		Robolectric.buildIntentService(LoadProductsService.class, intent).create().handleIntent();
		assertEquals(LoadProductsService.UPDATE_PROGRESS, reply[0]);
		assertEquals(3, count("Products"));
	}

	@Test
	public void aSecondLoadReplacesTheShopsAndAddsNoDuplicates() {
		// staff2 has two divisions; the first load runs for division 1 and stores 5 shops and 2
		// overviews.
		signIn("staff2", "staff234");
		loadShops();
		loadData(openLoadData());
		assertEquals(1, app().getSharedPreferences("SRS_SHARE", 0).getInt("Division", -1));
		assertEquals(5, count("Shops"));
		assertEquals(2, count("ShopOverview"));
		Map<String, String> gone = new HashMap<String, String>();
		gone.put("shop_Id", "9");
		gone.put("shop_code", "S009");
		// S009 is a shop the server does not send, so the second load must remove it.
		new ShopController(app()).Insert(gone);

		app().getSharedPreferences("SRS_SHARE", 0).edit().putInt("Division", 2).commit();
		loadData(openLoadData());
		// Still 5 shops and no S009, so the second load replaces the Shops table rather than
		// adding to it.
		assertEquals(5, count("Shops"));
		assertEquals(0, count("Shops", "shop_code='S009'"));
		assertEquals(5, count("QuestionInfo"));
		assertEquals(12, count("AnswerInfo"));
		assertEquals(3, count("ShopPromotion"));
		// the first division's overviews stay beside the second's
		assertEquals(4, count("ShopOverview"));
	}

	@Test
	public void loadsWithoutAndThenWithADivisionStoreEachOverviewOnce() {
		signIn("staff1", "staff123");
		loadData(openLoadData());
		// The first load runs with no division saved (-1 is only the default passed) and stores 4
		// overviews. The second load has division 1 saved and the count stays 4, so nothing is
		// duplicated.
		assertEquals(-1, app().getSharedPreferences("SRS_SHARE", 0).getInt("Division", -1));
		assertEquals(4, count("ShopOverview"));
		loadData(openLoadData());
		assertEquals(1, app().getSharedPreferences("SRS_SHARE", 0).getInt("Division", -1));
		assertEquals(4, count("ShopOverview"));
	}

	@Test
	public void shopsOfTheAskedRegionAreLoadedAndAShopLackingAFieldKeepsTheList() throws Exception {
		signIn("staff1", "staff123");
		Intent intent = new Intent(app(), LoadShopsService.class).putExtra("usertype", 1).putExtra("region_Id", 2);
		Robolectric.buildService(LoadShopsService.class, intent).create().startCommand(0, 1);
		waitFor(() -> count("Shops") == 1);
		assertEquals(1, count("Shops", "shop_code='S003'"));

		// Drops the contact field from the first shop row the server sends. The load then fails
		// with an "error" string in the reply bundle and keeps the existing S003 row.
		serverRows("shops").get(0).remove("shop_contact");
		final Bundle[] reply = { null };
		intent = new Intent(app(), LoadShopsService.class).putExtra("usertype", 1).putExtra("receiver", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				reply[0] = resultData;
			}
		});
		Robolectric.buildService(LoadShopsService.class, intent).create().startCommand(0, 1);
		waitFor(() -> reply[0] != null);
		assertNotNull(reply[0].getString("error"));
		assertEquals(1, count("Shops", "shop_code='S003'"));
	}

	@Test
	public void anErrorReplyStopsTheChainAndReenablesTheButton() throws Exception {
		signIn("staff1", "staff123");
		DownloadActivity screen = openLoadData();
		loadData(screen);
		try {
			online(false);
			// A shops failure shows a toast, starts no next service and hides the progress bar;
			// the three shops from the first load stay.
			pressLoadData(screen);
			assertTrue(lastToast().startsWith("Error: "));
			assertNull(shadowOf(app()).peekNextStartedService());
			assertEquals(View.GONE, screen.findViewById(R.id.progressBar1).getVisibility());
			assertEquals(3, count("Shops"));

			online(true);
			ShadowToast.reset();
			pressLoadData(screen);
			runService(DownloadRISService.class);
			runService(DownloadShopPromotionService.class);
			// Going offline only for the last service shows that a failure at the end of the chain
			// also reports and re-enables the button.
			online(false);
			runService(DownloadShopOverviewService.class);
			assertTrue(lastToast().startsWith("Error: "));
			assertTrue(screen.findViewById(R.id.button1).isEnabled());
		} finally {
			online(true);
		}
	}
}
