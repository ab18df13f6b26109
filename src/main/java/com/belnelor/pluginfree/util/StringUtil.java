package com.belnelor.pluginfree.util;

import com.belnelor.common.cipher.wrapper.ARIAWrapper;
import com.belnelor.common.json.JSONValue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * @return true for null or the empty string; whitespace is not trimmed
	 */
	public static boolean isBlank(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * @return true for null or a value of only whitespace
	 */
	public static boolean isNull(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * null to blank.
	 */
	public static String n2b(String value) {
		return value == null ? "" : value;
	}

	/**
	 * @return def when value is null or empty
	 */
	public static String n2b(String value, String def) {
		return isBlank(value) ? def : value;
	}

	public static String trim(String value) {
		return value == null ? null : value.trim();
	}

	/**
	 * Escapes a value for the inside of a JSON string literal; null gives "".
	 */
	public static String toJsonValue(String value) {
		return value == null ? "" : JSONValue.escape(value);
	}

	/**
	 * Lenient integer: null, blank or non-numeric gives 0.
	 */
	public static int parseInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static String hexEncode(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}

	/**
	 * @throws Exception for null, an odd length or a character that is not hex
	 */
	public static byte[] hexDecode(String hex) throws Exception {
		if (hex == null || hex.length() % 2 != 0) {
			throw new IllegalArgumentException("hex length");
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("not hex at " + (2 * i));
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}

	public static String md5(String value) {
		return digest("MD5", value);
	}

	public static String sha1(String value) {
		return digest("SHA-1", value);
	}

	public static String sha256(String value) {
		return digest("SHA-256", value);
	}

	/**
	 * SHA-256 of one hardware identifier; null stays null.
	 */
	public static String getSha(String value) {
		return value == null ? null : sha256(value);
	}

	private static String digest(String algorithm, String value) {
		try {
			return hexEncode(MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * Replaces every character outside printable ASCII, and the quote and separator characters
	 * of the wire formats, with the replacement; null stays null.
	 */
	public static String filterString(String value, String replacement) {
		return value == null ? null : value.replaceAll("[^\\x20-\\x7E]|[\"'|^\\\\<>]", replacement);
	}

	/**
	 * @return true when bytes[0..len) are all printable ASCII
	 */
	public static boolean isAscii(byte[] bytes, int len) {
		for (int i = 0; i < len; i++) {
			if (bytes[i] < 0x20 || bytes[i] > 0x7E) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Dotted IPv4 to a number, -1 when invalid.
	 */
	public static long ip2long(String ip) {
		if (ip == null || !ip.trim().matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			return -1;
		}
		long value = 0;
		for (String part : ip.trim().split("\\.")) {
			int octet = Integer.parseInt(part);
			if (octet > 255) {
				return -1;
			}
			value = value * 256 + octet;
		}
		return value;
	}

	/**
	 * Percent-decoding as JavaScript's decodeURIComponent does (UTF-8; '+' stays '+').
	 */
	public static String decodeURIComponent(String value) throws Exception {
		if (value == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '%') {
				out.write(hexDecode(value.substring(i + 1, i + 3))[0]);
				i += 2;
			} else {
				int cp = value.codePointAt(i);
				out.write(new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8));
				i += Character.charCount(cp) - 1;
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	public static String cleanXSS(String value) {
		return cleanXSS(value, true);
	}

	/**
	 * Neutralises markup in a request value; null stays null. The strict form also encodes the
	 * characters that end a script string or call, the other keeps them for a script body.
	 */
	public static String cleanXSS(String value, boolean strict) {
		if (value == null) {
			return null;
		}
		String clean = value.replaceAll("<", "&lt;").replaceAll(">", "&gt;")
				.replaceAll("(?i)javascript\\s*:", "").replaceAll("(?i)script", "");
		if (strict) {
			clean = clean.replaceAll("\\(", "&#40;").replaceAll("\\)", "&#41;")
					.replaceAll("'", "&#39;").replaceAll("\"", "&quot;");
		}
		return clean;
	}

	/**
	 * Every successive match of the pattern in the input.
	 */
	public static Iterable<MatchResult> allMatches(Pattern pattern, CharSequence input) {
		List<MatchResult> results = new ArrayList<MatchResult>();
		Matcher matcher = pattern.matcher(input);
		while (matcher.find()) {
			results.add(matcher.toMatchResult());
		}
		return results;
	}

	/**
	 * Decrypts hex (ARIA-CBC, default IV) under the built-in key that the code names; "01" names
	 * the KEY_NPF key. Throws for an unknown code or data that does not decrypt.
	 */
	public static String decrypt(String code, String hex) throws Exception {
		if (!"01".equals(code)) {
			throw new IllegalArgumentException("unknown key code " + code);
		}
		return new String(ARIAWrapper.decrypt(EncryptUtil.KEY_BYTES_NPF, hexDecode(hex)));
	}
}
