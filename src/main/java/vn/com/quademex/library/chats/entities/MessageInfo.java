/*
 * One chat message stored in the Messages table, with its parties, body, time in epoch
 * milliseconds, and integer status and type codes. TimeToString goes through getTime and renders
 * Time as month/day/year 24-hour text in the device's default time zone.
 */
package vn.com.quademex.library.chats.entities;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import vn.com.quademex.library.data.mapping.Column;
import vn.com.quademex.library.data.mapping.Table;
import vn.com.quademex.library.entities.BaseInfo;

@SuppressLint("SimpleDateFormat")
@Table(Name = "Messages")
public class MessageInfo extends BaseInfo {

	private static final long serialVersionUID = -5295634254214498133L;
	@Column
	public String Sender;
	@Column
	public String Recipient;
	@Column
	public String Body;
	@Column
	public long Time;
	@Column
	public int Status;
	@Column
	public int Type;
	
	/**
	 * Stored status codes; ChatActivity shows labels for the first three only.
	 */
	public static final int STATUS_NONE = 0;
	public static final int STATUS_SENDED = 1;
	public static final int STATUS_RECEIVED = 2;
	public static final int STATUS_DELETED = 3;
	
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_IMAGE = 1;
	
	
	@SuppressWarnings("deprecation")
	public String TimeToString() {
		// A formatter is built per call. For example, Time 0 with a UTC default zone formats as
		// 01/01/1970 00:00:00.
		SimpleDateFormat dateFormat= new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		return dateFormat.format(getTime()) ;
	}
	
	public Date getTime() {
		 Calendar calendar = Calendar.getInstance();
		 calendar.setTimeInMillis(Time);
		 return calendar.getTime();
	}
}
