package util.text.escape.xml;

/**
 * Escapes text for use as XML character data or attribute values: the five predefined entities,
 * and characters XML 1.0 does not allow are dropped.
 */
public final class XmlEscaper {

	private XmlEscaper() {}

	public static String escape(String text) {
		// Null in gives null out.
		if (text == null)
			return null;
		// The extra 16 leaves room for a few entities before the builder grows.
		StringBuilder out = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default:
					if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r')
						out.append(c);
			}
		}
		return out.toString();
	}
}
