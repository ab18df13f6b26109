/*
 * Reads the whole request body once, parses it as a JSON object, and passes the entries of the
 * configured node to the wrapper as strings. Each node field that has a companion "name__E2E__"
 * field is replaced by the wrapper's getParameter value. The JSON is then reserialised, and
 * getInputStream and getReader replay that stored body instead of the consumed original. The node
 * name is read from a system property on each request.
 */
package com.belnelor.pluginfree.extension;

import com.belnelor.pluginfree.PluginFree;
import com.belnelor.pluginfree.modules.PluginFreeRequestWrapper;
import com.belnelor.pluginfree.session.PluginFreeSessionFactory;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

/**
 * A JSON request whose node named by the filter's E2ENodeName holds the E2E fields: the fields
 * come decrypted through getParameter, and the body is replayed with the decrypted values in
 * the node.
 */
public class SamsungCardJsonRequest extends PluginFreeRequestWrapper {

	private static final String NODE_NAME_PROPERTY = "nppfs.extention.SamsungCardJsonFilter.nodeName";

	private byte[] body = null;

	private String charset = null;

	public SamsungCardJsonRequest(HttpServletRequest request) throws IOException {
		// The stream can be read only once, so the body is captured here. The constructor chain
		// lets the body and its parsed map be computed before super(). The charset falls back to
		// UTF-8.
		this(request, readBody(request.getInputStream()), request.getCharacterEncoding() == null ? "UTF-8" : request.getCharacterEncoding());
	}

	private SamsungCardJsonRequest(HttpServletRequest request, byte[] body, String charset) throws IOException {
		this(request, body, charset, parse(body, charset));
	}

	private SamsungCardJsonRequest(HttpServletRequest request, byte[] body, String charset, Map<String, Object> json) throws IOException {
		super(request, PluginFreeSessionFactory.getInstance(request, PluginFree.makeSessionParameter(request)), node(json));
		this.charset = charset;
		// If the property is unset or the node is not a JSON object, the original bytes are
		// replayed unchanged.
		Object node = json.get(System.getProperty(NODE_NAME_PROPERTY));
		if (node instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> fields = (Map<String, Object>) node;
			for (Map.Entry<String, Object> field : fields.entrySet()) {
				// The companion key only marks the field. In {"pw": ..., "pw__E2E__": ...}, pw is
				// replaced and pw__E2E__ stays.
				if (fields.containsKey(field.getKey() + "__E2E__")) {
					// setValue during iteration changes no structure, so iterating the entries
					// stays valid.
					field.setValue(getParameter(field.getKey()));
				}
			}
			this.body = new ObjectMapper().writeValueAsBytes(json);
		} else {
			this.body = body;
		}
	}

	private static byte[] readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, Object> parse(byte[] body, String charset) {
		try {
			return new ObjectMapper().readValue(new String(body, charset), new TypeReference<Map<String, Object>>() {
			});
		} catch (Exception e) {
			// A body that is not a JSON object becomes an empty map, which leads to no node and
			// the original body.
			return new HashMap<String, Object>();
		}
	}

	/**
	 * The node's entries as strings, the form the wrapper decrypts.
	 */
	private static Map<String, String> node(Map<String, Object> json) {
		Map<String, String> map = new HashMap<String, String>();
		Object node = json.get(System.getProperty(NODE_NAME_PROPERTY));
		if (node instanceof Map) {
			for (Map.Entry<?, ?> field : ((Map<?, ?>) node).entrySet()) {
				// Non-string values are turned to text (the number 5 becomes "5"); JSON null stays
				// null.
				map.put(String.valueOf(field.getKey()), field.getValue() == null ? null : String.valueOf(field.getValue()));
			}
		}
		return map;
	}

	@Override
	public ServletInputStream getInputStream() {
		// Each call starts a fresh stream at the beginning of the stored body, so the body can be
		// read more than once.
		final ByteArrayInputStream in = new ByteArrayInputStream(body);
		return new ServletInputStream() {
			@Override
			public int read() {
				return in.read();
			}
		};
	}

	@Override
	public BufferedReader getReader() throws IOException {
		// Decodes the stored body with the request's charset, or UTF-8 if it had none.
		return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(body), charset));
	}
}
