/*
 * Signs in through the login screen with the test server's accounts and checks what each outcome
 * leaves behind. That covers the session in the "SRS_SHARE" preferences, the categories and
 * regions in the database, and the next screen. The click only starts LoginService, so each test
 * that passes the field check runs that service before asserting.
 */
package quademex.com.srsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import quademex.com.controller.RegionController;
import quademex.com.entities.Category;
import quademex.com.providers.DatabaseHelper;
import quademex.com.services.LoginService;

public class LoginActivityTest extends AppTest {

	/**
	 * Builds a fresh screen, fills both fields and clicks; the service the click starts has not
	 * run yet.
	 */
	private LoginActivity typeAndLogin(String username, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.txtUsername)).setText(username);
		((TextView) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btn_Login).performClick();
		return login;
	}

	@Test
	public void signInStoresTheSessionDivisionsAndRegionsThenOpensHome() {
		LoginActivity login = typeAndLogin("staff2", "staff234");
		runService(LoginService.class);

		SharedPreferences share = app().getSharedPreferences("SRS_SHARE", 0);
		assertEquals("staff2", share.getString("username", null));
		// staff2's session holds position 2 and a non-empty token; the database gets two
		// categories and some regions, home opens and the login screen finishes.
		assertEquals(2, share.getInt("position", -1));
		assertFalse(share.getString("access_token", "").isEmpty());
		DatabaseHelper db = new DatabaseHelper(app());
		assertEquals(2, db.Select(Category.class, db.getReadableDatabase()).size());
		assertFalse(new RegionController(app()).getAllRegions().isEmpty());
		assertEquals(MainActivity.class.getName(), nextActivity(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheRefusalAndStays() {
		LoginActivity login = typeAndLogin("staff2", "wrong");
		runService(LoginService.class);

		// A refused sign-in keeps the screen open, starts nothing and saves no token.
		assertEquals("Login failed.", lastToast());
		assertFalse(login.isFinishing());
		assertNull(nextActivity(login));
		assertFalse(app().getSharedPreferences("SRS_SHARE", 0).contains("access_token"));
	}

	@Test
	public void emptyFieldIsRefusedBeforeAnyCall() {
		LoginActivity login = typeAndLogin("staff2", "");
		// An empty password is rejected on the screen itself, so no service is started.
		assertNull(shadowOf(app()).getNextStartedService());
		assertEquals("Please enter username and password.", lastToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void aScreenThatAskedForSignInGetsOk() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With a calling activity set, the screen answers RESULT_OK to it instead of opening home.
		shadowOf(login).setCallingActivity(new ComponentName(app(), MainActivity.class));
		((TextView) login.findViewById(R.id.txtUsername)).setText("staff1");
		((TextView) login.findViewById(R.id.txtPassword)).setText("staff123");
		login.findViewById(R.id.btn_Login).performClick();
		runService(LoginService.class);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertNull(nextActivity(login));
	}
}
