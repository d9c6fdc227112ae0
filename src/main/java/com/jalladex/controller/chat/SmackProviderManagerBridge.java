/*
 * Connects Smack's XML parsing to this app's chat messages in two separate ways. The static
 * initializer registers extension providers in the jabber:client namespace for six element names;
 * each provider rebuilds its element as a small XML string and wraps it in a
 * DefaultExtensionElement. readMessage walks a whole message stanza itself, collects the known
 * child elements and picks one AbstractChatMessage subtype from them. The helpers readText,
 * readTextAndAttribute and skip share one contract: each starts on an element's START_TAG and
 * returns with the parser on that same element's END_TAG, which the calling loops rely on.
 */
package com.jalladex.controller.chat;

import com.jalladex.controller.chat.message.AbstractChatMessage;
import com.jalladex.controller.chat.message.MessageBlocked;
import com.jalladex.controller.chat.message.MessageDeliveryReceipt;
import com.jalladex.controller.chat.message.MessageReadReceipt;
import com.jalladex.controller.chat.message.RegularChatMessage;
import com.jalladex.controller.chat.message.UserComposing;
import com.jalladex.controller.chat.message.UserStoppedComposing;
import com.jalladex.utils.tuple.Tuple2;

import java.io.IOException;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("unused")
public class SmackProviderManagerBridge {

	static {
		// Runs once, when the class is first initialized, for example on the first readMessage
		// call; the two String constants below are compile-time constants, so they already hold
		// their values here even though they are declared later.
		initProvider();
	}
	
	private static final String JABER_CLIENT_NAMESPACE = "jabber:client";
	private static final String UNIQUE_ID_ATTRIBUTE_NAME = "unique_id";
	
	private static void addProviderForElementWithAttribute(final String elementName, final String attributeName) {
		// Each element name gets its own provider instance that keeps the element name and the
		// optional attribute name it must copy.
		ProviderManager.addExtensionProvider(elementName, JABER_CLIENT_NAMESPACE, createPacketExtensionProvider(elementName, attributeName));
	}
	
	private static ExtensionElementProvider createPacketExtensionProvider(final String _elementName, final String _attributeName) {
		return new ExtensionElementProvider() {
			@Override
			public Element parse(XmlPullParser parser, int initialDepth) {
				// initialDepth is ignored; the parser position alone decides what is read.
				return performParseExtension(_elementName, _attributeName, parser);
			}
		};
	}
	
	private static void initProvider() {
		// A null attribute name means only the element text is kept, for example <name>x</name>.
		addProviderForElementWithAttribute("image", null);
		addProviderForElementWithAttribute("name", null);
		addProviderForElementWithAttribute("user_id", null);

		// These elements also keep their unique_id attribute in the rebuilt XML.
		addProviderForElementWithAttribute("received", UNIQUE_ID_ATTRIBUTE_NAME);
		addProviderForElementWithAttribute("read", UNIQUE_ID_ATTRIBUTE_NAME);
		addProviderForElementWithAttribute("blocked", UNIQUE_ID_ATTRIBUTE_NAME);
	}

	private static String parseToXML(String _elementName, String _attributeName, XmlPullParser parser) {
		String xmlToReturn;
		try {
			// Any failure, including a parse error or a missing END_TAG, becomes an empty string
			// here, so an extension element is still returned with empty XML.
			xmlToReturn = parseToXMLRun(_elementName, _attributeName, parser, "");
		} catch (Throwable t) {
			t.printStackTrace();
			xmlToReturn = "";
		}
		
		return xmlToReturn;
	}
	
	private static String parseToXMLRun(String _elementName, String _attributeName, XmlPullParser parser, String xmlToReturn) throws IOException, XmlPullParserException {
		// When the parser is not on an element with the expected name, the empty string passed in
		// comes back unchanged.
		if (parser.getName().equals(_elementName)) {
			if (_attributeName == null) {
				String text = readText(parser, _elementName);
				
				xmlToReturn = "<" + _elementName + ">" + text + "</" + _elementName + ">";
			} else {
				Tuple2<String, String> textAndAttributeValue = readTextAndAttribute(parser, _elementName, _attributeName);
				
				String attributeValue = textAndAttributeValue.get2();
				String text = textAndAttributeValue.get1();
				
				// A missing attribute is left out, so text 5 gives <read>5</read>, while unique_id
				// abc with text 5 gives <read unique_id="abc">5</read>.
				String optionalAttributeString = (attributeValue == null) ? "" : (" " + _attributeName + "=\"" + attributeValue + "\"");
				
				xmlToReturn = "<" + _elementName + optionalAttributeString + ">" + text + "</" + _elementName + ">";
			}
		}
		
		return xmlToReturn;
	}
	
	private static ExtensionElement performParseExtension(final String _elementName, String _attributeName, XmlPullParser parser) {
		// The XML is built before the element object is created, so the parser has moved past the
		// element by the time Smack gets the result.
		String xmlToReturn = parseToXML(_elementName, _attributeName, parser);

		return new DefaultExtensionElement(_elementName, _attributeName) {
			// The namespace is fixed to jabber:client whatever was passed to the constructor.
			@Override public String getNamespace() { return JABER_CLIENT_NAMESPACE; }
			@Override public String toXML() { return xmlToReturn; }
			@Override public String getElementName() { return _elementName; }
		};
	}
	
	public static AbstractChatMessage readMessage(XmlPullParser parser) throws IOException, XmlPullParserException {
		// Precondition: the parser is on the START_TAG of message; otherwise require throws.
		parser.require(XmlPullParser.START_TAG, null, "message");

		String from = parser.getAttributeValue(null, "to");
		String to = parser.getAttributeValue(null, "from");
		String id = parser.getAttributeValue(null, "id");

		String body = null;
		String image = null;
		Tuple2<String, String> received = null;
		Tuple2<String, String> read = null;
		String composing = null;
		String paused = null;
		Tuple2<String, String> blocked = null;

		// Each child handler consumes its element through its END_TAG, so the first END_TAG this
		// loop sees at its own level is the closing message tag; text between children is skipped.
		// If a child appears twice, the later one wins.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			if (name.equals("body")) {
				body = readText(parser, "body");
			} else if (name.equals("image")) {
				image = readText(parser, "image");
			} else if (name.equals("received")) {
				received = readTextAndAttribute(parser, "received", UNIQUE_ID_ATTRIBUTE_NAME);
			} else if (name.equals("read")) {
				read = readTextAndAttribute(parser, "read", UNIQUE_ID_ATTRIBUTE_NAME);
			} else if (name.equals("composing")) {
				composing = readText(parser, "composing");
			} else if (name.equals("paused")) {
				paused = readText(parser, "paused");
			} else if (name.equals("blocked")) {
				blocked = readTextAndAttribute(parser, "blocked", UNIQUE_ID_ATTRIBUTE_NAME);
			} else {
				skip(parser);
			}
		}
		
		// Fixed priority: received, then read, composing, paused, blocked, and body last, so a
		// body that comes with any of these is dropped; with none of them the method returns null.
		if (received != null) {
			long time;
			try {
				// The element text holds the time; empty or non-numeric text falls back to the
				// current epoch milliseconds divided by 1000, so 12345678 ms becomes 12345
				// seconds. get2 is the unique_id value, and it is null when the attribute is
				// absent.
				time = Long.parseLong(received.get1());
			} catch (Throwable t) {
				time = System.currentTimeMillis() / 1000;
			}
			return new MessageDeliveryReceipt(from, to, id, time, received.get2());
		} else if (read != null) {
			long time;
			try {
				time = Long.parseLong(read.get1());
			} catch (Throwable t) {
				time = System.currentTimeMillis() / 1000;
			}
			return new MessageReadReceipt(from, to, id, time, read.get2());
		} else if (composing != null) {
			// Composing and paused keep no text or time, only the three address and id values.
			return new UserComposing(from, to, id);
		} else if (paused != null) {
			return new UserStoppedComposing(from, to, id);
		} else if (blocked != null) {
			long time;
			try {
				time = Long.parseLong(blocked.get1());
			} catch (Throwable t) {
				time = System.currentTimeMillis() / 1000;
			}
			return new MessageBlocked(from, to, id, time, blocked.get2());
		} else if (body != null) {
			// image stays null when the stanza has no image child.
			return new RegularChatMessage(from, to, id, body, image);
		} else {
			return null;
		}
	}

	private static String readText(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, elementName);

		String text = "";
		// An empty element gives END_TAG right away and returns "". A child element instead of
		// text leaves the parser on a START_TAG, and the require below throws.
		int ev = parser.next();
		if (ev == XmlPullParser.TEXT) {
			text = parser.getText();
			// Moves to the next tag after the text; the require below then confirms it is this
			// element's END_TAG.
			parser.nextTag();
		}

		parser.require(XmlPullParser.END_TAG, null, elementName);
		return text;
	}
	
	private static Tuple2<String, String> readTextAndAttribute(XmlPullParser parser, String elementName, String attributeName) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, elementName);

		String attributeValue = null;
		// Attributes are matched by exact name and the first match wins; the value stays null when
		// none matches.
		for (int i = 0; i < parser.getAttributeCount(); ++i) {
			if (parser.getAttributeName(i).equals(attributeName)) {
				attributeValue = parser.getAttributeValue(i);
				break;
			}
		}

		String text = "";
		int ev = parser.next();
		if (ev == XmlPullParser.TEXT) {
			text = parser.getText();
			parser.nextTag();
		}

		parser.require(XmlPullParser.END_TAG, null, elementName);
		// Text goes in first and the attribute value second, matching the get1 and get2 reads in
		// the callers.
		return new Tuple2<>(text, attributeValue);
	}
	
	private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Counts nesting so the whole subtree is consumed: for <a><b/></a> the depth goes 1, 2, 1,
		// 0 and stops on the END_TAG of a.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}
}
