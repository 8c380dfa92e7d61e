package quademex.com.srsmobile;

import quademex.com.core.SRSFragmentActivity;
import quademex.com.libraries.MenuList;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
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
 * Quademex Messager: the recipient's phone number is typed (earlier recipients are suggested) or
 * picked from the contacts, then the chat with that number opens.
 */
public class MessagerSMS extends SRSFragmentActivity implements View.OnClickListener {
	private static final int PICK_CONTACT = 600;
	private MenuList menuList;
	private AutoCompleteTextView txt_Phone;
	private Button btnAdd;
	private Button btnSend;
	/**
	 * Number and name of the contact picked last; the name goes with the chat only while the
	 * field still holds that number.
	 */
	private String pickedPhone = null;
	private String pickedName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuList = new MenuList(this);
		menuList.initMenu(this, R.layout.activity_messager_sms, null);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setTitle("Quademex Messager");

		txt_Phone = (AutoCompleteTextView) findViewById(R.id.txt_Phone);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnAdd.setOnClickListener(this);
		btnSend.setOnClickListener(this);

		txt_Phone.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, loadRecipients()));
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
				if (message.Recipient != null && !recipients.contains(message.Recipient))
					recipients.add(message.Recipient);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return recipients;
	}

	@Override
	public void onClick(View v) {
		if (v == btnAdd) {
			Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			try {
				startActivityForResult(pick, PICK_CONTACT);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "No contacts application.", Toast.LENGTH_SHORT).show();
			}
		} else if (v == btnSend) {
			String phone = txt_Phone.getText().toString().trim();
			if (phone.length() == 0) {
				Toast.makeText(this, "Please enter a phone number.", Toast.LENGTH_SHORT).show();
				return;
			}
			ChatInfo chat = new ChatInfo();
			chat.Sender = Session.getUserName();
			chat.SenderFullName = Session.getFullName();
			chat.Recipient = phone;
			chat.RecipientFullName = phone.equals(pickedPhone) && pickedName != null ? pickedName : phone;

			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra(ChatActivity.KEY_CHAT, chat);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_CONTACT && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Cursor cursor = getContentResolver().query(data.getData(), new String[] {
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME }, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						pickedPhone = cursor.getString(0) != null ? cursor.getString(0).trim() : null;
						pickedName = cursor.getString(1);
						txt_Phone.setText(pickedPhone);
					}
				} finally {
					cursor.close();
				}
			}
		}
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
