/*
 * Tests chat both ways against the local XMPP server. The test signs in through AppHost and
 * records bodies reaching the app's chat listener. It opens a second account's own Smack
 * connection that records message bodies it receives. It sends a message from the app to that
 * account and waits for it, then sends a reply back and waits for the app to receive exactly that
 * text. Both lists are thread-safe because listener threads add to them while the test thread
 * reads.
 */
package app.chat;

import static org.junit.Assert.assertTrue;

import app.chat.xml.ChatEventAdapter;
import app.chat.xml.messages.BodyMessage;

import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.testing.AppHost;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chat through the XMPP server (prosody on 127.0.0.1:5222, started by .ci/run with the accounts of
 * the backend stand-in's users): the signed-in user's message reaches the other user, and the
 * other user's message reaches the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

	private AppHost host;
	private XMPPTCPConnection sam;

	@After
	public void tearDown() {
		if (sam != null) sam.disconnect();
		if (host != null) host.close();
	}

	@Test
	public void aChatMessageIsSentAndReceivedThroughTheChatServer() throws Exception {
		host = AppHost.start().signIn("alex@oakridge.edu", "correct-horse");
		ChatController chat = host.activity().getController().getChatSubController();
		final List<String> appReceived = new CopyOnWriteArrayList<>();
		chat.addEventListener(new ChatEventAdapter() {
			@Override
			public void regularChatMessageReceived(BodyMessage message) {
				appReceived.add(message.body);
			}
		});

		// Connects straight to the local server as the second account, with compression turned
		// off.
		sam = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName("127.0.0.1").setHost("127.0.0.1").setPort(5222)
				.setCompressionEnabled(false).build());
		sam.connect();
		sam.login("sam", "xmpp-sam");
		final List<String> samReceived = new CopyOnWriteArrayList<>();
		// The null filter passes every stanza. Only messages with a body are kept, so stanzas
		// without a body are ignored.
		sam.addAsyncStanzaListener(new StanzaListener() {
			@Override
			public void processPacket(Stanza stanza) {
				if (stanza instanceof Message && ((Message) stanza).getBody() != null) samReceived.add(((Message) stanza).getBody());
			}
		}, null);

		// The recipient is built from JSON with an id, username and jid, so the app can address
		// the second account.
		User samUser = new User(new JSONObject().put("id", 2).put("username", "sam").put("jid", "sam"));
		// queued until the app's chat connection is up
		chat.sendChatMessage("Hello Sam & co", null, samUser, null);
		// Waits up to 150 × 100 ms, about 15 seconds, to allow for the app connecting before the
		// queued message is sent. The ampersand must arrive unchanged for the check to pass.
		for (int i = 0; i < 150 && samReceived.isEmpty(); i++) host.waitMs(100);
		assertTrue(samReceived.toString(), samReceived.contains("Hello Sam & co"));

		// Addressed to the signed-in account on the local server, with type chat so it reaches the
		// app as a regular chat message.
		Message reply = new Message("alex@127.0.0.1", "Hi Alex");
		reply.setType(Message.Type.chat);
		sam.sendStanza(reply);
		for (int i = 0; i < 50 && appReceived.isEmpty(); i++) host.waitMs(100);
		// Requires exactly one received message with this body, not just that it is among others.
		assertTrue(appReceived.toString(), appReceived.equals(Collections.singletonList("Hi Alex")));
	}
}
