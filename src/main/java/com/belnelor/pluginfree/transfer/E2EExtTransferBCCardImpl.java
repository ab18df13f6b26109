/*
 * Decrypts values that a client encrypted end to end, using an RSA private key that the caller
 * passes to init. Calls must run in order: init stores the key, then setKey reads a '|'-separated
 * key string and builds up to two HSMCipher decoders from it, then get decrypts each value. get
 * picks a decoder from the value's first character. A leading '0' means ARIA decryption of
 * 64-character hex blocks, each carrying its own IV. A leading '1' means 96-character blocks that
 * are decrypted and then mapped back through a keypad object.
 */
package com.belnelor.pluginfree.transfer;

import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.common.cipher.wrapper.ARIAWrapper;
import com.belnelor.keypad.modules.KeySecurity;
import com.belnelor.keypad.modules.KeySecurityAlpha;
import com.belnelor.keypad.modules.KeySecurityNumber;
import com.belnelor.pluginfree.PluginFreeException;
import com.belnelor.pluginfree.util.PKIUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.security.PrivateKey;

import javax.crypto.Cipher;
import javax.servlet.http.HttpServletRequest;

/**
 *  외부연동 Transfer Implement 클래스 (BC카드 전용)
 *  <p>
 *  BC카드 E2E 복호화 전용 클래스로, 초기화 시 개인키(PrivateKey)를 전달받아 복호화를 수행합니다.
 *  </p>
 */
public class E2EExtTransferBCCardImpl extends AbstractTransfer {
	/**
	 * Set only by init. setKey and get both depend on it.
	 */
	private PrivateKey privateKey = null;
	/**
	 * Built from the first '|' segment, written as "client^server". It is used for values starting
	 * with '0'. While it is null, get returns such values unchanged.
	 */
	private HSMCipher npkDecoder = null;
	/**
	 * Built from the second '|' segment and used for values starting with '1'. While it is null,
	 * get returns such values unchanged.
	 */
	private HSMCipher npvDecoder = null;

	/**
	 * 생성자
	 */
	public E2EExtTransferBCCardImpl() {
	}

/**
	 * 외부연동 Transfer Implement 초기화를 수행합니다.
	 * 
	 * @param params
	 *            BC카드 E2E 복호화를 위한 개인키(PrivateKey) 오브젝트
	 * @exception PluginFreeException
	 *                내부처리 예외
	 */
	public void init(Object params) throws PluginFreeException {
		if (params == null)
			throw new PluginFreeException("INIT_ERROR",
					"초기화를 위한 객체 인자값이 없습니다.");

		// A request object is rejected because this class can only work from a private key.
		if (params instanceof HttpServletRequest)
			throw new PluginFreeException("OBJECT_ERROR",
					"BC카드 E2E 복호화를 위해 만들어진 전용 객체로 사용할 수 없는 호출입니다.");

		if (params instanceof PrivateKey) {
			this.privateKey = (PrivateKey) params;
			return;
		}

		// Any argument that is not a PrivateKey ends up here.
		throw new PluginFreeException("OBJECT_ERROR",
				"초기화를 위한 객체 인자값이 없습니다.");
	}

	/**
	 * 이 객체에서는 지원하지 않는 호출로, 항상 예외를 던집니다.
	 * 
	 * @exception PluginFreeException
	 *                지원하지 않는 호출
	 */
	@Deprecated
	public String getKey() throws PluginFreeException {
		// Always throws. This object has no key that it can hand out.
		throw new PluginFreeException("OBJECT_ERROR",
				"BC카드 E2E 복호화를 위해 만들어진 전용 객체로 사용할 수 없는 호출입니다.");
	}

	/**
	 * 암호화키 정보를 설정합니다.
	 * 
	 * @param plainskey
	 *            '|'로 구분된 암호화키 정보
	 * @exception PluginFreeException
	 *                내부처리 예외
	 */
	public void setKey(String plainskey) throws PluginFreeException {
		if (privateKey == null)
			throw new PluginFreeException("PRIVATEKEY_ERROR",
					"개인키가 초기화되지 않았거나 사용가능한 개인키가 아닙니다.");

		if (plainskey == null || "".equals(plainskey.trim())) {
			throw new PluginFreeException("KEY_ERROR",
					"올바른 암호화키 정보가 아닙니다.");
		}

		// The character class makes '|' literal. For example, "AB^CD|EF" splits into ["AB^CD",
		// "EF"].
		String[] skeywrapper = plainskey.split("[|]");

		if (skeywrapper == null || skeywrapper.length == 0) {
			throw new PluginFreeException("KEY_ERROR",
					"올바른 암호화키 정보가 아닙니다.");
		}

		byte[] serverrandomkey = null;
		byte[] clientrandomkey_npk = null;
		byte[] clientrandomkey_npv = null;

		// npkey 세팅
		if (skeywrapper.length >= 1) {
			// A first segment with fewer than two characters after trimming is skipped, so no npk
			// decoder is built from it.
			if (!StringUtil.isBlank(skeywrapper[0].trim()) && skeywrapper[0].trim().length() > 1) {
				// The -1 limit keeps trailing empty pieces, so "AB^" still gives two elements. The
				// check therefore only requires that at least one '^' is present.
				String[] tmp = skeywrapper[0].split("\\^", -1);

				if (tmp.length < 2)
					throw new PluginFreeException("KEY_ERROR",
							"올바른 암호화키정보가 아닙니다.");

				// The segment is split at the first '^'. "AB^CD" gives client key "AB" and server
				// key "CD". Any later '^' stays inside the server key.
				String clientkey = skeywrapper[0].substring(0, skeywrapper[0].indexOf("^"));
				String serverkey = skeywrapper[0].substring(skeywrapper[0].indexOf("^") + 1);

				try {
					if (!StringUtil.isBlank(clientkey))
						clientrandomkey_npk = StringUtil.hexDecode(clientkey.trim());
					if (!StringUtil.isBlank(serverkey))
						serverrandomkey = StringUtil.hexDecode(serverkey.trim());
				} catch (Exception e) {
					throw new PluginFreeException("KEY_ERROR",
							"올바른 암호화키정보가 아닙니다.");
				}
			}
		}

		if (skeywrapper.length >= 2) {
			try {
				clientrandomkey_npv = StringUtil.hexDecode(skeywrapper[1].trim());
			} catch (Exception e) {
				throw new PluginFreeException("KEY_ERROR",
						"올바른 암호화키정보가 아닙니다.");
			}
		}

		// The npk decoder needs both halves. If either half is blank, any earlier npkDecoder is
		// left as it was.
		if (serverrandomkey != null && clientrandomkey_npk != null) {
			HSMCipher decoder = new HSMCipher(privateKey, serverrandomkey, clientrandomkey_npk);
			// The HSMCipher constructors catch their own exceptions and leave keybytes null. This
			// check is the only way a failed key derivation shows up.
			if (decoder.keybytes == null)
				throw new PluginFreeException("KEY_ERROR",
						"올바른 암호화키정보가 아닙니다.");
			this.npkDecoder = decoder;
		}

		if (clientrandomkey_npv != null) {
			HSMCipher decoder = new HSMCipher(privateKey, clientrandomkey_npv);
			if (decoder.keybytes == null)
				throw new PluginFreeException("KEY_ERROR",
						"올바른 암호화키정보가 아닙니다.");
			this.npvDecoder = decoder;
		}
	}

	/**
	 * 서버에서 받은 암호화된 값을 데이터로 되돌립니다.
	 * 
	 * @param src
	 *            서버에서 받은 암호화된 값
	 * @exception PluginFreeException
	 *                내부처리 예외
	 * @return 암호화되기 전의 값
	 */
	public String get(String src) throws PluginFreeException {
		// request is inherited from AbstractTransfer.
		if (request == null && privateKey == null) {
			throw new PluginFreeException("STATE_ERROR",
					"정상적으로 초기화가 완료되지 않았습니다. 초기화를 먼저 진행하십시오.");
		}

		try {
			if (this.request != null) {
				throw new PluginFreeException("OBJECT_ERROR",
						"BC카드 E2E 복호화를 위해 만들어진 전용 객체로 사용할 수 없는 호출입니다.");
			}

			if (this.privateKey == null) {
				return null;
			}

			if (StringUtil.isBlank(src))
				return src;

			if (src.startsWith("0")) { // NPKEY
				if (this.npkDecoder == null) return src;

				String tmp = src.substring(1);
				// After the prefix is dropped, the length must be a positive multiple of 64. For
				// example, a 129-character src leaves 128 characters, which makes two blocks.
				if (StringUtil.isBlank(tmp) || tmp.length() < 64 || tmp.length() % 64 != 0 ) {
					throw new PluginFreeException("DECRYPT_EXCEPTION", "올바로 암호화된 값이 아닙니다.");
				}

				StringBuffer plain = new StringBuffer();

				for (int idx = 0; idx < (tmp.length() / 64); idx++) {
					String target = tmp.substring(idx * 64, (idx + 1) * 64);

					// In each block, the first 32 hex characters (16 bytes) are the IV and the
					// last 32 are ciphertext. The decrypted blocks are concatenated in order.
					String part = this.npkDecoder.decrypt(target.substring(32), target.substring(0, 32), false);
					if (part == null)
						throw new PluginFreeException("DECRYPT_EXCEPTION", "올바로 암호화된 값이 아닙니다.");
					plain.append(part);
				}

				return plain.toString();
			} else if (src.startsWith("1")) { // NPVKEY

				if (this.npvDecoder == null) return src;
				String tmp = src.substring(1);

				// The expected form is "<type>|<sessionkey>|<hex>". For example, "1b|S|<hex>"
				// gives the type "b".
				String[] param = tmp.split("[|]");
				// 0:keypadType//1:sessionkey//2:hashvalue

				String keypadType = null;
				String sessionkey = null;
				String hashvalue = null;

				if (param == null || param.length != 3) {
					throw new PluginFreeException("DECRYPT_EXCEPTION", "올바로 암호화된 값이 아닙니다.");
				}

				keypadType = param[0];
				sessionkey = param[1];
				hashvalue = param[2];

				KeySecurity kp = null;

				// Type "k" is returned undecrypted. "b" selects the alphabetic keypad, and any
				// other type selects the numeric one. Both keypads are seeded with the session
				// key.
				if ("k".equals(keypadType)) {
					return src;
				} else if ("b".equals(keypadType)) {
					kp = new KeySecurityAlpha();
					kp.setRandom(sessionkey);
					kp.makeSecureStrings();
				} else {
					kp = new KeySecurityNumber();
					kp.setRandom(sessionkey);
					kp.makeSecureStrings();
				}

				// Each 96-character hex block is decrypted on its own. For example, 192 characters
				// give two parts.
				if (hashvalue.length() <= 0 || hashvalue.length() % 96 != 0) { // 온전하게 암호화된값이 아닙니다.
					throw new PluginFreeException("DECRYPT_EXCEPTION", "올바로 암호화된 값이 아닙니다.");
				}
				int len = hashvalue.length() / 96;
				StringBuilder plaintext = new StringBuilder();

				for (int idx = 0; idx < len; idx++) {
					String target = hashvalue.substring(idx * 96, (idx + 1) * 96);
					String part = this.npvDecoder.decryptKeypad(target);
					if (part == null)
						throw new PluginFreeException("DECRYPT_EXCEPTION", "올바로 암호화된 값이 아닙니다.");
					plaintext.append(part);
				}

				hashvalue = plaintext.toString();

				if (StringUtil.isBlank(hashvalue))
					throw new PluginFreeException("DECRYPT_EXCEPTION", "올바로 암호화된 값이 아닙니다.");

				// The decrypted text is mapped back to the user's input through the keypad object
				// seeded with the session key.
				return kp.makeInputString(hashvalue);
			} else {
				throw new PluginFreeException("DECRYPT_EXCEPTION", "올바로 암호화된 값이 아닙니다.");
			}

		} catch (PluginFreeException e) {
			// PluginFreeException passes through unchanged. Any other exception falls through to
			// the null return below.
			throw e;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Holds one derived symmetric key. It is created by setKey and used only by get.
	 */
	private class HSMCipher {
		private byte[] keybytes = null;

		/**
		 * Derives the key from two parts. The client random is decrypted with RSA-OAEP (SHA-256)
		 * inside a named JCE provider. The buffer is sized to the server random plus the decrypted
		 * part. The salt fills the front, the client part starts at the server random's length,
		 * and CipherUtil.makekey turns the buffer into the key.
		 */
		public HSMCipher(PrivateKey privateKey, byte[] serverrandomkey, byte[] clientrandomkey) {

			try {
				byte[] salt = PKIUtil.makeSalt(serverrandomkey);

				Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWITHSHA256ANDMGF1PADDING", "nCipherKM");
				cipher.init(Cipher.DECRYPT_MODE, privateKey);

				byte[] partkey_client = cipher.doFinal(clientrandomkey);
				byte[] key = new byte[serverrandomkey.length + partkey_client.length];
				System.arraycopy(salt, 0, key, 0, salt.length);
				System.arraycopy(partkey_client, 0, key, serverrandomkey.length, partkey_client.length);

				this.keybytes = CipherUtil.makekey(key);

			} catch (Exception o) {
				/* 예외처리 생략 */
			}

		}

		/**
		 * Uses RSA with PKCS#1 v1.5 padding. The decrypted bytes are hex text, and decoding that
		 * text gives the key bytes.
		 */
		public HSMCipher(PrivateKey privateKey, byte[] clientrandomkey) {
			try {
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING", "nCipherKM");
				cipher.init(Cipher.DECRYPT_MODE, privateKey);
				byte[] partkey_client = cipher.doFinal(clientrandomkey);
				this.keybytes = StringUtil.hexDecode(new String(partkey_client));
			} catch (Exception o) {
				/* 예외처리 생략 */
			}
		}

		/**
		 * 암호화된 string을 복호화된 스트링으로 되돌린다.
		 * 
		 * @param src
		 *            암호화된 문자열. hexString
		 * @return 복호화된 문자열
		 */
		public String decrypt(String src, String iv, boolean kstokss) {
			// Null or empty input is returned as it is. A value that is not valid hex yields null,
			// which get turns into an exception.
			String ret = src;
			if (ret == null || "".equals(ret))
				return ret;

			byte[] databytes = null;
			try {
				databytes = StringUtil.hexDecode(src);
			} catch (Exception e1) {
				return null;
			}

			try {
				byte[] iv_bytes = ARIAWrapper.getDefaultIV();
				// Uses ARIAWrapper's default IV when no IV is given. get always passes one.
				if (iv != null && "".equals(iv) == false) iv_bytes = StringUtil.hexDecode(iv);
				ret = new String(ARIAWrapper.decrypt(keybytes, iv_bytes, databytes));
				// When kstokss is true, the text is re-encoded by reading its KSC5601 bytes as
				// UTF-16LE. If that conversion fails, the plain result is kept.
				if (kstokss) {
					try {
						ret = new String(ret.getBytes("KSC5601"), "UTF-16LE");
					} catch (Exception e) {
						// 예외처리 생략
					}
				}
			} catch (Exception e) {
				// If ARIA decryption throws, StringUtil.decrypt is tried on the same hex input.
				// Null is returned only if that also fails.
				try {
					src = StringUtil.decrypt("01", src);
					if (kstokss) {
						try {
							src = new String(src.getBytes("KSC5601"), "UTF-16LE");
						} catch (Exception e2) {
							// 예외처리 생략
						}
					}
					return src;
				} catch (Exception e1) {
					return null;
				}
			}

			return ret;
		}

		/**
		 * Hex-decodes one block, decrypts it with the library Cipher using keybytes, and trims the
		 * result. Any failure returns null, which get turns into an exception.
		 */
		public String decryptKeypad(String src) {
			try {
				byte[] databytes = StringUtil.hexDecode(src);

				com.belnelor.common.cipher.Cipher cipher = com.belnelor.common.cipher.Cipher.getInstance(3, 1, 3);

				cipher.init(2, keybytes);
				byte[] plain = cipher.doFinal(databytes);

				return new String(plain).trim();
			} catch (Exception o) {
				return null;
			}
		}
	}
}
