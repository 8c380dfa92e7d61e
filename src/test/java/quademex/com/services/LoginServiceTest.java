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

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;

import quademex.com.srsmobile.AppTest;

public class LoginServiceTest extends AppTest {
	private Bundle reply;

	private Bundle login(String username, String password) {
		reply = null;
		Intent intent = new Intent(app(), LoginService.class);
		intent.putExtra("username", username);
		intent.putExtra("password", password);
		intent.putExtra("receiver", new ResultReceiver(new Handler(Looper.getMainLooper())) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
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
		// A server that signs staff1 in, names no division and answers the regions with nothing.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			byte[] body = (path.endsWith("/login.ashx") ? "{\"user_id\":101,\"username\":\"staff1\",\"fullname\":\"Staff One\",\"access_token\":\"t\","
					+ "\"position\":1,\"user_type\":1,\"emp_code\":\"E101\",\"pass_changed\":0}" : path.endsWith("/Declare.ashx") ? "{\"Data\":[]}" : "").getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			assertNotNull(login("staff1", "staff123"));
			assertNull(reply.getString("error"));
		} finally {
			System.setProperty("http.proxyPort", port);
			server.stop(0);
		}
	}

	@Test
	public void reportsAServerThatCannotBeReached() {
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			assertTrue(login("staff1", "staff123").getString("error").startsWith("Login failed:"));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
