package besoft.openkeyboard;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for another vendor's keyboard-security library (not served by any registry). It keeps
 * the one call its caller makes: a field arrives as hex(IV) + hex(AES-CBC-PKCS5 ciphertext) under
 * the hex AES key sent beside it, and decrypt gives the plain value back.
 */
public class Openkeyboard {

	public Openkeyboard(HttpServletRequest request, HttpServletResponse response) {
	}

	public String decrypt(String encryptedValue, String key) throws GeneralSecurityException {
		byte[] data = hex(encryptedValue);
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex(key), "AES"), new IvParameterSpec(data, 0, 16));
		return new String(aes.doFinal(data, 16, data.length - 16), java.nio.charset.StandardCharsets.UTF_8);
	}

	private static byte[] hex(String text) {
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
