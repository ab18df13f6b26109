/*
 * Serves a PIN or pattern pad and reads back what the client enters on it. getCode builds the pad
 * as JSON and stores its random key in the session map under the pad's unique id. decodePin finds
 * that key again from the decrypted info field, rebuilds the cell tokens with makeMapper and turns
 * each decrypted token back into its cell number. save, compare and reset pass the decoded entry
 * and the device key to the PIN service, so getCode must have run in the same session first.
 */
package com.belnelor.pluginfree.pinauth;

import com.belnelor.keypad.modules.KeyPadCodeFactory;
import com.belnelor.pluginfree.PluginFree;
import com.belnelor.pluginfree.PluginFreeException;
import com.belnelor.pluginfree.PluginFreeSession;
import com.belnelor.pluginfree.keymanager.KeySessionCtrl;
import com.belnelor.pluginfree.modules.PluginFreeConfig;
import com.belnelor.pluginfree.modules.PluginFreeDecrypt;
import com.belnelor.pluginfree.modules.PluginFreeKeyPad;
import com.belnelor.pluginfree.session.PluginFreeSessionFactory;
import com.belnelor.pluginfree.util.EncryptUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.net.URLDecoder;
import java.security.PrivateKey;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * PIN and pattern authentication: the pad's code and style, and the device-bound PIN store.
 * The pad's cells send tokens (the mapper) instead of their numbers; the tokens arrive
 * encrypted as the keypad's do.
 */
public class PinAuthCtrl {

	private HttpServletRequest request = null;
	private HttpServletResponse response = null;
	private PluginFreeSession session = null;

	public PinAuthCtrl(HttpServletRequest request, HttpServletResponse response, HttpSession session) {
		this.request = request;
		this.response = response;
		// getCode and decodePin both read and write the pad keys through this session.
		this.session = PluginFreeSessionFactory.getInstance(request, PluginFree.makeSessionParameter(request, response, session));
	}

	@Override
	public void finalize() {

	}

	/**
	 * The session's public key for the client id u (vendor c).
	 */
	public String getKey() {
		return PluginFree.pem(session, request.getParameter("u"), request.getParameter("c"));
	}

	/**
	 * The pad for form f and inputs i (theme th, language ln, aria ar) as JSON; its random key
	 * stays in the session.
	 */
	@SuppressWarnings("unchecked")
	public String getCode() throws Exception {
		// With PIN authentication off the pad is an empty JSON object and no session entry is
		// made.
		if (!PluginFreeConfig.getInstance().isUsePinAuth()) {
			return "{}";
		}
		PinAuthSetting setting = new PinAuthSetting();
		setting.setFormName(StringUtil.n2b(request.getParameter("f")));
		// The i parameter arrives URL-encoded and is decoded as UTF-8 before being split into
		// input names.
		setting.setInputNames(PluginFreeKeyPad.parseInputNames(URLDecoder.decode(StringUtil.n2b(request.getParameter("i")), "UTF-8")));
		setting.setTheme(StringUtil.n2b(request.getParameter("th"), PinAuthConst.THEME_DEFAULT));
		setting.setLanguageType(request.getParameter("ln"));
		setting.setUseAria("true".equals(request.getParameter("ar")));
		setting.initialize();

		// The map is read, changed and written back under a class-wide lock, so two getCode calls
		// in this JVM cannot each drop the other's entry; set is needed because a session may hand
		// out a copy, as the serialized map store does.
		synchronized (PinAuthCtrl.class) {
			Map<String, String> sessionMap = (Map<String, String>) session.get("BELNELOR_PLUGINFREE_SESSION_KEY");
			if (sessionMap == null) {
				sessionMap = new HashMap<String, String>();
			}
			// A later pad with the same unique id overwrites this random key, so only the latest
			// pad's entry decodes.
			sessionMap.put(PinAuthConst.SESSION_KEY_PREFIX + setting.getUniqueId(), setting.getRandomKey());
			session.set("BELNELOR_PLUGINFREE_SESSION_KEY", sessionMap);
		}

		PinAuthTheme theme = setting.getTheme();
		Map<String, String> languagePack = theme.getLanguagePack() == null ? PinAuthConst.DEFAULT_LANGUAGE_PACK : theme.getLanguagePack();
		String ns = setting.getNsKeypad();
		StringBuilder builder = new StringBuilder();
		builder.append("{\n");
		builder.append("	\"info\" : {\n");
		builder.append("		\"keypadUuid\" : \"" + ns + "\"\n");
		builder.append("		, \"uniqueId\" : \"" + setting.getUniqueId() + "\"\n");
		// The hash and type field names join their prefix to the pad name, but info joins its
		// prefix to the first input name, so at least one input name is needed.
		builder.append("		, \"inputs\" : {\"hash\" : \"" + PinAuthConst.FIELD_HASH_PREFIX + ns + "\", \"type\" : \"" + PinAuthConst.FIELD_TYPE_PREFIX + ns
				+ "\", \"info\" : \"" + PinAuthConst.FIELD_INFO_PREFIX + setting.getInputNames()[0] + "\", \"value\" : \"" + setting.makeInfoParameter() + "\"}\n");
		builder.append("		, \"cols\" : " + theme.cols() + ", \"rows\" : " + theme.rows() + "\n");
		builder.append("		, \"margin\" : " + theme.getPatternMargin() + ", \"radius\" : " + theme.getPatternRadius() + "\n");
		builder.append("		, \"aria\" : " + setting.isUseAria() + ", \"language\" : \"" + setting.getLanguageType() + "\"\n");
		builder.append("		, \"text\" : {");
		String separator = "";
		for (Map.Entry<String, String> text : languagePack.entrySet()) {
			builder.append(separator + "\"" + StringUtil.toJsonValue(text.getKey()) + "\" : \"" + StringUtil.toJsonValue(text.getValue()) + "\"");
			separator = ", ";
		}
		builder.append("}\n");
		builder.append("	}\n");
		builder.append("	, \"mapper\" : [");
		// Tokens go out in cell order; decodePin turns a token's position back into the cell
		// number.
		String[] mapper = setting.getMapper();
		for (int i = 0; i < mapper.length; i++) {
			builder.append((i > 0 ? ", " : "") + "\"" + mapper[i] + "\"");
		}
		builder.append("]\n");
		builder.append("}");
		return builder.toString();
	}

	/**
	 * The style sheet of the theme th (or the default theme); "" when it has none.
	 */
	public String getCss() throws Exception {
		PinAuthSetting setting = new PinAuthSetting();
		setting.setTheme(StringUtil.n2b(request.getParameter("th"), PinAuthConst.THEME_DEFAULT));
		return StringUtil.n2b(setting.getTheme().getCss());
	}

	public String exists() throws Exception {
		return String.valueOf(PinAuthServiceFactory.getInstance().exists(request.getParameter("userkey"), deviceKey()));
	}

	public String save() throws Exception {
		String[] pin = decodePin();
		return String.valueOf(PinAuthServiceFactory.getInstance().save(request.getParameter("userkey"), deviceKey(), pin[0], pin[1], request.getParameter("publickey")));
	}

	/**
	 * @return the user key the device's PIN belongs to, or "" when it does not match
	 */
	public String compare() throws Exception {
		String[] pin = decodePin();
		return StringUtil.n2b(PinAuthServiceFactory.getInstance().auth(deviceKey(), pin[0], pin[1]));
	}

	public String reset() throws Exception {
		String[] pin = decodePin();
		return String.valueOf(PinAuthServiceFactory.getInstance().reset(deviceKey(), pin[0], pin[1]));
	}

	public String remove() throws Exception {
		return String.valueOf(PinAuthServiceFactory.getInstance().remove(deviceKey()));
	}

	private String deviceKey() {
		return request.getParameter(PinAuthConst.PINAUTH_DEVICE_FIELD);
	}

	/**
	 * Reads the submitted pad: the info field (__PI_) names the pad, its hash field (__PH_)
	 * carries the encrypted tokens, its type field (__PT_) the kind of entry.
	 *
	 * @return the type and the entered cells, one base-36 digit each
	 */
	@SuppressWarnings("unchecked")
	private String[] decodePin() throws Exception {
		String info = null;
		// The info field is found by prefix, since its suffix is the pad's first input name; if
		// several match, the last one enumerated wins.
		for (Enumeration<?> names = request.getParameterNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			if (name.startsWith(PinAuthConst.FIELD_INFO_PREFIX)) {
				info = request.getParameter(name);
			}
		}
		String[] infos = EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NPF, info, true).split("[|]");
		// The decrypted info must hold exactly four |-separated parts: pad name, comma-separated
		// input names, form name and cell count.
		if (infos.length != 4) {
			throw new PluginFreeException("VALUE_ERROR", "info");
		}
		String ns = infos[0];
		String hash = request.getParameter(PinAuthConst.FIELD_HASH_PREFIX + ns);
		// The hash must be whole encrypted blocks: with block size B, a length of 2B gives two
		// blocks and 2B+1 is rejected.
		if (hash == null || hash.length() == 0 || hash.length() % PinAuthConst.PINAUTH_ENCTYPT_BLOCK_SIZE != 0) {
			throw new PluginFreeException("VALUE_ERROR", "hash");
		}
		Map<String, String> sessionMap = (Map<String, String>) session.get("BELNELOR_PLUGINFREE_SESSION_KEY");
		// The slot name is rebuilt from the input and form names in info, so it must equal the
		// unique id getCode stored under.
		String randomKey = sessionMap.get(PinAuthConst.SESSION_KEY_PREFIX + makeUuid(infos[1].split(","), infos[2]));
		String[] mapper = makeMapper(Integer.parseInt(infos[3]), randomKey, ns);

		PrivateKey privateKey = new KeySessionCtrl(session, request.getParameter(PinAuthConst.PINAUTH_UUID_FIELD), false).privateKey();
		PluginFreeDecrypt decoder = new PluginFreeDecrypt(privateKey, StringUtil.hexDecode(request.getParameter(PinAuthConst.PINAUTH_KEY_FIELD)));
		StringBuilder tokens = new StringBuilder();
		for (int i = 0; i < hash.length(); i += PinAuthConst.PINAUTH_ENCTYPT_BLOCK_SIZE) {
			tokens.append(decoder.decryptKeypad(hash.substring(i, i + PinAuthConst.PINAUTH_ENCTYPT_BLOCK_SIZE)));
		}
		StringBuilder pin = new StringBuilder();
		// Tokens are read as 40-character slices; a trailing part shorter than 40 is ignored.
		for (int i = 0; i + 40 <= tokens.length(); i += 40) {
			String token = tokens.substring(i, i + 40);
			int cell = 0;
			// A token from another pad or random key matches no cell and is rejected.
			while (cell < mapper.length && !mapper[cell].equals(token)) {
				cell++;
			}
			if (cell == mapper.length) {
				throw new PluginFreeException("VALUE_ERROR", "token");
			}
			// Each cell becomes one base-36 digit, e.g. cells 3 and 11 give "3" and "b".
			pin.append(Character.forDigit(cell, 36));
		}
		if (pin.length() == 0) {
			throw new PluginFreeException("VALUE_ERROR", "pin");
		}
		// Index 0 is the entry type, with "pin" passed to n2b as the fallback; index 1 is the cell
		// string.
		return new String[] { StringUtil.n2b(request.getParameter(PinAuthConst.FIELD_TYPE_PREFIX + ns), "pin"), pin.toString() };
	}

	/**
	 * The session slot of a pad: as the keypad names its own.
	 */
	public static String makeUuid(String[] inputNames, String formName) {
		return KeyPadCodeFactory.makeUuid(inputNames, formName);
	}

	/**
	 * One token per cell, derived from the pad's random key and name.
	 */
	public static String[] makeMapper(int size, String randomKey, String nsKeypad) {
		String[] mapper = new String[size];
		for (int i = 0; i < size; i++) {
			// Each token hashes pad name, index and random key joined as text, e.g. pad "kp", cell
			// 3, key "R" hashes "kp3R".
			mapper[i] = StringUtil.sha1(nsKeypad + i + randomKey);
		}
		return mapper;
	}
}
