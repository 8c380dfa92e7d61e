package vn.com.quademex.library.chats.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.util.Log;

import vn.com.quademex.library.chats.controllers.MessageController;
import vn.com.quademex.library.chats.entities.MessageInfo;

/**
 * Started by ChatActivity with a MessageInfo under the extra "data": sends its Body as an SMS to
 * its Recipient and stores it in the Messages table, with STATUS_SENDED once SmsManager took it
 * or STATUS_NONE when it could not be sent (no SEND_SMS permission, no recipient), so that the
 * chat lists it when it opens again.
 */
public class ChatService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Stores the message whether or not the SMS went out; on failure Status keeps the value it
	 * arrived with.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MessageInfo message = (MessageInfo) intent.getSerializableExtra("data");
		try {
			SmsManager sms = SmsManager.getDefault();
			sms.sendTextMessage(message.Recipient, null, message.Body, null, null);
			message.Status = MessageInfo.STATUS_SENDED;
		} catch (RuntimeException e) {
			Log.e("ChatService", "SMS to " + message.Recipient + " not sent", e);
		}
		new MessageController(this).insert(message);
		// Stops only when startId is the latest start, so a message sent in the meantime is still
		// handled.
		stopSelf(startId);
		// A killed service is not restarted, because the message it was given is already stored.
		return START_NOT_STICKY;
	}
}
