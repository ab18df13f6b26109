/*
 * Supplies the servlet objects and configuration that the tests hand to the API. config writes the
 * name/value pairs as belnelor.properties under a root directory and loads PluginFreeConfig from
 * it; the test classes call it in @BeforeClass before any API call. session keeps attributes in
 * its own map. request answers a fixed method, addresses, URL and headers, and serves parameters
 * from a map built from its pairs.
 */
package com.belnelor.pluginfree;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.belnelor.pluginfree.modules.PluginFreeConfig;
import com.belnelor.pluginfree.modules.PluginFreeProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Servlet objects for tests that call the API as the application does, and the configuration
 * the API reads.
 */
public class Mocks {

	/**
	 * Loads the configuration from the given properties, as the container's start does.
	 */
	public static PluginFreeConfig config(File root, String... pairs) throws Exception {
		Properties properties = new Properties();
		// Pairs alternate name and value; an odd count throws ArrayIndexOutOfBoundsException on
		// the last name.
		for (int i = 0; i < pairs.length; i += 2) {
			properties.setProperty(pairs[i], pairs[i + 1]);
		}
		File file = new File(root, "belnelor.properties");
		FileOutputStream out = new FileOutputStream(file);
		properties.store(out, null);
		out.close();
		// Passes the file's name, the root directory and the file's path.
		return PluginFreeConfig.getInstance(PluginFreeProperties.getInstance("belnelor.properties", root.getPath(), file.getPath()));
	}

	/** An HttpSession whose attributes live in a map. */
	public static HttpSession session() {
		final Map<String, Object> attributes = new HashMap<String, Object>();
		HttpSession session = mock(HttpSession.class);
		// The id comes from the identity hash of this session's own map, so separate sessions
		// normally get separate ids.
		when(session.getId()).thenReturn("SESSION-" + System.identityHashCode(attributes));
		when(session.getAttribute(anyString())).thenAnswer(call -> attributes.get(call.getArgument(0)));
		// any() also matches null values, and a HashMap stores them.
		doAnswer(call -> attributes.put(call.getArgument(0), call.getArgument(1))).when(session).setAttribute(anyString(), any());
		doAnswer(call -> attributes.remove(call.getArgument(0))).when(session).removeAttribute(anyString());
		return session;
	}

	/**
	 * A POST from a Windows browser at 203.0.113.9 carrying the given name/value pairs.
	 */
	public static HttpServletRequest request(HttpSession session, String... pairs) {
		// A LinkedHashMap keeps the pairs' order for getParameterNames and getParameterMap; a
		// repeated name keeps only its last value.
		final Map<String, String> parameters = new LinkedHashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			parameters.put(pairs[i], pairs[i + 1]);
		}
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getSession()).thenReturn(session);
		when(request.getSession(anyBoolean())).thenReturn(session);
		when(request.getMethod()).thenReturn("POST");
		when(request.getRemoteAddr()).thenReturn("203.0.113.9");
		when(request.getRequestURI()).thenReturn("/example");
		when(request.getRequestURL()).thenReturn(new StringBuffer("http://shop.example/example"));
		when(request.getHeader("User-Agent")).thenReturn("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36");
		when(request.getHeader("Host")).thenReturn("shop.example");
		when(request.getHeaderNames()).thenAnswer(call -> Collections.enumeration(java.util.Arrays.asList("Host", "User-Agent")));
		// Calls getHeader at answer time, so a header stubbed later, such as X-Forwarded-For in
		// DeviceTest, shows up here too. An unstubbed name gives a one-element enumeration holding
		// null.
		when(request.getHeaders(anyString())).thenAnswer(call -> Collections.enumeration(java.util.Arrays.asList(request.getHeader((String) call.getArgument(0)))));
		when(request.getParameter(anyString())).thenAnswer(call -> parameters.get(call.getArgument(0)));
		// Absent names give null, and present names give a one-value array.
		when(request.getParameterValues(anyString())).thenAnswer(call -> parameters.containsKey(call.getArgument(0)) ? new String[] { parameters.get(call.getArgument(0)) } : null);
		when(request.getParameterNames()).thenAnswer(call -> Collections.enumeration(parameters.keySet()));
		// Builds a fresh map on each call from the current parameters.
		when(request.getParameterMap()).thenAnswer(call -> {
			Map<String, String[]> map = new LinkedHashMap<String, String[]>();
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				map.put(entry.getKey(), new String[] { entry.getValue() });
			}
			return map;
		});
		return request;
	}
}
