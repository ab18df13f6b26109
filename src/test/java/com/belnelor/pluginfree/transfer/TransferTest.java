/*
 * Tests transfer modules that carry a value from a sender built with an RSA public key to a
 * receiver built with the matching private key. The sender's getKey output goes to the receiver's
 * setKey before the receiver's get decrypts. One key pair made in setup serves every test. Other
 * tests count a marker in the output of three example mains, decrypt through the provider added in
 * that test, and build a keypad telegram that a second class reads back with the session private
 * key.
 */
package com.belnelor.pluginfree.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.pluginfree.E2EClient;
import com.belnelor.pluginfree.Mocks;
import com.belnelor.pluginfree.PluginFree;
import com.belnelor.pluginfree.PluginFreeException;
import com.belnelor.pluginfree.PluginFreeTransfer;
import com.belnelor.pluginfree.modules.PluginFreeKeyPad;
import com.belnelor.pluginfree.transfer.examples.HanaSavingsExample;
import com.belnelor.pluginfree.transfer.examples.KcpQuickPayExample;
import com.belnelor.pluginfree.transfer.examples.KftcExample;
import com.belnelor.pluginfree.util.PKIUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.Security;
import java.util.Map;

import javax.servlet.http.HttpSession;

import ncipherkm.NCipherKMProvider;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each transfer module carries a value from its sender to its receiver.
 */
public class TransferTest {

	private static KeyPair pair;

	@BeforeClass
	public static void configure() throws Exception {
		// The sender takes the public half and the receiver the private half.
		pair = PKIUtil.generateKeyPair();
		File root = Files.createTempDirectory("pluginfree").toFile();
		new File(root, "WEB-INF").mkdirs();
		// The resources path is relative, so the keypad test needs the project root as its working
		// directory.
		Mocks.config(root, "keypad.use", "true", "keypad.resources.path", new File("src/main/webapp/WEB-INF/resources").getAbsolutePath());
	}

	@Test
	public void defaultAndKftcModulesRoundTrip() throws Exception {
		for (int type : new int[] { Transfer.DEFAULT, Transfer.KCP_QUICK_PAY, Transfer.KFTC }) {
			Transfer sender = PluginFreeTransfer.getInstance(type, pair.getPublic());
			String key = sender.getKey();
			// get on the sender encrypts and get on the receiver decrypts, so one method name runs
			// in both directions once setKey has been called.
			String value = sender.get("4111-1111");
			Transfer receiver = PluginFreeTransfer.getInstance(type, pair.getPrivate());
			receiver.setKey(key);
			assertEquals("type " + type, "4111-1111", receiver.get(value));
		}
	}

	@Test
	public void wrongKeyMalformedMessageAndUnknownType() throws Exception {
		Transfer sender = PluginFreeTransfer.getInstance(Transfer.KFTC, pair.getPublic());
		String key = sender.getKey();
		// A receiver with an unrelated private key may throw or may return something else, and the
		// test accepts either; only getting the plain value back fails it.
		Transfer stranger = PluginFreeTransfer.getInstance(Transfer.KFTC, PKIUtil.generateKeyPair().getPrivate());
		String[] failures = new String[3];
		try {
			stranger.setKey(key);
			// String.valueOf turns a null result into the text null, which still differs from
			// 4111.
			failures[0] = String.valueOf(stranger.get(sender.get("4111")));
		} catch (PluginFreeException e) {
			failures[0] = e.getCode();
		}
		Transfer receiver = PluginFreeTransfer.getInstance(Transfer.KFTC, pair.getPrivate());
		receiver.setKey(key);
		try {
			// zz is not a valid message, and the receiver reports DECRYPT_ERROR.
			failures[1] = receiver.get("zz");
		} catch (PluginFreeException e) {
			failures[1] = e.getCode();
		}
		try {
			// 7 is none of the type constants, so getInstance throws OBJECT_ERROR.
			PluginFreeTransfer.getInstance(7, pair.getPublic());
		} catch (PluginFreeException e) {
			failures[2] = e.getCode();
		}
		assertFalse("4111".equals(failures[0]));
		assertEquals("DECRYPT_ERROR", failures[1]);
		assertEquals("OBJECT_ERROR", failures[2]);
	}

	@Test
	public void examplesPrintEveryCheckAsMatching() {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The examples print to System.out, so it is swapped for a buffer and restored in finally
		// even if a main throws.
		System.setOut(new PrintStream(bytes));
		try {
			KftcExample.main(new String[0]);
			HanaSavingsExample.main(new String[0]);
			KcpQuickPayExample.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String printed = bytes.toString();
		// Splitting on " - " plus the marker and subtracting one counts its occurrences: the three
		// mains together must print it 18 times and never print the longer string checked next.
		assertEquals(printed, 18, printed.split(" - \uc77c\uce58").length - 1);
		assertFalse(printed, printed.contains("\ubd88\uc77c\uce58"));
	}

	@Test
	public void bcCardModuleDecryptsThroughTheHsmProvider() throws Exception {
		// Security.addProvider returns -1 without change when a provider of that name is already
		// installed, so a second run in one JVM does not fail here.
		Security.addProvider(new NCipherKMProvider());
		String serverKey = CipherUtil.getSecureRandom(32);
		// The server key is 32 random bytes in hex, and result gives the client key wrapped with
		// the PEM public key.
		E2EClient client = new E2EClient(serverKey, PKIUtil.writePublicKey(pair.getPublic()));
		String clientKey = client.result();

		E2EExtTransferBCCardImpl receiver = new E2EExtTransferBCCardImpl();
		receiver.init(pair.getPrivate());
		// setKey takes the client key and the server key joined by ^.
		receiver.setKey(clientKey + "^" + serverKey);
		assertEquals("9410", receiver.get("0" + client.field("9410")));
		try {
			// A client key of 00 does not decrypt, and setKey itself fails with KEY_ERROR before
			// any get.
			receiver.setKey("00^" + serverKey);
			fail("a client key that does not decrypt passed");
		} catch (PluginFreeException expected) {
			assertEquals("KEY_ERROR", expected.getCode());
		}
	}

	@Test
	public void initechTelegramCarriesKeypadInput() throws Exception {
		HttpSession http = Mocks.session();
		// generate stores the session's key pair under this unique id, and the keypad and the
		// telegram steps later read it.
		PluginFree.generate(http, "1700000000700");
		String layout = new PluginFreeKeyPad(Mocks.request(http, "u", "1700000000700", "i", "pin", "f", "form1", "ev", "v4", "t", "p", "at", "n"), null, http).getCode();
		// keypadUuid is the suffix of the __KU_ and __KH_ fields sent below.
		String ns = E2EClient.find(layout, "\"keypadUuid\" : \"([0-9a-f]+)\"");
		StringBuilder hash = new StringBuilder();
		byte[] aesKey = CipherUtil.getSecureRandomBytes(16);
		for (char digit : "042".toCharArray()) {
			// Each digit maps to a 40-hex-character token in the layout; each token is
			// AES-encrypted under one random key and the results are joined in order.
			hash.append(E2EClient.aes(aesKey, E2EClient.find(layout, "data:([0-9a-f]{40}):" + digit)));
		}
		@SuppressWarnings("unchecked")
		Map<String, String> keys = (Map<String, String>) http.getAttribute("BELNELOR_PLUGINFREE_SESSION_KEY");
		// The AES key is wrapped with the session public key for this id, so the private key
		// stored beside it can unwrap it.
		String wrapped = new E2EClient(null, keys.get("PLUGINFREE_SESSION_PUBLIC_KEY_1700000000700")).wrappedAesKey(aesKey);
		String telegram = new InitechSendTransferImpl(Mocks.request(http, "__E2E_UNIQUE__", "1700000000700", "__E2E_KEYPAD__", wrapped,
				"__KI_pin", E2EClient.find(layout, "\"__KI_pin\", \"v\" : \"([0-9a-f]+)\""), "__KU_" + ns, "Y", "__KH_" + ns, hash.toString())).get("pin");
		assertTrue(telegram, telegram.startsWith("_NOSExt_KEY_"));
		// The reading class takes the telegram, then PRI_KEY:, the private key and a semicolon,
		// and get returns the digits 042.
		String plain = new InitechTransferImpl(telegram + "PRI_KEY:" + keys.get("PLUGINFREE_SESSION_PRIVATE_KEY_1700000000700") + ";").get();
		assertEquals("042", plain);
	}
}
