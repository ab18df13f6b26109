package com.belnelor.pluginfree.util;

import com.belnelor.common.json.JSONObject;
import com.belnelor.common.json.JSONParser;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class RequestUtil {

	/**
	 * Passes on what a filter caught once its chain had run: an IOException, ServletException or
	 * RuntimeException as it is, anything else inside a ServletException.
	 */
	public static void passOn(Exception e) throws IOException, ServletException {
		if (e instanceof IOException) throw (IOException) e;
		if (e instanceof ServletException) throw (ServletException) e;
		if (e instanceof RuntimeException) throw (RuntimeException) e;
		throw new ServletException(e);
	}

	/**
	 * @return a mutable map of every parameter name to its first value
	 */
	public static Map<String, String> getRequestToMap(HttpServletRequest request) {
		return copyParameters(request, new HashMap<String, String>());
	}

	public static Hashtable<String, String> getRequestToTable(HttpServletRequest request) {
		return copyParameters(request, new Hashtable<String, String>());
	}

	private static <M extends Map<String, String>> M copyParameters(HttpServletRequest request, M map) {
		Enumeration<?> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			String value = request.getParameter(name);
			if (value != null) {
				map.put(name, value);
			}
		}
		return map;
	}

	/**
	 * @return name to value of a flat JSON object, each value as a string
	 */
	public static Map<String, String> parseJson(String json) throws Exception {
		JSONObject object = (JSONObject) new JSONParser().parse(json);
		Map<String, String> map = new HashMap<String, String>();
		for (Object key : object.keySet()) {
			Object value = object.get(key);
			map.put(String.valueOf(key), value == null ? null : String.valueOf(value));
		}
		return map;
	}
}
