package com.belnelor.pluginfree.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts form parameters to a server and keeps the answer's body.
 */
public class HttpClientUtil {

	private final int timeout;

	private String responseBody;

	/**
	 * @param timeout connect and read timeout in milliseconds
	 */
	public HttpClientUtil(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * POSTs params (application/x-www-form-urlencoded) to url.
	 *
	 * @throws java.net.SocketTimeoutException when the server does not answer in time
	 */
	public void call(String url, String params) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(params.getBytes(StandardCharsets.UTF_8));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			responseBody = new String(body.toByteArray(), StandardCharsets.UTF_8).trim();
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * @return the trimmed body of the last answer
	 */
	public String getResponseBody() {
		return responseBody;
	}
}
