/*
 * Tests ChatActivity opened with a ChatInfo from staff1 to a recipient number. A typed message is
 * listed as "Pending...", and the ChatService the screen started is then run by hand. After that
 * the message is recorded by ShadowSmsManager and, when the chat opens again, listed as "Send"
 * only in the chat with that recipient. An empty message starts no service, and a screen opened
 * with no chat extra finishes.
 */
package vn.com.quademex.library.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;

import quademex.com.srsmobile.AppTest;
import vn.com.quademex.library.R;
import vn.com.quademex.library.chats.entities.ChatInfo;
import vn.com.quademex.library.chats.service.ChatService;

public class ChatActivityTest extends AppTest {

	private static ChatActivity open() {
		return open("0901234567");
	}

	private static ChatActivity open(String recipient) {
		ChatInfo chat = new ChatInfo();
		chat.Sender = "staff1";
		chat.Recipient = recipient;
		Intent intent = new Intent(app(), ChatActivity.class).putExtra(ChatActivity.KEY_CHAT, chat);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	private static void type(ChatActivity chat, String body) {
		((TextView) chat.findViewById(R.id.txtBody)).setText(body);
		chat.findViewById(R.id.btnSend).performClick();
		idle();
	}

	/** Runs ChatService as the system would, with the intent the chat started. */
	private static void runChatService() {
		// The screen only requests the service; Robolectric records the intent but does not run
		// it, so the test runs it here.
		Intent intent = shadowOf(app()).getNextStartedService();
		assertEquals(ChatService.class.getName(), intent.getComponent().getClassName());
		// startCommand is given flags 0 and start id 1, as the first start would receive.
		Robolectric.buildService(ChatService.class, intent).create().startCommand(0, 1);
	}

	/** Body and status of each row (the time between them varies). */
	private static List<String> shown(View list) {
		List<String> texts = texts(list);
		// Times start with two digits and a slash, so dropping those texts leaves each row's body
		// and status.
		texts.removeIf(t -> t.matches("\\d\\d/.*"));
		return texts;
	}

	private static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	@Test
	public void aTypedMessageLongerThanOneSmsIsSentAndListedOnlyInItsChatWhenItOpensAgain() {
		// "Xin chao " is 9 characters, so the body is 270 characters, longer than the 160 that fit
		// in a single SMS.
		String body = "Xin chao ".repeat(30);
		ChatActivity chat = open();
		type(chat, body);
		assertEquals(Arrays.asList(body, "Pending..."), shown(chat.findViewById(R.id.listView1)));
		runChatService();

		assertEquals("0901234567", sms().getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(body, sms().getLastSentTextMessageParams().getText());
		// A new ChatActivity for the same recipient lists what was stored, showing the one message
		// now marked Send.
		ListView list = (ListView) open().findViewById(R.id.listView1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(Arrays.asList(body, "Send"), shown(list));
		// The same sender writing to another number sees none of it.
		assertEquals(0, ((ListView) open("0907654321").findViewById(R.id.listView1)).getAdapter().getCount());
	}

	@Test
	public void anEmptyMessageIsNotSentAndNoChatClosesTheScreen() {
		ChatActivity chat = open();
		type(chat, "");
		assertNull(shadowOf(app()).getNextStartedService());
		assertEquals(0, ((ListView) chat.findViewById(R.id.listView1)).getAdapter().getCount());

		// Built without an intent, so there is no chat extra, and the screen finishes during
		// create.
		assertTrue(Robolectric.buildActivity(ChatActivity.class).create().get().isFinishing());
	}
}
