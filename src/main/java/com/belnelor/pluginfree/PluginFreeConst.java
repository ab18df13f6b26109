package com.belnelor.pluginfree;

/******************************************************************************
 * PluginFree 가상키패드 보안 설정값 상수
 ******************************************************************************/
public final class PluginFreeConst {

    // 플러그인 프리 세션 키
	public static final String PLUGINFREE_SESSION_KEY = "BELNELOR_PLUGINFREE_SESSION_KEY";
	// 플러그인 프리 개인키
	public static final String PLUGINFREE_SESSION_PRIVATE_KEY = "PLUGINFREE_SESSION_PRIVATE_KEY";
	// 플러그인 프리 공개키
	public static final String PLUGINFREE_SESSION_PUBLIC_KEY = "PLUGINFREE_SESSION_PUBLIC_KEY";
	// 플러그인 프리 대칭키
	public static final String PLUGINFREE_SESSION_RANDOM_KEY = "BELNELOR_PLUGINFREE_RANDOM_KEY";
	// 플러그인 프리 대칭키 확장 값
	public static final String PLUGINFREE_SESSION_RANDOM_KEY_EXT = "BELNELOR_PLUGINFREE_RANDOM_KEY_EXT";
	// 플러그인 서버 대칭키
	public static final String PLUGINFREE_SESSION_READY_KEY = "BELNELOR_PLUGINFREE_READY_KEY";
	// 플러그인 대칭키 교환 값
	public static final String PLUGINFREE_SESSION_EXCHANGE_KEY = "BELNELOR_PLUGINFREE_EXCHANGE_KEY";
	// 기타 정보
    public static final String PLUGINFREE_DEFAULT = "DEFAULT";
    /**
     * Remote address source setting, "DEFAULT" or "HEADER", compared by string value.
     */
    public static final String PLUGINFREE_REMOTE_ADDRESS_DEFAULT = "DEFAULT";
    public static final String PLUGINFREE_REMOTE_ADDRESS_HEADER = "HEADER";
    /**
     * Both second-pass constants hold the same string "2ND", so the value alone does not tell
     * which setting it came from.
     */
    public static final String PLUGINFREE_NATIP_SCRIBE_2ND = "2ND";
    public static final String PLUGINFREE_HDD_SERIAL_SCRIBE_2ND = "2ND";
    public static final String PLUGINFREE_TRUE = "TRUE";    
    // 파라미터값 조회 권한 구분 상수
    public static final String SESSION_PARAM_SESSION = "SESSION";
    /**
     * Tags for where a parameter is looked up (session, request, response); matched by string.
     */
    public static final String SESSION_PARAM_REQUEST = "REQUEST";
    public static final String SESSION_PARAM_RESPONSE = "RESPONSE";
	// PluginFree 복호화 Mode
	public static final int DECRYPTION_MODE_ERROR = -1;
	/**
	 * Each error mode is its success mode plus one: 10/11 for the keyboard and 20/21 for the
	 * keypad. -1 is a failure with no mode.
	 */
	public static final int DECRYPTION_MODE_KEYBOARD = 10;
	public static final int DECRYPTION_MODE_KEYBOARD_ERROR = 11;
	public static final int DECRYPTION_MODE_KEYPAD = 20;
	public static final int DECRYPTION_MODE_KEYPAD_ERROR = 21;
	// PluginFree 운영 아키텍처 알고리즘 스펙
	public static final String ENCRYPTION_SPEC_USER_DEFINED_ALGORITHM = "USER_DEFINED";
	/**
	 * Spec names use the algorithm/mode/padding form, and "USER_DEFINED" falls outside it. Both of
	 * these use CBC with PKCS5 padding and differ only in the algorithm.
	 */
	public static final String ENCRYPTION_SPEC_ARIA256_CBC_PKCS5PADDING = "ARIA256/CBC/PKCS5Padding";
	public static final String ENCRYPTION_SPEC_AES256_CBC_PKCS5PADDING = "AES256/CBC/PKCS5Padding";
	// 시스템 속성 이름
	public static final String SYSTEM_WEBAPP_ROOT_PATH = "PLUGINFREE_WEBAPP_PATH";
	/**
	 * These are system property names, so changing the strings changes what a deployment has to
	 * set.
	 */
	public static final String SYSTEM_PROPERTIES_PATH = "PLUGINFREE_PROPERTIES_PATH";
	
	/** 가상키패드 키 값 암호화 단위 크기 */
    public static final int KEYPAD_ENCTYPT_BLOCK_SIZE = 96;
	/** SecureKey 암호화 단위 크기 */
    public static final int SECURE_KEY_ENCTYPT_BLOCK_SIZE = 64;
}
