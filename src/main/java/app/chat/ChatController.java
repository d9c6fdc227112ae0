/*
 * Keeps one XMPP connection open on its own background thread and sends chat, typing, paused and
 * read-receipt stanzas through it. Public send methods build each stanza as a DOM document,
 * serialize it to a string and put it with an optional result callback on a queue guarded by lock,
 * then notify. runChatLoop connects when the network, session, configuration and user allow it,
 * takes one queued request at a time, sends it and manages typing state. Incoming stanzas are
 * parsed into ChatMessage objects and handed to listeners, skipping echoes of ids this class
 * generated. unbind sets stopped and wakes the loop so it can close the connection and end.
 */
package app.chat;

import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import app.chat.xml.ChatEventDispatcher;
import app.chat.xml.ChatEventListener;
import app.chat.xml.MessageParser;
import app.chat.xml.messages.BlockedMessage;
import app.chat.xml.messages.BodyMessage;
import app.chat.xml.messages.ChatMessage;
import app.chat.xml.messages.ComposingMessage;
import app.chat.xml.messages.PausedMessage;
import app.chat.xml.messages.ReadMessage;
import app.chat.xml.messages.ReceivedMessage;
import app.imaging.ViewUtils;
import app.core.logging.Logger;
import app.core.logging.Logger.LogCategory;
import app.school.cache.AppContext;
import app.core.model.listener.ModelListener;

import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.threading.NamedThread;
import com.jalladex.utils.tuple.Pair;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import util.text.escape.xml.XmlEscaper;

public class ChatController extends BasePage {

	/**
	 * A recipient whose last successful composing stanza is older than this many milliseconds gets
	 * a paused stanza from getThrottleDelay.
	 */
	private static final long				MAX_XMPP_PACKET_INTERVAL	= 1000L;
	/**
	 * Upper bound in milliseconds on each wait between connection attempts; a notify on lock ends
	 * the wait early.
	 */
	private static final long				MAX_SEND_RETENTION_TIME		= 5000L;
	/**
	 * Cap on remembered outgoing ids; once exceeded the oldest are dropped first.
	 */
	private static final int				MAX_SENT_IDS_SIZE			= 300;

	/**
	 * FIFO of serialized stanzas and their callbacks, read and written only while holding lock;
	 * the callback half may be null.
	 */
	private final List<Pair<String, ResultCallback<Boolean>>> currentSendPackets = new ArrayList<Pair<String, ResultCallback<Boolean>>>();
	
	private final ChatEventDispatcher		stanzaDispatcher;

	/**
	 * Null means disconnected: isConnected checks nothing else, and disconnect clears it before
	 * closing.
	 */
	private AbstractXMPPConnection			connection;
	/**
	 * Host part of the configured "host:port", used as the domain for both the to and from
	 * addresses of every stanza built here.
	 */
	private String							xmppDomain;

	/**
	 * Single monitor for the send queue and for waking runChatLoop; session, network and enqueue
	 * events all notify on it.
	 */
	private final Object					lock						= new Object();

	private final NamedThread				taskQueue;

	private final ConnectionListener2		serviceStateListener;
	private final ModelListener				networkListener;
	
	/**
	 * Ids of stanzas built here, used by dispatchEvent to drop echoes of our own messages. Touched
	 * from both caller threads and the stanza listener, always while holding the list itself.
	 */
	private final List<String>				sentMessageIds				= new ArrayList<String>();
	/**
	 * Recipient jid to time in milliseconds of the last successful composing stanza;
	 * sendChatMessage stores 0 so the next check sends paused at once.
	 */
	private final Map<String, Long>	lastSentTimes				= new HashMap<String, Long>();

	/**
	 * Set by unbind and checked throughout runChatLoop so the loop can leave even while waiting.
	 */
	private boolean							stopped						= false;

	public ChatController(AppController appController, AppContext appState) {
		super(appController, appState);

		taskQueue = new NamedThread("ChatSubController-tasks-queue");

		// Session and network listeners do nothing but notify lock, so a loop waiting to connect
		// rechecks its conditions right away instead of after the timeout.
		serviceStateListener = new ConnectionListener2() {
			@Override
			public void onConnectionStateChanged() {
				synchronized (lock) {
					lock.notifyAll();
				}
			}

			@Override
			public void onSessionChanged() {
				synchronized (lock) {
					lock.notifyAll();
				}
			}
		};
		appController.getSessionManager().addListener(serviceStateListener);

		networkListener = new ModelListener() {
			@Override
			public void onModelChanged() {
				synchronized (lock) {
					lock.notifyAll();
				}
			}
		};
		appController.getModel().addListener(networkListener);

		stanzaDispatcher = new ChatEventDispatcher();
		// The loop is started last, after the listeners and dispatcher are in place.
		taskQueue.execute(new Runnable() {
			@Override
			public void run() {
				runChatLoop();
			}
		});
	}

	private String composingXml(User user, User chatPartner) throws ParserConfigurationException, TransformerException {
		Document doc = createDocument();

		Element message = createMessageElement(user, chatPartner.jid, doc);

		Element composing = doc.createElement("composing");
		composing.setTextContent(" ");

		message.appendChild(composing);

		return toXmlString(doc);
	}

	private String pausedXml(User user, String toJid) throws ParserConfigurationException, TransformerException {
		Document doc = createDocument();

		Element message = createMessageElement(user, toJid, doc);

		Element paused = doc.createElement("paused");
		paused.setTextContent(" ");

		message.appendChild(paused);

		return toXmlString(doc);
	}

	/**
	 * The read element carries the id of the message being acknowledged plus the current time in
	 * whole seconds; for example 12345678 ms becomes "12345".
	 */
	private String readReceiptXml(String messageId, @NonNull User user, @NonNull User chatPartner) throws ParserConfigurationException, TransformerException {
		Document doc = createDocument();

		Element message = createMessageElement(user, chatPartner.jid, doc);

		Element read = doc.createElement("read");
		read.setAttribute("unique_id", messageId);
		read.setTextContent("" + (System.currentTimeMillis() / 1000));

		message.appendChild(read);

		return toXmlString(doc);
	}

	/**
	 * Writes the generated stanza id into output[0] when output is given. The body text is not put
	 * into the DOM: a placeholder is serialized instead and afterwards replaced by the text
	 * escaped with XmlEscaper.
	 */
	private String messageXml(String message, String imageUrl,
							  User user, User chatPartner, @Nullable @Size(1) String[] output) throws ParserConfigurationException, TransformerException {
		String userId = user.id + "";
		String userName = user.username;

		final String PLACEHOLDER = "OLL_CHAT_MESSAGE_TEXT_PLACEHOLDER";
		Document doc = createDocument();

		Element messageElement = createMessageElement(user, chatPartner.jid, doc, output);

		Element body = doc.createElement("body");
		body.setTextContent(PLACEHOLDER);

		messageElement.appendChild(body);

		if (imageUrl != null) {
			Element image = doc.createElement("image");
			image.setTextContent(imageUrl);
			messageElement.appendChild(image);
		}

		Element name = doc.createElement("name");
		name.setTextContent(userName);
		messageElement.appendChild(name);

		Element messageUserId = doc.createElement("user_id");
		messageUserId.setTextContent(userId);
		messageElement.appendChild(messageUserId);

		// quoteReplacement keeps any "$" or "\" in the escaped text literal, since replaceAll
		// would otherwise read them as group references; the placeholder has no regex
		// metacharacters, so it matches literally.
		String messageEncoded = Matcher.quoteReplacement(XmlEscaper.escape(message));
		String src = toXmlString(doc);
		return src.replaceAll(PLACEHOLDER, messageEncoded);
	}

	/**
	 * Leaves out the XML declaration so the result is a bare message element that can be sent as a
	 * stanza string.
	 */
	private String toXmlString(Document doc) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		DOMSource source = new DOMSource(doc);
		transformer.transform(source, result);
		return sw.toString();
	}

	private Element createMessageElement(@NonNull User user, String toJid, Document doc) {
		return createMessageElement(user, toJid, doc, null);
	}

	/**
	 * Addresses are built as jid + "@" + xmppDomain, so connect must have set xmppDomain first.
	 * Each call makes a fresh random id, records it in sentMessageIds and sets it as the id
	 * attribute.
	 */
	private Element createMessageElement(@NonNull User user, String toJid, Document doc, @Nullable @Size(1) String[] output) {
		Element message = doc.createElement("message");
		message.setAttribute("to", toJid + "@" + xmppDomain);
		message.setAttribute("from", user.jid + "@" + xmppDomain);
		message.setAttribute("type", "chat");

		String messageId = UUID.randomUUID().toString();

		if (output != null) {
			output[0] = messageId;
		}

		// The list is trimmed in the same lock so it never holds more than MAX_SENT_IDS_SIZE ids
		// once the add returns.
		synchronized (sentMessageIds) {
			sentMessageIds.add(messageId);
			while (sentMessageIds.size() > MAX_SENT_IDS_SIZE) {
				sentMessageIds.remove(0);
			}
		}

		message.setAttribute("id", messageId);

		doc.appendChild(message);

		return message;
	}

	/**
	 * Runs on Smack's stanza-listener thread via handleStanza.
	 */
	private void dispatchEvent(ChatMessage message) {
		boolean ownId;
		synchronized (sentMessageIds) {
			ownId = sentMessageIds.contains(message.messageId);
		}
		// Messages carrying one of our own ids are dropped unless they are blocked or received
		// notices; those two types still reach the listeners.
		if (ownId && !(message instanceof BlockedMessage) && !(message instanceof ReceivedMessage)) {
			return;
		}

		// Each branch casts so the matching dispatch overload is chosen; a ChatMessage of any
		// other type is ignored.
		if (message instanceof ComposingMessage) {
			stanzaDispatcher.dispatch((ComposingMessage) message);
		} else if (message instanceof PausedMessage) {
			stanzaDispatcher.dispatch((PausedMessage) message);
		} else if (message instanceof BodyMessage) {
			stanzaDispatcher.dispatch((BodyMessage) message);
		} else if (message instanceof ReceivedMessage) {
			stanzaDispatcher.dispatch((ReceivedMessage) message);
		} else if (message instanceof ReadMessage) {
			stanzaDispatcher.dispatch((ReadMessage) message);
		} else if (message instanceof BlockedMessage) {
			stanzaDispatcher.dispatch((BlockedMessage) message);
		}
	}

	/**
	 * Queued without a callback, so the send result is not reported.
	 */
	private void enqueueXml(final String packet) {
		enqueueRequest(packet, null);
	}

	private void sendXml(final String packet, final ResultCallback<Boolean> callback) {
		Logger.log(LogCategory.CHAT_BASIC, "Sending packet: " + packet);
		// Wraps the string unchanged in a Stanza whose toXML returns it as is, so Smack sends
		// exactly the XML built here.
		sendStanza(new Stanza() {
			@Override
			public String toXML() {
				return packet;
			}
		}, callback);
	}

	/**
	 * Any failure while reading or parsing is logged and the stanza is dropped, so one bad stanza
	 * does not stop the listener.
	 */
	private void handleStanza(@Nullable Stanza stanza) {
		Logger.log(LogCategory.CHAT_BASIC, "Received stanza: " + stanza);

		if (stanza == null) {
			return;
		}

		try {
			CharSequence xmlSequence = stanza.toXML();
			if (xmlSequence == null) {
				Logger.log(LogCategory.CHAT_BASIC, "Could not read stanza: null XML");
				return;
			}

			String xml = xmlSequence.toString();

			XmlPullParser parser = Xml.newPullParser();
			// Namespace processing is off, so element names are read as plain tag names.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(xml));
			// Moves the parser onto the root element before MessageParser reads it.
			parser.nextTag();

			parseEvent(parser);
		} catch (Throwable t) {
			Logger.log(LogCategory.CHAT_BASIC, "Could not read stanza: " + t.getMessage());
		}
	}

	/**
	 * Reports TRUE to the callback after a send returns and FALSE if the send throws. A callback
	 * that throws on TRUE is caught in its own block, so it is not reported FALSE as well.
	 */
	private void sendStanza(Stanza stanza, ResultCallback<Boolean> callback) {
		try {
			connection.sendStanza(stanza);
			if (callback != null) {
				try {
					callback.result(Boolean.TRUE);
				} catch (Throwable tt) {
					tt.printStackTrace(); // internal error
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();

			if (callback != null) {
				try {
					callback.result(Boolean.FALSE);
				} catch (Throwable tt) {
					tt.printStackTrace(); // internal error
				}
			}
		}
	}

	/**
	 * A null result from MessageParser means the stanza is not one this class handles and it is
	 * skipped.
	 */
	private void parseEvent(XmlPullParser parser) throws IOException, XmlPullParserException {
		ChatMessage message = MessageParser.parseMessage(parser);
		if (message == null) {
			return;
		}

		dispatchEvent(message);
	}

	/**
	 * Returns true only when a connection is held or a new one succeeds. Each check that fails
	 * returns false, and runChatLoop waits and tries again.
	 */
	private boolean connectIfNeeded() {
		Logger.log(LogCategory.CHAT_ADVANCED, "Checking connection status");
		if (isConnected()) {
			Logger.log(LogCategory.CHAT_ADVANCED, "Already connected, nothing to do");
			return true;
		} else {
			Logger.log(LogCategory.CHAT_ADVANCED, "Not connected, attempting connection...");
		}

		if (!ViewUtils.isNetworkConnected(appController.getMainActivity())) {
			return false;
		}

		// The session manager's connection state must be exactly 2 before a chat connection is
		// tried.
		if (2 != appController.getSessionManager().getConnectionState()) {
			return false;
		}

		AppConfiguration appConfig = appController.getModel().getSchoolInfo().getAppConfiguration();
		if (appConfig == null) {
			return false;
		}

		// Must be in "host:port" form; connect rejects anything else.
		String xmppHost = appConfig.xmpp_host;
		if (xmppHost == null || "".equals(xmppHost)) {
			return false;
		}

		User user = appController.getSessionManager().getCurrentUser();
		if (user == null) {
			return false;
		}

		return connect(appConfig.xmpp_host, user);
	}

	private Document createDocument() throws ParserConfigurationException {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		return dBuilder.newDocument();
	}

	/**
	 * Notifies under the same lock runChatLoop waits on, so a loop blocked on an empty queue wakes
	 * at once.
	 */
	private void enqueueRequest(final String text, final ResultCallback<Boolean> callback) {
		synchronized (lock) {
			currentSendPackets.add(new Pair<String, ResultCallback<Boolean>>(text, callback));
			lock.notifyAll();
		}
	}

	/**
	 * On loss the connection is torn down before listeners are told, so isConnected is already
	 * false when they react.
	 */
	private void setConnected(boolean connected) {
		if (connected) {
			stanzaDispatcher.setConnected(true);
		} else {
			disconnect();
			stanzaDispatcher.setConnected(false);
		}
	}

	/**
	 * Splits hostPort on ":" and needs exactly two parts; for example "chat.host:5222" gives
	 * domain "chat.host" and port 5222, while "chat.host" or a value with more colons returns
	 * false.
	 */
	private boolean connect(String hostPort, User user) {
		if (isConnected()) {
			return true;
		}

		String[] hostPortArray = hostPort.split(":");

		if (hostPortArray.length != 2) {
			return false;
		}

		xmppDomain = hostPortArray[0];
		int port = Integer.parseInt(hostPortArray[1]);

		XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder().setServiceName(xmppDomain).setHost(xmppDomain).setPort(port)
				.setCompressionEnabled(false).build();

		connection = new XMPPTCPConnection(config);
		try {
			// current holds this attempt's connection so that connectionClosedOnError only tears
			// down state if that same connection is still active; an error from an older
			// connection leaves a newer one alone.
			synchronized (this) {
				final XMPPConnection current = connection;

				connection.addConnectionListener(new ConnectionListener() {
					@Override
					public void reconnectionSuccessful() {
					}

					@Override
					public void reconnectionFailed(Exception e) {
					}

					@Override
					public void reconnectingIn(int seconds) {
					}

					@Override
					public void authenticated(XMPPConnection connection, boolean resumed) {
					}

					@Override
					public void connectionClosedOnError(Exception e) {
						synchronized (ChatController.this) {
							if (current == connection) {
								setConnected(false);
							}
						}
					}

					@Override
					public void connectionClosed() {
					}

					@Override
					public void connected(XMPPConnection connection) {
					}
				});

				// Incoming stanzas are delivered off the chat loop thread and go straight to
				// handleStanza.
				connection.addAsyncStanzaListener(new StanzaListener() {
					@Override
					public void processPacket(Stanza packet) {
						handleStanza(packet);
					}
				}, null);

				// Connect and login must both succeed before the dispatcher is told it is
				// connected; any failure is caught below and the connection is discarded.
				connection.connect();
				connection.login(user.jid, user.jid_pass);
				setConnected(true);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			disconnect();
		}

		// Returns false after a failed attempt because disconnect has cleared connection.
		return isConnected();
	}

	private boolean isConnected() {
		return connection != null;
	}

	/**
	 * Returns how long runChatLoop should wait, or null for no timed wait, and sends a paused
	 * stanza as a side effect. Only the first jid in lastSentTimes is looked at. With a last send
	 * at 5000 and the clock at 5400 it returns 400; at 6100, past 5000 + 1000, it removes the
	 * entry, sends paused to that jid and returns null. Any exception also gives null.
	 */
	private Long getThrottleDelay() {
		final User user = appController.getSessionManager().getCurrentUser();
		if (user == null) {
			return null;
		}

		try {
			final String jid;

			if (lastSentTimes.isEmpty()) {
				return null;
			} else {
				jid = lastSentTimes.keySet().iterator().next();
			}

			Long lastSent = lastSentTimes.get(jid);
			if (System.currentTimeMillis() > lastSent + MAX_XMPP_PACKET_INTERVAL) {
				lastSentTimes.remove(jid);
				// Sent directly on the calling thread rather than queued, and without a callback,
				// so no time is recorded for it.
				sendXml(pausedXml(user, jid), null);
				return null;
			}

			// Never below 1 ms, so the timed wait that follows never becomes an untimed wait of
			// zero.
			return Math.max(1, System.currentTimeMillis() - lastSent);
		} catch (Throwable t) {
			t.printStackTrace();
			// Safety in case of bugs
		}

		return null;
	}

	/**
	 * Runs on taskQueue for the controller's whole life. Each pass makes sure a connection exists,
	 * takes at most one request from the queue, updates typing state and sends the request.
	 */
	private void runChatLoop() {
		Logger.log(LogCategory.CHAT_ADVANCED, "Started chat thread");

		Pair<String, ResultCallback<Boolean>> request = null;
		Long throttleDelay = null;
		
		while (!stopped) {
			Logger.log(LogCategory.CHAT_ADVANCED, "Start of chat thread main loop");
			// Loop forever until exit!
			
			// Wait until you are connected
			while (!connectIfNeeded()) {
				// State check on lock
				if (stopped) {
					break;
				}

				// Waits at most MAX_SEND_RETENTION_TIME between attempts, or less if a session,
				// network or queue change notifies lock.
				synchronized (lock) {
					GeneralUtils.waitQuietly(lock, MAX_SEND_RETENTION_TIME);
				}
			}

			if (stopped) {
				Logger.log(LogCategory.CHAT_ADVANCED, "Chat thread killed, breaking main loop");
				break;
			}

			Logger.log(LogCategory.CHAT_ADVANCED, "Connected!");

			// A request kept from a previous pass is not replaced, so a request taken before a
			// disconnect is sent after reconnecting.
			if (request == null) {
				Logger.log(LogCategory.CHAT_ADVANCED, "Current request to send is null, waiting for a new one...");
				// Block until there is a request
				synchronized (lock) {				
					// Blocks only while nothing is queued and no composing entry is pending; with
					// a pending entry it passes straight on to getThrottleDelay below, which sends
					// paused once the entry is old enough.
					while (currentSendPackets.isEmpty() && lastSentTimes.isEmpty() && !stopped && isConnected()) {
						// Without a throttle delay the wait is untimed and ends only when lock is
						// notified.
						if (throttleDelay == null) {
							GeneralUtils.waitQuietly(lock);
						} else {
							GeneralUtils.waitQuietly(lock, throttleDelay);
							throttleDelay = getThrottleDelay();
						}
					}

					if (!currentSendPackets.isEmpty()) {
						request = currentSendPackets.remove(0);
					}
				}
				Logger.log(LogCategory.CHAT_ADVANCED, "Current request to send is no longer null, proceeding");
			}

			// Keeps the request it holds; it will be sent on a later pass once connected again.
			if (stopped || !isConnected()) {
				continue;
			}			
							
			/* we might want to go to sleep due to throttling */
			throttleDelay = getThrottleDelay();

			if (stopped || request == null || !isConnected()) {
				continue;
			}

			// Runs on this thread, so the request's callback runs here too and can update
			// lastSentTimes before the next getThrottleDelay call.
			sendXml(request.getFirst(), request.getSecond());

			if (!stopped && isConnected()) {
				throttleDelay = getThrottleDelay();
			}

			// Cleared only after a send attempt, so the next pass takes a new request.
			request = null;
		}

		// Reached only after stopped is set; the connection is closed here on the loop thread.
		Logger.log(LogCategory.CHAT_ADVANCED, "Terminating chat thread, closing connection...");
		try {
			if (connection != null) {
				connection.disconnect();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		Logger.log(LogCategory.CHAT_ADVANCED, "Chat server thread terminated!");
	}

	/**
	 * Clears the field before closing so isConnected is already false while the old connection
	 * shuts down; errors from closing are only printed.
	 */
	private void disconnect() {
		AbstractXMPPConnection toClose = connection;
		connection = null;
		try {
			toClose.disconnect();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Returns the id of the stanza that will be sent, which is known before sending, or null when
	 * no user is logged in or building the XML fails.
	 */
	public @Nullable String sendChatMessage(final String message, final String imageUrl, final User recipient, final ResultCallback<Boolean> callback) {
		final User user = appController.getSessionManager().getCurrentUser();
		if (user == null) {
			return null;
		}
		
		try {
			String[] output = new String[1];
			
			enqueueRequest(messageXml(message, imageUrl, user, recipient, output), new ResultCallback<Boolean>() {		
				@Override
				public void result(@Nullable Boolean resultCallback) {
					// Stores 0 whatever the result, so the next getThrottleDelay finds the entry
					// expired and sends a paused stanza to this recipient. The given callback is
					// invoked without a null check.
					lastSentTimes.put(recipient.jid, 0L);
					callback.result(resultCallback);
				}
			});
			
			return output[0];
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

	public void addEventListener(ChatEventListener listener) {
		stanzaDispatcher.addListener(listener);
	}

	public void removeEventListener(ChatEventListener listener) {
		stanzaDispatcher.removeListener(listener);
	}

	/**
	 * Each successful call records the current time for the recipient, so paused follows 1000 ms
	 * after the last successful composing stanza; a failed send records nothing.
	 */
	public void sendComposing(final User recipient) {
		final User user = appController.getSessionManager().getCurrentUser();
		if (user == null) {
			return;
		}

		try {
			enqueueRequest(composingXml(user, recipient), new ResultCallback<Boolean>() {				
				@Override
				public void result(@Nullable Boolean resultCallback) {
					if (resultCallback != null && resultCallback) {
						lastSentTimes.put(recipient.jid, System.currentTimeMillis());	
					}
				}
			});
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Either a missing session or a null recipient silently skips the receipt.
	 */
	public void sendReadReceipt(String messageId, @Nullable User recipient) {
		final User user = appController.getSessionManager().getCurrentUser();
		if (user == null || recipient == null) {
			return;
		}

		try {
			enqueueXml(readReceiptXml(messageId, user, recipient));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * stopped is set before notifying so a woken loop sees it and ends, closing the connection on
	 * its own thread.
	 */
	@Override
	public void unbind(boolean onFinish) {
		stopped = true;
		synchronized (lock) {
			lock.notifyAll();
		}
		// Listeners are removed after the thread is told to quit so they no longer notify lock.
		taskQueue.quit();

		appController.getSessionManager().removeListener(serviceStateListener);
		appController.getModel().removeListener(networkListener);
	}
}
