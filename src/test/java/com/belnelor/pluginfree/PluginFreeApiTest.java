/*
 * Drives the static PluginFree API directly with mock requests and sessions, as code behind the
 * filter would call it. configure starts the country-code server on a free loopback port and
 * points the configuration at it with translation and verify mode on, and stop shuts the server
 * down after the class. Most tests first issue a key with generate for a fresh id, turn the answer
 * into an E2EClient, and build requests whose field, mask and result values come from that client.
 * Each test keeps its keys in its own mock session.
 */
package com.belnelor.pluginfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnelor.pluginfree.util.EncryptUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import countrycode.CountryCodeServer;

/**
 * The static API as the application behind the filter calls it, with the country-code server
 * stand-in on loopback.
 */
public class PluginFreeApiTest {

	/**
	 * Started in configure and stopped in stop; the FDS parse test reads country codes from it.
	 */
	private static CountryCodeServer countryServer;

	@BeforeClass
	public static void configure() throws Exception {
		countryServer = new CountryCodeServer();
		// Port 0 takes any free port; the returned URL goes into country.code.url.
		String url = countryServer.start(0);
		File root = Files.createTempDirectory("pluginfree").toFile();
		Mocks.config(root, "country.code.use", "true", "country.code.url", url, "dto.translate.use", "true", "verify.mode", "true");
	}

	@AfterClass
	public static void stop() {
		countryServer.stop();
	}

	/**
	 * Collected-log string of key=value pairs joined by &&; A01 is hex-encoded, so the parse must
	 * decode it back to "extra".
	 */
	private static String totalLog() {
		return "H01=HDD-1&&H05=HDD-1,HDD-2&&N01=203.0.113.7&&N02=10.0.0.5&&N12=192.168.0.3&&S09={GUID-1}&&A01=" + StringUtil.hexEncode("extra".getBytes());
	}

	@Test
	public void fdsParseWithCountryCodes() throws Exception {
		HttpSession session = Mocks.session();
		String hash = StringUtil.md5("HDD-1,HDD-2HDD-110.0.0.5203.0.113.7{GUID-1}");
		HttpServletRequest request = Mocks.request(session, "i_e2e_id", "1700000000100", "i_borun", "00", "i_log_total", totalLog(), "i_tot_hash", hash);
		PluginFree fds = new PluginFree(request);
		String json = fds.get().toJson();
		assertTrue(json, json.contains("\"203.0.113.7\""));
		assertTrue(json, json.contains("\"KR\""));
		assertTrue(json, json.contains("extra"));
		// With dto.translate.use on and no translate class set, translate returns the same JSON.
		assertEquals(json, fds.translate());
		// The signup view keeps only the SHA-256 of the S09 value.
		assertEquals(StringUtil.sha256("{GUID-1}"), fds.getSignup().getHashOsGuid());
		List<PluginFreeWarning> warnings = fds.getLastResult();
		// Exactly one warning, PO2-W001, is expected from this log.
		assertEquals(1, warnings.size());
		assertEquals("PO2-W001", warnings.get(0).getCode());
	}

	@Test
	public void verifyAcceptsTheRightFieldAndRejectsATamperedOne() throws Exception {
		HttpSession session = Mocks.session();
		E2EClient client = E2EClient.fromKeyIssue(PluginFree.generate(session, "1700000000101"));
		String field = client.field("1234");
		// The mask "aaaa" has the length of "1234", so verify passes without throwing.
		PluginFree.verify(Mocks.request(session, "pin", "aaaa", "pin__E2E__", field, "__E2E_UNIQUE__", "1700000000101", "__E2E_RESULT__", client.result()),
				new String[] { "pin" }, new boolean[] { false });
		assertEquals("1234", PluginFree.decrypt(Mocks.request(session, "pin", "aaaa", "pin__E2E__", field, "__E2E_UNIQUE__", "1700000000101", "__E2E_RESULT__", client.result()), "pin"));
		try {
			// A three-character mask for a four-character value must make verify throw.
			PluginFree.verify(Mocks.request(session, "pin", "aaa", "pin__E2E__", field, "__E2E_UNIQUE__", "1700000000101", "__E2E_RESULT__", client.result()),
					new String[] { "pin" }, new boolean[] { false });
			fail("a mask shorter than the value passed");
		} catch (PluginFreeException expected) {
			assertNotNull(expected.getCode());
		}
		try {
			// Without __E2E_RESULT__ the call fails with E0004.
			PluginFree.verify(Mocks.request(session, "pin", "aaaa", "pin__E2E__", field, "__E2E_UNIQUE__", "1700000000101"), new String[] { "pin" }, new boolean[] { false });
			fail("no client key passed");
		} catch (PluginFreeException expected) {
			assertEquals("E0004", expected.getCode());
		}
	}

	@Test
	public void decryptByItsParts() throws Exception {
		HttpSession session = Mocks.session();
		E2EClient client = E2EClient.fromKeyIssue(PluginFree.generate(session, "1700000000102"));
		// The same decryption from its parts: session, id, client result, mask and encrypted
		// field.
		assertEquals("9876", PluginFree.decrypt(session, "1700000000102", client.result(), "aaaa", client.field("9876")));
		HttpServletRequest request = Mocks.request(session, "pin", "aa", "pin__E2E__", client.field("55"), "__E2E_UNIQUE__", "1700000000102", "__E2E_RESULT__", client.result());
		// A two-character mask on the two-character value "55" gives mode 10; a one-character mask
		// on the same value gives 11.
		assertEquals(10, PluginFree.findDecryptionMode(request, "pin"));
		assertEquals(11, PluginFree.findDecryptionMode(Mocks.request(session, "pin", "a", "pin__E2E__", client.field("55"), "__E2E_UNIQUE__", "1700000000102", "__E2E_RESULT__", client.result()), "pin"));
		// The single-argument decrypt reads KEY_NOS ciphertext, and for "zz" it returns the empty
		// string.
		assertEquals("nos data", PluginFree.decrypt(EncryptUtil.encrypt(EncryptUtil.KEY_TYPE.KEY_NOS, "nos data", false, true)));
		assertEquals("", PluginFree.decrypt("zz"));
	}

	@Test
	public void postbackAndReturnback() throws Exception {
		HttpServletRequest request = Mocks.request(Mocks.session(), "name", "Kim & Lee", "amount", "100");
		String form = PluginFree.postback(request, "/return");
		assertTrue(form, form.contains("nppfs-postback"));
		// The postback form is scraped with regular expressions for the textarea p and the hidden
		// inputs m and r, which returnback needs unchanged.
		String p = form.replaceAll("(?s).*<textarea name=\"p\"[^>]*>([^<]*)</textarea>.*", "$1");
		String m = form.replaceAll("(?s).*name=\"m\" value=\"([^\"]*)\".*", "$1");
		String r = form.replaceAll("(?s).*name=\"r\" value=\"([^\"]*)\".*", "$1");
		String back = PluginFree.returnback(Mocks.request(Mocks.session(), "p", p, "m", m, "r", r));
		// The value may come back escaped or not, so either form is accepted.
		assertTrue(back, back.contains("Kim &amp; Lee") || back.contains("Kim & Lee"));
	}

	@Test
	public void sessionParameterAndReadyKey() throws Exception {
		HttpSession session = Mocks.session();
		HttpServletRequest request = Mocks.request(session);
		// makeSessionParameter puts the request under REQUEST and its session under SESSION.
		assertEquals(request, PluginFree.makeSessionParameter(request).get("REQUEST"));
		assertEquals(session, PluginFree.makeSessionParameter(request).get("SESSION"));
		// After ready, the FDS JSON for that id contains "R"; pem with a null id returns the empty
		// string.
		PluginFree.ready(session, "1700000000103");
		String json = new PluginFree(Mocks.request(session, "i_e2e_id", "1700000000103")).get().toJson();
		assertTrue(json, json.contains("\"R\""));
		assertEquals("", PluginFree.pem(session, null));
	}

	@Test
	public void verifyFdsAndSecureSubmit() throws Exception {
		HttpSession session = Mocks.session();
		E2EClient client = E2EClient.fromKeyIssue(PluginFree.generate(session, "1700000000104"));
		// The client encrypts the collected log as UTF-16LE, and it must verify.
		PluginFree.verifyFds(Mocks.request(session, "i_e2e_id", "1700000000104", "i_e2e_key", client.result(), "i_log_total", client.fds(totalLog(), "UTF-16LE")));
		try {
			// A value outside ASCII fails with E0020.
			PluginFree.verifyFds(Mocks.request(session, "i_e2e_id", "1700000000104", "i_e2e_key", client.result(), "i_log_total", client.fds("H01=\uD558\uB4DC", "UTF-16LE")));
			fail("a value outside ASCII passed");
		} catch (PluginFreeException expected) {
			assertEquals("E0020", expected.getCode());
		}

		// A 16-byte AES key, wrapped with the client's key, encrypts the form data "a=1"; the
		// wrapper request then exposes a as ["1"].
		byte[] aesKey = com.belnelor.common.cipher.CipherUtil.getSecureRandomBytes(16);
		HttpServletRequest submitted = Mocks.request(session, "__SSM_UNIQUE__", "1700000000104", "__SSM_RESULT__", client.wrappedAesKey(aesKey), "__SSM_DATA__", E2EClient.aes(aesKey, "a=1"));
		PluginFree.verifySecureSubmit(new com.belnelor.pluginfree.modules.PluginFreeRequest(submitted));
		assertArrayEquals(new String[] { "1" }, (String[]) new com.belnelor.pluginfree.modules.PluginFreeRequest(submitted).getParameterMap().get("a"));
		// A slot stays null if its call does not throw, which makes the joined string fail the
		// check: an unwrapped request must give E0021, and a wrapped one with no __SSM_ fields
		// must give E0022.
		String[] codes = new String[2];
		try {
			PluginFree.verifySecureSubmit(submitted);
		} catch (PluginFreeException expected) {
			codes[0] = expected.getCode();
		}
		try {
			PluginFree.verifySecureSubmit(new com.belnelor.pluginfree.modules.PluginFreeRequest(Mocks.request(session, "a", "1")));
		} catch (PluginFreeException expected) {
			codes[1] = expected.getCode();
		}
		assertEquals("E0021,E0022", codes[0] + "," + codes[1]);
	}
}
