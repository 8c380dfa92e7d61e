/*
 * Checks that the database behind MessageController holds the Messages and chats tables with the
 * expected column names and types, and that a MessageInfo and a ChatInfo saved with insert read
 * back through All with their fields intact.
 */
package vn.com.quademex.library.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import quademex.com.srsmobile.AppTest;
import vn.com.quademex.library.chats.controllers.MessageController;
import vn.com.quademex.library.chats.entities.ChatInfo;
import vn.com.quademex.library.chats.entities.MessageInfo;

public class DataContextTest extends AppTest {

	private static List<String> columns(SQLiteDatabase db, String table) {
		List<String> out = new ArrayList<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		while (c.moveToNext())
			out.add(c.getString(1) + " " + c.getString(2));
		c.close();
		java.util.Collections.sort(out);
		return out;
	}

	@Test
	public void tablesComeFromTheAnnotationsAndRowsReadBack() {
		MessageController context = new MessageController(app());
		SQLiteDatabase db = context.getReadableDatabase();
		assertEquals("[Body TEXT, Recipient TEXT, Sender TEXT, Status INTEGER, Time INTEGER, Type INTEGER]",
				columns(db, "Messages").toString());
		assertEquals("[Recipient TEXT, RecipientFullName TEXT, Sender TEXT, SenderFullName TEXT]",
				columns(db, "chats").toString());
		db.close();

		MessageInfo m = new MessageInfo();
		m.Sender = "staff1";
		m.Recipient = "0901234567";
		m.Body = "Xin chao";
		// This value is larger than an int can hold, so the round trip shows that Time is stored
		// and read back as a full long.
		m.Time = 1700000000123L;
		m.Status = MessageInfo.STATUS_RECEIVED;
		m.Type = MessageInfo.TYPE_IMAGE;
		context.insert(m);
		ChatInfo chat = new ChatInfo();
		chat.Sender = "staff1";
		context.insert(chat);

		MessageInfo back = context.All(MessageInfo.class).get(0);
		assertEquals("staff1 0901234567 Xin chao 1700000000123 2 1",
				back.Sender + " " + back.Recipient + " " + back.Body + " " + back.Time + " " + back.Status + " " + back.Type);
		ChatInfo chatBack = context.All(ChatInfo.class).get(0);
		assertEquals("staff1", chatBack.Sender);
		// Recipient was never set, so it must read back as null rather than as an empty string.
		assertNull(chatBack.Recipient);
	}
}
