/*
 * Chat database access for messages. getMessages selects every Messages row whose status equals
 * the given int, which is appended straight into the SQL text.
 */
package vn.com.quademex.library.chats.controllers;

import android.content.Context;

import java.util.List;

import vn.com.quademex.library.chats.entities.MessageInfo;

public class MessageController extends ChatContext {

	public MessageController(Context context) {
		super(context);
	}
	
	public List<MessageInfo> getMessages(int status) {
		String sql = "SELECT m.* FROM Messages m WHERE m.status =" + status;
		return this.<MessageInfo>rawQuery(MessageInfo.class, sql);
	}
	
}
