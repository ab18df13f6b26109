/*
 * Tests the string, encryption and key helpers that callers rely on. These cover hex decoding and
 * JSON escaping, IPv4 to number, URI decoding, and the IV-led format of EncryptUtil. They also
 * cover file decryption of protected scripts, fallback decryption by key code, and PEM round trips
 * for RSA keys. A JUnit TemporaryFolder gives each test its own files and removes them afterwards.
 */
package com.belnelor.pluginfree.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.common.cipher.wrapper.ARIAWrapper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void hexDecodeRejectsBadHex() throws Exception {
		// Upper and lower case hex both decode, while odd length, non-hex characters and null all
		// throw.
		assertArrayEquals(new byte[] { 0x0a, (byte) 0xff }, StringUtil.hexDecode("0AfF"));
		for (String bad : new String[] { "abc", "zz", null }) {
			try {
				StringUtil.hexDecode(bad);
				fail(bad);
			} catch (Exception expected) {
			}
		}
	}

	@Test
	public void stringRulesTheCallersRelyOn() throws Exception {
		// isBlank is false for a space, so it does not catch whitespace-only input.
		assertFalse(StringUtil.isBlank(" "));
		// toJsonValue escapes quotes and newlines, and turns null into an empty string.
		assertEquals("a\\\"b\\n", StringUtil.toJsonValue("a\"b\n"));
		assertEquals("", StringUtil.toJsonValue(null));
		// ip2long packs the four octets as 192*2^24 + 168*2^16 + 1*2^8 + 1 = 3232235777, and an
		// octet above 255 gives -1.
		assertEquals(3232235777L, StringUtil.ip2long("192.168.1.1"));
		assertEquals(-1L, StringUtil.ip2long("300.1.1.1"));
		// decodeURIComponent leaves + as it is, decodes %20 and UTF-8 escapes, passes non-ASCII
		// characters through, and turns %25 into %.
		assertEquals("a+b 한", StringUtil.decodeURIComponent("a+b%20%ED%95%9C"));
		assertEquals("\uD83D\uDE00%", StringUtil.decodeURIComponent("\uD83D\uDE00%25"));
		assertEquals(40, StringUtil.sha1("x").length());
		// parseInt of null gives 0, not an exception.
		assertEquals(0, StringUtil.parseInt(null));
	}

	@Test
	public void encryptUtilLeadsWithItsIvOnlyWhenAsked() throws Exception {
		String iv = CipherUtil.getSecureRandom(16);
		// The last flag puts the 16-byte IV, as 32 hex characters, before the ciphertext; without
		// it only the ciphertext is returned.
		String led = EncryptUtil.encrypt(EncryptUtil.KEY_TYPE.KEY_NPF, iv, "127.0.0.1", true);
		assertEquals(iv, led.substring(0, 32));
		assertEquals(led.substring(32), EncryptUtil.encrypt(EncryptUtil.KEY_TYPE.KEY_NPF, iv, "127.0.0.1", false));
		assertEquals("127.0.0.1", EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NPF, led, true));
		// The two-argument encrypt pairs with the one-argument decrypt once the hex IV is put in
		// front by hand.
		assertEquals("k|v", EncryptUtil.decrypt(iv + EncryptUtil.encrypt(iv, "k|v")));
		assertEquals("한글", EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NOS, EncryptUtil.encrypt(EncryptUtil.KEY_TYPE.KEY_NOS, "한글", true, false), false, "UTF-8"));
		// The same IV and text under KEY_NOS give a different result, so the key type changes the
		// output.
		assertNotEquals(led, EncryptUtil.encrypt(EncryptUtil.KEY_TYPE.KEY_NOS, iv, "127.0.0.1", true));
	}

	@Test
	public void protectedScriptIsDecryptedAndPlainTextRefused() throws Exception {
		File src = folder.newFile();
		File dest = folder.newFile();
		Files.write(src.toPath(), EncryptUtil.encrypt(EncryptUtil.KEY_TYPE.KEY_NPF, "var a = 1;", false, true).getBytes(StandardCharsets.US_ASCII));
		// decrypt(File, File) writes the plain script and returns true, and it returns false for a
		// source that is already plain text.
		assertTrue(EncryptUtil.decrypt(src, dest));
		assertEquals("var a = 1;", new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8));
		Files.write(src.toPath(), "var a = 1;".getBytes(StandardCharsets.US_ASCII));
		assertFalse(EncryptUtil.decrypt(src, dest));
	}

	@Test
	public void fallbackDecryptionKnowsOnlyItsKeyCode() throws Exception {
		// Fallback decryption maps key code 01 to KEY_BYTES_NPF, and code 02 throws.
		String hex = StringUtil.hexEncode(ARIAWrapper.encrypt(EncryptUtil.KEY_BYTES_NPF, "value".getBytes()));
		assertEquals("value", StringUtil.decrypt("01", hex));
		try {
			StringUtil.decrypt("02", hex);
			fail();
		} catch (Exception expected) {
		}
	}

	@Test
	public void pemKeysRoundTripAndSaltKeepsItsLength() throws Exception {
		KeyPair pair = PKIUtil.generateKeyPair();
		String pem = PKIUtil.writePublicKey(pair.getPublic());
		assertTrue(pem.startsWith("-----BEGIN PUBLIC KEY-----\n"));
		// parsePublicKey also accepts the PEM with its line breaks removed.
		assertEquals(pair.getPublic(), PKIUtil.parsePublicKey(pem.replace("\n", "")));
		assertEquals(pair.getPrivate(), PKIUtil.parsePrivateKey(PKIUtil.writePrivateKey(pair.getPrivate())));
		File file = folder.newFile();
		Files.write(file.toPath(), pem.getBytes(StandardCharsets.US_ASCII));
		assertEquals(pair.getPublic(), PKIUtil.loadPublicKey(file.getPath()));
		byte[] serverKey = CipherUtil.getSecureRandomBytes(32);
		// makeSalt gives 32 bytes for a 32-byte key and depends only on the key's contents, not on
		// the array instance.
		assertEquals(32, PKIUtil.makeSalt(serverKey).length);
		assertArrayEquals(PKIUtil.makeSalt(serverKey), PKIUtil.makeSalt(serverKey.clone()));
		// makekey with no size gives the same bytes as a 256-bit request.
		assertArrayEquals(CipherUtil.makekey(serverKey), CipherUtil.makekey(serverKey, 256));
	}
}
