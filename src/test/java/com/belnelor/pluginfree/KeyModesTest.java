/*
 * Configures static keys with a random server key and a generated RSA pair stored as hex, the
 * static session class, and AES-256 CBC interoperation keyed by the same server key. One test
 * decrypts a field from a client that already knows S and the public key, then checks that
 * generate still hands out that pair. The other test decrypts PluginFreeCtrl.encrypt output with
 * the JDK cipher.
 */
package com.belnelor.pluginfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.pluginfree.session.PluginFreeSessionFactory;
import com.belnelor.pluginfree.session.PluginFreeSessionStaticImpl;
import com.belnelor.pluginfree.util.PKIUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;

import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Static keys (use.static.key) with the static session: the client knows S and the public key
 * beforehand and needs no key issue.
 */
public class KeyModesTest {

	/**
	 * Serves as both S and the interoperation key; the second test hex-decodes it into the AES
	 * key.
	 */
	private static final String SERVER_KEY = CipherUtil.getSecureRandom(32);

	private static KeyPair pair;

	@BeforeClass
	public static void configure() throws Exception {
		pair = PKIUtil.generateKeyPair();
		File root = Files.createTempDirectory("pluginfree").toFile();
		Mocks.config(root, "use.static.key", "true", "static.server.key", SERVER_KEY,
				"static.public.key", StringUtil.hexEncode(pair.getPublic().getEncoded()),
				"static.private.key", StringUtil.hexEncode(pair.getPrivate().getEncoded()),
				"session.management.class", PluginFreeSessionStaticImpl.class.getName(),
				"interoperate.with.certificate.spec", "AES256/CBC/PKCS5Padding", "interoperate.with.certificate.key", SERVER_KEY);
	}

	@Test
	public void staticKeysDecryptWithoutAKeyIssue() throws Exception {
		HttpSession http = Mocks.session();
		assertTrue(PluginFreeSessionFactory.getInstance(PluginFree.makeSessionParameter(http)) instanceof PluginFreeSessionStaticImpl);
		E2EClient client = new E2EClient(SERVER_KEY, PKIUtil.writePublicKey(pair.getPublic()));
		// No generate call comes first; the static keys alone let the field decrypt.
		assertEquals("8642", PluginFree.decrypt(http, "1700000000400", client.result(), "aaaa", client.field("8642")));
		String issued = com.belnelor.pluginfree.util.EncryptUtil.decrypt(PluginFree.generate(http, "1700000000400"));
		// The issue starts with S, then a newline, then the PEM header.
		assertTrue(issued.startsWith(SERVER_KEY + "\n" + "-----BEGIN PUBLIC KEY-----"));
	}

	@Test
	public void aesInteroperationIsCbcWithItsIv() throws Exception {
		String out = com.belnelor.pluginfree.modules.PluginFreeCtrl.encrypt("interoperate");
		javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(StringUtil.hexDecode(SERVER_KEY), "AES"),
				new javax.crypto.spec.IvParameterSpec(StringUtil.hexDecode(out.substring(0, 32))));
		assertEquals("interoperate", new String(aes.doFinal(StringUtil.hexDecode(out.substring(32)))));
	}
}
