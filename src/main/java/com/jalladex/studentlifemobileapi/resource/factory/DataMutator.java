package com.jalladex.studentlifemobileapi.resource.factory;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Dev-console tool that edits backend JSON before resources read it. Text form, one rule a line:
 * {@code ResourceClassSimpleName.json_key=json value} (the value is JSON: 12, true, "text", null,
 * {...}); {@code *} as class name matches every resource.
 */
public final class DataMutator {

	/**
	 * One parsed line; valueText keeps the value as typed so toString can write the line back.
	 */
	private static final class Rule {
		final String className;
		final String key;
		final Object value;
		final String valueText;

		Rule(String className, String key, Object value, String valueText) {
			this.className = className;
			this.key = key;
			this.value = value;
			this.valueText = valueText;
		}
	}

	private final List<Rule> rules;

	private DataMutator(List<Rule> rules) {
		this.rules = rules;
	}

	/** Throws IllegalArgumentException naming the first line that is not a rule. */
	@NonNull
	public static DataMutator fromString(@NonNull String text) {
		List<Rule> rules = new ArrayList<Rule>();
		for (String rawLine : text.split("\n")) {
			String line = rawLine.trim();
			if (line.isEmpty()) continue;
			int eq = line.indexOf('=');
			// The dot is searched only before '=', so a value such as 1.5 or "a.b" never splits
			// the key. For example, Event.title="a.b" gives class Event and key title.
			int dot = eq < 0 ? -1 : line.lastIndexOf('.', eq);
			// Rejects a line with no '=', an empty class name (no dot, or a dot at 0) and an empty
			// key (a dot right before '=').
			if (eq < 0 || dot <= 0 || dot == eq - 1) {
				throw new IllegalArgumentException("Expected Class.key=value: " + line);
			}
			String valueText = line.substring(eq + 1).trim();
			Object value;
			try {
				// Empty value text fails here and is reported as bad JSON. The literal null comes
				// back as JSONObject.NULL.
				value = new JSONTokener(valueText).nextValue();
			} catch (JSONException e) {
				throw new IllegalArgumentException("Bad JSON value: " + valueText);
			}
			rules.add(new Rule(line.substring(0, dot).trim(), line.substring(dot + 1, eq).trim(), value, valueText));
		}
		if (rules.isEmpty()) {
			throw new IllegalArgumentException("No rule");
		}
		return new DataMutator(rules);
	}

	/** Applies the rules for this resource class to obj, in place. */
	public void mutate(@NonNull Class<?> resourceClass, @NonNull JSONObject obj) {
		for (Rule rule : rules) {
			// Rules apply in text order, so a later rule for the same key wins. A simple name
			// matches same-named classes in any package.
			if ("*".equals(rule.className) || rule.className.equals(resourceClass.getSimpleName())) {
				try {
					// A Java null would make put remove the key, so it is stored as JSON null
					// instead.
					obj.put(rule.key, rule.value == null ? JSONObject.NULL : rule.value);
				} catch (JSONException ignored) {
					// only a non-finite number fails, and the tokener never yields one
				}
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Rule rule : rules) {
			if (sb.length() > 0) sb.append('\n');
			// Writes back the trimmed rule text, so fromString(toString()) gives the same rules.
			sb.append(rule.className).append('.').append(rule.key).append('=').append(rule.valueText);
		}
		return sb.toString();
	}

}
