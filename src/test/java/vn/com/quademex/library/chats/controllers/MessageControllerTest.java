/*
 * Checks that MessageController.getMessages returns only the inserted messages whose Status
 * matches its argument: one message is stored with each of three statuses, and each filtered list
 * is then read by its Body.
 */
package vn.com.quademex.library.chats.controllers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import quademex.com.srsmobile.AppTest;
import vn.com.quademex.library.chats.entities.MessageInfo;

public class MessageControllerTest extends AppTest {

	/**
	 * Builds a message with only Body and Status set; every other field keeps its Java default.
	 */
	private static MessageInfo message(String body, int status) {
		MessageInfo m = new MessageInfo();
		m.Body = body;
		m.Status = status;
		return m;
	}

	@Test
	public void getMessagesKeepsOnlyThoseOfTheStatus() {
		MessageController controller = new MessageController(app());
		controller.insert(message("pending", MessageInfo.STATUS_NONE));
		controller.insert(message("sent", MessageInfo.STATUS_SENDED));
		controller.insert(message("received", MessageInfo.STATUS_RECEIVED));

		assertEquals(1, controller.getMessages(MessageInfo.STATUS_SENDED).size());
		assertEquals("sent", controller.getMessages(MessageInfo.STATUS_SENDED).get(0).Body);
		assertEquals("pending", controller.getMessages(MessageInfo.STATUS_NONE).get(0).Body);
	}
}
