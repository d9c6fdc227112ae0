/*
 * STAND-IN: part of the small replacement for the app's REST backend (not the real service).
 * Minimal JSON reading/writing on the JDK alone, so the stand-in runs without any library.
 */
package backend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** JSON values are Map (object), List (array), String, Long, Double, Boolean or null. */
final class Json {

	private final String text;
	private int pos;

	private Json(String text) {
		this.text = text;
	}

	static Object parse(String text) {
		Json p = new Json(text);
		p.skipSpace();
		Object value = p.readValue();
		p.skipSpace();
		if (p.pos != text.length()) throw p.error("trailing text");
		return value;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> parseObject(String text) {
		Object value = parse(text);
		if (!(value instanceof Map)) throw new IllegalArgumentException("JSON object expected");
		return (Map<String, Object>) value;
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("bad JSON at " + pos + ": " + what);
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
	}

	private Object readValue() {
		if (pos >= text.length()) throw error("unexpected end");
		char c = text.charAt(pos);
		if (c == '{') return readObject();
		if (c == '[') return readArray();
		if (c == '"') return readString();
		if (text.startsWith("true", pos)) { pos += 4; return Boolean.TRUE; }
		if (text.startsWith("false", pos)) { pos += 5; return Boolean.FALSE; }
		if (text.startsWith("null", pos)) { pos += 4; return null; }
		return readNumber();
	}

	private Map<String, Object> readObject() {
		Map<String, Object> map = new LinkedHashMap<>();
		pos++;
		skipSpace();
		if (peek() == '}') { pos++; return map; }
		while (true) {
			skipSpace();
			if (peek() != '"') throw error("key expected");
			String key = readString();
			skipSpace();
			if (peek() != ':') throw error("':' expected");
			pos++;
			skipSpace();
			map.put(key, readValue());
			skipSpace();
			char c = peek();
			pos++;
			if (c == '}') return map;
			if (c != ',') throw error("',' or '}' expected");
		}
	}

	private List<Object> readArray() {
		List<Object> list = new ArrayList<>();
		pos++;
		skipSpace();
		if (peek() == ']') { pos++; return list; }
		while (true) {
			skipSpace();
			list.add(readValue());
			skipSpace();
			char c = peek();
			pos++;
			if (c == ']') return list;
			if (c != ',') throw error("',' or ']' expected");
		}
	}

	private char peek() {
		if (pos >= text.length()) throw error("unexpected end");
		return text.charAt(pos);
	}

	private String readString() {
		StringBuilder sb = new StringBuilder();
		pos++;
		while (true) {
			char c = peek();
			pos++;
			if (c == '"') return sb.toString();
			if (c != '\\') { sb.append(c); continue; }
			char e = peek();
			pos++;
			switch (e) {
				case 'n': sb.append('\n'); break;
				case 't': sb.append('\t'); break;
				case 'r': sb.append('\r'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u': sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16)); pos += 4; break;
				default: sb.append(e);
			}
		}
	}

	private Object readNumber() {
		int start = pos;
		while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) pos++;
		String n = text.substring(start, pos);
		if (n.isEmpty()) throw error("value expected");
		if (n.contains(".") || n.contains("e") || n.contains("E")) return Double.parseDouble(n);
		return Long.parseLong(n);
	}

	static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Map) {
			sb.append('{');
			Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) value).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<?, ?> e = it.next();
				writeString(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				if (it.hasNext()) sb.append(',');
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			List<?> list = (List<?>) value;
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) sb.append(',');
				write(sb, list.get(i));
			}
			sb.append(']');
		} else if (value instanceof String) {
			writeString(sb, (String) value);
		} else {
			sb.append(value);
		}
	}

	private static void writeString(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
					else sb.append(c);
			}
		}
		sb.append('"');
	}

	/** Deep copy of a parsed value. */
	@SuppressWarnings("unchecked")
	static Object copy(Object value) {
		if (value instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) m.put(e.getKey(), copy(e.getValue()));
			return m;
		}
		if (value instanceof List) {
			List<Object> l = new ArrayList<>();
			for (Object o : (List<Object>) value) l.add(copy(o));
			return l;
		}
		return value;
	}
}
