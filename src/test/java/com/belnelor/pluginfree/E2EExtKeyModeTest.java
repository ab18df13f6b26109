/*
 * Sets up E2E extension mode with one vendor, card, plus the hash-map session, the console logger
 * and the keypad. The vendor's generated RSA public key is written to a PEM file listed in an
 * e2eext properties file. The vendor key pair is static, so tests can encrypt to its public half
 * and decrypt with its private half. One test checks key issue with and without the vendor name,
 * one checks the logger's line, and one passes a field and keypad digits through a sender-side
 * E2EExtTransferImpl and recovers them with a vendor-side one.
 */
package com.belnelor.pluginfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.pluginfree.logger.LoggerFactory;
import com.belnelor.pluginfree.modules.PluginFreeKeyPad;
import com.belnelor.pluginfree.session.PluginFreeSessionFactory;
import com.belnelor.pluginfree.session.PluginFreeSessionSingletonMapImpl;
import com.belnelor.pluginfree.util.EncryptUtil;
import com.belnelor.pluginfree.util.PKIUtil;
import com.belnelor.pluginfree.transfer.E2EExtTransferImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * E2E extension keys (use.e2eext): a vendor's public key from a PEM file goes out in the key
 * issue for that vendor; with the hash-map session and the console logger.
 */
public class E2EExtKeyModeTest {

	private static KeyPair vendor;

	@BeforeClass
	public static void configure() throws Exception {
		vendor = PKIUtil.generateKeyPair();
		File root = Files.createTempDirectory("pluginfree").toFile();
		File pem = new File(root, "card.pem");
		Files.write(pem.toPath(), PKIUtil.writePublicKey(vendor.getPublic()).getBytes(StandardCharsets.US_ASCII));
		File ext = new File(root, "e2eext.properties");
		// Backslashes become slashes because the properties format treats a backslash as an escape
		// character.
		Files.write(ext.toPath(), ("key.list=card\ncard.public.key.path=" + pem.getPath().replace("\\", "/") + "\n").getBytes(StandardCharsets.US_ASCII));
		Mocks.config(root, "use.e2eext", "true", "e2eext.properties.path", ext.getPath(), "session.management.class", "SESSION_BY_HASHMAP",
				"use.logger", "true", "log.management.class", "LOG_BY_DEFAULT",
				"keypad.use", "true", "keypad.resources.path", new File("src/main/webapp/WEB-INF/resources").getAbsolutePath());
	}

	@Test
	public void vendorKeyIsIssuedForTheVendor() throws Exception {
		PluginFreeSession session = PluginFreeSessionFactory.getInstance(PluginFree.makeSessionParameter(Mocks.session()));
		assertTrue(session instanceof PluginFreeSessionSingletonMapImpl);
		String issued = EncryptUtil.decrypt(PluginFree.generate(session, "1700000000500", "card"));
		// The second part of the issue, after the first newline, is the vendor's PEM public key.
		assertEquals(PKIUtil.writePublicKey(vendor.getPublic()), issued.split("\n", 2)[1]);
		E2EClient client = E2EClient.fromKeyIssue(PluginFree.generate(session, "1700000000501"));
		// decrypt gets a new HttpSession yet finds the keys issued above, as the hash-map session
		// allows here.
		assertEquals("12", PluginFree.decrypt(Mocks.session(), "1700000000501", client.result(), "aa", client.field("12")));
	}

	@Test
	public void consoleLoggerPrintsLevelClassMethodAndMessage() {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes));
		try {
			LoggerFactory.getInstance().error("SomeClass", "someMethod()", "the message");
		} finally {
			System.setOut(out);
		}
		String line = bytes.toString();
		// The message must come last on the line, followed only by the line separator.
		assertTrue(line, line.contains("[ERROR]") && line.contains("[SomeClass]") && line.contains("[someMethod()]") && line.endsWith("the message" + System.lineSeparator()));
	}

	@Test
	public void e2eExtTransferCarriesAKeypadAndAPlainFieldToTheVendor() throws Exception {
		javax.servlet.http.HttpSession http = Mocks.session();
		String[] issued = EncryptUtil.decrypt(PluginFree.generate(Mocks.request(http), "1700000000502", "card")).split("\n", 2);
		E2EClient client = new E2EClient(issued[0], issued[1]);
		String layout = new PluginFreeKeyPad(Mocks.request(http, "u", "1700000000502", "i", "pin", "f", "form1", "ev", "v4", "t", "p", "at", "n"), null, http).getCode();
		String ns = E2EClient.find(layout, "\"keypadUuid\" : \"([0-9a-f]+)\"");
		byte[] aesKey = CipherUtil.getSecureRandomBytes(16);
		StringBuilder hash = new StringBuilder();
		for (char digit : "042".toCharArray()) {
			// For each digit of 042, the layout's 40-hex token for that digit is AES-encrypted,
			// and the blocks are joined in digit order.
			hash.append(E2EClient.aes(aesKey, E2EClient.find(layout, "data:([0-9a-f]{40}):" + digit)));
		}
		E2EExtTransferImpl sender = new E2EExtTransferImpl();
		// The keypad AES key is wrapped under the vendor's public key. The __KU_ and __KH_ names
		// carry the keypad uuid found in the layout.
		sender.init(Mocks.request(http, "__E2E_UNIQUE__", "1700000000502", "__E2E_RESULT_EXT__", client.result(), "card", "****", "card__E2EEXT__", client.field("4012"),
				"__E2E_KEYPAD_EXT__", new E2EClient(null, PKIUtil.writePublicKey(vendor.getPublic())).wrappedAesKey(aesKey), "pin", "***",
				"__KIEXT_pin", E2EClient.find(layout, "\"__KI_pin\", \"v\" : \"([0-9a-f]+)\""), "__KU_" + ns, "Y", "__KH_" + ns, hash.toString()));
		String key = sender.getKey();
		String value = sender.get("card");
		String pin = sender.get("pin");

		E2EExtTransferImpl vendorSide = new E2EExtTransferImpl();
		// The vendor side is given its private key and then the sender's key before any get.
		vendorSide.init(vendor.getPrivate());
		vendorSide.setKey(key);
		assertEquals("4012", vendorSide.get(value));
		assertEquals("042", vendorSide.get(pin));
		try {
			// Replacing the first three characters with a single 0 corrupts the value, so get must
			// fail with DECRYPT_EXCEPTION.
			vendorSide.get("0" + value.substring(3));
			org.junit.Assert.fail("a malformed value passed");
		} catch (PluginFreeException expected) {
			assertEquals("DECRYPT_EXCEPTION", expected.getCode());
		}
	}
}
