/*
 * Row of the chats table holding each party's id and full name. ChatActivity receives it as an
 * Intent extra and uses Sender and Recipient to select the messages to show.
 */
package vn.com.quademex.library.chats.entities;

import vn.com.quademex.library.data.mapping.Column;
import vn.com.quademex.library.data.mapping.Table;
import vn.com.quademex.library.entities.BaseInfo;

@Table(Name = "chats")
public class ChatInfo extends BaseInfo {
	private static final long serialVersionUID = -2520406069846974888L;
	
	@Column
	public String Sender;
	@Column
	public String SenderFullName;
	@Column
	public String Recipient;
	@Column
	public String RecipientFullName;
	
	
	
}
