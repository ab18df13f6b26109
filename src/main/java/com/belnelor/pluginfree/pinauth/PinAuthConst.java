/*
 * Constants for PIN authentication: form field names, field and session prefixes, an encryption
 * block size, and the default PIN entry and pattern button texts that PinAuthInitializer copies
 * into every theme before a theme file's language pack overrides them.
 */
package com.belnelor.pluginfree.pinauth;

import java.util.HashMap;
import java.util.Map;

public class PinAuthConst {
    // Theme
    public static final String THEME_DEFAULT = "default";

    // Key
    public static final int PINAUTH_ENCTYPT_BLOCK_SIZE = 96;

    public static final String PINAUTH_KEY_FIELD = "__E2E_PINAUTH__";
    public static final String PINAUTH_UUID_FIELD = "__E2E_UNIQUE__";
    public static final String PINAUTH_DEVICE_FIELD = "__E2E_DEVICE__";

    // Prefix
    public static final String SESSION_KEY_PREFIX = "PIN_ATR_";
    public static final String FIELD_HASH_PREFIX = "__PH_";
    public static final String FIELD_INFO_PREFIX = "__PI_";
    public static final String FIELD_TYPE_PREFIX = "__PT_";

    /**
     * Filled once by the static block below. loadThemeFile works on a copy, so one theme's entries
     * never change these defaults.
     */
    public static final Map<String, String> DEFAULT_LANGUAGE_PACK = new HashMap<String, String>();

    static {
        DEFAULT_LANGUAGE_PACK.put("pin-input-title", "PIN번호를 입력해 주세요.");
        DEFAULT_LANGUAGE_PACK.put("pin-pattern-info", "여기를 눌러 패턴 입력을 활성화 시키십시오.");
        DEFAULT_LANGUAGE_PACK.put("pin-pattern-submit", "확인");
        DEFAULT_LANGUAGE_PACK.put("pin-pattern-cancel", "취소");
    }
}
