/*
 * Tests the home screen and the manager's report screen: the menu list, the division spinner, the
 * side-menu entries and the screens they open, the change-password dialog and sign-out. Each test
 * signs in, builds the screen and follows side-menu entries with clickMenu. It then reads the
 * started intent with nextActivity.
 */
package quademex.com.srsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import quademex.com.Adapters.MenuAdapter;
import quademex.com.Adapters.VipMenuAdapter;
import quademex.com.controller.ShopController;
import quademex.com.libraries.MenuList;
import quademex.com.services.LoadShopsService;

public class MainActivityTest extends AppTest {

	private SharedPreferences share() {
		// Mode 0 is private; session and division values live in this file.
		return app().getSharedPreferences("SRS_SHARE", 0);
	}

	@Test
	public void homeShowsTheMenuSavesTheDivisionAndHasTheFullSideMenu() {
		signIn("staff2", "staff234");
		loadShops();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		ListView menu = (ListView) main.findViewById(R.id.listView1);
		assertTrue(menu.getAdapter() instanceof MenuAdapter);
		assertEquals(5, menu.getAdapter().getCount());

		Spinner divisions = (Spinner) main.findViewById(R.id.spnDivision);
		assertEquals(2, divisions.getAdapter().getCount());
		// Spinner place 1 is saved as Division 2, one above the place.
		divisions.setSelection(1);
		idle();
		assertEquals(2, share().getInt("Division", -1));

		// MenuList.isMain is static, so its value outlives the screen that set it.
		assertTrue(MenuList.isMain);
		assertTrue(texts(sideMenu(main)).contains("Shop List"));
		clickMenu(main, "Shop List");
		assertEquals(ShopListActivity.class.getName(), nextActivity(main).getComponent().getClassName());
	}

	@Test
	public void theHomesSideMenuOpensTheTools() {
		signIn("staff1", "staff123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		List<String> menu = sideMenuTitles(main);
		// Only the slice from "Tool" to "User Profiler" is compared, so entries outside it may
		// change without breaking the test.
		assertEquals(Arrays.asList("Tool", "Location", "Camera", "Image List", "Quademex Messager", "User Profiler"),
				menu.subList(menu.indexOf("Tool"), menu.indexOf("User Profiler") + 1));
		Class<?>[] screens = { GpsTrackingActivity.class, TakePhotoActivity.class, ImageGridViewActivity.class, MessagerSMS.class };
		// Clicks the four entries after "Tool" in turn; "User Profiler" is listed but not opened.
		for (int i = 0; i < screens.length; i++) {
			clickMenu(main, menu.get(menu.indexOf("Tool") + 1 + i));
			assertEquals(screens[i].getName(), nextActivity(main).getComponent().getClassName());
		}
	}

	@Test
	public void aManagerLandsOnTheReportsAndLoadsListsAndSignsOutFromTheSideMenu() {
		signIn("manager", "manager345");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = nextActivity(main);
		// A manager's home starts the general report at once and finishes.
		assertEquals(GeneralReportActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());

		GeneralReportActivity reports = Robolectric.buildActivity(GeneralReportActivity.class, next).setup().get();
		ListView list = (ListView) reports.findViewById(R.id.listView1);
		assertTrue(list.getAdapter() instanceof VipMenuAdapter);
		assertEquals(7, list.getAdapter().getCount());

		clickMenu(reports, "Load Data");
		DownloadActivity load = Robolectric.buildActivity(DownloadActivity.class, nextActivity(reports)).setup().get();
		shadowOf(app()).clearStartedServices();
		load.findViewById(R.id.button1).performClick();
		// Only the shops service is run. The wait ends when the shop list is no longer empty, and
		// the list screen then shows the manager's 8 shops.
		Robolectric.buildService(LoadShopsService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> !new ShopController(app()).getShopList().isEmpty());
		clickMenu(reports, "Shop List");
		ShopListActivity shops = Robolectric.buildActivity(ShopListActivity.class, nextActivity(reports)).setup().get();
		assertEquals(8, ((ListView) shops.findViewById(R.id.lv_Shops)).getCount());

		clickMenu(reports, "SignOut");
		assertFalse(share().contains("username"));
		assertEquals(LoginActivity.class.getName(), nextActivity(reports).getComponent().getClassName());
	}

	private Dialog changePass(MainActivity main, String oldPass, String newPass, String confirm) {
		clickMenu(main, "Change Pass");
		// The latest dialog is the one the menu opened; idle after the click lets the reply be
		// handled before the caller checks toasts and preferences.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.txtOldePass)).setText(oldPass);
		((TextView) dialog.findViewById(R.id.txtNewPass)).setText(newPass);
		((TextView) dialog.findViewById(R.id.txtConfirmPass)).setText(confirm);
		dialog.findViewById(R.id.btnchange).performClick();
		idle();
		return dialog;
	}

	@Test
	public void changePasswordChecksTheDialogThenTheServer() {
		signIn("staff1", "staff123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		Dialog dialog = changePass(main, "staff123", "abc", "abd");
		String message = ((TextView) dialog.findViewById(R.id.lblMessages)).getText().toString();
		// "abc" fails the new-password check and "abd" does not match it, so both messages show
		// together.
		assertTrue(message.contains("New pass invalid") && message.contains("Confirm pass wrong"));

		changePass(main, "not-mine", "newpass1", "newpass1");
		assertEquals("Can't changed password", lastToast());
		// A wrong old password is refused and the stored password is unchanged.
		assertEquals("staff123", share().getString("password", null));

		changePass(main, "staff123", "newpass1", "newpass1");
		assertEquals("Changed password succesfully", lastToast());
		assertEquals("newpass1", share().getString("password", null));
		// A successful change stores the new password and sets pass_changed to 1.
		assertEquals(1, share().getInt("pass_changed", 0));

		// Changes the password back to staff123; nothing is checked after it.
		changePass(main, "newpass1", "staff123", "staff123");
	}

	@Test
	public void signOutClearsTheSessionAndOpensSignIn() {
		signIn("staff1", "staff123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		clickMenu(main, "SignOut");

		assertFalse(share().contains("username"));
		assertFalse(share().contains("access_token"));
		Intent next = nextActivity(main);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The login intent carries FLAG_ACTIVITY_CLEAR_TASK, and home finishes as well.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(main.isFinishing());
	}
}
