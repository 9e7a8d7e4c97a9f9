/*
 * Stand-in for the app's cloud server and the purifiers (not part of the app, a test and run aid).
 * A small JSON writer for its answers: maps, lists, strings, numbers.
 */
package standin;

import java.util.Collection;
import java.util.Map;

final class Json {

	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		put(b, v);
		return b.toString();
	}

	private static void put(StringBuilder b, Object v) {
		if (v instanceof Map) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				b.append(sep);
				str(b, String.valueOf(e.getKey()));
				b.append(':');
				put(b, e.getValue());
				sep = ",";
			}
			b.append('}');
		} else if (v instanceof Collection) {
			b.append('[');
			String sep = "";
			for (Object o : (Collection<?>) v) {
				b.append(sep);
				put(b, o);
				sep = ",";
			}
			b.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			b.append(v);
		} else if (v == null) {
			b.append("null");
		} else {
			str(b, v.toString());
		}
	}

	private static void str(StringBuilder b, String s) {
		b.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		b.append('"');
	}
}
