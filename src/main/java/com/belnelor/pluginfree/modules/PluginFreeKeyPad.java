/*
 * Handles the per-request work of an on-screen keypad: it builds keypad code from request
 * parameters, renders the keypad image, hands out an ARIA-encrypted replacement table, and turns
 * encrypted keypad input back into plain text. Each instance holds one request, response and
 * PluginFreeSession, and reads every parameter through param. State shared between calls lives in
 * the session map under "BELNELOR_PLUGINFREE_SESSION_KEY": settings JSON per keypad, random keys
 * per unique id, and replacement tables per uuid. getCode stores the entries that getRefresh later
 * rebuilds from, and getTable and getReplacement share the same table entry. parseInfo decrypts
 * the "k" parameter into seven fields, which getImage and decrypt read by position.
 */
package com.belnelor.pluginfree.modules;

import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.common.cipher.wrapper.ARIAWrapper;
import com.belnelor.common.json.JSONObject;
import com.belnelor.common.json.JSONParser;
import com.belnelor.keypad.KeyPadConst;
import com.belnelor.keypad.KeyPadException;
import com.belnelor.keypad.KeypadReplacement;
import com.belnelor.keypad.model.KeyPadPolicy;
import com.belnelor.keypad.model.KeyPadSetting;
import com.belnelor.keypad.modules.ImageSynthesizer;
import com.belnelor.keypad.modules.KeyPadCodeFactory;
import com.belnelor.keypad.modules.KeyPadCodeFactoryV4;
import com.belnelor.keypad.modules.KeyPadInitializer;
import com.belnelor.keypad.modules.KeySecurity;
import com.belnelor.keypad.modules.KeySecurityAlpha;
import com.belnelor.keypad.modules.KeySecurityNumber;
import com.belnelor.pluginfree.PluginFree;
import com.belnelor.pluginfree.PluginFreeException;
import com.belnelor.pluginfree.PluginFreeSession;
import com.belnelor.pluginfree.keymanager.KeySessionCtrl;
import com.belnelor.pluginfree.keymanager.KeypadKeyCtrl;
import com.belnelor.pluginfree.logger.ILogger;
import com.belnelor.pluginfree.logger.LoggerFactory;
import com.belnelor.pluginfree.session.PluginFreeSessionFactory;
import com.belnelor.pluginfree.util.EncryptUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.awt.image.BufferedImage;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.PrivateKey;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PluginFreeKeyPad {

	/**
	 * Length of one encrypted hex block in the "v" parameter. decrypt only accepts input whose
	 * length is a nonzero multiple of this, so 192 characters means two blocks and 100 characters
	 * is rejected.
	 */
	private static int KEYPAD_ENCTYPT_BLOCK_SIZE = 96; // 암호화된 hex data의 block size

	HttpServletRequest request = null;
	HttpServletResponse response = null;
	PluginFreeSession session = null;

	private static ILogger logger = LoggerFactory.getInstance();
	private static String className = PluginFreeKeyPad.class.getCanonicalName();

	/**
	 * 입력폼정보 + 키패드정보 등등
	 * 
	 * @param request
	 * @param response
	 */
	public PluginFreeKeyPad(HttpServletRequest request, HttpServletResponse response) {
		// getSession() with no argument creates an HttpSession if the request has none, so this
		// constructor always has a session to wrap.
		this(request, response, request.getSession());
	}

	/**
	 * 입력폼정보 + 키패드정보 + 사용자정보
	 * 
	 * @param request
	 * @param response
	 * @param session
	 */
	public PluginFreeKeyPad(HttpServletRequest request, HttpServletResponse response, HttpSession session) {
		// Wraps the servlet session in a PluginFreeSession through the factory, using the
		// parameter object built by PluginFree.makeSessionParameter.
		this(request, response, PluginFreeSessionFactory.getInstance(request, PluginFree.makeSessionParameter(request, response, session)));
	}

	/**
	 * 입력폼정보 + 키패드정보 + 사용자세션
	 * 
	 * @param request
	 * @param response
	 * @param session
	 */
	public PluginFreeKeyPad(HttpServletRequest request, HttpServletResponse response, PluginFreeSession session) {
		this.request = request;
		this.response = response;
		this.session = session;
	}

	/**
	 * 키패드 이미지를 얻어오기위한 메소드
	 * 
	 * @return BufferedImage
	 */
	public BufferedImage getImage() throws PluginFreeException {
		// 플러그인프리용 파라메터(k) 값에서 정보를 추출함
		String[] infos = parseInfo();
		// Field 1 of the decrypted "k" info selects the keypad ("p") or the qwerty image, and
		// field 6 is the theme id.
		String uiType = infos[1];
		String themeId = infos[6];

		// The preview image is used only when "pi" is exactly "Y". The keypad version defaults to
		// "v2" when "kv" is absent.
		boolean usePreviewImg = StringUtil.n2b(param(request, "pi"), "N").equals("Y") ? true : false;
		String inputName = StringUtil.n2b(param(request, "in"), "");
		String keypadVersion = StringUtil.n2b(param(request, "kv"), "v2");
		String coordsInfo = StringUtil.n2b(param(request, "ci"), "");

		boolean isKeyPad = "p".equals(uiType);

		BufferedImage bi = null;
		try {
			if (isKeyPad) {
				// 키패드
				bi = ImageSynthesizer.synthesize(ImageSynthesizer.TYPE.KEYPAD, themeId, usePreviewImg, inputName, keypadVersion, coordsInfo, session);
			} else {
				// 쿼티
				bi = ImageSynthesizer.synthesize(ImageSynthesizer.TYPE.KEYBOARD, themeId, usePreviewImg, inputName, keypadVersion, coordsInfo, session);
			}
		} catch (Exception ex) {
			// Any synthesis failure becomes a VALUE_ERROR. String.valueOf turns a null message
			// into the text "null".
			throw new PluginFreeException("VALUE_ERROR", String.valueOf(ex.getMessage()));
		}
		return bi;
	}

	@Override
	public void finalize() {

	}

	public String getKey() {
		String uuid = param(request, "u");
		String vendor = param(request, "c");

		// Passes the raw "u" and "c" parameters, together with the session, to PluginFree.pem.
		return PluginFree.pem(session, uuid, vendor);
	}

	/**
	 * 키패드를 위한 코드를 얻어오기위한 메소드
	 * 
	 * @return code
	 */
	public String getCode() {
		// The flow is: parse collects the request parameters, KeypadKeyCtrl (created with true)
		// supplies the random key stored under "key", and parseSetting builds the setting from
		// that map.
		Map<String, String> map = parse(request, response);

		KeypadKeyCtrl ctrl = null;
		try {
			String uuid = StringUtil.n2b(param(request, "u"));
			String[] inputNames = parseInputNames(param(request, "i"));
			String formName = StringUtil.n2b(param(request, "f"));

			ctrl = new KeypadKeyCtrl(session, uuid, inputNames, formName, true);
		} catch (PluginFreeException e) {
			e.printStackTrace();
			// If the key control cannot be created, the caller gets an empty JSON object instead
			// of keypad code.
			return "{}";
		}
		map.put("key", ctrl.randomKey());

		KeyPadSetting setting = parseSetting(map);

		// When keypads are enabled, versions v2, v3 and v4 save the parameter map as JSON under
		// SESSION_SETTINGS_ plus nsKeypad, and the random key under KEYPAD_ATR_ plus the unique
		// id; getRefresh reads both back. Any other version returns the error code without
		// building. When keypads are disabled, nothing is stored but code is still built.
		if (PluginFreeConfig.getInstance().isUseKeypad()) {
			if ("v2".equals(setting.getKeyPadVersion()) || "v3".equals(setting.getKeyPadVersion()) || "v4".equals(setting.getKeyPadVersion())) {
				Map<String, String> keypadSession = (Map<String, String>) session.get("BELNELOR_PLUGINFREE_SESSION_KEY");
				if (keypadSession == null) {
					keypadSession = new ConcurrentHashMap<String, String>();
				}
				keypadSession.put("SESSION_SETTINGS_" + setting.getNsKeypad(), JSONObject.toJSONString(map));
				keypadSession.put("KEYPAD_ATR_" + setting.getUniqueId(), setting.getRandomKey());

				// The map is written back to the session so that a newly created map is kept.
				session.set("BELNELOR_PLUGINFREE_SESSION_KEY", keypadSession);

			} else if ("v4".equals(setting.getKeyPadVersion())) {
			} else {
				return KeyPadCodeFactoryV4.getErrorCode();
			}
		}
		return getCode(setting, session);
	}

	/**
	 * Any exception from KeyPadCodeFactory.make is printed, and the V4 factory's error code is
	 * returned in its place.
	 */
	public static String getCode(KeyPadSetting setting, PluginFreeSession session) {
		String code = null;
		try {
			code = KeyPadCodeFactory.make(setting, session);
		} catch (Exception e) {
			System.out.println(e.getLocalizedMessage());
			code = KeyPadCodeFactoryV4.getErrorCode();
		}
		return code;
	}

	/**
	 * 키패드 변경을 위한 코드를 얻기위한 메소드
	 * 
	 * @return code
	 */
	public String getRefresh() {
		// Takes one of two routes. If any of "i", "f", "u" or "n" is blank, the setting is rebuilt
		// from session entries that getCode stored. Otherwise a fresh setting is built from the
		// request. If no setting results, "{}" is returned.
		String code = "{}";
		Map<String, String> map = parse(request, response);
		KeyPadSetting setting = null;
		if (StringUtil.isBlank(map.get("i")) || StringUtil.isBlank(map.get("f")) || StringUtil.isBlank(map.get("u")) || StringUtil.isBlank(map.get("n"))) {
			String uuid = param(request, "u");
			try {
				Map<String, String> keypadSession = (Map<String, String>) session.get("BELNELOR_PLUGINFREE_SESSION_KEY");
				if (keypadSession == null) {
					return code;
				}

				// The "u" value is the suffix for the stored settings JSON and later becomes the
				// setting's nsKeypad.
				String keypadparams = keypadSession.get("SESSION_SETTINGS_" + uuid);
				if (keypadSession == null || "".equals(keypadparams)) {
					return code;
				}

				Map<String, String> map2 = (Map<String, String>) new JSONParser().parse(keypadparams);
				if (map2 == null) {
					return code;
				}

				setting = parseSetting(map2);

				// The random key is restored from its own KEYPAD_ATR_ entry. If that entry is
				// missing or empty, the method ends with "{}".
				String securekey = keypadSession.get("KEYPAD_ATR_" + setting.getUniqueId());
				if (securekey == null || "".equals(securekey)) {
					return code;
				}

				setting.setRandomKey(securekey);
				setting.setNsKeypad(uuid);
			} catch (Exception ex) {
			}

		} else {
			KeypadKeyCtrl ctrl = null;
			try {
				String uuid = StringUtil.n2b(param(request, "u"));
				String[] inputNames = parseInputNames(param(request, "i"));
				String formName = StringUtil.n2b(param(request, "f"));
				String nsKeypad = StringUtil.n2b(param(request, "n"));

				// Uses the same key control as getCode, but with false as the last argument. The
				// random key goes both into the map and directly onto the setting.
				ctrl = new KeypadKeyCtrl(session, uuid, inputNames, formName, false);
				map.put("key", ctrl.randomKey());

				setting = parseSetting(map);
				setting.setRandomKey(ctrl.randomKey());
				setting.setNsKeypad(nsKeypad);

			} catch (PluginFreeException e) {
				return "{}";
			}
		}

		// setting is null only when the session route returned early or failed before parsing.
		// Unlike the static getCode, any exception from make here is not caught.
		if (setting != null) {
			code = KeyPadCodeFactory.make(setting, session);
		}

		return code;
	}

	/**
	 * Maps the short parameter keys onto a KeyPadSetting and fills blanks with defaults: "p" for
	 * "t" and "at", "l" for "st", and policy values for theme and position. Exceptions are
	 * printed, not thrown. A failure before the constructor returns null, while a later failure
	 * returns the setting filled up to that point.
	 */
	public static KeyPadSetting parseSetting(Map<String, String> map) {
		KeyPadSetting setting = null;
		try {
			KeyPadPolicy policy = KeyPadInitializer.getInstance().getPolicy();
			String randomKey = StringUtil.n2b(map.get("key"));
			String uiType = StringUtil.n2b(map.get("t"));
			if (StringUtil.isBlank(uiType)) {
				uiType = "p";
			}
			String actionType = StringUtil.n2b(map.get("at"));
			if (StringUtil.isBlank(actionType)) {
				actionType = "p";
			}
			String showType = StringUtil.n2b(map.get("st"));
			if (StringUtil.isBlank(showType)) {
				showType = "l";
			}

			setting = new KeyPadSetting(randomKey, uiType, actionType, showType);

			String theme = StringUtil.n2b(map.get("th"));
			if (StringUtil.isBlank(theme)) {
				theme = policy.getDefaultTheme();
			}
			setting.setTheme(theme);

			// inputRange 값이 있을 때만 설정
			String inputRange = StringUtil.n2b(map.get("ir"));
			if (!StringUtil.isBlank(inputRange)) {
				setting.setInputRange(inputRange);
			}

			// 활성화 방식
			String useType = StringUtil.n2b(map.get("ut"));
			String useInputName = StringUtil.n2b(map.get("ui"));
			String keyValue = StringUtil.n2b(map.get("uk"));
			String toggleActive = StringUtil.n2b(map.get("ta"));
			String onpath = StringUtil.n2b(map.get("to"));
			String offpath = StringUtil.n2b(map.get("tf"));

			// A non-blank "ut" must pass isAvailableUseYnType. Types "c" and "r" also need a "ui"
			// input name, and type "t" also sets up the toggle from "ta" == "true" and the
			// "to"/"tf" paths. A blank type becomes "f".
			if (!StringUtil.isBlank(useType)) {
				if (!KeyPadConst.isAvailableUseYnType(useType)) {
					throw new KeyPadException("UNKNOWN_USEYN_TYPE", "활성화방식 형태값이 올바르지 않습니다.");
				}

				if (StringUtil.isBlank(useInputName)) {
					if ("c".equals(useType) || "r".equals(useType)) {
						throw new KeyPadException("UNKNOWN_USEYN_INPUT_ELEMENT", "활성화방식의 입력양식 이름이 없습니다.");
					}
				}
				setting.setInputUseYN(useType, useInputName, keyValue);

				if ("t".equals(useType)) {
					setting.setInputToggle(useInputName);
					setting.setInputUseYnToggle(("true".equals(toggleActive)) ? true : false, onpath, offpath);
				}
			} else {
				setting.setInputUseYN("f");
			}

			String formName = StringUtil.n2b(map.get("f"));
			setting.setFormName(formName);

			String[] inputnames = parseInputNames(StringUtil.n2b(map.get("i")));
			setting.setInputNames(inputnames);

			String inputLengths = StringUtil.n2b(map.get("il"));
			// Splits on commas, so "4,6" gives ["4","6"]. An empty string gives a single empty
			// element, and the loop below only copies the pieces.
			String[] tmpinputlengths = inputLengths.split(",");
			String[] inputlenghs = new String[tmpinputlengths.length];
			for (int i = 0; i < tmpinputlengths.length; i++) {
				inputlenghs[i] = tmpinputlengths[i];
			}
			setting.setInputLength(inputlenghs);

			String inputImgforms = StringUtil.n2b(map.get("if"));
			String[] tmpinputimgforms = inputImgforms.split(",");
			String[] inputimgforms = new String[tmpinputimgforms.length];
			for (int i = 0; i < tmpinputimgforms.length; i++) {
				inputimgforms[i] = tmpinputimgforms[i];
			}
			setting.setInputImageNames(inputimgforms);

			String usePreview = StringUtil.n2b(map.get("up"));
			if (!StringUtil.isBlank(usePreview)) {
				setting.setUsePreview(usePreview);
			}

			String checkfunction = StringUtil.n2b(map.get("cf"));
			if (!StringUtil.isBlank(checkfunction)) {
				setting.setCheckFunction(checkfunction);
			}

			String nextInput = StringUtil.n2b(map.get("ni"));
			if (!StringUtil.isBlank(nextInput)) {
				setting.setNextInput(nextInput);
			}

			String imagePath = StringUtil.n2b(map.get("ip"));
			if (!StringUtil.isBlank(imagePath)) {
				setting.setImagePath(imagePath);
			}

			String ppx = StringUtil.n2b(map.get("tx"));
			String ppy = StringUtil.n2b(map.get("ty"));
			// Values outside default/left/right/center fall back to the policy, so "up" becomes
			// the policy's X type. The Y check works the same way with its own list.
			if (!"default".equals(ppx) && !"left".equals(ppx) && !"right".equals(ppx) && !"center".equals(ppx)) {
				ppx = policy.getPositionTypeX();
			}

			if (!"default".equals(ppy) && !"auto".equals(ppy) && !"top".equals(ppy) && !"bottom".equals(ppy) && !"middle".equals(ppy)) {
				ppy = policy.getPositionTypeY();
			}

			setting.setPositionTypeX(ppx);
			setting.setPositionTypeY(ppy);

			int x = 0;
			int y = 0;
			String deltaX = StringUtil.n2b(map.get("x"));
			String deltaY = StringUtil.n2b(map.get("y"));
			// Blank offsets use the policy's pixel values. A non-numeric value throws
			// NumberFormatException, which the catch below swallows, leaving every later field
			// unset.
			if (!StringUtil.isBlank(deltaX)) {
				x = Integer.parseInt(deltaX);
			} else {
				x = policy.getPositionPixelX();
			}

			if (!StringUtil.isBlank(deltaY)) {
				y = Integer.parseInt(deltaY);
			} else {
				y = policy.getPositionPixelY();
			}
			setting.setPosition(x, y);

			String displayType = StringUtil.n2b(map.get("dp"));
			if (!StringUtil.isBlank(displayType)) {
				// Any non-blank value other than "hide" becomes "SHOW".
				displayType = ((displayType.equals("hide")) ? "HIDE" : "SHOW");
				setting.setDisplayType(displayType);
			}

			String div = StringUtil.n2b(map.get("d"));
			setting.setKeyPadDivision(div);

			// Width and height stay 0 when "w" or "h" is absent.
			int width = 0;
			String browserWidth = StringUtil.n2b(map.get("w"));
			if (!StringUtil.isBlank(browserWidth)) {
				width = Integer.parseInt(browserWidth);
			}
			setting.setBrowserWidth(width);

			int height = 0;
			String browserHeight = StringUtil.n2b(map.get("h"));
			if (!StringUtil.isBlank(browserHeight)) {
				height = Integer.parseInt(browserHeight);
			}
			setting.setBrowserHeight(height);

			setting.setAjaxMode("TURE");

			// keypadVersion
			String version = StringUtil.n2b(map.get("ev"));
			setting.setKeyPadVersion(version);

			String languageType = StringUtil.n2b(map.get("ln"));
			// Only "eng", "jpn", "chn" and "koaria" are recognised. Anything else, including
			// blank, becomes "KO".
			if ("eng".equals(languageType)) {
				setting.setLanguageType("EN");
			} else if ("jpn".equals(languageType)) {
				setting.setLanguageType("JP");
			} else if ("chn".equals(languageType)) {
				setting.setLanguageType("CH");
			} else if ("koaria".equals(languageType)) {
				setting.setLanguageType("KOARIA");
			} else {
				setting.setLanguageType("KO");
			}

			String useAria = StringUtil.n2b(map.get("ar"));
			// Aria is enabled only when the request sends "true" and the policy also allows it.
			setting.setUseAria(("true".equals(useAria) && policy.isUseAria()) ? true : false);

			String useMapping = StringUtil.n2b(map.get("um"));
			// Boolean.valueOf is true only for "true", ignoring case, so "yes" leaves mapping off.
			if (!StringUtil.isBlank(useMapping) && Boolean.valueOf(useMapping)) {
				setting.setUseMapping(true);
			}
		} catch (Exception e) {
			System.out.println(e.getLocalizedMessage());
			e.printStackTrace();
		}
		return setting;
	}

	/**
	 * Copies each known parameter under the same short key that parseSetting reads, plus "u" and
	 * "n" for the callers. The image path goes through response.encodeURL whenever a response is
	 * present.
	 */
	private static Map<String, String> parse(HttpServletRequest request, HttpServletResponse response) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("u", param(request, "u"));
		map.put("n", param(request, "n"));
		map.put("t", param(request, "t"));
		map.put("at", param(request, "at"));
		map.put("st", param(request, "st"));
		map.put("th", param(request, "th"));
		map.put("ir", param(request, "ir")); // inputRange

		map.put("ut", param(request, "ut"));
		map.put("ui", param(request, "ui"));
		map.put("uk", param(request, "uk"));
		map.put("ta", param(request, "ta"));
		map.put("to", param(request, "to"));
		map.put("tf", param(request, "tf"));

		map.put("f", param(request, "f"));
		map.put("i", param(request, "i"));
		map.put("il", param(request, "il")); // inputLength
		map.put("if", param(request, "if")); // inputImageNames

		map.put("up", param(request, "up")); // usePreview
		map.put("cf", param(request, "cf")); // checkFunction
		map.put("ni", param(request, "ni")); // nextInput

		map.put("tx", param(request, "tx"));
		map.put("ty", param(request, "ty"));
		map.put("x", param(request, "x"));
		map.put("y", param(request, "y"));

		map.put("dp", param(request, "dp")); // displayType
		map.put("d", param(request, "d"));
		map.put("w", param(request, "w"));
		map.put("h", param(request, "h"));
		map.put("ev", param(request, "ev")); // keypadVersion
		map.put("ar", param(request, "ar")); // useAria
		map.put("ln", param(request, "ln")); // language
		map.put("um", param(request, "um"));

		String imagePath = param(request, "ip");
		imagePath = (response != null) ? response.encodeURL(imagePath) : imagePath;
		map.put("ip", imagePath);
		return map;
	}

	/**
	 * Splits on commas and trims each piece. An empty piece leaves a null slot at its index, so
	 * positions are kept: " a,,b" gives ["a", null, "b"]. Trailing empty pieces are dropped by
	 * split. The argument must not be null.
	 */
	public static String[] parseInputNames(String inputNames) {
		String[] tmpinputname = inputNames.split(",");
		String[] inputnames = new String[tmpinputname.length];
		for (int i = 0; i < tmpinputname.length; i++) {
			if (tmpinputname[i] == null || "".equals(tmpinputname[i])) continue;
			inputnames[i] = tmpinputname[i].trim();
		}
		return inputnames;
	}

	public String getTable() throws PluginFreeException {
		String uuid = param(request, "u");
		// Builds the table key suffix. A uuid "abc" gives the key "SESSION_REPLACE_ATR__abc", and
		// a blank uuid gives "SESSION_REPLACE_ATR_".
		String postfix = (uuid == null || "".equals(uuid)) ? "" : "_" + uuid;

		Map<String, String> sessionKey = (Map<String, String>) session.get("BELNELOR_PLUGINFREE_SESSION_KEY");
		if (sessionKey == null) {
			sessionKey = new ConcurrentHashMap<String, String>();
		}

		// The table is created once per uuid and then reused. getReplacement reads the same entry,
		// so both methods work with the same table.
		String table = sessionKey.get("SESSION_REPLACE_ATR_" + postfix);
		if (table == null || "".equals(table)) {
			table = StringUtil.hexEncode(KeypadReplacement.initTable());
			sessionKey.put("SESSION_REPLACE_ATR_" + postfix, table);

			session.set("BELNELOR_PLUGINFREE_SESSION_KEY", sessionKey);
		}

		String encryptTable = null;
		try {
			// A new key and IV are drawn on every call. Both are hex strings, decoded to bytes for
			// ARIA.
			String keybytes = CipherUtil.getSecureRandom(32);
			String ivbytes = CipherUtil.getSecureRandom(16);

			byte[] enckeybytes = CipherUtil.makekey(StringUtil.hexDecode(keybytes));

			byte[] encryptbytes = ARIAWrapper.encrypt(enckeybytes, StringUtil.hexDecode(ivbytes), StringUtil.hexDecode(table));

			// The result is the key hex, then the IV hex, then the ciphertext hex, joined with no
			// separator.
			encryptTable = keybytes + ivbytes + StringUtil.hexEncode(encryptbytes);

		} catch (Exception ex) {
			throw new PluginFreeException("VALUE_ERROR", String.valueOf(ex.getMessage()));
		}

		return encryptTable;
	}

	/**
	 * Decrypts the submitted input with decrypt, then maps each character through the session's
	 * replacement table. Any failure is rethrown as VALUE_ERROR.
	 */
	public String getReplacement() throws PluginFreeException {
		StringBuffer buffer = new StringBuffer();
		byte[] replaceTable = null;
		try {
			String uuid = param(request, "u");
			String postfix = (uuid == null || "".equals(uuid)) ? "" : "_" + uuid;

			Map<String, String> map = (Map<String, String>) session.get("BELNELOR_PLUGINFREE_SESSION_KEY");

			String table = map.get("SESSION_REPLACE_ATR_" + postfix);
			if (table == null || "".equals(table)) {
				table = StringUtil.hexEncode(KeypadReplacement.initTable());
				map.put("SESSION_REPLACE_ATR_" + postfix, table);

				session.set("BELNELOR_PLUGINFREE_SESSION_KEY", map);
			}

			// decrypt returns "" on any failure, and in that case this method returns "".
			String value = decrypt();

			replaceTable = StringUtil.hexDecode(table);
			if (replaceTable == null || value.length() == 0) {
				return "";
			}

			for (int i = 0; i < value.length(); i++) {
				char temp = value.charAt(i);
				// Casting to byte keeps only the low eight bits, so characters above 255 lose
				// their upper bits before the lookup.
				char re = (char) KeypadReplacement.replaceKey(replaceTable, (byte) temp);
				buffer.append(re);
			}
		} catch (Exception e) {
			throw new PluginFreeException("VALUE_ERROR", String.valueOf(e.getMessage()));
		}

		return buffer.toString();
	}

	/**
	 * Re-encrypts the decrypted input with PluginFreeCtrl.encrypt. No replacement table is applied
	 * here.
	 */
	public String getEncryptReplacement() {
		String value = decrypt();
		return PluginFreeCtrl.encrypt(value);
	}

	/**
	 * Needs "k", the hex client key "r" and the encrypted value "v". Korean-type input ("k")
	 * returns "v" unchanged. Other types decrypt each block with the session private key and the
	 * client key, then map the result through a KeySecurity seeded with the stored random key.
	 * Every failure or missing value yields "".
	 */
	private String decrypt() {
		try {
			String uniqueId = param(request, "u");
			String postfix = (uniqueId == null || "".equals(uniqueId)) ? "" : "_" + uniqueId;

			String[] infos = parseInfo();
			String uiType = infos[1];
			String[] tempInputNames = infos[3].split(",");
			// The uuid is built from the field-3 input names and field 4, and is used to find the
			// random key stored for these inputs.
			String uuid = KeyPadCodeFactory.makeUuid(tempInputNames, infos[4]);
			KeySessionCtrl ctrl = new KeySessionCtrl(session, uniqueId, false);
			String npkClientKey = param(request, "r");
			if (npkClientKey == null || "".equals(npkClientKey)) {
				return "";
			}

			byte[] npkClientKeyBytes = null;
			try {
				npkClientKeyBytes = StringUtil.hexDecode(npkClientKey);
			} catch (Exception ex) {
			}

			if (npkClientKeyBytes == null) {
				return "";
			}

			String hashvalue = param(request, "v");
			if (hashvalue == null || "".equals(hashvalue))
				return "";

			KeySecurity kp = null;
			if ("k".equals(uiType)) {
				// In verify mode the raw value is both logged and printed before it is returned.
				if (PluginFreeConfig.getInstance().getVerifyMode()) {
					logger.info(className, "decrypt()", "belneLor Plugin Free Service, Verify : Keypad(Korean), Output(" + hashvalue + ")");
					System.out.println("belneLor Plugin Free Service, Verify : Keypad(Korean), Output(" + hashvalue + ")");
				}

				return hashvalue;
			} else if ("b".equals(uiType)) {
				kp = new KeySecurityAlpha();
			} else {
				kp = new KeySecurityNumber();
			}

			KeypadKeyCtrl keypadKeyCtrl = new KeypadKeyCtrl(session, uniqueId, uuid, false);
			String sessionkey = keypadKeyCtrl.randomKey();
			// The random key is set first, then makeSecureStrings runs, before makeInputString
			// consumes the decrypted text.
			kp.setRandom(sessionkey);
			kp.makeSecureStrings();

			// Each 96-character slice is decrypted on its own and the results are joined. For
			// example, 192 characters produce two decryptKeypad calls. A length that is not a
			// multiple of 96 returns "".
			if (hashvalue.length() > 0 && hashvalue.length() % KEYPAD_ENCTYPT_BLOCK_SIZE == 0) {
				PrivateKey privateKey = ctrl.privateKey();
				if (privateKey == null)
					return "";
				PluginFreeDecrypt npvDecoder = new PluginFreeDecrypt(privateKey, npkClientKeyBytes);
				int len = hashvalue.length() / KEYPAD_ENCTYPT_BLOCK_SIZE;

				StringBuilder buider = new StringBuilder();
				for (int idx = 0; idx < len; idx++) {
					buider.append(npvDecoder.decryptKeypad(hashvalue.substring(idx * KEYPAD_ENCTYPT_BLOCK_SIZE, (idx + 1) * KEYPAD_ENCTYPT_BLOCK_SIZE)));
				}
				hashvalue = buider.toString();
			} else {
				return "";
			}

			String value = kp.makeInputString(hashvalue);

			return value;
		} catch (Exception e) {
		}
		return "";
	}

	public String decode() {
		return null;
	}

	/**
	 * Only "i" and "ui" are URL-decoded as UTF-8. "cf" is cleaned with cleanXSS(value, false), and
	 * every other key uses the one-argument cleanXSS.
	 */
	private static String param(HttpServletRequest request, String key) {
		String value = request.getParameter(key);
		try {
			if ("i".equals(key) || "ui".equals(key)) {
				if (!StringUtil.isBlank(value)) {
					value = URLDecoder.decode(value, "UTF-8");
				}
			}
		} catch (UnsupportedEncodingException e) {
		}

		if ("cf".equals(key)) {
			return StringUtil.cleanXSS(value, false);
		}

		return StringUtil.cleanXSS(value);
	}

	/**
	 * "k" is required. It is decrypted with KEY_NPF and split on a literal "|" (the character
	 * class avoids regex alternation), and the result must have exactly seven fields. Because
	 * split drops trailing empty strings, "a|b|c|d|e|f|" gives six fields and fails.
	 */
	private String[] parseInfo() throws PluginFreeException {
		String[] infos = null;
		String keypadInfo = param(request, "k");
		if (keypadInfo == null || "".equals(keypadInfo)) {
			throw new PluginFreeException("VALUE_ERROR", "필수적으로 필요한 값이 넘어오지 않았습니다.");
		}

		try {
			String plain = EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NPF, keypadInfo, true);
			infos = plain.split("[|]");
		} catch (KeyPadException e) {
			throw new PluginFreeException("VALUE_ERROR", "필수적으로 필요한 값이 넘어오지 않았습니다." + e.getComment());
		} catch (Exception e) {
			throw new PluginFreeException("VALUE_ERROR", "필수적으로 필요한 값이 넘어오지 않았습니다.");
		}

		if (infos == null || infos.length != 7) {
			throw new PluginFreeException("VALUE_ERROR", "필수적으로 필요한 값이 넘어오지 않았습니다.");
		}

		return infos;
	}
}
