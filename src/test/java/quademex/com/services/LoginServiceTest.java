/*
 * Runs LoginService against AppTest's stub server and checks the Bundle that the service posts
 * back. login puts the credentials and a ResultReceiver in the intent, runs the service directly,
 * then delivers the posted result with idle.
 */
package quademex.com.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;

import quademex.com.srsmobile.AppTest;

public class LoginServiceTest extends AppTest {
	private Bundle reply;

	private Bundle login(String username, String password) {
		// Reset first, so a run that posts nothing returns null.
		reply = null;
		Intent intent = new Intent(app(), LoginService.class);
		intent.putExtra("username", username);
		intent.putExtra("password", password);
		intent.putExtra("receiver", new ResultReceiver(new Handler(Looper.getMainLooper())) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				// Every result is expected to carry UPDATE_PROGRESS; the last Bundle received is
				// kept.
				assertEquals(LoginService.UPDATE_PROGRESS, resultCode);
				reply = resultData;
			}
		});
		Robolectric.buildIntentService(LoginService.class, intent).create().handleIntent();
		idle();
		return reply;
	}

	@Test
	public void answersWhenTheRegionsReplyIsEmpty() throws Exception {
		emptyReplies("/Regions.ashx");
		assertNotNull(login("staff1", "staff123"));
		assertNull(reply.getString("error"));
	}

	@Test
	public void reportsAServerThatCannotBeReached() {
		String port = System.getProperty("https.proxyPort");
		// Moves the HTTPS proxy off the stub server's port to one where the test expects no
		// server; finally puts the stub server's port back for the next test.
		System.setProperty("https.proxyPort", "1");
		try {
			assertTrue(login("staff1", "staff123").getString("error").startsWith("Login failed:"));
		} finally {
			System.setProperty("https.proxyPort", port);
		}
	}
}
