/*
 * Checks that a JSON request body carries the E2E and keypad security fields expected for named
 * form inputs, and throws a PluginFreeException with error codes when they are missing or
 * malformed. Both public entry points first call getJson, which pulls one configured node out of
 * the body as a map. verify uses the client's unique id to load the per-session private key and
 * random key. It then checks each named input either as keypad input or as E2E input. verifyFds
 * checks only that the session key map holds a decodable RSA private key and random key for the
 * id.
 */
package com.belnelor.pluginfree.extension;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.belnelor.keypad.KeyPadException;
import com.belnelor.keypad.modules.KeyPadCodeFactory;
import com.belnelor.pluginfree.PluginFreeException;
import com.belnelor.pluginfree.PluginFreeSession;
import com.belnelor.pluginfree.keymanager.KeySessionCtrl;
import com.belnelor.pluginfree.keymanager.KeypadKeyCtrl;
import com.belnelor.pluginfree.modules.PluginFreeConfig;
import com.belnelor.pluginfree.modules.PluginFreeDecrypt;
import com.belnelor.pluginfree.util.EncryptUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * json 형태 값처리 기능
 */
public class SamsungCardJsonVerifier {
	/**
	 * Each plaintext character corresponds to this many characters of E2E value, so an E2E value
	 * must be a multiple of it in length.
	 */
	private static final int	SECURE_KEY_ENCTYPT_BLOCK_SIZE		= 64;

	/**
   * 요청 json의 E2E/키패드 입력값을 검증한다.
   * 
   * @param request
   * @param session
   * @param inputs 검증할 입력양식 이름
   * @throws PluginFreeException
   */
	public static void verify(HttpServletRequest request, PluginFreeSession session, String[] inputs) throws PluginFreeException {

		// getJson returns an empty map when no node is configured or the body is unusable; that
		// makes the unique-id check below fail with E0002.
		Map<String, Object> nppfsMap = getJson(request);

		String userAgent = request.getHeader("User-Agent");
		// The condition reduces to "not Windows and keypad disabled", so only non-Windows clients
		// with the keypad turned off skip verification.
		if (!isWindows(userAgent) && (isWindows(userAgent) || !PluginFreeConfig.getInstance().isUseKeypad())) {
		    return;
		}

		// Setup failures below throw this exception at once, while per-input problems are added to
		// it and thrown together at the end.
		PluginFreeException exception = new PluginFreeException();
		String tagDelim = "__";

		// 고유번호 확인
		String uniqueId = (String) nppfsMap.get(tagDelim + "E2E_UNIQUE" + tagDelim);
		if (uniqueId == null || "".equals(uniqueId)) {
			exception.add("E0002", "클라이언트 식별값이 없습니다.");
			throw exception;
		}
		KeySessionCtrl ctrl = new KeySessionCtrl(session, uniqueId, false);

		// Private 가져오기
		PrivateKey privateKey = ctrl.privateKey();

		// RANDOM_KEY 값가져오기
		String secKeyClientKey = (String) nppfsMap.get(tagDelim + "E2E_RESULT" + tagDelim);
		String keypadClientKey = (String) nppfsMap.get(tagDelim + "E2E_KEYPAD" + tagDelim);

		// Either key is enough to continue; E0004 is raised only when both are blank.
		if (StringUtil.isBlank(secKeyClientKey) && StringUtil.isBlank(keypadClientKey)) {
			exception.add("E0004", "클라이언트 암호화키값이 없습니다.");
			throw exception;
		}

		if (!StringUtil.isBlank(secKeyClientKey)) {
			// 서버에 저장된 랜덤키값 가져오기
			byte[] serverKeyBytes = ctrl.randomKey();

			byte[] clientKeyBytes = null;

			if (secKeyClientKey != null && !"".equals(secKeyClientKey)) {

				try {
					// A client key that is not valid hex ends verification with E0007.
					clientKeyBytes = StringUtil.hexDecode(secKeyClientKey);
				} catch (Exception e) {
					exception.add("E0007", "클라이언트 암호화키값이 올바르지 않습니다.");
					throw exception;
				}
			}
			new PluginFreeDecrypt(privateKey, serverKeyBytes, clientKeyBytes);
		}
		if (!StringUtil.isBlank(keypadClientKey)) {
		}

		if (inputs != null && inputs.length > 0) {
			for (String name : inputs) {
				if (name == null || "".equals(name))
					continue;
				// Inputs with an empty or absent value are skipped and get no further checks.
				String value1 = (String) nppfsMap.get(name);
				if (value1 == null || "".equals(value1))
					continue;
			}
		}
		if (inputs != null && inputs.length > 0) {
			for (String name : inputs) {
				if (name == null || "".equals(name))
					continue;

				String value1 = (String) nppfsMap.get(name);
				// "__KI_"+name holds encrypted keypad metadata, and name+"__E2E__" holds the E2E
				// ciphertext for the same field.
				String value2 = (String) nppfsMap.get("__KI_" + name);
				String value3 = (String) nppfsMap.get(name + tagDelim + "E2E" + tagDelim);

				if (value1 == null || "".equals(value1))
					continue;

				boolean isKeypad = false;
				String infos[] = null;
				if (!StringUtil.isBlank(value2)) {
					try {
						String plain = EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NPF, value2, true);
						infos = plain.split("[|]");
						String useynvalue = null;
						// The decrypted metadata must have exactly seven '|'-separated fields;
						// field 5 names another map entry whose value must be "Y" for the field to
						// count as keypad input.
						if (infos != null && infos.length == 7) {
							String useynkey = infos[5];
							if (!StringUtil.isBlank(useynkey)) {
								useynvalue = StringUtil.n2b((String) nppfsMap.get(useynkey), "N");
							}
						}
						if ("Y".equals(useynvalue)) {
							isKeypad = true;
						}
					} catch (KeyPadException e) {
						// NOP , isKeypad에 true 조건이 안되면 에러처리
					} catch (Exception e) {
						// NOP, isKeypad에 true 조건이 안되면 에러처리
					}
				}

				if (isKeypad) {
					// Field 3 is a comma-separated list of input names, which is combined with
					// field 4 to build the uuid for the stored keypad key. Field 0 is the
					// namespace used for the "__KH_" lookup.
					String tempInputNames[] = infos[3].split(",");
					String uuid = KeyPadCodeFactory.makeUuid(tempInputNames, infos[4]);
					String namespaceKey = infos[0];
					String sessionkey = null;
					try {
						KeypadKeyCtrl keyCtrl = new KeypadKeyCtrl(session, uniqueId, uuid, false);
						sessionkey = keyCtrl.randomKey();
					} catch (Exception e) {
					}
					if (sessionkey == null || "".equals(sessionkey)) {
						exception.add("E0014", "입력양식(" + name + ")의 세션키를 찾을 수 없습니다. 세션사용이 가능한지 확인하십시오.");
					} else {
						String value4 = (String) nppfsMap.get("__KH_" + namespaceKey);
						if (value4 == null || "".equals(value4)) {
							exception.add("E0015", "입력양식(" + name + ")의 키패드 입력값이 없습니다.");
						}
					}

				} else {
					// e2e 입력값처리
					if (value3 == null || "".equals(value3)) {
						exception.add("E0010", "입력양식(" + name + ")의 E2E입력값이 없습니다.");
					} else if (value3.length() % SECURE_KEY_ENCTYPT_BLOCK_SIZE != 0) {
						exception.add("E0011", "입력양식(" + name + ")의 E2E입력값의 길이가 규격에 부합하지 않습니다.");
					} else if (value1.length() != (value3.length() / SECURE_KEY_ENCTYPT_BLOCK_SIZE)) {
						exception.add("E0012", "입력양식(" + name + ")의 입력값의 길이과 E2E입력값의 길이가 일치하지 않습니다.");
					}
				}
			}
		}

		if (exception != null && exception.size() > 0) {
			throw exception;
		}
	}
	public static void verifyFds(HttpServletRequest request, PluginFreeSession session) throws PluginFreeException {
		Map<String, Object> nppfsMap = getJson(request);
		PluginFreeException exception = new PluginFreeException();

		// 세션에 세션 키값이 있는지 조회
		@SuppressWarnings("unchecked")
		Map<String, String> map = (Map<String, String>) session.get("BELNELOR_PLUGINFREE_SESSION_KEY");
		// The session stores keys as one string map; entries for a client are suffixed with "_"
		// plus its unique id.
		if (map == null) {
			exception.add("E0001", "세션에 저장된 키객체가 없습니다.");
			throw exception;
		}

		// 고유번호 확인
		String uniqueId = (String) nppfsMap.get("i_e2e_id");
		if (uniqueId == null || "".equals(uniqueId)) {
			exception.add("E0002", "클라이언트 식별값이 없습니다.");
			throw exception;
		}

		// Private 가져오기
		String postFix = "";
		if (!(uniqueId == null || "".equals(uniqueId))) {
			postFix = "_" + uniqueId;
		}

		String pristr = map.get("PLUGINFREE_SESSION_PRIVATE_KEY" + postFix);
		if (pristr == null || "".equals(pristr)) {
			exception.add("E0003", "서버에 저장된 RSA 개인키를 찾을 수 없습니다.");
			throw exception;
		}

		// RANDOM_KEY 값가져오기
		String clientKey = (String) nppfsMap.get("i_e2e_key");
		if (clientKey == null || "".equals(clientKey)) {
			exception.add("E0004", "클라이언트 암호화키값이 없습니다.");
			throw exception;
		}

		// 서버에 저장된 랜덤키값 가져오기
		String serverKey = map.get("BELNELOR_PLUGINFREE_RANDOM_KEY" + postFix);
		if (serverKey == null || "".equals(serverKey)) {
			exception.add("E0005", "서버에 저장된 암호화키값을 찾을 수 없습니다.");
			throw exception;
		}
		byte[] serverKeyBytes = null;
		if (serverKey != null && !"".equals(serverKey)) {
			try {
				serverKeyBytes = StringUtil.hexDecode(serverKey);
			} catch (Exception e) {
			}

			if (serverKeyBytes == null) {
				exception.add("E0006", "서버에 저장된 암호화키값이 올바르지 않습니다.");
				throw exception;
			}
		}

		PrivateKey privateKey = null;
		try {
			KeyFactory keyFact2 = KeyFactory.getInstance("RSA");
			// The stored private key is hex-encoded PKCS#8. A hex or key-spec failure is caught
			// below and reported as E0008.
			PKCS8EncodedKeySpec privKeySpec1 = new PKCS8EncodedKeySpec(StringUtil.hexDecode(pristr));
			privateKey = keyFact2.generatePrivate(privKeySpec1);

			if (privateKey == null) {
				exception.add("E0008", "서버의 RSA 개인키가 올바른 개인키가 아닙니다.");
				throw exception;
			}
		} catch (Exception e) {
			exception.add("E0008", "서버의 RSA 개인키가 올바른 개인키가 아닙니다.");
			throw exception;
		}

		if (exception != null && exception.size() > 0) {
			throw exception;
		}
	}
	
	@SuppressWarnings("unchecked")
	private static Map<String, Object> getJson(HttpServletRequest request) {
		// The system property names the top-level JSON node that holds the security fields; when
		// it is blank, no body is read at all.
		String nodeName = System.getProperty("nppfs.extention.SamsungCardJsonFilter.nodeName", "");
		if (StringUtil.isBlank(nodeName)) {
			return new HashMap<String, Object>();
		}
		try {
			Map<String, Object> jsonMap = null;
			// This reads request.getInputStream(). On a plain servlet request the body can be read
			// only once, so later readers of the same request see it consumed unless the stream is
			// re-readable.
			byte[] data = getBytes(request.getInputStream());
			if (data == null || data.length <= 0) { return new HashMap<String, Object>(); }
			String enc = request.getCharacterEncoding();

			if (enc == null) {
				enc = "UTF-8";
			}

			String jsonValue = new String(data, enc);
			if (StringUtil.isBlank(jsonValue)) { return new HashMap<String, Object>(); }

			ObjectMapper objectMapper = new ObjectMapper();
			jsonMap = objectMapper.readValue(jsonValue, new TypeReference<Map<String, Object>>() {
			});

			if (jsonMap == null || !jsonMap.containsKey(nodeName) || jsonMap.get(nodeName) == null) { return new HashMap<String, Object>(); }

			// If the node is not a JSON object, the cast fails inside the try block and the catch
			// returns an empty map.
			return (Map<String, Object>) jsonMap.get(nodeName);
		} catch (Exception e) {
			return new HashMap<String, Object>();
		}
	}

	private static byte[] getBytes(InputStream is) throws IOException {
		byte[] buf;

		// For an in-memory stream, available() gives the remaining byte count, so one read fills
		// the buffer. Other streams are drained in 1024-byte chunks until read returns -1.
		if (is instanceof ByteArrayInputStream) {
			int size = is.available();
			buf = new byte[size];
			is.read(buf, 0, size);
		} else {
			int size = 1024;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			buf = new byte[size];
			int len;

			while ((len = is.read(buf, 0, size)) != -1) {
				bos.write(buf, 0, len);
			}
			bos.flush();
			buf = bos.toByteArray();
		}

		return buf;
	}

  /**
   * OS체크 결과
   */
  private static boolean isWindows(String userAgent) {
    // The match is a case-insensitive substring test, and a missing User-Agent counts as
    // non-Windows.
    if (userAgent != null && userAgent.toLowerCase().indexOf("windows") >= 0) {
      return true;
    } else {
      return false;
    }
  }
}
