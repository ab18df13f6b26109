/*
 * Tests a JSON-body verifier that reads encrypted fields from the node named by its filter's init
 * parameter, and an encoder that re-encrypts collected device data under a key it makes. Class
 * setup configures the library through Mocks and initialises the filter once, so the verifier
 * looks for the node "nppfs". The json helper wraps a mocked request whose input stream replays a
 * UTF-8 body. Each test issues keys with PluginFree.generate and encrypts values with E2EClient.
 * It then checks the decrypted result and the error codes for bad input.
 */
package com.belnelor.pluginfree.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.common.cipher.wrapper.ARIAWrapper;
import com.belnelor.pluginfree.E2EClient;
import com.belnelor.pluginfree.Mocks;
import com.belnelor.pluginfree.PluginFree;
import com.belnelor.pluginfree.PluginFreeException;
import com.belnelor.pluginfree.PluginFreeSession;
import com.belnelor.pluginfree.session.PluginFreeSessionFactory;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.FilterConfig;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SamsungCard JSON verifier behind its filter, and the Dongbu encoder.
 */
public class ExtensionsTest {

	@BeforeClass
	public static void configure() throws Exception {
		// A fresh temporary directory is the configuration root for this class, and the flags
		// follow it as name, value pairs.
		Mocks.config(Files.createTempDirectory("pluginfree").toFile(), "use.parameter.values", "true", "use.parameter.names", "true");
		FilterConfig config = mock(FilterConfig.class);
		when(config.getInitParameter("E2ENodeName")).thenReturn("nppfs");
		// init must run before the tests, because the verifier takes the node name from it; that
		// is why the bodies below nest their entries under "nppfs".
		new SamsungCardJsonFilter().init(config);
	}

	private static HttpServletRequest json(HttpSession session, String body) throws Exception {
		HttpServletRequest request = Mocks.request(session);
		final ByteArrayInputStream in = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
		// The stream reads from the shared in until it returns -1, so each request's body can be
		// consumed once.
		when(request.getInputStream()).thenReturn(new ServletInputStream() {
			public int read() {
				return in.read();
			}
		});
		// The wrapper lets getParameter see values that verify decodes from the body, which the
		// first assertion below relies on.
		return new SamsungCardJsonRequest(request);
	}

	@Test
	public void verifierReadsTheNodeTheFilterNames() throws Exception {
		HttpSession http = Mocks.session();
		PluginFreeSession session = PluginFreeSessionFactory.getInstance(PluginFree.makeSessionParameter(http));
		E2EClient client = E2EClient.fromKeyIssue(PluginFree.generate(session, "1700000000800"));
		// The node holds the unique id the keys were issued under, the client's wrapped key, and
		// the encrypted value under card__E2E__; the plain card entry beside it holds aaaa, which
		// verify must replace.
		String node = "\"__E2E_UNIQUE__\":\"1700000000800\",\"__E2E_RESULT__\":\"" + client.result() + "\",\"card__E2E__\":\"" + client.field("4512") + "\"";
		HttpServletRequest good = json(http, "{\"nppfs\":{" + node + ",\"card\":\"aaaa\"}}");
		SamsungCardJsonVerifier.verify(good, session, new String[] { "card" });
		// verify decrypts card__E2E__ and overwrites card, so getParameter returns 4512 rather
		// than aaaa.
		assertEquals("4512", good.getParameter("card"));
		try {
			// Dropping the first character of the encrypted value makes it undecryptable, which
			// verify reports as E0011.
			String cut = "\"__E2E_UNIQUE__\":\"1700000000800\",\"__E2E_RESULT__\":\"" + client.result() + "\",\"card__E2E__\":\"" + client.field("4512").substring(1) + "\"";
			SamsungCardJsonVerifier.verify(json(http, "{\"nppfs\":{" + cut + ",\"card\":\"aaaa\"}}"), session, new String[] { "card" });
			fail("a cut value passed");
		} catch (PluginFreeException expected) {
			assertEquals("E0011", expected.getCode());
		}
		try {
			// The same entries under another key leave the configured node absent, giving E0002.
			SamsungCardJsonVerifier.verify(json(http, "{\"other\":{" + node + "}}"), session, new String[] { "card" });
			fail("a body without the node passed");
		} catch (PluginFreeException expected) {
			assertEquals("E0002", expected.getCode());
		}
	}

	@Test
	public void dongbuEncoderSealsTheCollectedData() throws Exception {
		HttpSession http = Mocks.session();
		E2EClient client = E2EClient.fromKeyIssue(PluginFree.generate(http, "1700000000801"));
		String key = DongbuHappyEncoder.makeKey();
		assertEquals(64, key.length());
		// i_borun and i_log_total are encrypted with the fds routine over UTF-16LE text, and
		// i_log_total joins NAME=value pairs with &&.
		HttpServletRequest request = Mocks.request(http, "i_e2e_id", "1700000000801", "i_e2e_key", client.result(), "i_borun", client.fds("01", "UTF-16LE"),
				"i_log_total", client.fds("H01=HDD-77&&N01=198.51.100.8", "UTF-16LE"));
		String encoded = DongbuHappyEncoder.encode(request, key);
		assertTrue(encoded, encoded.startsWith("0||"));
		// After the 0|| prefix the fields are ^-separated, and the -1 limit keeps trailing empty
		// fields so the indexes stay fixed; H01 lands at index 4 and N01 at index 19.
		String[] fields = encoded.substring(3).split("\\^", -1);
		byte[] keyBytes = CipherUtil.makekey(StringUtil.hexDecode(key));
		// Each field is the hex of ARIA ciphertext under CipherUtil.makekey of the decoded key,
		// holding UTF-16LE text.
		assertEquals("HDD-77", new String(ARIAWrapper.decrypt(keyBytes, StringUtil.hexDecode(fields[4])), "UTF-16LE"));
		assertEquals("198.51.100.8", new String(ARIAWrapper.decrypt(keyBytes, StringUtil.hexDecode(fields[19])), "UTF-16LE"));
		try {
			// With i_e2e_key missing, the encoder throws E0004 instead of returning.
			DongbuHappyEncoder.encode(Mocks.request(http, "i_e2e_id", "1700000000801"), key);
			fail("no client key passed");
		} catch (PluginFreeException expected) {
			assertEquals("E0004", expected.getCode());
		}
	}
}
