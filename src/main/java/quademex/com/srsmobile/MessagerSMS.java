/*
 * Builds the screen through MenuList with the home button as side-menu toggle, and fills the phone
 * field's suggestions from messages this user sent before. Send opens ChatActivity with a ChatInfo
 * for the typed number; no message is sent from this screen. Back closes the side menu and then
 * leaves.
 */
package quademex.com.srsmobile;

import quademex.com.core.SRSFragmentActivity;
import quademex.com.libraries.MenuList;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.com.quademex.library.chats.ChatActivity;
import vn.com.quademex.library.chats.controllers.MessageController;
import vn.com.quademex.library.chats.entities.ChatInfo;
import vn.com.quademex.library.chats.entities.MessageInfo;

/**
 * Quademex Messager: the recipient's phone number is typed or chosen from the earlier recipients,
 * then the chat with that number opens.
 */
public class MessagerSMS extends SRSFragmentActivity implements View.OnClickListener {
	private MenuList menuList;
	private AutoCompleteTextView txt_Phone;
	private Button btnSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuList = new MenuList(this);
		menuList.initMenu(this, R.layout.activity_messager_sms, null);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setTitle("Quademex Messager");

		txt_Phone = (AutoCompleteTextView) findViewById(R.id.txt_Phone);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);

		// The list is read once, so numbers written to during this visit appear only the next time
		// the screen opens.
		txt_Phone.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, loadRecipients()));
		// Suggestions show after one typed character.
		txt_Phone.setThreshold(1);
	}

	/**
	 * Numbers this user has written to before, newest first, each once.
	 */
	private ArrayList<String> loadRecipients() {
		ArrayList<String> recipients = new ArrayList<String>();
		try {
			List<MessageInfo> messages = new MessageController(this).rawQuery(MessageInfo.class,
					"SELECT m.* FROM Messages m WHERE m.Sender = ? ORDER BY m.Time DESC",
					String.valueOf(Session.getUserName()));
			for (MessageInfo message : messages) {
				// The first time a number is seen is its newest message, so the list stays newest
				// first with no repeats.
				if (message.Recipient != null && !recipients.contains(message.Recipient))
					recipients.add(message.Recipient);
			}
		} catch (Exception e) {
			// On any failure the numbers collected so far are still returned.
			e.printStackTrace();
		}
		return recipients;
	}

	@Override
	public void onClick(View v) {
		String phone = txt_Phone.getText().toString().trim();
		// Only whitespace counts as empty, because the text is trimmed first.
		if (phone.length() == 0) {
			Toast.makeText(this, "Please enter a phone number.", Toast.LENGTH_SHORT).show();
			return;
		}
		ChatInfo chat = new ChatInfo();
		chat.Sender = Session.getUserName();
		chat.SenderFullName = Session.getFullName();
		chat.Recipient = phone;
		// The number stands in as the display name, since no contact name is known here.
		chat.RecipientFullName = phone;

		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra(ChatActivity.KEY_CHAT, chat);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			menuList.ToggleMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		menuList.CloseMenu();
		super.onBackPressed();
	}
}
