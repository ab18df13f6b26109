/*
 * Wraps a servlet request so that form fields the browser sent encrypted come back decrypted
 * through the standard parameter accessors. A constructor first reads the request into a
 * name-to-value map. If the map carries an encrypted whole-form bundle, parseRequest merges it in
 * as plain fields. init then finds fields marked by three schemes (a "__E2E__" suffix, an "i_"
 * prefix, or "__KI_" keypad info), builds decoders from the session private key and the client
 * keys, and fills the parameters map. The accessors read parameters first, then the original map,
 * then the wrapped request.
 */
package com.belnelor.pluginfree.modules;

import com.belnelor.keypad.KeyPadException;
import com.belnelor.keypad.modules.KeyPadCodeFactory;
import com.belnelor.keypad.modules.KeySecurity;
import com.belnelor.keypad.modules.KeySecurityAlpha;
import com.belnelor.keypad.modules.KeySecurityNumber;
import com.belnelor.pluginfree.PluginFree;
import com.belnelor.pluginfree.PluginFreeSession;
import com.belnelor.pluginfree.keymanager.KeySessionCtrl;
import com.belnelor.pluginfree.keymanager.KeypadKeyCtrl;
import com.belnelor.pluginfree.logger.ILogger;
import com.belnelor.pluginfree.logger.LoggerFactory;
import com.belnelor.pluginfree.session.PluginFreeSessionFactory;
import com.belnelor.pluginfree.util.EncryptUtil;
import com.belnelor.pluginfree.util.RequestUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The decrypted view is built once, in the constructor; afterwards the accessors only read the
 * maps, and only getRequestLog goes back to the session keys.
 */
public class PluginFreeRequestWrapper extends HttpServletRequestWrapper {

	/**
	 * Keypad hash values are cut into 96-character chunks, and each chunk is decrypted separately;
	 * for example, 192 characters give two chunks. A length that is not a multiple of 96 is
	 * rejected.
	 */
	protected static final int KEYPAD_ENCTYPT_BLOCK_SIZE = 96;
	/**
	 * "__E2E__" values are cut into 64-character chunks; within each chunk the first 32 characters
	 * and the last 32 are passed to the decoder as separate arguments.
	 */
	protected static final int SECURE_KEY_ENCTYPT_BLOCK_SIZE = 64;

	/**
	 * Set by parseRequest or init and reused by getRequestLog to look up the key session again.
	 */
	protected PluginFreeSession session = null;
	/**
	 * Built from "__E2E_RESULT__" plus the server random key and used for "__E2E__" fields;
	 * npvDecoder comes from "__E2E_KEYPAD__" without the server key, and npfDecoder from
	 * "i_e2e_key" for "i_" fields.
	 */
	protected PluginFreeDecrypt npkDecoder = null;
	protected PluginFreeDecrypt npvDecoder = null;
	protected PluginFreeDecrypt npfDecoder = null;
	/**
	 * True only when "i_borun" resolves to "01"; passed as the flag to npfDecoder.decrypt.
	 */
	protected boolean doConvertCharset = false;
	/**
	 * "00" means "i_" fields are stored as received; "01" and "02" mean they are decrypted.
	 */
	protected String borun = "00";

	/**
	 * Non-null only when the wrapped request is already a PluginFreeRequest; in that case original
	 * and parameters stay null and the accessors delegate to it.
	 */
	protected PluginFreeRequest request = null;

	/**
	 * The request fields after any bundle merge, before decryption; it includes plain fields and
	 * the "__SSM_PARSED__" marker.
	 */
	Map<String, String> original = null;
	/**
	 * Values keyed by plain field name, each a one-element array; these take precedence in every
	 * accessor.
	 */
	Map<String, String[]> parameters = null;

	/**
	 * True for the map constructor, which lets getParameter serve any original entry even without
	 * the bundle marker.
	 */
	private boolean isParseByMap = false;

	/**
	 * Holds every value, in arrival order, for names seen more than once across plain fields and
	 * the bundle. For example, a bundle "a=2&a=3" gives [2, 3] here, while original holds "2,3".
	 */
	private Map<String, List<String>> arrayParameters = new HashMap<String, List<String>>();

	/**
	 * Obtains the session from PluginFreeSessionFactory, keyed by PluginFree.makeSessionParameter
	 * of the same request.
	 */
	public PluginFreeRequestWrapper(HttpServletRequest request) {

		this(request, PluginFreeSessionFactory.getInstance(request, PluginFree
				.makeSessionParameter(request)));
	}

	public PluginFreeRequestWrapper(HttpServletRequest request,
			PluginFreeSession session) {

		super(request);

		// An already-wrapped request is delegated to rather than parsed again.
		if (request instanceof PluginFreeRequest) {

			this.request = (PluginFreeRequest) request;
			return;
		} else {

			this.isParseByMap = false;

			Map<String, String> req = RequestUtil.getRequestToMap(request);

			// parseRequest also rejects blank values, so all three bundle fields must be present
			// and non-blank for the merge to happen.
			if (req.containsKey("__SSM_UNIQUE__")
					&& req.containsKey("__SSM_RESULT__")
					&& req.containsKey("__SSM_DATA__"))
				init(parseRequest(req, session), session);
			else
				init(req, session);

		}
	}

	/**
	 * The caller's map is used directly as the field map; bundle parsing is skipped.
	 */
	public PluginFreeRequestWrapper(HttpServletRequest request,
			PluginFreeSession session, Map<String, String> map) {

		super(request);

		if (request instanceof PluginFreeRequest) {

			this.request = (PluginFreeRequest) request;
			return;
		} else {

			this.isParseByMap = true;
			init(map, session);
		}
	}

	/**
	 * Decrypts "__SSM_DATA__" with the session private key and the hex-decoded "__SSM_RESULT__"
	 * key, then merges its name=value pairs into the given map, which it mutates. On blank input,
	 * bad hex, an empty result or an exception, it returns the map without the "__SSM_PARSED__"
	 * marker. After an exception the map may already hold some merged pairs, but the accessors
	 * then treat it as an ordinary request.
	 */
	private Map<String, String> parseRequest(Map<String, String> request,
			PluginFreeSession session) {

		String uniqueId = request.get("__SSM_UNIQUE__");
		String clientKey = request.get("__SSM_RESULT__");
		String data = request.get("__SSM_DATA__");

		if (StringUtil.isBlank(uniqueId) || StringUtil.isBlank(clientKey)
				|| StringUtil.isBlank(data))
			return request;

		this.session = session;

		try {
			KeySessionCtrl ctrl = new KeySessionCtrl(session, uniqueId, false);

			PrivateKey privateKey = ctrl.privateKey();

			byte[] npkKeypadKeyBytes = null;

			PluginFreeDecrypt parserDecoder = null;

			try {
				npkKeypadKeyBytes = StringUtil.hexDecode(clientKey);
			} catch (Exception e) {
				npkKeypadKeyBytes = null;
			}

			if (npkKeypadKeyBytes != null) {
				parserDecoder = new PluginFreeDecrypt(privateKey,
						npkKeypadKeyBytes);
			}

			if (parserDecoder == null)
				return request;

			String params = parserDecoder.decryptSubmit(data);

			if (StringUtil.isBlank(params))
				return request;

			StringTokenizer st1 = new StringTokenizer(params, "&");

			while (st1.hasMoreTokens()) {

				String temp = st1.nextToken();

				// Requiring "=" after the first character skips tokens with no name or no "="; the
				// split happens at the first "=", so "x=a=b" yields key x and value "a=b".
				if (!st1.equals("&") && temp.indexOf("=") > 0) {

					String key = temp.substring(0, temp.indexOf("="));
					String value = temp.substring(temp.indexOf("=") + 1);

					value = StringUtil.decodeURIComponent(value);

					// A name already holding a non-blank value is turned into a comma-joined
					// string, and its separate values are recorded in arrayParameters; a plain
					// "a=1" plus a bundle "a=2" give "1,2" and [1, 2].
					if (request.containsKey(key)
							&& !StringUtil.isBlank(request.get(key))) {

						List<String> values = arrayParameters.get(key);
						if (values == null) {
							values = new ArrayList<String>();
							values.add(request.get(key));
						}
						values.add(value);
						arrayParameters.put(key, values);

						value = request.get(key) + "," + value;
					}

					request.put(key, value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return request;
		}

		// The marker switches getParameter, getParameterValues and getParameterMap over to serving
		// the merged fields from original.
		request.remove("__SSM_UNIQUE__");
		request.remove("__SSM_RESULT__");
		request.remove("__SSM_DATA__");
		request.put("__SSM_PARSED__", "TRUE");

		return request;
	}

	/**
	 * Works in four phases: it collects candidate field names, builds decoders from the key
	 * session, decrypts each candidate into parameters, and optionally logs. It returns early with
	 * parameters empty when the session is null, when there are no candidates or no unique id,
	 * when the server key is missing for a non-keypad request, or when "i_e2e_key" is not valid
	 * hex.
	 */
	private void init(Map<String, String> request, PluginFreeSession session) {
		original = request;

		logger.info(className, "init(Map<String, String>, PluginFreeSession)",
				"belneLor Plugin Free Service, Verify : Filter..");
		Iterator<String> names = request.keySet().iterator();
		if (PluginFreeConfig.getInstance().getVerifyMode()) {
			while (names.hasNext()) {
				String name = names.next();
				logger.info(className, "init(Map<String, String>, PluginFreeSession)", "Input, Field Name [" + name
						+ "], Value : [" + request.get(name) + "]");
			}
		}

		Map<String, String> parameterNames = null;

		try {
			// Created before the session check, so the accessors see an empty map rather than
			// null.
			parameters = new HashMap<String, String[]>();
			if (session == null)
				return;

			this.session = session;

			parameterNames = new HashMap<String, String>();

			// 암호화되어있는 파라메터를 파악한다.
			names = request.keySet().iterator();
			while (names.hasNext()) {
				String name = names.next();
				// "pw__E2E__" yields the candidate "pw", but only when the plain "pw" field is
				// non-blank.
				if (name.endsWith("__E2E__")) {
					// E2E method
					name = name.substring(0, name.length() - 7);
					if (StringUtil.isBlank(request.get(name)))
						continue;

					parameterNames.put(name, name);

				} else if (name.startsWith("i_")) {

					// nPF method
					if (StringUtil.isBlank(request.get(name)))
						continue;

					// Among "i_" fields, only the listed names become candidates; control fields
					// such as "i_e2e_key" and all other names are skipped.
					if (!"i_e2e_id".equals(name) && !"i_e2e_key".equals(name)
							&& !"i_http_referer".equals(name)) {

						if ("i_borun".equals(name) || "i_log_total".equals(name)
								|| "i_tot_hash".equals(name)
								|| "i_tot_log".equals(name)
								|| "i_elapsed_tm".equals(name)
								|| "i_version".equals(name)
								|| "i_log_yn".equals(name))
							parameterNames.put(name, name);
						else
							continue;
					} else
						continue;
				} else if (name.startsWith("__KI_")) {

					// Keypad(Number pad,Alphabet pad) method
					if (StringUtil.isBlank(request.get(name)))
						continue;

					// "__KI_pin" yields the candidate "pin"; the blank check is made on the
					// prefixed field.
					name = name.substring(5);
					parameterNames.put(name, name);
				} else
					continue;
			}

			if (parameterNames.size() <= 0)
				return;

			// The key session id is taken from "__E2E_UNIQUE__" first, falling back to "i_e2e_id".
			String uniqueId = request.get("__E2E_UNIQUE__");
			
			if (StringUtil.isBlank(uniqueId))
				uniqueId = request.get("i_e2e_id");
			
			if (StringUtil.isBlank(uniqueId))
				return;

			// Private Key
			KeySessionCtrl ctrl = new KeySessionCtrl(session, uniqueId, false);

			PrivateKey privateKey = ctrl.privateKey();
			boolean isKeypad = !StringUtil.isBlank(request.get("__E2E_KEYPAD__"));

			logger.debug(className,	"init(Map<String, String>, PluginFreeSession)", "isKeypad [" + isKeypad + "]");

			// Server Random Key
			byte[] serverKeyBytes = ctrl.randomKey();
			// Without a server random key only the keypad path can go on, because npvDecoder does
			// not use that key.
			if (serverKeyBytes == null && !isKeypad)
				return;

			byte[] npkClientKeyBytes = null;
			String npkClientKey = request.get("__E2E_RESULT__");
			if (!StringUtil.isBlank(npkClientKey)) {

				logger.debug(className, "init(Map<String, String>, PluginFreeSession)", "NPK Encrypted Client Random Key ["	+ npkClientKey + "]");

				try {
					npkClientKeyBytes = StringUtil.hexDecode(npkClientKey);
				} catch (Exception e) {
					npkClientKeyBytes = null;
				}

				if (npkClientKeyBytes != null)
					npkDecoder = new PluginFreeDecrypt(privateKey,
							serverKeyBytes, npkClientKeyBytes);
			}

			byte[] npkKeypadKeyBytes = null;
			String npkKeypadKey = request.get("__E2E_KEYPAD__");
			if (!StringUtil.isBlank(npkKeypadKey)) {

				logger.debug(className, "init(Map<String, String>, PluginFreeSession)",	"KPD Encrypted Client Random Key ["+ npkKeypadKey + "]");

				try {
					npkKeypadKeyBytes = StringUtil.hexDecode(npkKeypadKey);
				} catch (Exception e) {
					npkKeypadKeyBytes = null;
				}

				if (npkKeypadKeyBytes != null) {
					npvDecoder = new PluginFreeDecrypt(privateKey, npkKeypadKeyBytes);
				}
			}

			String npfClientKey = request.get("i_e2e_key");
			if (!StringUtil.isBlank(npfClientKey)) {
				logger.debug(className, "init(Map<String, String>, PluginFreeSession)",	"NPF Encrypted Client Random Key [" + npfClientKey+ "]");

				byte[] npfClientKeyBytes = null;
				try {
					npfClientKeyBytes = StringUtil.hexDecode(npfClientKey);
				} catch (Exception e) {
					npfClientKeyBytes = null;
				}

				// Bad hex here ends init before any candidate is decrypted, including "__E2E__"
				// and keypad fields.
				if (npfClientKeyBytes == null)
					return;

				npfDecoder = new PluginFreeDecrypt(privateKey, serverKeyBytes,
						npfClientKeyBytes);

				try {
					String borunRaw = request.get("i_borun");

					// "i_borun" is tried raw, decrypted with charset conversion, and decrypted
					// without it. Any form equal to "01" selects "01"; failing that, "02" selects
					// "02"; otherwise the result is "00". If a decrypt throws, both fields keep
					// their defaults.
					String borunFromTrue = npfDecoder.decrypt(borunRaw, true);
					String borunFromFalse = npfDecoder.decrypt(borunRaw, false);

					this.doConvertCharset = ("01".equals(borunRaw)
							|| "01".equals(borunFromTrue) || "01"
								.equals(borunFromFalse)) ? true : false;

					this.borun = ("01".equals(borunRaw)
							|| "01".equals(borunFromTrue) || "01"
								.equals(borunFromFalse)) ? "01"
							: (("02".equals(borunRaw)
									|| "02".equals(borunFromTrue) || "02"
										.equals(borunFromFalse)) ? "02" : "00");
				} catch (Exception e) {

				}
			}

		} catch (Exception e) {
			logger.error(className, "init(Map<String, String>, PluginFreeSession)", "Key session unavailable, " + e.getMessage());
			// Any failure while reading keys makes the constructor throw instead of returning a
			// partially built wrapper.
			throw new IllegalStateException("Key session unavailable", e);
		}

		// Each candidate goes through up to three stages in order: npf for "i_" names, then
		// keypad, then npk. A stage that succeeds stores a one-element array and continues to the
		// next candidate. A stage that does not apply or throws falls through to the next one, and
		// a name no stage stores falls back to original or the wrapped request.
		Iterator<String> iter = parameterNames.keySet().iterator();
		while (iter.hasNext()) {
			String name = iter.next();
			String value;
			String[] values;
			try {
				if (npfDecoder != null && name.startsWith("i_")) {

					value = request.get(name);

					// Plain Text
					if ("00".equals(borun)) {

						values = new String[1];
						values[0] = value;
						parameters.put(name, values);
						continue;
					}

					String plain = npfDecoder.decrypt(value, doConvertCharset);

					if (PluginFreeConfig.getInstance().getVerifyMode()) {
						if (StringUtil.isBlank(plain)) {
							logger.info(className, "init(Map<String, String>, PluginFreeSession)",						"belneLor Plugin Free Service, Verify : Input(" + name + "), Output(" + value + " => " + plain + ")");
							System.out.println("belneLor Plugin Free Service, Verify : Input(" + name + "), Output(" + value + " => " + plain + ")");
						}
					}

					// A blank decryption result falls back to the received value.
					String ret = (StringUtil.isBlank(plain) ? value : plain);

					values = new String[1];
					values[0] = ret;
					parameters.put(name, values);
					continue;
				}
			} catch (Exception e) {
			}

			try {
				String keypadInfo = request.get("__KI_" + name);

				// KeyPadException serves only to leave the keypad stage; the handlers below
				// swallow it and move on to the npk stage.
				if (npvDecoder == null)
					throw new KeyPadException("GOTO_STATEMENT", "GOTO 구문");

				if (StringUtil.isBlank(keypadInfo))
					throw new KeyPadException("GOTO_STATEMENT", "GOTO 구문");

				String plain = EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NPF, keypadInfo, true);

				if (StringUtil.isBlank(plain))
					throw new KeyPadException("GOTO_STATEMENT", "GOTO 구문");

				// The pipe is matched literally. Because String.split drops trailing empty fields,
				// info ending in empty fields yields fewer than 7 parts and is rejected.
				String[] infos = plain.split("[|]");

				if (infos == null || infos.length != 7)
					throw new KeyPadException("GOTO_STATEMENT", "GOTO 구문");

				String ret = null;
				String[] tempInputNames = infos[3].split(",");
				String uuid = KeyPadCodeFactory.makeUuid(tempInputNames,
						infos[4]);

				String namespaceKey = infos[0];
				String uiType = infos[1];
				String useynkey = infos[5];

				String useynkey_value = request.get(useynkey);

				// The keypad path runs only when the field named by infos[5] equals "Y".
				if (!"Y".equals(useynkey_value))
					throw new KeyPadException("GOTO_STATEMENT", "GOTO 구문");

				String uniqueId = request.get("__E2E_UNIQUE__");

				// The keypad key is found by "__E2E_UNIQUE__" alone, without the "i_e2e_id"
				// fallback, combined with the uuid built from infos[3] and infos[4].
				KeypadKeyCtrl keypadKeyCtrl = new KeypadKeyCtrl(session,
						uniqueId, uuid, false);

				String sessionkey = keypadKeyCtrl.randomKey();

				if (StringUtil.isBlank(sessionkey))
					throw new KeyPadException("GOTO_STATEMENT", "GOTO 구문");

				String hashvalue = request.get("__KH_" + namespaceKey);

				if (StringUtil.isBlank(hashvalue))
					throw new KeyPadException("GOTO_STATEMENT", "GOTO 구문");

				KeySecurity kp = null;

				// UI type "k" stores the "__KH_" value without decryption; "b" uses
				// KeySecurityAlpha, and any other type uses KeySecurityNumber, each seeded with
				// the session key.
				if ("k".equals(uiType)) {

					if (PluginFreeConfig.getInstance().getVerifyMode()) {
						logger.info(className, "init(Map<String, String>, PluginFreeSession)", "belneLor Plugin Free Service, Verify : Keypad(Korean), Output(" + hashvalue + ")");
						System.out.println("belneLor Plugin Free Service, Verify : Keypad(Korean), Output(" + hashvalue + ")");
					}

					values = new String[1];
					values[0] = hashvalue;
					parameters.put(name, values);
					continue;
				} else if ("b".equals(uiType)) {
					kp = new KeySecurityAlpha();
					kp.setRandom(sessionkey);
					kp.makeSecureStrings();
				} else {
					kp = new KeySecurityNumber();
					kp.setRandom(sessionkey);
					kp.makeSecureStrings();
				}

				if (hashvalue != null
						&& hashvalue.length() > 0
						&& hashvalue.length() % KEYPAD_ENCTYPT_BLOCK_SIZE == 0) {

					// A 192-character hash gives two chunks, [0,96) and [96,192); their
					// decryptions are concatenated and then mapped by kp.makeInputString to the
					// entered text.
					int length = hashvalue.length() / KEYPAD_ENCTYPT_BLOCK_SIZE;

					StringBuilder builder = new StringBuilder();
					for (int idx = 0; idx < length; idx++)
						builder.append(npvDecoder.decryptKeypad(hashvalue
								.substring(idx * KEYPAD_ENCTYPT_BLOCK_SIZE,
										(idx + 1)
												* KEYPAD_ENCTYPT_BLOCK_SIZE)));

					hashvalue = builder.toString();

					if (StringUtil.isBlank(hashvalue)) {
						logger.error(className,	"init(Map<String, String>, PluginFreeSession)", "DECRYPT_EXCEPTION, 올바로 암호화된 값이 아닙니다.");
						throw new KeyPadException("DECRYPT_EXCEPTION", "올바로 암호화된 값이 아닙니다.");
					}

					ret = kp.makeInputString(hashvalue);

					if (PluginFreeConfig.getInstance().getVerifyMode()) {
						logger.info(className, "init(Map<String, String>, PluginFreeSession)",						"belneLor Plugin Free Service, Verify : Input(" + name + "), Output(" + hashvalue + " => " + ret + ")");
						System.out.println("belneLor Plugin Free Service, Verify : Input(" + name + "), Output(" + hashvalue + " => " + ret + ")");
					}

					values = new String[1];
					values[0] = ret;
					parameters.put(name, values);
					continue;
				} else {
					logger.error(className, "init(Map<String, String>, PluginFreeSession)",
							"DECRYPT_EXCEPTION, 올바로 암호화된 값이 아닙니다.");
					throw new KeyPadException("DECRYPT_EXCEPTION", "올바로 암호화된 값이 아닙니다.");
				}

			} catch (KeyPadException e) {
			} catch (Exception e) {
			}

			try {
				// If "name__E2E__" is blank, shorter than 64 characters or not a multiple of 64,
				// the plain field value is stored unchanged. Otherwise each 64-character chunk is
				// decrypted with characters 32 onward as the first argument and the first 32 as
				// the second; 128 characters give two chunks.
				if (npkDecoder != null) {
					value = request.get(name);
					String encryptedValue = request.get(name + "__E2E__");

					String plain = value;

					if (StringUtil.isBlank(encryptedValue)
							|| encryptedValue.length() < SECURE_KEY_ENCTYPT_BLOCK_SIZE
							|| encryptedValue.length() % SECURE_KEY_ENCTYPT_BLOCK_SIZE != 0) {
					} else {
						StringBuffer buffer = new StringBuffer();
						for (int idx = 0; idx < encryptedValue.length()
								/ SECURE_KEY_ENCTYPT_BLOCK_SIZE; idx++) {
							String chunk = encryptedValue
									.substring(
											idx * SECURE_KEY_ENCTYPT_BLOCK_SIZE,
											(idx + 1)
													* SECURE_KEY_ENCTYPT_BLOCK_SIZE);
							buffer.append(npkDecoder.decrypt(
									chunk.substring(32), chunk.substring(0, 32),
									false));
						}

						if (PluginFreeConfig.getInstance().getVerifyMode()) {
							logger.info(className, "init(Map<String, String>, PluginFreeSession)",
									"belneLor Plugin Free Service, Verify : Input(" + name + "), Output("
											+ encryptedValue + " => "
											+ buffer.toString() + ")");
							System.out.println("belneLor Plugin Free Service, Verify : Input("
									+ name + "), Output(" + encryptedValue
									+ " => " + buffer.toString() + ")");
						}

						values = new String[1];
						values[0] = buffer.toString();
						parameters.put(name, values);
						continue;
					}

					values = new String[1];
					values[0] = plain;
					parameters.put(name, values);
				}
			} catch (Exception e) {
				// On failure no entry is stored, so the accessors fall back to original or the
				// wrapped request.
				continue;
			}

		}

		// Verify mode logs each received field, sorted by name, with its input and its resolved
		// output; several values are joined with ", ".
		if (PluginFreeConfig.getInstance().getVerifyMode()) {
			Vector<String> vector = new Vector<String>(request.keySet());
			Collections.sort(vector);

			names = vector.iterator();
			while (names.hasNext()) {
				String name = names.next();

				String input = request.get(name);
				String output = null;
				if (parameters == null || !parameters.containsKey(name)) {
					if (this.original.containsKey(name))
						output = this.original.get(name);
					output = super.getParameter(name);
				}

				String[] values = parameters.get(name);
				if (values != null && values.length > 0) {
					if (values.length == 1) {
						output = values[0];
					} else {
						output = "";

						int i = 0;
						for (i = 0; i < values.length; i++) {
							if (i > 0)
								output += ", ";
							output += "" + values[i] + "";
						}
					}
				} else
					output = super.getParameter(name);

				logger.info(className, "init(Map<String, String>, PluginFreeSession)", "Field Name ["
						+ name + "], Input/Output, ["
						+ input + "]/[" + output + "]");
			}
		}
	}

	/**
	 * Returns the received value after any bundle merge but before decryption, or null when absent
	 * or when delegating.
	 */
	public String getOriginalParameter(String name) {
		if (original != null && original.containsKey(name))
			return original.get(name);
		else
			return null;
	}

	/**
	 * Lookup order is the delegate, then the first decrypted value, then original for the map
	 * constructor or a parsed bundle, then the wrapped request. An unmatched "__E2E__" field
	 * therefore comes back as sent.
	 */
	@Override
	public String getParameter(String name) {

		if (request != null)
			return request.getParameter(name);
		else if (parameters != null && parameters.containsKey(name)) {

			String[] values = parameters.get(name);
			return (values != null && values.length > 0) ? values[0] : super
					.getParameter(name);
		} else if (this.isParseByMap && this.original.containsKey(name))
			return original.get(name);
		else if (this.original.containsKey(name)
				&& "TRUE".equals(this.original.get("__SSM_PARSED__")))
			return original.get(name);
		else
			return super.getParameter(name);
	}

	@Override
	public String[] getParameterValues(String name) {

		// Decrypted and bundle values are served only when the config flag is on; otherwise this
		// returns the wrapped request's values.
		if (PluginFreeConfig.getInstance().getUseParameterValues()) {
			if (request != null)
				return request.getParameterValues(name);
			else if (parameters != null && parameters.containsKey(name)) {
				String[] values = parameters.get(name);
				if (values != null && values.length > 0)
					return values;
			}

			if (original != null && original.containsKey(name)
					&& "TRUE".equals(this.original.get("__SSM_PARSED__"))) {

				String value = original.get(name);

				// A bundle name with several values returns them separately, for example ["1",
				// "2"], instead of the comma-joined string in original.
				if (arrayParameters.containsKey(name)) {
					List<String> values = arrayParameters.get(name);
					return values.toArray(new String[values.size()]);
				} else
					return new String[] { value };

			} else
				return super.getParameterValues(name);

		} else
			return super.getParameterValues(name);
	}

	/**
	 * Copies the wrapped request's map and replaces decrypted names with getParameterValues, which
	 * yields the decrypted array only when the use-parameter-values flag is on. When a bundle was
	 * parsed, it then adds the merged fields.
	 */
	@Override
	public Map getParameterMap() {

		if (request != null)
			return request.getParameterMap();
		else {
			Map ret = new HashMap();

			Map parent = super.getParameterMap();
			Map.Entry me;

			Iterator iter = parent.entrySet().iterator();
			while (iter.hasNext()) {

				me = (Map.Entry) iter.next();
				String name = (String) me.getKey();

				if (parameters != null && parameters.containsKey(name))
					ret.put(me.getKey(), getParameterValues(name));
				else
					ret.put(me.getKey(), me.getValue());
			}

			if (original != null && "TRUE".equals(original.get("__SSM_PARSED__"))) {
				Iterator<String> keys = original.keySet().iterator();
				while (keys.hasNext()) {
					String name = keys.next();
					if ("__SSM_PARSED__".equals(name)
							|| (parameters != null && parameters.containsKey(name)))
						continue;
					// Multi-value bundle names override the copied entry; single-value names are
					// added only when the wrapped map lacks them.
					List<String> values = arrayParameters.get(name);
					if (values != null)
						ret.put(name, values.toArray(new String[values.size()]));
					else if (!ret.containsKey(name))
						ret.put(name, new String[] { original.get(name) });
				}
			}

			return ret;
		}
	}

	@Override
	public Enumeration getParameterNames() {

		// With the flag on, names are the union of original and parameters without the marker,
		// taking original's names first and dropping duplicates.
		if (PluginFreeConfig.getInstance().getUseParameterNames()) {
			if (request != null)
				return request.getParameterNames();
			else if (this.original == null && this.parameters == null)
				return super.getParameterNames();
			else {
				Vector vector = new Vector();

				if (original != null) {
					Iterator<String> iter = original.keySet().iterator();
					String key;
					while (iter.hasNext()) {
						key = iter.next();
						if ("__SSM_PARSED__".equals(key))
							continue;

						if (!vector.contains(key))
							vector.addElement(key);
					}
				}

				if (parameters != null) {
					Iterator<String> iter = parameters.keySet().iterator();
					String key;
					while (iter.hasNext()) {
						key = iter.next();
						if ("__SSM_PARSED__".equals(key))
							continue;

						if (!vector.contains(key))
							vector.addElement(key);
					}
				}

				return vector.elements();
			}
		} else
			return super.getParameterNames();
	}

	/**
	 * Reports the key session first: the private key and server key as byte counts (a 64-character
	 * hex string counts as 32 bytes) and the public key in hex. Key errors skip that section. Then
	 * each original field is listed, and withDecrypted adds getParameter's result.
	 */
	public String getRequestLog(boolean withDecrypted) {
		if (request != null)
			return request.getRequestLog(withDecrypted);

		StringBuilder builder = new StringBuilder();
		builder.append("========== belneLor PluginFree Debug, Session ==========\n");

		String uniqueId = original.get("__E2E_UNIQUE__");

		if (StringUtil.isBlank(uniqueId))
			uniqueId = original.get("i_e2e_id");

		try {

			KeySessionCtrl ctrl = new KeySessionCtrl(session, uniqueId, false);

			String pristr = StringUtil.hexEncode(ctrl.privateKey()
					.getEncoded());
			String pubstr = StringUtil
					.hexEncode(ctrl.publicKey().getEncoded());
			String serverKey = StringUtil.hexEncode(ctrl.randomKey());

			builder.append("Private Key : [" + (pristr.length() / 2) + " bytes]\n");
			builder.append("Public Key : [" + pubstr + "]\n");
			builder.append("Server Random Key : [" + (serverKey.length() / 2) + " bytes]\n");
		} catch (Exception e) {

		}

		builder.append("========== belneLor PluginFree Debug, Request & Decrypt ==========\n");

		TreeMap<String, String> treeMapReverse = new TreeMap<String, String>(
				Collections.reverseOrder());
		// The reverse comparator lists names from last to first, so "b" appears before "a".
		treeMapReverse.putAll(original);

		Iterator<String> names = treeMapReverse.keySet().iterator();
		while (names.hasNext()) {
			String name = names.next();
			String value = original.get(name);

			if (withDecrypted)
				builder.append("Parameter : [" + name + "] => [" + value + "]["
						+ getParameter(name) + "]\n");
			else
				builder.append("Parameter : [" + name + "] => [" + value
						+ "]\n");
		}

		return builder.toString();
	}

	private static ILogger logger = LoggerFactory.getInstance();
	private static String className = PluginFreeRequestWrapper.class
			.getCanonicalName();
}
