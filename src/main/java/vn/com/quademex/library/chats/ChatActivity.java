/*
 * Shows one conversation and sends new text messages. onCreate reads the ChatInfo passed under
 * KEY_CHAT and closes at once if it is absent. Otherwise it builds the view, binds a ChatAdapter
 * to the list and fills it with stored messages between the two parties, queried through
 * MessageController. A click on the send button turns the typed text into a MessageInfo, appends
 * it to the list, clears the input and starts ChatService with the message.
 */
package vn.com.quademex.library.chats;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.com.quademex.library.R;
import vn.com.quademex.library.YFragmentActivity;
import vn.com.quademex.library.chats.controllers.MessageController;
import vn.com.quademex.library.chats.entities.ChatInfo;
import vn.com.quademex.library.chats.entities.MessageInfo;
import vn.com.quademex.library.chats.service.ChatService;

public class ChatActivity extends YFragmentActivity implements View.OnClickListener {

	/**
	 * The caller must put a serializable ChatInfo under this Intent extra key; without it onCreate
	 * finishes the activity.
	 */
	public static final String KEY_CHAT = "CHAT";
	private ImageView btnSend;
	private TextView txtBody;
	private ChatAdapter adapter;
	private ListView listView;
	private ChatInfo CHAT;
	private MessageController controller;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.CHAT = (ChatInfo) getIntent().getSerializableExtra(KEY_CHAT);
		if(this.CHAT == null) {
			// No layout is set on this path, so there is no button that could trigger onClick.
			this.finish();
		} else {
			controller = new MessageController(this);
			setContentView(R.layout.activity_chat);
			btnSend = this.findView(R.id.btnSend);
			btnSend.setOnClickListener(this);
			txtBody = this.findView(R.id.txtBody);		
			listView = this.<ListView>findView(R.id.listView1);
			// The adapter constructor attaches itself to the list, so it must run after the list
			// lookup.
			adapter = new ChatAdapter(this,listView);
			// Loads the messages between this chat's sender and recipient, either way.
			List<MessageInfo> data = this.controller.rawQuery(MessageInfo.class,
					"SELECT m.* FROM Messages m WHERE (m.Sender = ? AND m.Recipient = ?) OR (m.Sender = ? AND m.Recipient = ?)",
					String.valueOf(CHAT.Sender), String.valueOf(CHAT.Recipient), String.valueOf(CHAT.Recipient), String.valueOf(CHAT.Sender));
			adapter.setData(data);
		}
	}

	/**
	 * Returns null for a missing view or empty input so onClick skips sending; whitespace-only
	 * text still counts as a message.
	 */
	public String getInputMessage() {
		if(txtBody == null || txtBody.getText() == null || txtBody.getText().length() == 0)
			return null;
		
		return txtBody.getText().toString(); 
	}
	
	@Override
	public void onClick(View v) {
		String mess = getInputMessage();
		if(mess != null) {
			MessageInfo message = new MessageInfo();
			message.Recipient = this.CHAT.Recipient;
			message.Sender = this.CHAT.Sender;
			message.Status = MessageInfo.STATUS_NONE;
			message.Type = MessageInfo.TYPE_TEXT;
			message.Time = System.currentTimeMillis();
			message.Body = mess;
			adapter.addItem(message);
			txtBody.setText("");
			sendMessage(message);
		}
		
	}
	
	public void sendMessage(MessageInfo info) {
		Intent intent = new Intent(this,ChatService.class);
		intent.putExtra("data", info);
		startService(intent);
	}
	private class ChatAdapter  extends BaseAdapter {
		private final ListView lv;
		private List<MessageInfo> data = null;
		private final LayoutInflater inflater;
		public ChatAdapter(Context context,ListView listView) {
			inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			lv = listView;
			data = new ArrayList<MessageInfo>();
			lv.setAdapter(this);
		}
		
		/**
		 * Appends the item, then selects the new last row: getCount() - 1 is its index, so with 5
		 * messages position 4 is selected.
		 */
		public void addItem(MessageInfo item) {
			data.add(item);
			notifyDataSetChanged();
			lv.setSelection(this.getCount() - 1);
		}
		
		/**
		 * A null argument empties the current data. Otherwise the given list is adopted by
		 * reference, not copied, so later addItem calls append to the caller's list.
		 */
		public void setData(List<MessageInfo> list) {
			if(list == null)
				data.clear();
			else 
				data = list;
			notifyDataSetChanged();
			lv.setSelection(this.getCount() - 1);
		}
		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data == null ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			MessageInfo item = (MessageInfo) this.getItem(position);
			View view = inflater.inflate(R.layout.listviewitem_chat_send, parent,false);
			((TextView)findView(view,R.id.txtBody)).setText(item.Body);
			((TextView)findView(view,R.id.txtTime)).setText(item.TimeToString());

			TextView status = (TextView)findView(view,R.id.txtStatus);
			// Any other status value, such as STATUS_DELETED, keeps whatever text the layout
			// defines.
			if(item.Status == MessageInfo.STATUS_NONE)
				status.setText("Pending...");
			else if(item.Status == MessageInfo.STATUS_SENDED)
				status.setText("Send");
			else if(item.Status == MessageInfo.STATUS_RECEIVED)
				status.setText("Received");

			return view;
		}
		
	}
}
