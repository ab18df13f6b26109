package com.belnelor.pluginfree.keymanager;

import com.belnelor.common.cipher.Cipher;
import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.common.cipher.pad.Padding;
import com.belnelor.pluginfree.PluginFreeException;
import com.belnelor.pluginfree.modules.E2EExtKeyManager;
import com.belnelor.pluginfree.modules.PluginFreeConfig;
import com.belnelor.pluginfree.util.PKIUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

public class KeyManager {

	private PrivateKey privateKey = null;
	private PublicKey publicKey = null;
	
	private byte[] randomKey = null;
	private String[] keypadKeys = null;
	
	// 싱글턴 선언
	private static KeyManager instance = null;
	private static PluginFreeConfig config = null;
	/**
	 * Every call replaces the shared config and reruns init, even when the instance already
	 * exists.
	 */
	public static synchronized KeyManager getInstance(PluginFreeConfig config) throws PluginFreeException {
		if(instance == null) {
			synchronized (KeyManager.class) {
				if(instance == null) {
					instance = new KeyManager();
				}
			}
		}
		
		KeyManager.config = config;
		instance.init();
		return instance;
	}
	
	/**
	 * Throws E0034 until getInstance(config) has run once.
	 */
	public static KeyManager getInstance() throws PluginFreeException {
		if(instance == null || config == null) {
			throw new PluginFreeException("E0034", "키관리자가 초기화되지 않았습니다. 초기화 이후에 호출하십시오.");
		}
		
		return instance;
	}
	
	/**
	 * Mode precedence is static key first, then builtin key, then a generated pair.
	 */
	private void init() throws PluginFreeException {
		// Static Key 모드인 경우 초기화
		if(config.isUseStaticKey()) {
			initStaticKey();
		}
		// Builtin Key 모드인 경우 초기화
		else if(config.isUseBuiltinKey()) {
			initBuiltinKey();
		}
		// 개인키/공개키를 생성하는 경우 생성 로직 수행
		else {
			initKeyPair();
		}
	}

	/**
	 * 개인키 조회.
	 * 
	 * @return
	 * @throws PluginFreeException
	 */
	public PrivateKey privateKey() throws PluginFreeException {
		// With a null uuid this throws E0033 in builtin mode.
		return privateKey(null);
	}

	/**
	 * 개인키 조회
	 * 
	 * @param uuid
	 * @return
	 * @throws PluginFreeException
	 */
	public PrivateKey privateKey(String uuid) throws PluginFreeException {
		
		// 내장키 모드시 식별정보 필수
		if(config.isUseBuiltinKey()) {
			if(StringUtil.isBlank(uuid)) {
				throw new PluginFreeException("E0033", "내장키를 사용할 경우 식별값을 반드시 지정해야 합니다.");
			}
			
			// 내장키 조회
			try {
				return BuiltinKeyManager.getInstance().privateKey(uuid);
			} catch(Exception e) {
				// Any lookup failure, including an expired uuid or an empty key list, is wrapped
				// as E0035 with the cause's message appended.
				throw new PluginFreeException("E0035", "키를 찾는 과정에서 오류가 발생하였습니다. " + e.getMessage());
			}
		}
		
		return this.privateKey;
	}

	/**
	 * 공개키 조회
	 * 
	 * @return
	 * @throws PluginFreeException
	 */
	public PublicKey publicKey() throws PluginFreeException {
		return publicKey(null, null);
	}

	/**
	 * 공개키 조회
	 * 
	 * @param uuid
	 * @return
	 */
	public PublicKey publicKey(String uuid) throws PluginFreeException {
		return publicKey(uuid, null);
	}
	
	/**
	 * 공개키 조회
	 * 
	 * @param uuid
	 * @param vendor
	 * @return
	 */
	public synchronized PublicKey publicKey(String uuid, String vendor) throws PluginFreeException {
		
		// 보안모듈 키추출 모드인 경우
		if(!StringUtil.isBlank(vendor)) {
			// A non-blank vendor takes priority over every key mode.
			return E2EExtKeyManager.getInstance().get(vendor);
		}
		
		// 내장키 모드시 식별정보 필수
		if(config.isUseBuiltinKey()) {
			if(StringUtil.isBlank(uuid)) {
				throw new PluginFreeException("E0033", "내장키를 사용할 경우 식별값을 반드시 지정해야 합니다.");
			}
			
			// 내장키 조회
			try {
				return BuiltinKeyManager.getInstance().publicKey(uuid);
			} catch(Exception e) {
				throw new PluginFreeException("E0035", "키를 찾는 과정에서 오류가 발생하였습니다. " + e.getMessage());
			}
		}
		
		return this.publicKey;
	}

	/**
	 * 논리망분리 랜덤키 조회
	 * 
	 * @return
	 * @throws PluginFreeException
	 */
	public byte[] randomKey() throws PluginFreeException {
		return randomKey(null);
	}

	/**
	 * 논리망분리 랜덤키 조회
	 * 
	 * @param uuid
	 * @return
	 * @throws PluginFreeException
	 */
	public synchronized byte[] randomKey(String uuid) throws PluginFreeException {
		
		// 내장키 모드시 식별정보 필수
		if(config.isUseBuiltinKey()) {
			if(StringUtil.isBlank(uuid)) {
				throw new PluginFreeException("E0033", "내장키를 사용할 경우 식별값을 반드시 지정해야 합니다.");
			}
			
			// 내장키 조회
			try {
				return BuiltinKeyManager.getInstance().randomKey(uuid);
			} catch(Exception e) {
				throw new PluginFreeException("E0035", "키를 찾는 과정에서 오류가 발생하였습니다. " + e.getMessage());
			}
		}
		
		// Static Key 모드시 셋팅된 랜덤키 반환, 동적 랜덤키 생성모드의 경우 임시로 랜덤키 생성하여 반환
		if(config.isUseStaticKey()) {
			return this.randomKey;
		}
		else {
			// Nothing is stored, so each call gets its own new bytes.
			return CipherUtil.getSecureRandomBytes(32);	// 랜덤키 모드에서 대칭키 길이는 항상 32byte
		}
	}

	/**
	 * 가상키패드 랜덤키 1벌 조회
	 * 
	 * @return
	 * @throws PluginFreeException
	 */
	public String keypadKey() throws PluginFreeException {
		return keypadKey(null);
	}

	/**
	 * 가상키패드 랜덤키 1벌 조회
	 * 
	 * @param uuid
	 * @return
	 * @throws PluginFreeException
	 */
	public synchronized String keypadKey(String uuid) throws PluginFreeException {
		
		// 내장키 모드시 식별정보 필수
		if(config.isUseBuiltinKey()) {
			if(StringUtil.isBlank(uuid)) {
				throw new PluginFreeException("E0033", "내장키를 사용할 경우 식별값을 반드시 지정해야 합니다.");
			}
			
			// 내장키 조회
			try {
				return BuiltinKeyManager.getInstance().keypadKey(uuid);
			} catch(Exception e) {
				throw new PluginFreeException("E0035", "키를 찾는 과정에서 오류가 발생하였습니다. " + e.getMessage());
			}
		}
		
		// Static Key 모드시 셋팅된 가상키패드키 반환, 동적 랜덤키 생성모드의 경우 임시로 랜덤키 생성하여 반환
		if(config.isUseStaticKey()) {
			try {
				// The same uuid always maps to the same keypad key, and there is no timestamp
				// check here. A null or empty keypadKeys array fails inside the try and is
				// reported as E0035.
				BuiltinKeyIndexer indexer = new BuiltinKeyIndexer(uuid);
				int index = indexer.getKeypadIndex() % keypadKeys.length;
				return keypadKeys[index];
			} catch(Exception e) {
				throw new PluginFreeException("E0035", "키를 찾는 과정에서 오류가 발생하였습니다. " + e.getMessage());
			}
		}
		else {
			return CipherUtil.getSecureRandom(6);
		}
	}

	/**
	 * 내장키 초기화
	 * 
	 * @throws PluginFreeException
	 */
	private void initBuiltinKey() throws PluginFreeException {
		BuiltinKeyManager.getInstance().init(config.getBuiltinKeyPath(), config.getBuiltinKeyTimeout(), 
				config.getBuiltinRSAKeySize(), config.getBuiltinEncryptionKeySize(), config.getBuiltinKeypadKeySize());
	}

	/**
	 * 스태틱키 초기화
	 * 
	 * @throws PluginFreeException
	 */
	private void initStaticKey() throws PluginFreeException {
		
		byte[] staticServerKey = config.getStaticServerKey();
		PublicKey staticPublicKey = config.getStaticPublicKey();
		PrivateKey staticPrivateKey = config.getStaticPrivateKey();
		String[] staticKeypadKey = config.getStaticKeypadKey();
		
		// The keypad key array is not checked here and may stay null.
		if(staticServerKey == null || staticPublicKey == null || staticPrivateKey == null) {
			throw new PluginFreeException("E0036", "고정키 사용을 위한 필수값이 설정되지 않았습니다.");
		}
		
		try {
			// Static Key 값 설정
			this.publicKey = staticPublicKey;
			this.privateKey = staticPrivateKey;
			
			this.randomKey = staticServerKey;
			this.keypadKeys = staticKeypadKey;
		} catch(Exception e) {
			throw new PluginFreeException("E0037", "올바르지 않은 공개키/개인키 규격입니다. 정상적인 값으로 호출하십시오.");
		}
	}

	/**
	 * RSA 키쌍 생성
	 * 
	 * @throws PluginFreeException
	 */
	private void initKeyPair() throws PluginFreeException {
		// 현재 키쌍이 없을 경우에만 최초 생성하도록 적용
		if(this.publicKey == null || this.privateKey == null) {
			try {
				// 공개키 생성
				KeyPair keyPair = PKIUtil.generateKeyPair();
				PublicKey publicKey = keyPair.getPublic();
				PrivateKey privateKey = keyPair.getPrivate();
				
				// 개인키 복호화 테스트
				Cipher rsaCipher = Cipher.getInstance(Cipher.RSA_CIPHER, Cipher.ECB, Padding.OAEP);
				String dummy = "belneLor Plugin Free Service";
				rsaCipher.init(Cipher.ENCRYPT, publicKey);
				byte[] cipherBytes = rsaCipher.doFinal(dummy.getBytes());
				
				rsaCipher.init(Cipher.DECRYPT, privateKey);
				byte[] plainBytes = rsaCipher.doFinal(cipherBytes);
				
				String plain = new String(plainBytes);
				if(!dummy.equals(plain)) {
					// This E0039 is caught by the catch below and rethrown as E0038.
					throw new PluginFreeException("E0039", "RSA 공개키쌍을 통해 암복호화를 할 수 없습니다. 올바른 보안사업자를 사용하십시오.");
				}
				
				System.out.println("belneLor Plugin Free Service, Security initialized successfully.");
				
				// 공개키, 개인키를 각 변수에 적재
				this.publicKey = publicKey;
				this.privateKey = privateKey;
			} catch(Exception e) {
				throw new PluginFreeException("E0038", "RSA 공개키쌍을 생성할 수 없습니다. 올바른 보안사업자를 사용하십시오.");
			}
		}
	}
}
