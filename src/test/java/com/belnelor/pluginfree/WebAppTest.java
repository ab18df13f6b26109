/*
 * Starts the web application from src/main/webapp in an embedded Jetty server on a free port and
 * talks to it over HTTP. Most requests go to the servlet at /pluginfree/servlet, whose function is
 * chosen by the p and m parameters, or to the /example pages, which list each received parameter
 * as name=value. A cookie manager set before start keeps the JSESSIONID between requests, so a key
 * issued with p=k is still in the session when a later form is posted. The tests check the
 * servlet's answers or decrypt them, with the hex key sent in front or with the fixed interoperate
 * key, to compare plain values.
 */
package com.belnelor.pluginfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.common.cipher.wrapper.ARIAWrapper;
import com.belnelor.keypad.KeypadReplacement;
import com.belnelor.pluginfree.util.EncryptUtil;
import com.belnelor.pluginfree.util.StringUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web application as the container starts it from src/main/webapp, used over HTTP.
 */
public class WebAppTest {

	/**
	 * Holds bytes 0 through 31; the re-encryption tests decrypt the servlet's ARIA output with
	 * this key, so the web app's configuration must use the same one.
	 */
	private static final byte[] INTEROPERATE_KEY = new byte[32];

	static {
		for (int i = 0; i < 32; i++) {
			INTEROPERATE_KEY[i] = (byte) i;
		}
	}

	private static Server server;

	private static String base;

	private static String servlet;

	@BeforeClass
	public static void start() throws Exception {
		// Lets HttpURLConnection send headers it would otherwise drop, such as Origin, which the
		// CORS test needs.
		System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
		// Accepts every cookie so the session cookie is sent again on each request; without it,
		// each call would start a new session and lose the issued keys.
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		// Port 0 takes any free port; the real port is read from the first connector after start.
		server = new Server(0);
		WebAppContext context = new WebAppContext("src/main/webapp", "/");
		// the JSP engine, as the jetty-maven-plugin starts it
		context.setAttribute("org.eclipse.jetty.containerInitializers", Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		// Starts the container initializers, including the JSP one set as the context attribute.
		context.addBean(new ServletContainerInitializersStarter(context), true);
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		servlet = base + "/pluginfree/servlet";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String get(String query) throws Exception {
		// Sends a GET to the servlet with the given query and decodes the body as UTF-8.
		return new String(E2EClient.read((HttpURLConnection) new URL(servlet + "?" + query).openConnection()), "UTF-8");
	}

	/**
	 * Names and values alternate and their order is kept; an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, String> form(String... pairs) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			form.put(pairs[i], pairs[i + 1]);
		}
		return form;
	}

	@Test
	public void scriptAddressAndNumbers() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(servlet + "?p=s").openConnection();
		// The quotes in the agent string are dropped when it is written into the script as nua.
		connection.setRequestProperty("User-Agent", "Agent \"7\"");
		assertTrue(new String(E2EClient.read(connection), "UTF-8").contains("var nua = \"Agent 7\";"));
		assertEquals("127.0.0.1", get("p=i"));
		// p=n answers with 100 comma-separated values.
		assertEquals(100, get("p=n").split(",").length);
		// p=s&m=e ends the session, so the next request starts another
		get("p=k&id=1700000000010");
		assertEquals("", get("p=s&m=e"));
		// After the session ends, the next key issue sets a fresh JSESSIONID cookie.
		assertTrue(new URL(servlet + "?p=k&id=1700000000010").openConnection().getHeaderField("Set-Cookie").startsWith("JSESSIONID="));
	}

	@Test
	public void addressComesEncrypted() throws Exception {
		// p=a returns the client address encrypted with KEY_NPF; when z passes an IV, the answer
		// leaves the IV out, so the test puts it back in front before decrypting.
		assertEquals("127.0.0.1", EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NPF, get("p=a"), true));
		String iv = CipherUtil.getSecureRandom(16);
		assertEquals("127.0.0.1", EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NPF, iv + get("p=a&z=" + iv), true));
	}

	@Test
	public void encryptedFieldReachesTheApplicationInPlainText() throws Exception {
		E2EClient client = E2EClient.fromKeyIssue(get("p=k&id=1700000000001"));
		// The mask "aaaa" stays in card while card__E2E__ carries the encrypted 4321; the page
		// must show the plain value, and the unencrypted field must pass through unchanged.
		String page = E2EClient.post(base + "/example", form("card", "aaaa", "card__E2E__", client.field("4321"),
				"__E2E_UNIQUE__", "1700000000001", "__E2E_RESULT__", client.result(), "plain", "as is"));
		assertTrue(page, page.contains("<li>card=4321</li>"));
		assertTrue(page, page.contains("<li>plain=as is</li>"));
	}

	@Test
	public void fdsFieldsReachTheApplicationDecrypted() throws Exception {
		E2EClient client = E2EClient.fromKeyIssue(get("p=k&id=1700000000009"));
		String page = E2EClient.post(base + "/example", form("i_e2e_id", "1700000000009", "i_e2e_key", client.result(), "i_borun", client.fds("02", "UTF-8"),
				"i_log_total", client.fds("H01=HDD-1&&S09=GUID", "UTF-8"), "i_version", client.fds("1.0", "UTF-8")));
		// The page escapes HTML, so && shows as &amp;&amp;.
		assertTrue(page, page.contains("<li>i_log_total=H01=HDD-1&amp;&amp;S09=GUID</li>"));
		assertTrue(page, page.contains("<li>i_version=1.0</li>"));
	}

	@Test
	public void publicKeyReadyAndRemove() throws Exception {
		E2EClient.fromKeyIssue(get("p=k&id=1700000000002"));
		String pem = get("p=e&m=p&u=1700000000002");
		// The answer is 64 hex characters of key, that is 32 bytes, followed by the Rijndael
		// ciphertext of a public key PEM written on one line.
		byte[] key = StringUtil.hexDecode(pem.substring(0, 64));
		String plain = new String(com.belnelor.common.cipher.wrapper.RijndaelWrapper.decrypt(key, StringUtil.hexDecode(pem.substring(64))), "UTF-8");
		assertTrue(plain, plain.startsWith("-----BEGIN PUBLIC KEY-----") && !plain.contains("\n"));
		// p=r removes the key; a new p=k for the same id issues another one, which the p=c request
		// uses.
		assertEquals("", get("p=r&id=1700000000002"));
		E2EClient client = E2EClient.fromKeyIssue(get("p=k&id=1700000000002"));
		Map<String, String> request = form("p", "c", "m", "c", "u", "1700000000002", "r", client.result(), "v", client.field("1"));
		// The re-encryption answer is 64 characters long; after p=m for the id, the same post gets
		// an empty answer.
		assertEquals(64, E2EClient.post(servlet, request).length());
		get("p=m&id=1700000000002");
		assertEquals("", E2EClient.post(servlet, request));
	}

	@Test
	public void decryptedFieldIsReencryptedForAnotherSystem() throws Exception {
		E2EClient client = E2EClient.fromKeyIssue(get("p=k&id=1700000000003"));
		String out = E2EClient.post(servlet, form("p", "c", "m", "c", "u", "1700000000003", "r", client.result(), "v", client.field("secret")));
		// The first 32 hex characters are the 16-byte IV, and the rest is the ARIA ciphertext
		// under INTEROPERATE_KEY.
		assertEquals("secret", new String(ARIAWrapper.decrypt(INTEROPERATE_KEY, StringUtil.hexDecode(out.substring(0, 32)), StringUtil.hexDecode(out.substring(32)))));
	}

	@Test
	public void secureSubmitIsMergedIntoTheRequest() throws Exception {
		get("p=k&id=1700000000004");
		// A client built from the PEM alone, which is enough to wrap an AES key; no key-issue
		// answer is needed.
		E2EClient client = new E2EClient(null, publicKey("1700000000004"));
		byte[] aesKey = CipherUtil.getSecureRandomBytes(32);
		// A 32-byte key encrypts the URL-encoded data, so memo decodes to "a b&c", which the page
		// escapes as a b&amp;c.
		String page = E2EClient.post(base + "/example", form("__SSM_UNIQUE__", "1700000000004", "__SSM_RESULT__", client.wrappedAesKey(aesKey),
				"__SSM_DATA__", E2EClient.aes(aesKey, "id=kim&memo=a%20b%26c")));
		assertTrue(page, page.contains("<li>id=kim</li>") && page.contains("<li>memo=a b&amp;c</li>"));
		// The secure-submit field itself must not reach the application.
		assertFalse(page, page.contains("__SSM_DATA__"));
	}

	/**
	 * Fetches p=e&m=p and decrypts it: the first 64 hex characters are the key and the rest is the
	 * PEM.
	 */
	private static String publicKey(String id) throws Exception {
		String pem = get("p=e&m=p&u=" + id);
		return new String(com.belnelor.common.cipher.wrapper.RijndaelWrapper.decrypt(StringUtil.hexDecode(pem.substring(0, 64)), StringUtil.hexDecode(pem.substring(64))), "UTF-8");
	}

	/**
	 * Matches one key's action in the layout: a 40-hex-character token, then the single digit that
	 * key enters.
	 */
	private static final Pattern TOKEN = Pattern.compile("\"action\" : \"data:([0-9a-f]{40}):(\\d)\"");

	@Test
	public void keypadFieldIsDecoded() throws Exception {
		get("p=k&id=1700000000005");
		String layout = get("p=p&m=e&u=1700000000005&i=pin&f=form1&ev=v4&t=p&at=n&ip=/pluginfree/servlet?p=p");
		Map<String, String> tokens = new LinkedHashMap<String, String>();
		for (Matcher m = TOKEN.matcher(layout); m.find();) {
			tokens.put(m.group(2), m.group(1));
		}
		// Ten tokens, one for each digit 0 to 9; a repeated digit would overwrite an entry and
		// shrink the map.
		assertEquals(10, tokens.size());
		String ns = E2EClient.find(layout, "\"keypadUuid\" : \"([0-9a-f]+)\"");
		byte[] aesKey = CipherUtil.getSecureRandomBytes(16);
		StringBuilder hash = new StringBuilder();
		// For 7305 the hash is the AES encryptions of the tokens for 7, 3, 0 and 5, concatenated
		// in that order.
		for (char digit : "7305".toCharArray()) {
			hash.append(E2EClient.aes(aesKey, tokens.get(String.valueOf(digit))));
		}
		E2EClient client = new E2EClient(null, publicKey("1700000000005"));
		// The mask "****", the wrapped AES key, the __KI_pin value copied from the layout, and the
		// __KU_ and __KH_ fields named by the keypad uuid let the filter turn the hash back into
		// 7305.
		String page = E2EClient.post(base + "/example", form("pin", "****", "__E2E_UNIQUE__", "1700000000005", "__E2E_KEYPAD__", client.wrappedAesKey(aesKey),
				"__KI_pin", E2EClient.find(layout, "\"__KI_pin\", \"v\" : \"([0-9a-f]+)\""), "__KU_" + ns, "Y", "__KH_" + ns, hash.toString()));
		assertTrue(page, page.contains("<li>pin=7305</li>"));

		// the same input through the servlet's replacement table
		String table = get("p=p&m=t&u=1700000000005");
		// p=p&m=r answers with the replaced input, and restoreKey maps it back to 7305 with the
		// table from m=t; m=c instead answers in ARIA under the interoperate key.
		String replaced = E2EClient.post(servlet, form("p", "p", "m", "r", "u", "1700000000005", "k", E2EClient.find(layout, "\"__KI_pin\", \"v\" : \"([0-9a-f]+)\""),
				"r", client.wrappedAesKey(aesKey), "v", hash.toString()));
		assertEquals("7305", KeypadReplacement.restoreKey(table, replaced));
		String reencrypted = E2EClient.post(servlet, form("p", "p", "m", "c", "u", "1700000000005", "k", E2EClient.find(layout, "\"__KI_pin\", \"v\" : \"([0-9a-f]+)\""),
				"r", client.wrappedAesKey(aesKey), "v", hash.toString()));
		assertEquals("7305", new String(ARIAWrapper.decrypt(INTEROPERATE_KEY, StringUtil.hexDecode(reencrypted.substring(0, 32)), StringUtil.hexDecode(reencrypted.substring(32)))));

		// p=p&m=s with n set to the same uuid must return a layout carrying that uuid.
		assertTrue(get("p=p&m=s&u=1700000000005&i=pin&f=form1&n=" + ns + "&ev=v4&t=p&ip=/pluginfree/servlet?p=p").contains("\"keypadUuid\" : \"" + ns + "\""));
		// p=p&m=p answers with a hex key followed by ciphertext; m=f answers empty and m=d answers
		// "null".
		assertTrue(get("p=p&m=p&u=1700000000005").matches("[0-9a-f]{64}[0-9a-f]+"));
		assertEquals("", get("p=p&m=f"));
		assertEquals("null", get("p=p&m=d"));
	}

	@Test
	public void keypadLayoutsAndImages() throws Exception {
		// Every version with every type gives nine layouts.
		for (String version : new String[] { "v2", "v3", "v4" }) {
			for (String type : new String[] { "p", "b", "k" }) {
				String code = get("p=p&m=e&u=1700000000006&i=pw&f=form1&ev=" + version + "&t=" + type);
				if ("v3".equals(version)) {
					// The v3 layout arrives as a hex string passed to L.h2b in script; decoding it
					// as UTF-8 gives the JSON the other versions return directly.
					code = new String(StringUtil.hexDecode(E2EClient.find(code, "L.h2b\\(\"([0-9a-f]+)\"\\)")), "UTF-8");
				}
				assertNoTwoKeysMeet(version + type, code);
				// Each layout's image src is fetched from the server and must read as an image of
				// nonzero size.
				String src = E2EClient.find(code, "\"src\" : \"([^\"]+)\"");
				BufferedImage image = ImageIO.read(new ByteArrayInputStream(E2EClient.read((HttpURLConnection) new URL(base + src).openConnection())));
				assertTrue(version + type, image.getWidth() > 0 && image.getHeight() > 0);
			}
		}
		// Without ev the answer contains nppfs-keypad-script; an unknown th still gives an iw of
		// 230.
		assertTrue(get("p=p&m=e&u=1700000000006&i=pw&f=form1&t=p").contains("nppfs-keypad-script"));
		assertTrue(get("p=p&m=e&u=1700000000006&i=pw&f=form1&t=p&ev=v4&th=unknown&ip=/pluginfree/servlet?p=p").contains("\"iw\" : 230"));
		assertEquals("", get("p=p&m=i&k=0011&kv=v4"));
	}

	/** A v2 key names a cell of its grid, a v4 key (and a v2 key by pixels) an area: none is shared. */
	private static void assertNoTwoKeysMeet(String layout, String code) throws Exception {
		// Keys are compared only within one item; cells and areas start empty for each item.
		for (JsonNode item : new ObjectMapper().readTree(code).get("items")) {
			Set<String> cells = new HashSet<String>();
			List<int[]> areas = new ArrayList<int[]>();
			for (JsonNode button : item.get("buttons")) {
				JsonNode c = button.get("coord");
				// A grid key whose i is 0 or more is named by its kind and cell, and a repeat
				// makes add return false.
				if (c.has("x1") && c.get("x1").get("i").asInt() >= 0) {
					assertTrue(layout + " " + button, cells.add(button.path("kind").asText() + c.get("x1").get("i") + "," + c.get("y1").get("i")));
					continue;
				}
				// Other keys become rectangles x1, y1, x2, y2: from x, y, w and h when w is
				// present, otherwise from the d values.
				int[] a = c.has("w") ? new int[] { c.get("x").asInt(), c.get("y").asInt(), c.get("x").asInt() + c.get("w").asInt(), c.get("y").asInt() + c.get("h").asInt() }
						: new int[] { c.get("x1").get("d").asInt(), c.get("y1").get("d").asInt(), c.get("x2").get("d").asInt(), c.get("y2").get("d").asInt() };
				for (int[] o : areas) {
					// Strict comparisons let rectangles touch: for [0,0,10,10] and [10,0,20,10],
					// 10 < 10 is false, so a shared edge is no overlap.
					assertFalse(layout + " " + button, a[0] < o[2] && o[0] < a[2] && a[1] < o[3] && o[1] < a[3]);
				}
				areas.add(a);
			}
		}
	}

	@Test
	public void corsPreflight() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(servlet + "?p=i").openConnection();
		connection.setRequestMethod("OPTIONS");
		connection.setRequestProperty("Origin", "http://localhost:8080");
		connection.setRequestProperty("Access-Control-Request-Method", "POST");
		// An origin web.xml allows gets itself echoed back, along with the three methods.
		assertEquals(200, connection.getResponseCode());
		assertEquals("http://localhost:8080", connection.getHeaderField("Access-Control-Allow-Origin"));
		assertEquals("GET, POST, OPTIONS", connection.getHeaderField("Access-Control-Allow-Methods"));
		// an origin that web.xml does not name may not read the answers with the user's session
		connection = (HttpURLConnection) new URL(servlet + "?p=i").openConnection();
		connection.setRequestProperty("Origin", "http://shop.example");
		assertEquals(200, connection.getResponseCode());
		assertEquals(null, connection.getHeaderField("Access-Control-Allow-Origin"));
	}

	@Test
	public void markedPageIsRewrittenBySafeWeb() throws Exception {
		// System.err is captured during the request and restored in finally, so it is put back
		// even when the request fails.
		java.io.PrintStream err = System.err;
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		System.setErr(new java.io.PrintStream(printed));
		String page;
		try {
			// The post is sent only if p=i answered something; otherwise page is empty and the
			// checks below fail.
			page = get("p=i").length() > 0 ? E2EClient.post(base + "/example", form("a", "1")) : "";
		} finally {
			System.setErr(err);
		}
		// Nothing printed may mention RuntimeException, and the page must carry the injected
		// script.
		assertFalse(printed.toString(), printed.toString().contains("RuntimeException"));
		assertTrue(page, page.contains("e2eFieldName : \""));
		assertTrue(page, page.contains("var SAFEWEB_POLICY = "));
		assertTrue(page, page.contains("var swCtrl = new function()"));
		assertTrue(page, page.contains("diagnose : [\"script\",\"input\"]"));
	}

	@Test
	public void deviceExchange() throws Exception {
		get("p=k&id=1700000000007");
		// p=d&m=p answers with a 64-hex-character key followed by ciphertext, as the key fetch
		// does.
		assertTrue(get("p=d&m=p&u=1700000000007").matches("[0-9a-f]{64}[0-9a-f]+"));
		assertEquals("http://ipc.vendor.example/nppfs.message.jsp", get("p=d&m=i"));
		E2EClient client = new E2EClient(null, publicKey("1700000000007"));
		byte[] aesKey = CipherUtil.getSecureRandomBytes(16);
		// Device data is JSON AES-encrypted under a wrapped 16-byte key; the answer is again 64
		// hex characters of key followed by Rijndael ciphertext.
		String out = E2EClient.post(servlet, form("p", "d", "m", "e", "u", "1700000000007", "r", client.wrappedAesKey(aesKey),
				"d", E2EClient.aes(aesKey, "{\"navigator\":{\"appName\":\"Netscape\",\"vendor\":\"V\"},\"flash\":{\"installed\":false}}")));
		String json = new String(com.belnelor.common.cipher.wrapper.RijndaelWrapper.decrypt(StringUtil.hexDecode(out.substring(0, 64)), StringUtil.hexDecode(out.substring(64))), "UTF-8").trim();
		String uuid = E2EClient.find(json, "\"uuid\":\"([0-9a-f]{40})\"");
		String source = E2EClient.find(json, "\"source\":\"([0-9a-f]+)\"");
		// uuid is the SHA-1 of source after KEY_NPF decryption.
		assertEquals(uuid, StringUtil.sha1(EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NPF, source, true)));
		// An unknown id gets an empty answer.
		assertEquals("", get("p=d&m=e&u=unknown&r=00&d=00"));
	}

	@Test
	public void pinIsSavedComparedResetAndRemoved() throws Exception {
		assertTrue(get("p=u&m=p&u=1700000000008").matches("[0-9a-f]{64}[0-9a-f]+"));
		assertTrue(get("p=u&m=c").contains(".nppfs-pinauth"));
		String pad = get("p=u&m=e&u=1700000000008&i=pin&f=login");
		E2EClient client = new E2EClient(null, publicKey("1700000000008"));
		// m=x reports whether user1 has device1 saved, as "false" or "true".
		assertEquals("false", get("p=u&m=x&userkey=user1&__E2E_DEVICE__=device1"));
		assertEquals("1", E2EClient.post(servlet, pinForm(pad, client, "s", "1357")));
		assertEquals("true", get("p=u&m=x&userkey=user1&__E2E_DEVICE__=device1"));
		// saving the device again replaces its PIN
		assertEquals("1", E2EClient.post(servlet, pinForm(pad, client, "s", "1358")));
		assertEquals("user1", E2EClient.post(servlet, pinForm(pad, client, "o", "1358")));
		assertEquals("1", E2EClient.post(servlet, pinForm(pad, client, "s", "1357")));
		assertEquals("user1", E2EClient.post(servlet, pinForm(pad, client, "o", "1357")));
		// Once 1357 has replaced 1358, the old PIN no longer matches and o answers empty.
		assertEquals("", E2EClient.post(servlet, pinForm(pad, client, "o", "1358")));
		// r resets the PIN to 2460, which o then accepts.
		assertEquals("1", E2EClient.post(servlet, pinForm(pad, client, "r", "2460")));
		assertEquals("user1", E2EClient.post(servlet, pinForm(pad, client, "o", "2460")));
		// m=d removes the device and answers 1.
		assertEquals("1", get("p=u&m=d&__E2E_DEVICE__=device1"));
		assertEquals("false", get("p=u&m=x&userkey=user1&__E2E_DEVICE__=device1"));
		assertEquals("", get("p=u&m=f"));
	}

	/** The PIN pad's cells i sent as the pad's mapper tokens, encrypted as the keypad's are. */
	private static Map<String, String> pinForm(String pad, E2EClient client, String mode, String cells) throws Exception {
		// The keypad uuid names the __PH_ and __PT_ fields.
		String ns = E2EClient.find(pad, "\"keypadUuid\" : \"([0-9a-f]+)\"");
		// The mapper tokens, in cell order.
		String[] mapper = E2EClient.find(pad, "\"mapper\" : \\[([^\\]]+)\\]").replace("\"", "").split(", ");
		byte[] aesKey = CipherUtil.getSecureRandomBytes(16);
		StringBuilder hash = new StringBuilder();
		// Each cell character is an index into mapper: for "1357" the tokens at 1, 3, 5 and 7 are
		// AES-encrypted and concatenated, and a character that is not a digit gives a bad index.
		for (char cell : cells.toCharArray()) {
			hash.append(E2EClient.aes(aesKey, mapper[cell - '0']));
		}
		// userkey, device and publickey are fixed, so every call acts on user1's device1.
		return form("p", "u", "m", mode, "__E2E_UNIQUE__", "1700000000008", "__E2E_PINAUTH__", client.wrappedAesKey(aesKey), "__E2E_DEVICE__", "device1",
				"__PI_pin", E2EClient.find(pad, "\"value\" : \"([0-9a-f]+)\""), "__PH_" + ns, hash.toString(), "__PT_" + ns, "pin", "userkey", "user1", "publickey", "00ff");
	}

	@Test
	public void samsungCardJsonBodyIsDecrypted() throws Exception {
		E2EClient client = E2EClient.fromKeyIssue(get("p=k&id=1700000000010"));
		// The E2E fields sit inside an nppfs object of a JSON body, next to an unrelated amount.
		String body = "{\"nppfs\":{\"__E2E_UNIQUE__\":\"1700000000010\",\"__E2E_RESULT__\":\"" + client.result() + "\",\"card\":\"aaaa\",\"card__E2E__\":\""
				+ client.field("4512") + "\"},\"amount\":100}";
		HttpURLConnection connection = (HttpURLConnection) new URL(base + "/example/samsung-json").openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		connection.getOutputStream().write(body.getBytes("UTF-8"));
		String page = new String(E2EClient.read(connection), "UTF-8");
		assertTrue(page, page.contains("<li>card=4512</li>"));
	}

	@Test
	public void besoftKeyboardFieldIsDecrypted() throws Exception {
		byte[] key = CipherUtil.getSecureRandomBytes(16);
		byte[] iv = CipherUtil.getSecureRandomBytes(16);
		// The value is encrypted locally with a random key and IV; the field carries the hex IV
		// followed by the hex ciphertext, and the key goes in a field of its own.
		byte[] encrypted = com.belnelor.common.cipher.wrapper.RijndaelWrapper.encrypt(2, key, iv, "7788".getBytes("UTF-8"), 6);
		String page = E2EClient.post(base + "/example/besoft", form("card", "****", "_E2E_SAFEON_card", StringUtil.hexEncode(iv) + StringUtil.hexEncode(encrypted),
				"_E2E_SAFEON_KEY_card", StringUtil.hexEncode(key)));
		assertTrue(page, page.contains("<li>card=7788</li>"));
	}

	@Test
	public void mgJsonValueIsDecrypted() throws Exception {
		E2EClient client = E2EClient.fromKeyIssue(get("p=k&id=1700000000011"));
		// The whole E2E set travels as a JSON string in _E2E_VAL_; the page shows that JSON with
		// card decrypted and its quotes escaped.
		String value = "{\"__E2E_UNIQUE__\":\"1700000000011\",\"__E2E_RESULT__\":\"" + client.result() + "\",\"card\":\"aaaa\",\"card__E2E__\":\"" + client.field("6060") + "\"}";
		String page = E2EClient.post(base + "/example/mg", form("_E2E_VAL_", value));
		assertTrue(page, page.contains("&quot;card&quot;:&quot;6060&quot;"));
	}
}
