/*
 * Feeds a single message stanza to MessageParser.parseMessage through an XmlPullParser and checks
 * which message type comes back and which fields it fills.
 */
package app.chat.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.chat.xml.messages.ChatMessage;
import app.chat.xml.messages.ReceivedMessage;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@RunWith(RobolectricTestRunner.class)
public class MessageParserTest {

	/** A delivery receipt wins over a body in the same stanza and keeps its time and unique id. */
	@Test
	public void receiptOutranksBody() throws Exception {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new StringReader("<message to='me' from='you' id='m1'><body>hi</body><received unique_id='u9'>1700</received></message>"));
		// Moving to the first tag leaves the parser on the message start tag, where parseMessage
		// is called.
		parser.nextTag();

		ChatMessage message = MessageParser.parseMessage(parser);

		assertTrue(message instanceof ReceivedMessage);
		ReceivedMessage receipt = (ReceivedMessage) message;
		// The id attribute becomes messageId, the element text 1700 is read as a long, and
		// unique_id becomes uniqueId.
		assertEquals("m1", receipt.messageId);
		assertEquals("me", receipt.to);
		assertEquals(1700L, receipt.received);
		assertEquals("u9", receipt.uniqueId);
	}
}
