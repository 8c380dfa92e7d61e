/*
 * Defines the chat SQLite database, the file chats.db at version 1, on top of DataContext. When
 * the database is first created, onCreate builds the ChatInfo and MessageInfo tables through
 * createTable. An upgrade leaves the schema unchanged.
 */
package vn.com.quademex.library.chats.controllers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import vn.com.quademex.library.chats.entities.ChatInfo;
import vn.com.quademex.library.chats.entities.MessageInfo;
import vn.com.quademex.library.data.DataContext;

public class ChatContext extends DataContext {
	
	private static final String DATABASENAME = "chats.db";
	private static final int DATABASEVERSION = 1;
	
	public ChatContext(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.createTable(ChatInfo.class, db);
		this.createTable(MessageInfo.class, db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
