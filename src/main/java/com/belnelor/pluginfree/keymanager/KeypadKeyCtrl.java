/*
 * Resolves a string keypad key for one client identifier and one keypad identifier, using the same
 * three sources as the session key controller. Built-in mode asks KeyManager with both ids joined,
 * static mode asks with the keypad id alone, and session mode draws a fresh key and stores it in
 * the session map. The constructor runs set() to obtain the key (and store it in session mode) or
 * get() to read it back. The first constructor derives the keypad id from input and form names
 * through KeyPadCodeFactory.makeUuid.
 */
package com.belnelor.pluginfree.keymanager;

import com.belnelor.keypad.modules.KeyPadCodeFactory;
import com.belnelor.pluginfree.PluginFreeException;
import com.belnelor.pluginfree.PluginFreeSession;
import com.belnelor.pluginfree.logger.ILogger;
import com.belnelor.pluginfree.logger.LoggerFactory;
import com.belnelor.pluginfree.modules.PluginFreeConfig;
import com.belnelor.pluginfree.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 키패드 키 컨트롤러
 */
public class KeypadKeyCtrl {

    private static ILogger logger = LoggerFactory.getInstance();
    private static String className = KeypadKeyCtrl.class.getCanonicalName();

    private String uuid = null;
    private String keypadUuid = null;
    private PluginFreeSession session = null;
    private String randomKey = null;

    /**
     * Because the keypad id is derived from field and form names, set and get calls made with the
     * same names address the same key.
     */
    public KeypadKeyCtrl(PluginFreeSession session, String uuid, String[] inputNames, String formName, boolean isSetMode) throws PluginFreeException {
        this(session, uuid, KeyPadCodeFactory.makeUuid(inputNames, formName), isSetMode);
    }

    public KeypadKeyCtrl(PluginFreeSession session, String uuid, String keypadUuid, boolean isSetMode) throws PluginFreeException {
        this.uuid = uuid;
        this.keypadUuid = keypadUuid;
        this.session = session;

        if (isSetMode) {
            set();
		} else {
			get();
        }
    }

    /**
     * In session mode every call draws a new key and overwrites the stored entry for this keypad
     * id, so a key handed out by an earlier set() is replaced.
     */
    @SuppressWarnings("unchecked")
	private void set() throws PluginFreeException {
        if (StringUtil.isBlank(uuid)) {
            logger.error(className, "set(boolean isKeypad)", "E0002, 클라이언트 식별값이 없습니다.");
            throw new PluginFreeException("E0002", "클라이언트 식별값이 없습니다.");
		}

        PluginFreeConfig config = PluginFreeConfig.getInstance();
        if (config.isUseBuiltinKey()) {
            if (StringUtil.isBlank(uuid) || StringUtil.isBlank(keypadUuid)) {
                throw new PluginFreeException("E0033", "내장키를 사용할 경우 식별값을 반드시 지정해야 합니다.");
            }
            KeyManager km = KeyManager.getInstance();
            // The two ids are joined with no separator, e.g. "ab" and "cd" give "abcd"; get()
            // builds the same string.
            this.randomKey = km.keypadKey(uuid + keypadUuid);
        } else if (config.isUseStaticKey()) {
            KeyManager km = KeyManager.getInstance();
            this.randomKey = km.keypadKey(keypadUuid);
		} else {
			if (this.session == null) {
				throw new PluginFreeException("E0040", "세션이 반드시 필요한 암호화방식입니다.");
			}

        	Map<String, String> sessionMap = (Map<String, String>) this.session.get("BELNELOR_PLUGINFREE_SESSION_KEY");
            if (sessionMap == null) {
                sessionMap = new ConcurrentHashMap<>();
            }

			KeyManager km = KeyManager.getInstance();
            this.randomKey = km.keypadKey();
			// The entry name uses only the keypad id, not uuid, and get() looks it up the same
			// way.
			sessionMap.put("NEW_KEYPAD_RANDOM_KEY_" + keypadUuid, this.randomKey);
            session.set("BELNELOR_PLUGINFREE_SESSION_KEY", sessionMap);
        }
    }

    /**
     * Reads what set() produced; in session mode a missing map throws E0001, but a missing entry
     * just leaves randomKey null.
     */
    @SuppressWarnings("unchecked")
	private void get() throws PluginFreeException {
        if (StringUtil.isBlank(uuid)) {
        	logger.error(className, "get()", "E0002, 클라이언트 식별값이 없습니다.");
        	throw new PluginFreeException("E0002", "클라이언트 식별값이 없습니다.");
        }
        
        PluginFreeConfig config = PluginFreeConfig.getInstance();
        if (config.isUseBuiltinKey()) {
            if (StringUtil.isBlank(uuid) || StringUtil.isBlank(keypadUuid)) {
                throw new PluginFreeException("E0033", "내장키를 사용할 경우 식별값을 반드시 지정해야 합니다.");
            }
            KeyManager km = KeyManager.getInstance();
            randomKey = km.keypadKey(uuid + keypadUuid);
        } else if (config.isUseStaticKey()) {
            KeyManager km = KeyManager.getInstance();
            this.randomKey = km.keypadKey(keypadUuid);
		} else {
			if (this.session == null) {
				throw new PluginFreeException("E0040", "세션이 반드시 필요한 암호화방식입니다.");
			}

            Map<String, String> sessionMap = (Map<String, String>) this.session.get("BELNELOR_PLUGINFREE_SESSION_KEY");
            if (sessionMap == null) {
                throw new PluginFreeException("E0001", "세션에 저장된 키객체가 없습니다.");
            }

            if (uuid == null || "".equals(uuid)) {
                throw new PluginFreeException("E0002", "클라이언트 식별값이 없습니다.");
            }

            String randomKey = sessionMap.get("NEW_KEYPAD_RANDOM_KEY_" + keypadUuid);
            this.randomKey = randomKey;
		}
    }

    /**
     * May return null after get() in session mode when no set() has stored a key for this keypad
     * id.
     */
    public String randomKey() {
        return this.randomKey;
    }

    public String uuid() {
        return this.uuid;
    }

}
