/*
 * Drives PluginFreeMobile and PluginFreeBridge with a hash-map session and keypad resources from
 * the webapp. The mobile test builds a decoder from a key issue and the client's encrypted C. It
 * uses the decoder for keypad fields, their error codes, and FDS device data with a hash check.
 * The bridge test issues keys, decrypts a field chunk, and builds a keypad layout from JSON
 * settings. It then decodes keypad hashes directly and through a replacement table, renders an
 * image and handles FDS JSON.
 */
package com.belnelor.pluginfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.keypad.KeypadReplacement;
import com.belnelor.keypad.model.KeyPadSetting;
import com.belnelor.keypad.modules.KeyPadCodeFactory;
import com.belnelor.pluginfree.modules.PluginFreeDecrypt;
import com.belnelor.pluginfree.session.PluginFreeSessionSingletonMapImpl;
import com.belnelor.pluginfree.util.EncryptUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PluginFreeMobile and PluginFreeBridge on input made the way their clients make it.
 */
public class MobileBridgeTest {

	@BeforeClass
	public static void configure() throws Exception {
		File root = Files.createTempDirectory("pluginfree").toFile();
		new File(root, "WEB-INF").mkdirs();
		Mocks.config(root, "keypad.use", "true", "keypad.resources.path", new File("src/main/webapp/WEB-INF/resources").getAbsolutePath());
	}

	@Test
	public void mobileDecoderKeypadAndDeviceData() throws Exception {
		PluginFreeSession session = new PluginFreeSessionSingletonMapImpl();
		E2EClient client = E2EClient.fromKeyIssue(PluginFreeMobile.generate(session, "1700000000200"));
		PluginFreeDecrypt decoder = PluginFreeMobile.decoder(session, "1700000000200", client.result());
		assertEquals("2580", PluginFreeMobile.keypad(decoder, "****", client.field("2580")));
		// An empty mask gives null instead of the digits.
		assertEquals(null, PluginFreeMobile.keypad(decoder, "", client.field("2580")));
		String[] codes = new String[3];
		// The three inputs are a mask shorter than the field, an empty field, and a field missing
		// its first two hex characters. Each must throw, and the codes are checked in that order.
		String[][] inputs = { { "**", client.field("2580") }, { "****", "" }, { "****", client.field("2580").substring(2) } };
		for (int i = 0; i < inputs.length; i++) {
			try {
				PluginFreeMobile.keypad(decoder, inputs[i][0], inputs[i][1]);
			} catch (PluginFreeException e) {
				codes[i] = e.getCode();
			}
		}
		assertEquals("E0018,E0013,E0019", codes[0] + "," + codes[1] + "," + codes[2]);

		// HASH is the SHA-256 of the UUID value followed by the LOG_STAMP value, so getHashYn is
		// Y; appending 0 below breaks the match and gives N.
		String data = "OS_MOBILE=02&&UUID=device-7&&LOG_STAMP=20261217&&HASH=" + StringUtil.sha256("device-720261217");
		assertEquals("Y", PluginFreeMobile.mobile(decoder, client.fds(data, "UTF-8")).getHashYn());
		assertEquals("N", PluginFreeMobile.mobile(decoder, client.fds(data + "0", "UTF-8")).getHashYn());
		try {
			PluginFreeMobile.decoder(session, "1700000000200", "xyz");
			fail("bad client key passed");
		} catch (PluginFreeException expected) {
			assertEquals("E0007", expected.getCode());
		}
	}

	private static final Pattern TOKEN = Pattern.compile("\"action\" : \"data:([0-9a-f]{40}):(\\d)\"");

	@Test
	public void bridgeKeysKeypadAndFds() throws Exception {
		PluginFreeBridge bridge = new PluginFreeBridge();
		PluginFreeBridge.KeySet keys = bridge.key();
		// The secure key decrypts to the random key, a newline and a space, then the PEM.
		String[] issued = EncryptUtil.decrypt(keys.getSecureKey()).split("\n ", 2);
		assertEquals(keys.getRandomKey(), issued[0]);
		E2EClient client = new E2EClient(keys.getRandomKey(), issued[1]);
		String chunk = client.field("7");
		// A chunk is 32 hex characters of IV followed by the ARIA block.
		assertEquals("7", bridge.decryptor(keys.getPrivateKey(), keys.getRandomKey(), client.result()).decrypt(chunk.substring(32), chunk.substring(0, 32), false));
		assertTrue(bridge.pem().getSecureKey().matches("[0-9a-f]{64}[0-9a-f]+"));

		KeyPadSetting setting = bridge.parseSetting("{\"u\":\"1700000000201\",\"i\":\"pin\",\"f\":\"form1\",\"t\":\"p\",\"at\":\"n\",\"ev\":\"v4\",\"key\":\"" + CipherUtil.getSecureRandom(6) + "\"}");
		String layout = bridge.getCode(setting, new PluginFreeSessionSingletonMapImpl());
		String ki = setting.getKeypadInfoParameter();
		assertEquals(KeyPadCodeFactory.makeUuid(new String[] { "pin" }, "form1"), bridge.keypadInfo(ki)[4]);
		byte[] aesKey = CipherUtil.getSecureRandomBytes(16);
		StringBuilder hash = new StringBuilder();
		for (Matcher m = TOKEN.matcher(layout); m.find();) {
			// Only the tokens for 9 and 1 are used, and each is put in front. The hash therefore
			// holds them in reverse layout order, so either order of the two digits is accepted.
			if ("9".equals(m.group(2)) || "1".equals(m.group(2))) {
				hash.insert(0, E2EClient.aes(aesKey, m.group(1)));
			}
		}
		String digits = bridge.decrypt(keys.getPrivateKey(), client.wrappedAesKey(aesKey), ki, setting.getRandomKey(), hash.toString());
		assertTrue(digits, digits.equals("19") || digits.equals("91"));
		String table = bridge.makeTable();
		String replaced = bridge.getReplacement(keys.getPrivateKey(), client.wrappedAesKey(aesKey), ki, setting.getRandomKey(), hash.toString(), table);
		// restoreKey, given the table for this id, turns the replaced output back into the same
		// digits.
		assertEquals(digits, KeypadReplacement.restoreKey(bridge.getTable("1700000000201", table), replaced));
		// 89504e47 is the PNG file signature in hex.
		assertTrue(bridge.image(ki, "N", "", "v2", null).startsWith("89504e47"));

		String json = bridge.fds("{\"i_request_json\":{\"i_e2e_id\":\"1700000000201\",\"i_borun\":\"00\",\"i_log_total\":\"H01=HDD-9\"},\"i_ready_key\":\"\",\"i_proxy_client_ip\":\"\",\"i_wl_proxy_client_ip\":\"\",\"i_x_forwarded_for\":\"\",\"i_remote_addr\":\"198.51.100.4\"}");
		assertTrue(json, json.contains("HDD-9"));
		// A PluginFree built from only i_ready_key reports execute flag R.
		PluginFreeDTO ready = new PluginFree(new java.util.Hashtable<String, String>(java.util.Collections.singletonMap("i_ready_key", "1700000000201")), null).get();
		assertEquals("R", ready.getExecuteYn());
	}
}
