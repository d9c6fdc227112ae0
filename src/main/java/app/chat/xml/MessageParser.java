/*
 * Turns one XMPP message stanza read from a pull parser into a single typed chat message, and
 * registers Smack extension providers that keep selected child elements as rebuilt XML strings.
 * parseMessage walks the children of the message element once. It captures the text or one
 * attribute of each known child through parseElementText and parseAttributeText, skips the rest,
 * and then picks one message type by a fixed precedence. Each provider rebuilds its element
 * through parseXmlElement, escaping text and attribute again, and returns that string from toXML.
 */
package app.chat.xml;

import app.chat.xml.messages.BlockedMessage;
import app.chat.xml.messages.BodyMessage;
import app.chat.xml.messages.ChatMessage;
import app.chat.xml.messages.ComposingMessage;
import app.chat.xml.messages.PausedMessage;
import app.chat.xml.messages.ReadMessage;
import app.chat.xml.messages.ReceivedMessage;

import java.io.IOException;

import com.jalladex.utils.tuple.Pair;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageParser {

    static {
        registerProviders();
    }

    /**
     * Expects the parser on the message start tag and leaves it on the matching end tag. Returns
     * null when no recognised type was found, for example a stanza with only an image child and no
     * body.
     */
    public static ChatMessage parseMessage(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "message");
        String to = parser.getAttributeValue(null, "to");
        String from = parser.getAttributeValue(null, "from");
        String id = parser.getAttributeValue(null, "id");

        String body = null;
        String image = null;
        Pair<String, String> received = null;
        Pair<String, String> read = null;
        String composing = null;
        String paused = null;
        Pair<String, String> optedOut = null;

        // Each known child is consumed up to its own end tag and unknown ones are skipped whole,
        // so the first END_TAG seen here closes message; text between children is ignored.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("body")) {
                body = parseElementText(parser, "body");
            } else if (name.equals("image")) {
                image = parseElementText(parser, "image");
            } else if (name.equals("received")) {
                // For received, read and blocked, the first value is the element text, later read
                // as a timestamp, and the second is the unique_id attribute, which may be null.
                received =  parseAttributeText(parser, "received", "unique_id");
            } else if (name.equals("read")) {
                read =  parseAttributeText(parser, "read", "unique_id");
            } else if (name.equals("composing")) {
                // An empty composing or paused element still yields an empty string, not null, so
                // its presence alone selects that type below.
                composing =  parseElementText(parser, "composing");
            } else if (name.equals("paused")) {
                paused =  parseElementText(parser, "paused");
            } else if (name.equals("blocked")) {
                optedOut =  parseAttributeText(parser, "blocked", "unique_id");
            } else {
                skipElement(parser);
            }
        }


        // Precedence is received, read, composing, paused, blocked, then body; a stanza carrying
        // both a body and a received element becomes a ReceivedMessage and the body is dropped.
        if (received != null) {
            long time;
            try {
                time = Long.parseLong(received.getFirst());
            } catch (Throwable e) {
                // Text that is not a long, including the empty string from an element without
                // text, falls back to the current time in seconds: 12345678 ms gives 12345.
                time  = System.currentTimeMillis() / 1000;
            }
            return new ReceivedMessage(to, from, id, time, received.getSecond());
        } else if (read != null) {
            long time;
            try {
                time = Long.parseLong(read.getFirst());
            } catch (Throwable e) {
                time  = System.currentTimeMillis() / 1000;
            }
            return new ReadMessage(to, from, id, time, read.getSecond());
        } else if (composing != null) {
            return new ComposingMessage(to, from, id);
        } else if (paused != null) {
            return new PausedMessage(to, from, id);
        } else if (optedOut != null) {
            long time;
            try {
                time = Long.parseLong(optedOut.getFirst());
            } catch (Throwable e) {
                time  = System.currentTimeMillis() / 1000;
            }
            return new BlockedMessage(to, from, id, time, optedOut.getSecond());
        } else if (body != null) {
            return new BodyMessage(to, from, id, body, image);
        } else {
            return null;
        }
    }

    /**
     * Keeps the first attribute whose name matches, then reads the text. Returns (text,
     * attribute), with empty text for an element without text and a null attribute when absent.
     * Throws if the element holds a child element rather than plain text.
     */
    private static  Pair<String, String> parseAttributeText(XmlPullParser parser, String elementName, String attributeName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, elementName);
        String attribute = null;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (parser.getAttributeName(i).equals(attributeName)) {
                attribute = parser.getAttributeValue(i);
                break;
            }
        }

        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }

        parser.require(XmlPullParser.END_TAG, null, elementName);
        return new Pair<>(result, attribute);
    }

    /**
     * Returns dest unchanged when the current element name differs. Otherwise it rebuilds the
     * element: received with unique_id a&b and text 12 becomes <received
     * unique_id="a&amp;b">12</received>, and an absent attribute is left out.
     */
    private static String parseXmlElement(String elementName, String attributeName, XmlPullParser parser, String dest) throws IOException, XmlPullParserException {
        if (parser.getName().equals(elementName)) {
            if (attributeName == null) {
                dest =  "<" + elementName + ">"+ escapeXml(parseElementText(parser, elementName)) + "</" + elementName + ">";
            } else {
                Pair<String, String> attributeText = parseAttributeText(parser, elementName, attributeName);
                String attribute = attributeText.getSecond();
                dest = "<" + elementName + (attribute == null ? "" : " " + attributeName + "=\"" + escapeXml(attribute) + "\"" ) +">"+ escapeXml(attributeText.getFirst()) + "</" + elementName + ">";
            }
        }
        return dest;
    }

    // Parsed text is unescaped, so it must be escaped again before being written back as XML
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // & must be replaced first, or the ampersands added by the later replacements would be
        // escaped again, turning < into &amp;lt;.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Leaves the parser on the element's end tag; like parseAttributeText it throws on nested
     * child elements.
     */
    private static String parseElementText(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, elementName);
        String body = "";
        if (parser.next() == XmlPullParser.TEXT) {
            body = parser.getText();
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, null, elementName);
        return body;
    }

    /**
     * Elements registered with an attribute name keep that attribute in the rebuilt XML; the
     * others keep only their text.
     */
    private static void registerProviders() {
        registerProvider("image", null);
        registerProvider("name", null);
        registerProvider("user_id", null);
        registerProvider("received", "unique_id");
        registerProvider("read", "unique_id");
        registerProvider("blocked", "unique_id");
    }

    private static void registerProvider(final String elementName, final String attributeName) {
        ProviderManager.addExtensionProvider(elementName, "jabber:client", createProvider(elementName, attributeName));
    }

    /**
     * Any failure while reading is printed and turns into an empty string, so the provider still
     * returns an element whose toXML is empty.
     */
    private static String parseRawElement(final String elementName,
                                          final String attributeName,
                                          XmlPullParser parser) {
        String xml = "";
        try {
            xml = parseXmlElement(elementName, attributeName, parser, "");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return xml;
    }

    private static ExtensionElementProvider createProvider(final String elementName,
                                                           final String attributeName) {
        return new ExtensionElementProvider() {
            @Override
            public Element parse(XmlPullParser parser, int arg1) {
                return createExtensionElement(elementName, attributeName, parser);
            }
        };
    }

    // Skips the current start tag together with all of its nested children
    private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }

        // depth counts open elements: for <x><y/></x> it goes 1, then 2 on y's start, 1 on y's end
        // and 0 on x's end, leaving the parser on x's end tag.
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

    private static ExtensionElement createExtensionElement(final String elementName,
                                                           final String attributeName,
                                                           XmlPullParser parser) {
        // Parsing happens when the provider runs, and the captured string is what every later
        // toXML call returns.
        final String xml = parseRawElement(elementName, attributeName, parser);
        return new DefaultExtensionElement(elementName, attributeName) {
            @Override
            public String getNamespace() {
                return "jabber:client";
            }

            @Override
            public String toXML() {
                return xml;
            }

            @Override
            public String getElementName() {
                return elementName;
            }
        };
    }
}
