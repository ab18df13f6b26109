/*
 * Carries encrypted form values from a servlet request to a private-key holder and turns them back
 * into plain input. In request mode, getKey packs the client key, a session random key and an
 * optional keypad key into "npk^server|keypad", and get rewraps each named field as "0"+cipher or
 * "1"+uiType|sessionKey|hash. In private-key mode, setKey parses that packed string into one or
 * two decoders, and get picks a decoder by the leading digit and decrypts. init must run first and
 * chooses the mode; setKey must precede get for decryption, and getKey sets the keypad flag that
 * request-mode get reads.
 */
package com.belnelor.pluginfree.transfer;

import com.belnelor.keypad.KeyPadException;
import com.belnelor.keypad.modules.KeyPadCodeFactory;
import com.belnelor.keypad.modules.KeySecurity;
import com.belnelor.keypad.modules.KeySecurityAlpha;
import com.belnelor.keypad.modules.KeySecurityNumber;
import com.belnelor.pluginfree.PluginFree;
import com.belnelor.pluginfree.PluginFreeException;
import com.belnelor.pluginfree.PluginFreeSession;
import com.belnelor.pluginfree.keymanager.KeySessionCtrl;
import com.belnelor.pluginfree.keymanager.KeypadKeyCtrl;
import com.belnelor.pluginfree.modules.PluginFreeDecrypt;
import com.belnelor.pluginfree.session.PluginFreeSessionFactory;
import com.belnelor.pluginfree.util.EncryptUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.servlet.http.HttpServletRequest;

public class E2EExtTransferImpl extends AbstractTransfer {

	/**
	 * Set only when init receives a PrivateKey; stays null in request mode, which is how get tells
	 * the two modes apart.
	 */
	private PrivateKey       privateKey = null;
	/**
	 * Session store from which getKey and get read per-request random keys.
	 */
	private PluginFreeSession session    = null;

	/**
	 * Decoder for "0"-prefixed values; stays null unless setKey received both a client key and a
	 * server key.
	 */
	private PluginFreeDecrypt npkDecoder = null;
	/**
	 * Decoder for "1"-prefixed keypad values; stays null when the packed key has no part after the
	 * pipe.
	 */
	private PluginFreeDecrypt npvDecoder = null;

	/**
	 * Set by getKey; while false, request-mode get skips keypad handling and goes straight to the
	 * plain E2E parameter.
	 */
	private boolean isKeypad = false;

	/**
	 * Calling init with each type in turn sets both request and privateKey; get then checks
	 * request first, so request mode wins.
	 */
	public void init(Object object) throws PluginFreeException {
		if (object == null) {
			throw new PluginFreeException("INIT_ERROR", "초기화를 위한 객체 인자값이 없습니다.");
		}

		if (object instanceof HttpServletRequest) {
			this.setRequest((HttpServletRequest)object);
			this.setSession((HttpServletRequest)object);
		} else if (object instanceof PrivateKey) {
			this.privateKey = (PrivateKey)object;
		} else {
			throw new PluginFreeException("OBJECT_ERROR", "초기화를 위한 객체 인자값이 없습니다.");
		}
	}

	private void setSession(HttpServletRequest req) {
		this.session = PluginFreeSessionFactory.getInstance(req, PluginFree.makeSessionParameter(req));
	}

	/**
	 * Needs a request and its "__E2E_UNIQUE__" parameter; the output always contains the "^" and
	 * "|" separators, so setKey can split it apart again.
	 */
	public String getKey() throws PluginFreeException {
		if (this.request == null) {
			throw new PluginFreeException("REQUEST_ERROR", "HttpRequest 객체가 지정되지 않았습니다. 전송용 키값을 생성할 수 없습니다.");
		}

		String unique = this.request.getParameter("__E2E_UNIQUE__");
		if (StringUtil.isBlank(unique)) {
			throw new PluginFreeException("REQUEST_ERROR", "HttpRequest 객체에 고유식별값이 없습니다. 올바른 방법으로 다시 시도하십시오. 전송용 키값을 생성할 수 없습니다.");
		}

		KeySessionCtrl ctrl = new KeySessionCtrl(this.session, unique, false, unique);

		/**
		 * 사용자 PC 생성 encrypted key, server random key, keypad encrypted key
		 */
		String npkSecureKey = this.request.getParameter("__E2E_RESULT_EXT__");
		// The server random key is hex-encoded only when the session has one for this unique
		// value.
		String npkServerKey = (ctrl.randomKey() != null) ? StringUtil.hexEncode(ctrl.randomKey()) : null;
		String npvSecureKey = this.request.getParameter("__E2E_KEYPAD_EXT__");

		// Any non-blank keypad parameter marks this request as keypad input for later get calls.
		isKeypad = !StringUtil.isBlank(npvSecureKey);

		return StringUtil.n2b(npkSecureKey) + "^" + StringUtil.n2b(npkServerKey) + "|" + StringUtil.n2b(npvSecureKey);
	}

	/**
	 * Decoders are built from the private key given to init, so init must have received a
	 * PrivateKey before this call.
	 */
	public void setKey(String cipherKey) throws PluginFreeException {
		if (this.privateKey == null) {
			throw new PluginFreeException("PRIVATEKEY_ERROR", "개인키가 초기화되지 않았거나 사용가능한 개인키가 아닙니다.");
		}

		// 구분자로 각 키값을 분리한다.
		// npk_encrypt_key^server_random_key|keypad_encrypt_key
		if (cipherKey == null || "".equals(cipherKey.trim()))
			throw new PluginFreeException("KEY_ERROR", "올바른 암호화키 정보가 아닙니다.");
		// The character class makes the pipe literal. String.split drops trailing empty strings,
		// so "aa^bb|" yields one element and no keypad decoder is built.
		String[] keys = cipherKey.split("[|]");
		if (keys == null || keys.length == 0)
			throw new PluginFreeException("KEY_ERROR", "올바른 암호화키 정보가 아닙니다.");

		byte[] npkKeyBytes    = null;
		byte[] npkServerBytes = null;
		byte[] npvKeyBytes    = null;

		// The client/server part is used only when it is longer than one character after trimming.
		if (keys != null && keys.length >= 1 && !StringUtil.isBlank(keys[0].trim()) && keys[0].trim().length() > 1) {
			String[] npkKeys = keys[0].split("^");
			if (npkKeys.length < 1)
				throw new PluginFreeException("KEY_ERROR", "올바른 암호화키정보가 아닙니다.");
			// The client key is everything before the first caret and the server key is everything
			// after it.
			String npkKey       = keys[0].substring(0, keys[0].indexOf("^"));
			String npkServerKey = keys[0].substring(keys[0].indexOf("^") + 1);
			// Any hex decoding failure is reported as KEY_ERROR instead of the underlying
			// exception.
			try {
				if (!StringUtil.isBlank(npkKey))
					npkKeyBytes    = StringUtil.hexDecode(npkKey.trim());
				if (!StringUtil.isBlank(npkServerKey))
					npkServerBytes = StringUtil.hexDecode(npkServerKey.trim());
			} catch (Exception ex) {
				throw new PluginFreeException("KEY_ERROR", "올바른 암호화키정보가 아닙니다.");
			}
		}

		// A second element is present only when text follows the pipe.
		if (keys != null && keys.length >= 2) {
			try {
				npvKeyBytes    = StringUtil.hexDecode(keys[1].trim());
			} catch (Exception ex) {
				throw new PluginFreeException("KEY_ERROR", "올바른 암호화키정보가 아닙니다.");
			}
		}

		// Without both byte arrays the field keeps its prior value, which is null on a fresh
		// instance.
		if (npkServerBytes != null && npkKeyBytes != null)
			this.npkDecoder = new PluginFreeDecrypt(this.privateKey, npkServerBytes, npkKeyBytes);

		if (npvKeyBytes != null)
			this.npvDecoder = new PluginFreeDecrypt(this.privateKey, npvKeyBytes);
	}

	/**
	 * Returns plain text in private-key mode and a prefixed packet in request mode; in request
	 * mode source is a parameter name, not a value.
	 */
	public String get(String source) throws PluginFreeException {
		if (this.request == null && this.privateKey == null) {
			throw new PluginFreeException("STATE_ERROR", "정상적으로 초기화가 완료되지 않았습니다. 초기화를 먼저 진행하십시오.");
		}

		try {
			if (this.request == null) {
				if (this.privateKey != null) {
					// Blank input is returned as is, without checking for a prefix.
					if(StringUtil.isBlank(source)) return source;
	
					// nppfs
					if (source.startsWith("0")) {
	
						// With no decoder, the value is returned unchanged rather than rejected.
						if (this.npkDecoder == null)
							return source;
	
						String value = source.substring(1);
	
						// The payload after "0" must be a non-empty multiple of 64 characters; for
						// example, 128 characters give two blocks.
						if (!StringUtil.isBlank(value) && value.length() >= 64 && value.length() % 64 == 0) {
							StringBuffer buffer = new StringBuffer();
	
							for (int idx = 0; idx < (value.length() / 64); idx++) {
								String value2 = value.substring((idx * 64), ((idx + 1) * 64));
								// Each block is split in halves: the second 32 characters are
								// passed first and the first 32 second.
								String value3 = value2.substring(32);
								String value4 = value2.substring(0, 32);
	
								buffer.append(npkDecoder.decrypt(value3, value4, false));
							}
	
			    			return buffer.toString();
						} else {
							throw new PluginFreeException("DECRYPT_EXCEPTION", "올바로 암호화된 값이 아닙니다.");
						}
					}
	
					// npvi
					if (source.startsWith("1")) {
						if (this.npvDecoder == null)
							return source;
	
						// For example, "1b|rnd|hash" splits into "b", "rnd" and "hash"; an empty
						// hash is dropped by split, leaving two parts, which is rejected.
						String[] values = source.substring(1).split("[|]");
	
						if (values == null || values.length != 3) {
							throw new PluginFreeException("DECRYPT_EXCEPTION", "올바로 암호화된 값이 아닙니다.");
						}
	
						String uiType      = values[0];
						String sessionkey  = values[1];
						String hashvalue   = values[2];
						KeySecurity kp     = null;
						
						// Values of ui type "k" are returned unchanged.
						if("k".equals(uiType)) return source;
	
						// "b" selects the alpha keypad and any other type the number keypad;
						// setRandom and makeSecureStrings must run before makeInputString is used.
						if("b".equals(uiType)) {
							kp = new KeySecurityAlpha();
							kp.setRandom(sessionkey);
							kp.makeSecureStrings();
						} else {
							kp = new KeySecurityNumber();
							kp.setRandom(sessionkey);
							kp.makeSecureStrings();
						}
	
						// The hash must be a multiple of 96 characters; 192 characters give two
						// blocks, each decrypted separately and joined.
						if (hashvalue.length() > 0 && (hashvalue.length() % 96) == 0) {
							int length = hashvalue.length() / 96;
							StringBuilder builder = new StringBuilder();
	
							for (int idx = 0; idx < length; idx++) {
								String temp = hashvalue.substring(idx * 96, (idx + 1) * 96);
	
								builder.append(this.npvDecoder.decryptKeypad(temp));
							}
							hashvalue = builder.toString();
	
							// An empty decrypted hash is rejected rather than mapped.
							if(StringUtil.isBlank(hashvalue)) {
								throw new PluginFreeException("DECRYPT_EXCEPTION", "올바로 암호화된 값이 아닙니다.");
							}
	
							// The decrypted hash is mapped back to typed characters by the keypad
							// built from the session key.
							return kp.makeInputString(hashvalue);
						} else {
							throw new PluginFreeException("DECRYPT_EXCEPTION", "올바로 암호화된 값이 아닙니다.");
						}
					}
	
					// A value starting with neither "0" nor "1" is rejected.
					throw new PluginFreeException("DECRYPT_EXCEPTION", "올바로 암호화된 값이 아닙니다.");
				}

				return null;
			}

			String value = source;
			String plain = "";

			if (this.request != null) {
				// A missing or empty parameter yields "" and no error.
				value = this.request.getParameter(source);
				if (value == null || "".equals(value))
					return "";
			}

			try {
				// KeyPadException with code GOTO_STATEMENT works as a jump to the catch below,
				// which falls back to the "__E2EEXT__" parameter.
				if (!this.isKeypad) throw new KeyPadException("GOTO_STATEMENT", "GOTO 구문");

				/*********** Keypad 전송 구조 세션당 키값 사용 시작 ************/
				String pay_encryptK = this.request.getParameter("__KIEXT_" + source);
				if (!StringUtil.isBlank(pay_encryptK)) {
					plain = EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NPF, pay_encryptK, true);
				}
	
				plain = EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NPF, pay_encryptK, true);

				if(StringUtil.isBlank(plain)) throw new KeyPadException("GOTO_STATEMENT", "GOTO 구문");

				// The decrypted metadata must have seven pipe-separated parts: 0 namespace, 1 ui
				// type, 3 comma-separated input names, 4 used with those names to make the uuid, 5
				// the name of the parameter that says whether the keypad was used.
				String[] infos = plain.split("[|]");

				if(infos == null || infos.length != 7) throw new KeyPadException("GOTO_STATEMENT", "GOTO 구문");

				String[] tempInputNames = infos[3].split(",");

				String uuid         = KeyPadCodeFactory.makeUuid(tempInputNames, infos[4]);
				String namespaceKey = infos[0];
				String uiType       = infos[1];
				String useynkey     = infos[5];

				// This PluginFreeException is not caught by the KeyPadException handler, so "k"
				// types end the call instead of falling back.
				if("k".equals(uiType)) throw new PluginFreeException("STATE_ERROR", "정상적으로 암호화된 입력양식이 아닙니다.");

				String unique = this.request.getParameter("__E2E_UNIQUE__");
				if (StringUtil.isBlank(unique)) {
					throw new PluginFreeException("REQUEST_ERROR", "HttpRequest 객체에 고유식별값이 없습니다. 올바른 방법으로 다시 시도하십시오. 전송용 키값을 생성할 수 없습니다.");
				}

				// The session random key is looked up by the unique value together with the uuid
				// derived from the metadata.
				KeypadKeyCtrl keypadKeyCtrl = new KeypadKeyCtrl(this.session, unique, uuid, false);
				String sessionkey = keypadKeyCtrl.randomKey();
				String keypadHash = this.request.getParameter("__KH_" + namespaceKey);
				String keypadUse  = this.request.getParameter(useynkey);

				// The keypad must report "Y"; otherwise the call falls back to the plain E2E
				// parameter.
				if(!this.isKeypad || !"Y".equals(keypadUse)) throw new KeyPadException("GOTO_STATEMENT", "GOTO 구문");

				// For example, ui type "n", session key "r" and hash "h" give "1n|r|h", the
				// three-part form the private-key branch splits.
				return "1" + uiType + "|" + sessionkey + "|" + keypadHash;

			} catch (KeyPadException ex) {
				// Only the GOTO code triggers the fallback; other KeyPadException codes end up at
				// the STATE_ERROR throw.
				if ("GOTO_STATEMENT".equals(ex.getCode())) {
					String keyValue = this.request.getParameter(source + "__E2EEXT__");

					if (!StringUtil.isBlank(keyValue)) {
						// For example, a parameter value "abc" is returned as "0abc".
						return "0" + keyValue;
					}
				}
			}
			throw new PluginFreeException("STATE_ERROR", "정상적으로 암호화된 입력양식이 아닙니다.");
		} catch (PluginFreeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PluginFreeException("DECRYPT_EXCEPTION", "올바로 암호화된 값이 아닙니다.");
		}
	}

	/**
	 * Round-trip demo: builds RSA keys from hex-encoded X.509 and PKCS#8 bytes, encrypts sample
	 * card values with a sender and decrypts them with a receiver.
	 */
	public static void main(String args[]) {
		// 테스트용 개인키와 공개키를 읽어온다
		PublicKey publicKey    = null;
		PrivateKey privateKey  = null;

		try {
			String pubstr = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100a06e8363a9da248d179ba43bbabf4d73ef95718c0f5c67fabad6bf3b11b3ea1158e103b2f227afffa00ec8a5c7593e0d99e274b8671eec44ed066def2c37b256bc7b1e2fa7fae685d17e13c8bd810770ed6b8567395215b492cd1f2541d85dd098adab1cf048f4326c380cd4b06d5ab4a7c01834da597974f56cdca68bb56276091fc14a5f8d649ce78849de3995f136c07d289fec850cdb41c45944b131bd7a6c347b1c60612dc44027a9c910b171d9559f492e9d3cb14becedb5b448fed6b78b41de290e535a718f4f0c7f817eff8cab032c6284db3d64ce3e978e479d6289784294c20daec5eef271b9124569e6744857fcfe8968843b83607764a96a2c9f0203010001";
			X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(StringUtil.hexDecode(pubstr));
			KeyFactory keyFact1 = KeyFactory.getInstance("RSA");
			publicKey = keyFact1.generatePublic(pubKeySpec);

			String pristr = "30820122300d06092a864886f70d01010105000382010f003082010a028201010099c60de0f5450386efced7e6565358d82c96e79d741211d359da8c2c0d9778839a57522bd27ed7dc8edbee7d6cdf06c045baab52e6ef448a2f4827778c6e9dfbe367f8462af797ab8fcd141f221d0c290519ae2f2ed2dd1f25968c96ef5fa0937c2907e7f5174ae29d2e76e6cea2710cf15766d7fe1237002aa3133d7f37d919a61635f430160d3a4184024a7c55a0db72845df8badc7565a3ff237fd74e80ca3ca2a39c82d9c159f8b84f5c0cfd2b0d4788b4be92fdb884e672ce6d368ed07170a995c832248e722758256fd14a52c2531045e0304096f4d63714e31c0e7498d861236865cced6cac55130ad357d9aef4ec5af5cf37562086e56ed75c4449df0203010001";
			PKCS8EncodedKeySpec privKeySpec1 = new PKCS8EncodedKeySpec(StringUtil.hexDecode(pristr));
			KeyFactory keyFact2 = KeyFactory.getInstance("RSA");
			privateKey = keyFact2.generatePrivate(privKeySpec1);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Without a private key the receiver cannot be initialized, so the demo stops.
		if (privateKey == null) return;

		try {
			String card1 = "1234";    String card2 = "5678";    String card3 = "9012";    String card4 = "3456";
			String cvc   = "098";     String password = "76";
			/*================== 데이터 송신자(public key 를 사용) ==================*/
			System.out.println("=============== 데이터 송신 데이터 처리 ================");
			Transfer sender = new E2EExtTransferImpl();
			sender.init(publicKey);

			// 데이터 송신자가 생성
			String cipherKey    = sender.getKey();

			// 데이터 송신자가 생성
			String cipherCard1  = sender.get(card1);
			String cipherCard2  = sender.get(card2);
			String cipherCard3  = sender.get(card3);
			String cipherCard4  = sender.get(card4);
			String cipherCvc    = sender.get(cvc);
			String cipherPassword = sender.get(password);
			System.out.println(sender.toString());

			/*================== 데이터 수신자(private key 를 사용) ==================*/
			System.out.println("=============== 데이터 수신 데이터 처리 ================");
			Transfer receiver = new E2EExtTransferImpl();

			// The receiver follows the required order: init with the private key, then setKey,
			// then get for each value.
			receiver.init(privateKey);
			receiver.setKey(cipherKey);

			String plainCard1 = receiver.get(cipherCard1);
			String plainCard2 = receiver.get(cipherCard2);
			String plainCard3 = receiver.get(cipherCard3);
			String plainCard4 = receiver.get(cipherCard4);
			String plainCvc   = receiver.get(cipherCvc);
			String plainPassword = receiver.get(cipherPassword);
			System.out.println(receiver.toString());


			System.out.println("============== 데이터 송/수신 데이터 검증 ==============");
			System.out.println("     Key : [" + cipherKey.length() + "] bytes, [" + cipherKey + "]");
			// Each line prints cipher length, plain, cipher and decrypted values, and appends a
			// mismatch marker when the decrypted value differs from the original.
			System.out.println("   Card1 : [" + "  "+cipherCard1.length() + "] bytes, [" + card1 + "][" + cipherCard1 + "][" + plainCard1+"]" + ((!card1.equals(new String(plainCard1)))?" - 불일치":""));
			System.out.println("   Card2 : [" + "  "+cipherCard2.length() + "] bytes, [" + card2 + "][" + cipherCard2 + "][" + plainCard2+"]" + ((!card2.equals(new String(plainCard2)))?" - 불일치":""));
			System.out.println("   Card3 : [" + "  "+cipherCard3.length() + "] bytes, [" + card3 + "][" + cipherCard3 + "][" + plainCard3+"]" + ((!card3.equals(new String(plainCard3)))?" - 불일치":""));
			System.out.println("   Card4 : [" + "  "+cipherCard4.length() + "] bytes, [" + card4 + "][" + cipherCard4 + "][" + plainCard4+"]" + ((!card4.equals(new String(plainCard4)))?" - 불일치":""));
			System.out.println("     CVC : [" + "  "+cipherCvc.length() + "] bytes, [" + cvc + "]["+cipherCvc+"][" + plainCvc + "]" + ((!cvc.equals(new String(plainCvc)))?" - 불일치":""));
			System.out.println("Password : [" + "  "+cipherPassword.length() + "] bytes, [" + password + "][" + cipherPassword + "][" + plainPassword + "]" + ((!password.equals(new String(plainPassword)))?" - 불일치":""));
		} catch (Exception ex) {}
	}
}
