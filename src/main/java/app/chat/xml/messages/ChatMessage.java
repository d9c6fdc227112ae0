package app.chat.xml.messages;

import java.lang.reflect.Field;

/**
 * All fields are final, so a message's to, from and id never change after construction.
 */
public abstract class ChatMessage {
	
	public final String to;
	public final String from;
	public final String messageId;

	ChatMessage(String to, String from, String id) {
		this.to = to;
		this.from = from;
		this.messageId = id;
	}
	
	/**
	 * Output has the form <full.ClassName field=value ... />. For example, a ComposingMessage has
	 * no fields of its own and prints as <...ComposingMessage />.
	 */
	private static String toString(Object object) {
		StringBuilder sb = new StringBuilder();
		String name = object.getClass().getName();
		// getDeclaredFields lists only the runtime subclass's own fields, so inherited to, from
		// and messageId never appear in the output.
		Field[] fields = object.getClass().getDeclaredFields();
		
		sb.append("<");
		sb.append(name);
		
		for (Field field: fields) {
			sb.append(" ");
			sb.append(field.getName());
			sb.append("=");
			try {
				// A null field value is appended as the text null.
				sb.append(field.get(object));
			} catch (Exception e) {
				// An inaccessible or failing field prints as ??? instead of aborting the whole
				// string.
				sb.append("???");
			}
		}
		
		sb.append(" />");
		
		return sb.toString();
	}
	
	@Override
	public String toString() {
		return toString(this);
	}
	
}
