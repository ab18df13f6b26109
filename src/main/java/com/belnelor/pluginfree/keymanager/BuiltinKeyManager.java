/*
 * Holds process-wide lists of RSA key pairs, random keys and keypad keys read from a
 * pipe-delimited file, and hands out one of each per identifier. init sets the expiry window and
 * loads the file. The lookup methods then check the identifier's leading millisecond timestamp,
 * derive indices through BuiltinKeyIndexer and reduce them modulo each list's size. main and
 * makeBuiltinKeys print keys in the same field order that load parses.
 */
package com.belnelor.pluginfree.keymanager;

import com.belnelor.common.cipher.Cipher;
import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.common.cipher.pad.Padding;
import com.belnelor.pluginfree.util.PKIUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BuiltinKeyManager {
	/**
	 * Expiry window in milliseconds read by indexer. Because it is static, init replaces it for
	 * all callers, and a value of zero or less disables the check.
	 */
	static int timeout = 600000; // 10분
	
	private List<PublicKey> publicKeys = null;
	private List<PrivateKey> privateKeys = null;
	
	private List<byte[]> randomKeys = null;
	private List<String> keypadKeys = null;
	
	// 싱글톤 생성
	private static BuiltinKeyManager instance = null;
	public static synchronized BuiltinKeyManager getInstance() {
		if(instance == null) {
			synchronized (KeyManager.class) {
				if(instance == null) {
					instance = new BuiltinKeyManager();
				}
			}
		}
		
		return instance;
	}
	
	private BuiltinKeyManager() {
		publicKeys = new ArrayList<PublicKey>();
		privateKeys = new ArrayList<PrivateKey>();
		
		randomKeys = new ArrayList<byte[]>();
		keypadKeys = new ArrayList<String>();
	}
	
	/**
	 * Must run before any lookup, since the lists start empty and a modulo by an empty list's size
	 * throws ArithmeticException. Each call appends to the lists rather than clearing them.
	 */
	public void init(String builtinKeyPath, int timeout, int rsaKeySize, int encryptionKeySize, int keypadKeySize) {
		BuiltinKeyManager.timeout = timeout;
		load(builtinKeyPath, rsaKeySize, encryptionKeySize, keypadKeySize);
	}
	
	public PublicKey publicKey(String uuid) throws Exception {
		BuiltinKeyIndexer indexer = indexer(uuid);
		int index = indexer.getRSAIndex();
		// Key pairs are added together and share the RSA index, so one identifier gets the two
		// halves of the same pair.
		return publicKeys.get(index % publicKeys.size());
	}
	
	public PrivateKey privateKey(String uuid) throws Exception {
		BuiltinKeyIndexer indexer = indexer(uuid);
		int index = indexer.getRSAIndex();
		return privateKeys.get(index % privateKeys.size());
	}
	
	public byte[] randomKey(String uuid) throws Exception {
		BuiltinKeyIndexer indexer = indexer(uuid);
		int index = indexer.getRandomIndex();
		return randomKeys.get(index % randomKeys.size());
	}
	
	public String keypadKey(String uuid) throws Exception {
		// Keypad lookups skip the timestamp check, so an identifier past the expiry window still
		// resolves here.
		BuiltinKeyIndexer indexer = indexer(uuid, false);
		int index = indexer.getKeypadIndex();
		return keypadKeys.get(index % keypadKeys.size());
	}
	
	private static BuiltinKeyIndexer indexer(String uuid) throws Exception {
		return indexer(uuid, true);
	}
	
	private static BuiltinKeyIndexer indexer(String uuid, boolean checkTimestamp) throws Exception {
		if(uuid == null) {
			throw new RuntimeException("올바르지 않은 식별정보입니다.");
		}
		
		// 설정 timeout 값이 있을 경우 유효시간 체크 수행
		if(checkTimestamp && timeout > 0) {
			long timestamp = -1;
			// A 13-character identifier is parsed whole. A longer one uses its first 13
			// characters, skipping one leading zero, so "01234567890123x" parses 1234567890123.
			// Non-digit characters make parseLong throw.
			if(uuid.length() == 13) {
				timestamp = Long.parseLong(uuid);
			}
			else if(uuid.length() > 13) {
				if(uuid.startsWith("0")) {
					timestamp = Long.parseLong(uuid.substring(1, 14));
				}
				else {
					timestamp = Long.parseLong(uuid.substring(0, 13));
				}
			}
			else {
				throw new RuntimeException("올바르지 않은 식별정보입니다.");
			}
			
			if(timestamp < 0) {
				throw new RuntimeException("올바르지 않은 식별정보입니다.");
			}
			
			long now = new Date().getTime();
			// With timeout 600000, a timestamp 600001 ms before now is rejected and one 600000 ms
			// before now passes. Timestamps later than now also pass.
			if(timestamp < now - timeout) {
				throw new RuntimeException("만료된 식별정보입니다.");
			}
		}
		
		return new BuiltinKeyIndexer(uuid);
	}
	
	private void load(String filePath, int rsaKeySize, int encryptionKeySize, int keypadKeySize) {
		String rootPath = System.getProperty("PLUGINFREE_WEBAPP_PATH");
		
		if (!StringUtil.isBlank(filePath)) {
			
			FileReader fr = null;
			BufferedReader br = null;
			
			try {
				
				// If the PLUGINFREE_WEBAPP_PATH property is unset, string concatenation inserts
				// the text null before /WEB-INF.
				filePath = filePath.replace("%WEB-INF%", rootPath + "/WEB-INF");
				
				File file = new File(filePath);
				if (!file.exists() || !file.canRead()) {
					System.out.println("belneLor Plugin Free Service, [" + filePath + "] to this file does not exist or does not have read permissions.");
					return;
				} else {
					System.out.println("belneLor Plugin Free Service, [" + filePath + "] was found.");
				}
				
				fr = new FileReader(file);
				br = new BufferedReader(fr);
				
				int rasKeyCount = 0;
				int keypadKeyCount = 0;
				int randomKeyCount = 0;
				
				String line = null;
				while ((line = br.readLine()) != null) {
					if (!StringUtil.isBlank(line)) {
						// The regex [|] matches a literal pipe. Lines with fewer than four fields
						// are skipped, and fields after the fourth are ignored.
						String[] data = line.split("[|]");
						if (data != null && data.length >= 4) {
							String ranstr = data[0];
							String kpdstr = data[1];
							String pubstr = data[2];
							String pristr = data[3];
							// Random 키 로드
							if (!StringUtil.isBlank(ranstr) && randomKeyCount <encryptionKeySize) {
								try {									
									// The random field is trimmed, then hex-decoded. If decoding
									// fails, that line adds no random key, but its other fields
									// still load.
									byte[] bytes = StringUtil.hexDecode(ranstr.trim());
									randomKeys.add(bytes);
									randomKeyCount++;
								} catch (Exception e) {
									// Do nothing.
								}
							}
							
							// KeyPad 키 로드
							if (!StringUtil.isBlank(kpdstr) && keypadKeyCount < keypadKeySize) {
								// Keypad fields are stored as raw, untrimmed strings.
								keypadKeys.add(kpdstr);
								keypadKeyCount++;
							}
							
							// RSA 키 로드
							if (!StringUtil.isBlank(pubstr) && !StringUtil.isBlank(pristr)
									&& rasKeyCount < rsaKeySize) {
								try {
									// 공개키 처리
									byte[] bytes = StringUtil.hexDecode(pubstr);
									X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(bytes);
									KeyFactory keyFact = KeyFactory.getInstance("RSA");
									PublicKey publicKey = keyFact.generatePublic(pubKeySpec);
									
									// 암복호화용 개인키 처리

									byte[] bytes2 = StringUtil.hexDecode(pristr);
									PKCS8EncodedKeySpec priKeySpec = new PKCS8EncodedKeySpec(bytes2);
									KeyFactory keyFact2 = KeyFactory.getInstance("RSA");
									PrivateKey privateKey = keyFact2.generatePrivate(priKeySpec);
									
									// 공개키, 개인키 적재
									if(publicKey != null && privateKey != null) {
										publicKeys.add(publicKey);
										privateKeys.add(privateKey);
										rasKeyCount++;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							// The stop checks only the random and RSA caps, so keypad keys on
							// later lines are not read once those two caps are reached.
							if(randomKeyCount >= encryptionKeySize && rasKeyCount >= rsaKeySize) {
								break;
							}
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(br != null) {
					try {
						br.close();
					} catch (IOException e) {}
				}
				if(fr != null) {
					try {
						fr.close();
					} catch (IOException e) {}
				}
			}
			
			// This only logs. The keypad list is not checked, and nothing prevents later lookups
			// against empty lists.
			if (randomKeys.size() == 0 || publicKeys.size() == 0) {
				System.out.println("belneLor Plugin Free Service, Could not read the value from the file[" + filePath +"].");
			}
		}
	}
	
	public static void main(String[] args) throws Exception {
		// Prints 2048 numbered lines; a line reads null when generation failed for it.
		for(int i = 0; i < 2048; i++) {
			String keystr = makeBuiltinKeys();
			System.out.println(String.format("%4d : %s", i + 1, keystr));
		}
	}
	
	private static String makeBuiltinKeys() {
		try {
			KeyPair keyPair = PKIUtil.generateKeyPair();
			PublicKey publicKey = keyPair.getPublic();
			PrivateKey privateKey = keyPair.getPrivate();

			// Round-trips a fixed text through RSA/ECB/OAEP, so a pair is emitted only if it
			// decrypts back to that text. A mismatch or any exception returns null.
			Cipher rsaCipher = Cipher.getInstance(Cipher.RSA_CIPHER, Cipher.ECB, Padding.OAEP);
			String dummy = "belneLor Plugin Free Service";
			rsaCipher.init(Cipher.ENCRYPT, publicKey);
			byte[] cipherBytes = rsaCipher.doFinal(dummy.getBytes());

			rsaCipher.init(Cipher.DECRYPT, privateKey);
			byte[] plainBytes = rsaCipher.doFinal(cipherBytes);

			String plain = new String(plainBytes);
			if (!dummy.equals(plain)) {
				return null;
			}
			
			// DER 형식으로 Byte 배열을 생성 후 hex 인코딩
			byte[] pubkbytes = publicKey.getEncoded();
			String pubstr = StringUtil.hexEncode(pubkbytes);

			// DER 형식으로 Byte 배열을 생성 후 hex 인코딩
			byte[] prikbytes = privateKey.getEncoded();
			String pristr = StringUtil.hexEncode(prikbytes);
			
			// 키패드키 생성
			String kpdstr = CipherUtil.getSecureRandom(6);
			
			// 랜덤키 생성
			String ranstr = CipherUtil.getSecureRandom(32);
			
			return String.format("%s|%s|%s|%s", ranstr, kpdstr, pubstr, pristr);
		} catch (Exception e) {
			return null;
		}
	}
}
