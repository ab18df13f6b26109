/*
 * Splits sensitive values between a sender and a receiver using a random symmetric key that
 * travels wrapped in RSA. A sender is set up with a public key: init makes the symmetric key,
 * getKey returns it RSA-encrypted as hex, and get ARIA-encrypts values into hex. A receiver is set
 * up with a private key: setKey unwraps that hex key, and get then decrypts the sender's hex
 * output. The required order is init, then getKey or setKey, then get. main runs one sender and
 * one receiver in a single process to show the round trip.
 */
package com.belnelor.pluginfree.transfer;

import com.belnelor.common.cipher.Cipher;
import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.common.cipher.pad.Padding;
import com.belnelor.pluginfree.PluginFreeException;
import com.belnelor.pluginfree.util.PKIUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Which of publicKey or privateKey is set decides the mode, and keyBytes holds the ARIA key shared
 * by both sides.
 */
public class DefaultTransferImpl extends AbstractTransfer {

	/** 개인키 */
	private PrivateKey privateKey = null;
	/** 공개키 */
	private PublicKey  publicKey  = null;
	/** 초기화 벡터 */
	private byte[] IV = {(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,
		(byte)0x00,(byte)0x00,(byte)0x00,
		(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,
		(byte)0x00,(byte)0x00};
	/** byte로된 대칭키 */
	private byte[] keyBytes = null;

	/**
	 * 초기화
	 */
	public void init(Object obj) throws PluginFreeException {
		// A null argument fails before any field changes, so earlier state stays as it was.
		if (obj == null) {
			throw new PluginFreeException("INIT_ERROR", "초기화를 위한 객체 인자값이 없습니다.");
		}

		// Sender mode makes the symmetric key here, so get works even if getKey is never called.
		if (obj instanceof PublicKey) {
			this.publicKey = (PublicKey)obj;
			try {
				// 키생성
				String key =  CipherUtil.getSecureRandom(16);
				// These bytes are both what getKey wraps with RSA and the ARIA key that get uses.
				keyBytes = key.getBytes();
			} catch (Exception e) {
				throw new PluginFreeException("MAKE_KEY_ERROR", "암호화키를 생성할 수 없습니다.");
			}
		} else if (obj instanceof PrivateKey) {
			// Receiver mode leaves keyBytes unchanged, so get fails with STATE_ERROR until setKey
			// supplies the key.
			this.privateKey = (PrivateKey)obj;
		} else {
			throw new PluginFreeException("OBJECT_ERROR", "초기화를 위한 객체 인자값이 없습니다.");
		}
	}

	/** 대칭키 */
	public String getKey() throws PluginFreeException {
		// Only a sender holds the key bytes it made itself, so wrapping needs the public key.
		if (publicKey == null) {
			throw new PluginFreeException("PUBLICKEY_ERROR", "공개키가 초기화되지 않았거나 사용가능한 공개키가 아닙니다.");
		}
		try {
			// 대칭키암호화부분
			Cipher cipher = Cipher.getInstance(Cipher.RSA_CIPHER, Cipher.ECB, Padding.PKCS1);
			cipher.init(Cipher.ENCRYPT, publicKey);

			byte[] keyHashBytes = cipher.doFinal(keyBytes);
			// 결과는 16진수 문자열
			return StringUtil.hexEncode(keyHashBytes);
		} catch (Exception e) {
			throw new PluginFreeException("ENCRYPT_ERROR", "인자값을 공개키로 암호화할 수 없습니다.");
		}
	}
	
	/** 대칭키를 설정 */
	public void setKey(String cipherKey) throws PluginFreeException {
		if (privateKey == null) {
			throw new PluginFreeException("PRIVATEKEY_ERROR", "개인키가 초기화되지 않았거나 사용가능한 개인키가 아닙니다.");
		}
		try {
			// This reverses getKey: hex to bytes, then RSA decryption with the matching private
			// key.
			byte[] cipherKeyBytes = StringUtil.hexDecode(cipherKey);
			// 대칭키복호화부분
			Cipher cipher = Cipher.getInstance(Cipher.RSA_CIPHER, Cipher.ECB, Padding.PKCS1);
			cipher.init(Cipher.DECRYPT, privateKey);

			// The unwrapped bytes replace any earlier key, so a later setKey call overrides an
			// earlier one.
			this.keyBytes = cipher.doFinal(cipherKeyBytes);
		} catch (Exception e) {
			throw new PluginFreeException("DECRYPT_ERROR", "인자값을 개인키로 암호화키값으로 복호화할 수 없습니다.");
		}	
	}

	/**
	 * 데이터를 전송하기 위해 암/복호화 진행
	 */
	public String get(String source) throws PluginFreeException {
		// Because && binds tighter than ||, this throws when keyBytes is null or when neither key
		// is set; a receiver that skipped setKey hits the first case.
		if (keyBytes == null || (publicKey == null) && (privateKey == null)) {
			throw new PluginFreeException("STATE_ERROR", "정상적으로 초기화가 완료되지 않았습니다. 초기화를 먼저 진행하십시오.");
		}
	
		try {
			Cipher cipher;
			
			// Both sides build the same ARIA, CBC, PKCS5 cipher with the same IV field, which
			// decryption needs in order to reverse encryption.
			cipher = Cipher.getInstance(Cipher.ARIA_CIPHER, Cipher.CBC, Padding.PKCS5);
			cipher.setOption(Cipher.PARAM_IV, IV);
			
			// The public key is checked first, so an object that has both keys encrypts.
			if (this.publicKey != null) { // 암호모드
				
				// When a request is attached, a non-empty parameter named by source replaces it;
				// get("card") with card=1234 encrypts "1234", and without that parameter it
				// encrypts the text "card".
				if (request != null) {
					String parameter = request.getParameter(source);
					source = (parameter == null || "".equals(parameter)) ? source : parameter;
				}
				
				cipher.init(Cipher.ENCRYPT, keyBytes);
				// PKCS5 pads to the 16-byte ARIA block, so "1234" (4 bytes) becomes 16 bytes and
				// 32 hex characters, and a 16-byte input becomes 32 bytes and 64 hex characters.
				byte[] dataBytes = cipher.doFinal(source.getBytes());
				// 값 16진수 문자열
				return StringUtil.hexEncode(dataBytes);
			
			} else if (this.privateKey != null) { // 복호모드
				
				try {
					cipher.init(Cipher.DECRYPT, keyBytes);
					byte[] dataBytes = cipher.doFinal(StringUtil.hexDecode(source));
					// Decoded bytes become text with the platform charset, the same one the
					// sender's getBytes used.
					return new String(dataBytes);
				} catch (Exception ex) {
					throw new PluginFreeException("DECRYPT_ERROR", "인자값을 정상적으로 복호화할 수 없습니다.");
				}
				
			}
		} catch (PluginFreeException pe) {
			// A PluginFreeException is rethrown so its code is kept; any other exception ends at
			// return null.
			throw pe;
		} catch (Exception ex) { 
		}
		return null;
	}

	/**
	 * 텍스트 리포팅하지 말 것
	 */
	@Override
	public String toString() {		
		StringBuilder sb = new StringBuilder();
		
		// Only the sender shows key text, while both modes report whether keyBytes is set.
		if (this.publicKey != null) { // 송신모드
			String keyPEMString = null;
			try {
				byte[] key = this.publicKey.getEncoded();
				// The public key is rebuilt from its X.509 encoding through an RSA KeyFactory
				// before PKIUtil writes it as PEM.
				X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(key);
				KeyFactory keyFact1 = KeyFactory.getInstance("RSA");   
				PublicKey publickey = keyFact1.generatePublic(pubKeySpec);
		
				keyPEMString = PKIUtil.writePublicKey(publickey);
			} catch (Exception ex) {
			}
			sb.append("실행모드 : 송신모드(암호화)\n");
			sb.append("암호화키 : " + (keyBytes == null ? "없음" : "설정됨") + "\n");
			sb.append("공 개 키 :\n" + keyPEMString + "\n");
			
		} else if (this.privateKey != null) { // 수신모드
			sb.append("실행모드 : 수신모드(복호화)\n");
			sb.append("복호화키 : " + (keyBytes == null ? "없음" : "설정됨") + "\n");
		}
		
		return sb.toString();
	}
	
	/**
	 * Sample run that keeps the sender and receiver in one process, with the keys built from hex
	 * DER encodings.
	 */
	public static void main(String[] args) {
		PublicKey pubkey = null;
		PrivateKey privkey = null;
		
		try {
			// 공개키
			String pubstr = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100a06e8363a9da248d179ba43bbabf4d73ef95718c0f5c67fabad6bf3b11b3ea1158e103b2f227afffa00ec8a5c7593e0d99e274b8671eec44ed066def2c37b256bc7b1e2fa7fae685d17e13c8bd810770ed6b8567395215b492cd1f2541d85dd098adab1cf048f4326c380cd4b06d5ab4a7c01834da597974f56cdca68bb56276091fc14a5f8d649ce78849de3995f136c07d289fec850cdb41c45944b131bd7a6c347b1c60612dc44027a9c910b171d9559f492e9d3cb14becedb5b448fed6b78b41de290e535a718f4f0c7f817eff8cab032c6284db3d64ce3e978e479d6289784294c20daec5eef271b9124569e6744857fcfe8968843b83607764a96a2c9f0203010001";
			X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(StringUtil.hexDecode(pubstr));;
			KeyFactory keyFact1 = KeyFactory.getInstance("RSA");   
			pubkey = keyFact1.generatePublic(pubKeySpec);
			
			// 개인키
			String pristr = "PRIVATE_KEY_HEX_PLACEHOLDER";
			PKCS8EncodedKeySpec privKeySpec1 = new PKCS8EncodedKeySpec(StringUtil.hexDecode(pristr));
			KeyFactory keyFact2 = KeyFactory.getInstance("RSA");   
			privkey = keyFact2.generatePrivate(privKeySpec1);
		} catch (Exception e) {
			
		}

		// If either key could not be built, the sample stops without output.
		if (pubkey == null || privkey == null) {
			return;
		}
		
		try {
			String card1 = "1234";
			String card2 = "5678";
			String card3 = "9012";
			String card4 = "3456";
			String cvc = "098";
			String password = "76";
			
			// 데이터 송신 처리부분 - 이곳에서는 샘플수행을 위해서 송/수신 모듈이 동시에 존재한다.
			System.out.println("=============== 데이터 송신 데이터 처리 ================");
			Transfer transfer1 = new DefaultTransferImpl();
			transfer1.init(pubkey);

			// This hex string is the only key material passed from the sender to the receiver.
			String key = transfer1.getKey();
			String encodedCard1 = transfer1.get(card1);
			String encodedCard2 = transfer1.get(card2);
			String encodedCard3 = transfer1.get(card3);
			String encodedCard4 = transfer1.get(card4);
			String encodedcvc = transfer1.get(cvc);			
			String encodedPassword = transfer1.get(password);
			
			System.out.println(transfer1.toString());
			
			// 데이터 수신 후처리 부분 - 이곳에서는 샘플수행을 위해서 송/수신 모듈이 동시에 존재한다.
			System.out.println("=============== 데이터 수신 데이터 처리 ================");
			Transfer transfer2 = new DefaultTransferImpl();
			transfer2.init(privkey);
			// setKey has to come before the receiver's get calls, because until then keyBytes is
			// null.
			transfer2.setKey(key);
			String decodedCard1 = transfer2.get(encodedCard1);
			String decodedCard2 = transfer2.get(encodedCard2);
			String decodedCard3 = transfer2.get(encodedCard3);
			String decodedCard4 = transfer2.get(encodedCard4);
			String decodedcvc = transfer2.get(encodedcvc);
			String decodedPassword = transfer2.get(encodedPassword);
			
			System.out.println(transfer2.toString());
			
			// 검증부분
			System.out.println("============== 데이터 송/수신 데이터 검증 ==============");
			System.out.println("     Key : [" + key.length() + "] bytes, [" + key + "]");
			// Each line prints the plain value, its hex ciphertext and the decrypted text, and
			// marks any value that did not survive the round trip.
			System.out.println("   Card1 : [  " + encodedCard1.length() + "] bytes, ["+card1+"][" + encodedCard1 + "][" + decodedCard1 + "]" + (card1.equals(new String(decodedCard1)) ? "" : " - 불일치"));
			System.out.println("   Card2 : [  " + encodedCard2.length() + "] bytes, ["+card2+"][" + encodedCard2 + "][" + decodedCard2 + "]" + (card2.equals(new String(decodedCard2)) ? "" : " - 불일치"));
			System.out.println("   Card3 : [  " + encodedCard3.length() + "] bytes, ["+card3+"][" + encodedCard3 + "][" + decodedCard3 + "]" + (card3.equals(new String(decodedCard3)) ? "" : " - 불일치"));
			System.out.println("   Card4 : [  " + encodedCard4.length() + "] bytes, ["+card4+"][" + encodedCard4 + "][" + decodedCard4 + "]" + (card4.equals(new String(decodedCard4)) ? "" : " - 불일치"));
			System.out.println("     CVC : [  " + encodedcvc.length() + "] bytes, ["+cvc+"][" + encodedcvc + "][" + decodedcvc + "]" + (cvc.equals(new String(decodedcvc)) ? "" : " - 불일치"));
			System.out.println("Password : [  " + encodedPassword.length() + "] bytes, ["+password+"][" + encodedPassword + "][" + decodedPassword + "]" + (password.equals(new String(decodedPassword)) ? "" : " - 불일치"));
		} catch (Exception e) {
		}	
	}
}
