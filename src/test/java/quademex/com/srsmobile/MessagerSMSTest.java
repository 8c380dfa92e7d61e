/*
 * Checks two small staff screens with Robolectric: sending from MessagerSMS opens ChatActivity
 * addressed from the signed-in user to the typed number, HelpActivity without a session sends the
 * user to LoginActivity and finishes, and SheftShare, once signed in, stays open with a vertical
 * root layout.
 */
package quademex.com.srsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import vn.com.quademex.library.chats.ChatActivity;
import vn.com.quademex.library.chats.entities.ChatInfo;

public class MessagerSMSTest extends AppTest {

	@Test
	public void pickingARecipientOpensTheChatWithHim() {
		signIn("staff1", "staff123");
		// A typed number and the send button are all the chat needs; the ChatInfo passed on
		// carries the signed-in user as Sender and the number as Recipient.
		MessagerSMS messager = Robolectric.buildActivity(MessagerSMS.class, new Intent(app(), MessagerSMS.class)).setup().get();
		((TextView) messager.findViewById(R.id.txt_Phone)).setText("0901234567");
		messager.findViewById(R.id.btnSend).performClick();

		Intent chat = nextActivity(messager);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		ChatInfo info = (ChatInfo) chat.getSerializableExtra(ChatActivity.KEY_CHAT);
		assertEquals("staff1", info.Sender);
		assertEquals("0901234567", info.Recipient);
	}

	@Test
	public void helpAsksForTheSignInAndShelfShareShowsItsLayout() {
		// Opened before any sign-in, the help screen starts the login screen and finishes itself.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), nextActivity(help).getComponent().getClassName());
		assertTrue(help.isFinishing());

		signIn("staff1", "staff123");
		SheftShare shelf = Robolectric.buildActivity(SheftShare.class).setup().get();
		// The first child of the content frame is the root of the inflated layout.
		View layout = ((ViewGroup) shelf.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) layout).getOrientation());
		assertFalse(shelf.isFinishing());
	}
}
