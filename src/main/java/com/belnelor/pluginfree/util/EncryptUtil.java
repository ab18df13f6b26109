package com.belnelor.pluginfree.util;

import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.common.cipher.wrapper.ARIAWrapper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.InvalidKeyException;

import javax.crypto.ShortBufferException;

/**
 * ARIA-256-CBC with PKCS5 padding under the built-in keys, as hex text, optionally led by the
 * 32 hex characters of its IV.
 */
public class EncryptUtil {

	public enum KEY_TYPE {
		KEY_NOS, KEY_NPN_WINDOWS, KEY_NPN_MULTI, KEY_NPF, KEY_NPK
	}

	// Stand-in values: the product's built-in keys are not part of this source tree, so these
	// 32-byte keys only serve this build. Nothing outside it can read what they encrypt.
	public static final byte[] KEY_BYTES_NOS = standIn("NOS");
	public static final byte[] KEY_BYTES_NPN_WINDOWS = standIn("NPN_WINDOWS");
	public static final byte[] KEY_BYTES_NPN_MULTI = standIn("NPN_MULTI");
	public static final byte[] KEY_BYTES_NPF = standIn("NPF");
	public static final byte[] KEY_BYTES_NPK = standIn("NPK");

	private static byte[] standIn(String name) {
		return CipherUtil.makekey(("stand-in key " + name).getBytes(StandardCharsets.US_ASCII), 1);
	}

	private static byte[] keyBytes(KEY_TYPE type) {
		switch (type) {
		case KEY_NOS: return KEY_BYTES_NOS;
		case KEY_NPN_WINDOWS: return KEY_BYTES_NPN_WINDOWS;
		case KEY_NPN_MULTI: return KEY_BYTES_NPN_MULTI;
		case KEY_NPK: return KEY_BYTES_NPK;
		default: return KEY_BYTES_NPF;
		}
	}

	/**
	 * @return hex ciphertext under the IV, led by ivHex when prependIv is true
	 */
	public static String encrypt(KEY_TYPE type, String ivHex, String plain, boolean prependIv) throws InvalidKeyException, ShortBufferException, Exception {
		String hex = StringUtil.hexEncode(ARIAWrapper.encrypt(keyBytes(type), StringUtil.hexDecode(ivHex), plain.getBytes(StandardCharsets.UTF_8)));
		return prependIv ? ivHex + hex : hex;
	}

	/**
	 * Encrypts under the default IV or a fresh random one.
	 */
	public static String encrypt(KEY_TYPE type, String plain, boolean useDefaultIv, boolean prependIv) throws InvalidKeyException, ShortBufferException, Exception {
		String ivHex = useDefaultIv ? StringUtil.hexEncode(ARIAWrapper.getDefaultIV()) : CipherUtil.getSecureRandom(16);
		return encrypt(type, ivHex, plain, prependIv);
	}

	/**
	 * @return hex ciphertext under KEY_NPF and the IV; the caller puts the IV in front
	 */
	public static String encrypt(String ivHex, String plain) throws InvalidKeyException, ShortBufferException, Exception {
		return encrypt(KEY_TYPE.KEY_NPF, ivHex, plain, false);
	}

	public static String decrypt(KEY_TYPE type, String data, boolean hasIvPrefix) throws InvalidKeyException, ShortBufferException, Exception {
		return decrypt(type, data, hasIvPrefix, "UTF-8");
	}

	/**
	 * Decrypts hex, taking its first 32 characters as the IV when hasIvPrefix is true, else
	 * using the default IV. A blank data comes back as it is.
	 */
	public static String decrypt(KEY_TYPE type, String data, boolean hasIvPrefix, String charset) throws InvalidKeyException, ShortBufferException, Exception {
		if (StringUtil.isBlank(data)) {
			return data;
		}
		byte[] iv = hasIvPrefix ? StringUtil.hexDecode(data.substring(0, 32)) : ARIAWrapper.getDefaultIV();
		byte[] cipher = StringUtil.hexDecode(hasIvPrefix ? data.substring(32) : data);
		return new String(ARIAWrapper.decrypt(keyBytes(type), iv, cipher), charset);
	}

	/**
	 * The inverse of ivHex + encrypt(ivHex, plain).
	 */
	public static String decrypt(String ivPrefixedHex) throws InvalidKeyException, ShortBufferException, Exception {
		return decrypt(KEY_TYPE.KEY_NPF, ivPrefixedHex, true);
	}

	/**
	 * Writes the script that src protects (IV hex and ciphertext hex under KEY_NPF) to dest.
	 *
	 * @return false when src holds anything else
	 */
	public static boolean decrypt(File src, File dest) {
		try {
			String data = new String(Files.readAllBytes(src.toPath()), StandardCharsets.US_ASCII).trim();
			Files.write(dest.toPath(), decrypt(KEY_TYPE.KEY_NPF, data, true).getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
