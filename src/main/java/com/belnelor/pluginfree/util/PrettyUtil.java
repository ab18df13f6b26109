/*
 * Pretty-prints JSON trees as indented text and deep-copies them. pretty starts a recursive walk
 * in append at depth 0 and level 0. append handles maps, lists and Object arrays, and writes
 * anything else as a JSON scalar. depth picks the keyOrder row and level sets the indentation.
 * clone copies maps and lists all the way down, so a caller can edit the copy without changing the
 * original.
 */
package com.belnelor.pluginfree.util;

import com.belnelor.common.json.JSONObject;
import com.belnelor.common.json.JSONValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PrettyUtil {

	/**
	 * Deep copy of arrays, maps and lists; other values are shared.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object clone(Object value) {
		if (value instanceof String[]) {
			return ((String[]) value).clone();
		} else if (value instanceof Map) {
			// A JSONObject is copied into a new JSONObject so it keeps its type, and any other map
			// goes into a LinkedHashMap, which keeps the order in which entries were copied.
			Map copy = value instanceof JSONObject ? new JSONObject() : new LinkedHashMap();
			for (Map.Entry entry : ((Map<Object, Object>) value).entrySet()) {
				copy.put(entry.getKey(), clone(entry.getValue()));
			}
			return copy;
		} else if (value instanceof List) {
			List copy = new ArrayList();
			for (Object item : (List) value) {
				copy.add(clone(item));
			}
			return copy;
		}
		// Anything that is not a String[], a Map or a List is returned as the same object.
		return value;
	}

	/**
	 * Indented JSON; in the objects at nesting level i the keys of keyOrder[i] come first, in that order.
	 */
	public static String pretty(JSONObject json, String[][] keyOrder) {
		StringBuilder out = new StringBuilder();
		append(out, json, keyOrder, 0, 0);
		return out.toString();
	}

	@SuppressWarnings("rawtypes")
	private static void append(StringBuilder out, Object value, String[][] keyOrder, int depth, int level) {
		// Children sit one step deeper than the closing bracket: at level 1 they get four spaces
		// and the bracket gets two.
		String indent = repeat(level + 1);
		if (value instanceof Map) {
			Map map = (Map) value;
			List<Object> keys = new ArrayList<Object>();
			// Rows past the end of keyOrder are ignored, and listed keys that are absent are
			// skipped, so a null value under a listed key is still printed.
			if (depth < keyOrder.length) {
				for (String key : keyOrder[depth]) {
					if (map.containsKey(key)) {
						keys.add(key);
					}
				}
			}
			// The remaining keys follow in the map's own iteration order, and the contains check
			// keeps listed keys from being printed twice.
			for (Object key : map.keySet()) {
				if (!keys.contains(key)) {
					keys.add(key);
				}
			}
			out.append("{");
			for (int i = 0; i < keys.size(); i++) {
				out.append(i == 0 ? "\n" : ",\n").append(indent);
				out.append('"').append(JSONValue.escape(String.valueOf(keys.get(i)))).append("\" : ");
				append(out, map.get(keys.get(i)), keyOrder, depth + 1, level + 1);
			}
			// An empty map prints as {} with no line break.
			out.append(keys.isEmpty() ? "}" : "\n" + repeat(level) + "}");
		} else if (value instanceof List || value instanceof Object[]) {
			List list = value instanceof List ? (List) value : Arrays.asList((Object[]) value);
			out.append("[");
			for (int i = 0; i < list.size(); i++) {
				out.append(i == 0 ? "\n" : ",\n").append(indent);
				// Depth is not raised here, so objects inside an array use the same keyOrder row
				// as an object under that key. With {"a":[{"x":1}]}, the inner object uses row 1.
				append(out, list.get(i), keyOrder, depth, level + 1);
			}
			out.append(list.isEmpty() ? "]" : "\n" + repeat(level) + "]");
		} else {
			out.append(JSONValue.toJSONString(value));
		}
	}

	/**
	 * Two spaces per level, so level 0 gives an empty string.
	 */
	private static String repeat(int level) {
		StringBuilder indent = new StringBuilder();
		for (int i = 0; i < level; i++) {
			indent.append("  ");
		}
		return indent.toString();
	}
}
