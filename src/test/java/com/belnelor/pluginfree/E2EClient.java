package com.belnelor.pluginfree;

import com.belnelor.common.cipher.Cipher;
import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.common.cipher.wrapper.ARIAWrapper;
import com.belnelor.common.cipher.wrapper.RijndaelWrapper;
import com.belnelor.pluginfree.util.PKIUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The browser's side of the protocol, built on the project's own classes, and a small HTTP
 * client.
 */
public class E2EClient {

	/** Client random key C. */
	public final byte[] clientKey = CipherUtil.getSecureRandomBytes(32);

	private final byte[] serverKey;

	private final PublicKey publicKey;

	/**
	 * @param serverKeyHex S, as the key issue hands it out
	 * @param pem          the server's public key
	 */
	public E2EClient(String serverKeyHex, String pem) throws Exception {
		this.serverKey = serverKeyHex == null ? null : StringUtil.hexDecode(serverKeyHex);
		this.publicKey = PKIUtil.parsePublicKey(pem);
	}

	/**
	 * @return the E2E client from the body of a key issue (p=k)
	 */
	public static E2EClient fromKeyIssue(String body) throws Exception {
		String[] plain = com.belnelor.pluginfree.util.EncryptUtil.decrypt(body).split("\n", 2);
		return new E2EClient(plain[0].trim(), plain[1]);
	}

	/** __E2E_RESULT__: C under the public key, RSA-OAEP with SHA-256. */
	public String result() throws Exception {
		return rsa(9, clientKey);
	}

	/** N__E2E__: one 64-hex chunk (IV and ARIA block) per character. */
	public String field(String plain) throws Exception {
		byte[] key = key();
		StringBuilder chunks = new StringBuilder();
		for (char c : plain.toCharArray()) {
			byte[] iv = CipherUtil.getSecureRandomBytes(16);
			chunks.append(StringUtil.hexEncode(iv)).append(StringUtil.hexEncode(ARIAWrapper.encrypt(key, iv, String.valueOf(c).getBytes())));
		}
		return chunks.toString();
	}

	/** An FDS value (i_*): ARIA under K with the default IV over the text in the charset. */
	public String fds(String plain, String charset) throws Exception {
		return StringUtil.hexEncode(ARIAWrapper.encrypt(key(), plain.getBytes(charset)));
	}

	/** K = makekey(makeSalt(S) || C). */
	private byte[] key() throws Exception {
		byte[] material = new byte[serverKey.length + clientKey.length];
		System.arraycopy(PKIUtil.makeSalt(serverKey), 0, material, 0, serverKey.length);
		System.arraycopy(clientKey, 0, material, serverKey.length, clientKey.length);
		return CipherUtil.makekey(material);
	}

	/** The hex of an AES key under the public key, RSA-PKCS#1 (__E2E_KEYPAD__, __SSM_RESULT__). */
	public String wrappedAesKey(byte[] aesKey) throws Exception {
		return rsa(5, StringUtil.hexEncode(aesKey).getBytes(StandardCharsets.US_ASCII));
	}

	/** AES-ECB with zero padding, hex: the keypad and secure-submit blocks. */
	public static String aes(byte[] aesKey, String plain) throws Exception {
		return StringUtil.hexEncode(RijndaelWrapper.encrypt(aesKey, plain.getBytes(StandardCharsets.UTF_8)));
	}

	private String rsa(int padding, byte[] data) throws Exception {
		Cipher rsa = Cipher.getInstance(1, 1, padding);
		rsa.init(1, publicKey);
		return StringUtil.hexEncode(rsa.doFinal(data));
	}

	/**
	 * POSTs the form to the URL and returns the body (cookies go through the default handler).
	 */
	public static String post(String url, Map<String, String> form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> field : form.entrySet()) {
			body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = connection.getOutputStream();
		out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		return new String(read(connection), StandardCharsets.UTF_8);
	}

	public static byte[] read(HttpURLConnection connection) throws Exception {
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	/** The first group of the regex's first match in the text; fails the test without one. */
	public static String find(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		org.junit.Assert.assertTrue(regex, m.find());
		return m.group(1);
	}
}
