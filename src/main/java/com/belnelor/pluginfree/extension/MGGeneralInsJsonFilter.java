/*
 * A servlet filter that handles requests carrying a non-blank "_E2E_VAL_" parameter. Those
 * requests are wrapped in MGGeneralInsJsonRequest, which parses that parameter as JSON. It
 * decrypts the fields using the RSA private key and random keys held in the session, under a name
 * suffixed by the request's unique id. getParameter and getParameterValues then return the
 * decrypted values. An optional "_E2E_MAP_" parameter adds alias names and lists further
 * parameters whose JSON text is rewritten with decrypted values. Any other request goes down the
 * chain unchanged.
 */
package com.belnelor.pluginfree.extension;

import com.belnelor.common.json.JSONParser;
import com.belnelor.common.json.JSONValue;
import com.belnelor.keypad.modules.KeyPadCodeFactory;
import com.belnelor.keypad.modules.KeySecurity;
import com.belnelor.keypad.modules.KeySecurityAlpha;
import com.belnelor.keypad.modules.KeySecurityNumber;
import com.belnelor.pluginfree.PluginFree;
import com.belnelor.pluginfree.keymanager.KeypadKeyCtrl;
import com.belnelor.pluginfree.modules.PluginFreeDecrypt;
import com.belnelor.pluginfree.modules.PluginFreeRequestWrapper;
import com.belnelor.pluginfree.session.PluginFreeSessionFactory;
import com.belnelor.pluginfree.util.EncryptUtil;
import com.belnelor.pluginfree.util.RequestUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * 일반보험 JSON Filter
 *
 */
public class MGGeneralInsJsonFilter implements Filter {

	/**
	 * Set once in init from the "DebugMode" init parameter; it only switches console logging on or
	 * off.
	 */
	private boolean isDebug = false;
	public void init(FilterConfig filterConfig) {
		System.out.println("belneLor Plugin Free Service, Init Filter(MGGeneralInsJsonFilter). ");
		try {
			if (filterConfig != null) {
				// Calling equalsIgnoreCase on the literal makes a missing init parameter read as
				// false.
				isDebug = "true".equalsIgnoreCase(filterConfig.getInitParameter("DebugMode"));
			}
		} catch (Exception e) {
		}
	}
	
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// Records whether the chain was already called, so the catch can tell a downstream
		// exception from one raised while inspecting or wrapping.
		boolean chained = false;
		try {
			if (request instanceof HttpServletRequest) {
				boolean hasE2e = false;
				Enumeration names = ((HttpServletRequest)request).getParameterNames();
				String name = null;
				String value = null;

				// The loop stops at the first match, and a blank "_E2E_VAL_" does not count.
				while (names.hasMoreElements()) {
					name = (String)names.nextElement();
					value = request.getParameter(name);
					if ("_E2E_VAL_".equals(name) && !StringUtil.isBlank(value)) {
						hasE2e = true;
						if (isDebug) {
							System.out.println("belneLor Plugin Free Service, MGGeneralInsJsonFilter ::: MGGeneralInsJsonRequest] :: ["+ name +"]");
						}
						break;
					}
				}

				if (hasE2e) {
					MGGeneralInsJsonRequest wrapped = new MGGeneralInsJsonRequest((HttpServletRequest)request);
					chained = true;
					chain.doFilter(wrapped, response);
					if (isDebug) {
						System.out.println("belneLor Plugin Free Service, MGGeneralInsJsonFilter ::: MGGeneralInsJsonRequest] :: ["+ request.getClass().getName() +"]");
					}
					// Returning here keeps the request from being passed on a second time.
					return;
				} else {
					chained = true;
					chain.doFilter(request, response);
					return;
				}
			} else {
				chained = true;
				chain.doFilter(request, response);
			}
		} catch (Exception e) {
			// An exception thrown after chaining is handed to RequestUtil.passOn. One thrown
			// earlier, such as while building the wrapper, goes straight to the chain call below
			// with the unwrapped request.
			if (chained) {
				RequestUtil.passOn(e);
			}
			chain.doFilter(request, response);
		}
	}

	public void destroy() {
		System.out.println("belneLor Plugin Free Service, Destroy Filter(MGGeneralInsJsonFilter).");
	}

	public class MGGeneralInsJsonRequest extends PluginFreeRequestWrapper {
		/**
		 * Holds values keyed by parameter name; init always leaves it non-null, at worst empty.
		 */
		private Map<String, Object> e2eValueMap = null;
		/**
		 * Names whose raw value is JSON text to be rewritten, not replaced; it holds "_E2E_VAL_"
		 * whenever that parameter was non-blank.
		 */
		private List<String> objectsParameterNames = null;

		public MGGeneralInsJsonRequest(HttpServletRequest request) {
			// The session passed to the superclass is the inherited session that decrypt reads its
			// keys from.
			super(request, PluginFreeSessionFactory.getInstance(request, PluginFree.makeSessionParameter(request)));
			init(request);
		}

		@SuppressWarnings("unchecked")
		private void init(HttpServletRequest request) {
			JSONParser parser = new JSONParser();
			objectsParameterNames = new ArrayList<String>();

			// super.getParameter is used because this class overrides getParameter and must read
			// the raw text.
			String e2eValue = super.getParameter("_E2E_VAL_");
			if (!StringUtil.isBlank(e2eValue)) {
				try {
					// The name is added before parsing, so even unparsable JSON is returned raw by
					// getParameter and not replaced.
					objectsParameterNames.add("_E2E_VAL_");
					Map<String, Object> e2eMap = (Map<String, Object>) parser.parse(e2eValue);
					Iterator<String>iter2 = e2eMap.keySet().iterator();
					while (iter2.hasNext()) {
						String key = iter2.next();
						// Decryption runs only if some key carries an encryption marker; otherwise
						// the map stays empty.
						if (key.endsWith("__E2E__") || key.startsWith("__KI_") || key.startsWith("__KH_")) {
							e2eValueMap = decrypt(e2eMap);
							break;
						}
					}
				} catch (Exception ignore) {
				}
			}
			if (e2eValueMap == null) {
				e2eValueMap = new HashMap<String, Object>();
			}

			// In "_E2E_MAP_", the entry "parameters" lists more JSON parameter names. Any other
			// entry k:v makes k return the value stored under v, so {"ssn":"i_ssn"} makes
			// getParameter("ssn") give the decrypted i_ssn. If v is absent, k maps to null, and
			// getParameter then returns null, not the raw value.
			String e2eMapping = super.getParameter("_E2E_MAP_");
			if (!StringUtil.isBlank(e2eMapping)) {
				try {
					Map<String, Object> mapping = (Map<String, Object>) parser.parse(e2eMapping);
					if (mapping != null && mapping.size() > 0) {
						Iterator<String>iter2 = mapping.keySet().iterator();
						while (iter2.hasNext()) {
							String key = iter2.next();
							Object value = mapping.get(key);
							if (value == null)
								continue;

							if ("parameters".equals(key)) {
								// A non-list value here throws, and the catch skips all remaining
								// mapping entries while keeping those already applied.
								objectsParameterNames.addAll((List<String>) value);
							} else {
								e2eValueMap.put(key, e2eValueMap.get(value));
							}
						}
					}
				} catch (Exception ignore) {
				}
			}
		}

		public String getParameter(String name) {
			// For ordinary names, a stored value wins; otherwise the raw value is returned, with
			// null turned into "".
			if (!objectsParameterNames.contains(name)) {
				if (e2eValueMap.containsKey(name)) {
					return (String) e2eValueMap.get(name);
				}

				String ret = super.getParameter(name);
				return ret == null ? "" : ret;
			} else {
				// For JSON names, blank text is returned unchanged, and text that fails to parse
				// or rewrite is returned raw.
				String jsonParam = super.getParameter(name);
				if (StringUtil.isBlank(jsonParam))
					return jsonParam;

				JSONParser parser = new JSONParser();
				Map<String, Object> jsonMap = null;

				try {
					jsonMap = (Map<String, Object>) remapping(e2eValueMap, parser.parse(jsonParam));
				} catch (Exception e) {
					jsonMap = null;
				}
				return jsonMap != null ? JSONValue.toJSONString(jsonMap) : jsonParam;
			}
		}

		public String[] getParameterValues(String name) {
			if (!objectsParameterNames.contains(name)) {
				if (e2eValueMap.containsKey(name)) {
					return new String[] { (String) e2eValueMap.get(name) };
				}

				// A non-blank value comes back as a one-element array, so any further values under
				// that name are not returned from here.
				String value = getParameter(name);
				if (StringUtil.isBlank(value)) {
					String[] ret = super.getParameterValues(name);
					return ret == null ? new String[] { "" } : ret;
				} else {
					return new String[] { value };
				}
			} else {
				return new String[] { getParameter(name) };
			}
		}

		@SuppressWarnings("unchecked")
		private Map<String, Object> decrypt(Map<String, Object> object) {
			Map<String,String> sessionmap = null;
			try {
				if (session == null) return null;
				sessionmap = (Map<String,String>) session.get("BELNELOR_PLUGINFREE_SESSION_KEY");
				if (sessionmap == null) return null;

				String uniqueId = (String) object.get("__E2E_UNIQUE__");
				if (StringUtil.isBlank(uniqueId)) {
					uniqueId = (String) object.get("i_e2e_id");
				}
				if (StringUtil.isBlank(uniqueId)) return null;

				// Blank ids have already returned, so the suffix is always "_" plus the id; id
				// "abc" reads "PLUGINFREE_SESSION_PRIVATE_KEY_abc".
				String postfix = ((uniqueId==null) || ("".equals(uniqueId)) ? "" : "_"+uniqueId);
				String pristr = sessionmap.get("PLUGINFREE_SESSION_PRIVATE_KEY"+postfix);

				PKCS8EncodedKeySpec privKeySpec1 = new PKCS8EncodedKeySpec(StringUtil.hexDecode(pristr));
				KeyFactory keyFact2 = KeyFactory.getInstance("RSA");
				PrivateKey privateKey = keyFact2.generatePrivate(privKeySpec1);
				if (privateKey == null) return null;
				String npvKey = (String) object.get("__E2E_KEYPAD__");
				String isKeypad = (StringUtil.isBlank(npvKey) ? "" : "TRUE");
				

				byte[] serverKeyBytes = null;
				String serverKey = sessionmap.get("BELNELOR_PLUGINFREE_RANDOM_KEY"+postfix);
				// A missing or non-hex server key is accepted only when a keypad key is present,
				// and then null server key bytes are passed to the decoders.
				if( StringUtil.isBlank(serverKey) ){
					if ("TRUE".equals(isKeypad) == false) return null;
				}else{
					try { serverKeyBytes = StringUtil.hexDecode(serverKey); } catch(Exception ignore){ }
					if (serverKeyBytes == null) {
						if ("TRUE".equals(isKeypad) == false) return null;	
					}	
				}

				byte[] npkClientKeyBytes = null;
				String npkClientKey = (String) object.get("__E2E_RESULT__");
				if (!StringUtil.isBlank(npkClientKey)) {
					// Text that is not valid hex leaves that decoder unset, without an error.
					try { npkClientKeyBytes = StringUtil.hexDecode(npkClientKey); } catch(Exception ignore){ }
					if(npkClientKeyBytes != null)
						npkDecoder = new PluginFreeDecrypt(privateKey, serverKeyBytes, npkClientKeyBytes);
				}

				byte[] npkKeypadKeyBytes = null;
				String npkKeypadKey = (String) object.get("__E2E_KEYPAD__");
				if (!StringUtil.isBlank(npkKeypadKey)) {
					try { npkKeypadKeyBytes = StringUtil.hexDecode(npkKeypadKey); } catch(Exception ignore){ }
					if(npkKeypadKeyBytes != null)
						npvDecoder = new PluginFreeDecrypt(privateKey, npkKeypadKeyBytes);
				}

				String npfClientKey = (String) object.get("i_e2e_key");
				if (!StringUtil.isBlank(npfClientKey)) {
					byte[] npfClientKeyBytes = null;
					try { npfClientKeyBytes = StringUtil.hexDecode(npfClientKey); } catch(Exception ignore){ }
					if(npfClientKeyBytes != null) {
						npfDecoder = new PluginFreeDecrypt(privateKey, serverKeyBytes, npfClientKeyBytes);

						try {
							// "i_borun" is tested raw and decrypted both ways; "01" wins over
							// "02", otherwise "00", and only "01" turns on charset conversion.
							String borun1 = (String) object.get("i_borun");
							String borun2 = npfDecoder.decrypt(borun1, true);
							String borun3 = npfDecoder.decrypt(borun1, false);

							doConvertCharset = "01".equals(borun1) || "01".equals(borun2) || "01".equals(borun3);
							borun = "01".equals(borun1) || "01".equals(borun2) || "01".equals(borun3) ? "01" : 
									"02".equals(borun1) || "02".equals(borun2) || "02".equals(borun3) ? "02" : "00";
						} catch(Exception ignore) { }
					}
				}
			} catch(Exception ignore) { }

			Map<String,Object> resultObj = new HashMap<String,Object>();
			List<String> keyList = new ArrayList<String>();
			Set<String> keySet = object.keySet();
			Iterator<String> iter = keySet.iterator();

			while(iter.hasNext()) {
				String key = iter.next();

				// Control fields and "__KU_" and "__KH_" entries are never copied into the result.
				if ("__E2E_UNIQUE__".equals(key)
						|| "__E2E_RESULT__".equals(key) 
						|| "__E2E_KEYPAD__".equals(key)
						|| "i_e2e_id".equals(key)
						|| "i_e2e_key".equals(key)
						|| key.startsWith("__KU_")
						|| key.startsWith("__KH_"))
					continue;

				// Keys starting with "i_" keep their name, "pw__E2E__" and "__KI_pw" both queue
				// "pw", and any other key is copied as is. A later keyList pass for the same name
				// overwrites an earlier value.
				if (key.startsWith("i_")) {
					keyList.add(key);
				} else {
					if(key.endsWith("__E2E__")) {
						keyList.add(key.substring(0, key.length() - "__E2E__".length()));
					} else if (key.startsWith("__KI_")) {
						keyList.add(key.substring("__KI_".length()));
					} else {
						resultObj.put(key, object.get(key));
					}
				}
			}

			for (String key : keyList) {
				// With "00", the raw value is kept; a blank decryption result also falls back to
				// the raw ciphertext.
				if( npfDecoder != null && key.startsWith("i_") ) {
					String value = (String) object.get(key);
					if ("00".equals(borun)) {
						resultObj.put(key, value);
						continue;
					}

					String plain = npfDecoder.decrypt(value, doConvertCharset);
					resultObj.put(key, StringUtil.isBlank(plain) ? value : plain);
					continue;
				}

				String keypadInfo = (String) object.get("__KI_" + key);
				if (npvDecoder != null && !StringUtil.isBlank(keypadInfo)) {
					String[] infos = null;
					try {
						String plain = EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NPF, keypadInfo, true);
						infos = plain.split("[|]");
						// The decrypted keypad info must split into exactly 7 "|" fields. Field 0
						// names the "__KH_" entry, field 1 is the UI type, fields 3 and 4 form the
						// uuid, and field 5 names a Y/N flag parameter.
						if (infos == null || infos.length != 7) {
							resultObj.put(key, keypadInfo);
							continue;
						}

						String[] tempInputNames = infos[3].split(",");
						String uuid = KeyPadCodeFactory.makeUuid(tempInputNames, infos[4]);
						
						String namespaceKey = infos[0];
						String uiType		= infos[1];
						
						String  useynkey = infos[5];
						String useynvalue = null;
						if( !StringUtil.isBlank(useynkey) ){
							useynvalue = (String)object.get(useynkey);
							// A missing flag counts as "N", and any value other than "Y" falls
							// through to the npk path below.
							useynvalue = StringUtil.n2b(useynvalue, "N");
						}
						
						if( "Y".equals(useynvalue) ){
							String value = null;
							
							String sessionkey = null;
							
							try{
								String uniqueId = (String) object.get("__E2E_UNIQUE__");
								// Failing to get the session random key leaves it null for the
								// keypad object.
								KeypadKeyCtrl ctrl = new KeypadKeyCtrl(session, uniqueId, uuid, false);
								sessionkey = ctrl.randomKey();
							}catch(Exception e){
							}
							String hashvalue = (String) object.get("__KH_" + namespaceKey);
							try{

								KeySecurity kp = null;
								
								// Type "k" takes the hash value as is; "b" uses the alpha keypad
								// and any other type uses the numeric keypad.
								if( "k".equals(uiType) ){
									value = hashvalue;
								}else{
									if( "b".equals(uiType) ){
										kp = new KeySecurityAlpha();
									}else{
										kp = new KeySecurityNumber();
									}
									
									kp.setRandom(sessionkey);
									kp.makeSecureStrings();
									
									if( hashvalue.length() > 0 ){
										// A length that is a multiple of 96 is decrypted one
										// 96-character chunk at a time, so 192 characters make 2
										// chunks; other lengths are used unchanged.
										if( hashvalue.length() % 96 == 0 ){
											int length = hashvalue.length()/96;
											StringBuilder builder = new StringBuilder();
											for(int i=0; i<length; i++){
												builder.append(npvDecoder.decryptKeypad(hashvalue.substring(i*96, (i+1)*96)));
											}
											hashvalue = builder.toString();
										}
									}
									
									if( StringUtil.isBlank(hashvalue) == false ){
										value = kp.makeInputString(hashvalue);
									}
								}

							}catch(Exception e){
							}
							// Any failure above leaves value null, and null is what gets stored
							// for this key.
							resultObj.put(key, value);
							continue;
						}
					} catch(Exception e) {
						// This path has no continue, so the npk step below may still overwrite the
						// stored info.
						resultObj.put(key, keypadInfo);
					}
				}

				if( npkDecoder != null ){
					String value1 = (String) object.get(key);
					String value2 = (String) object.get(key + "__E2E__");
					String plain = value1;

					// Each 64-character chunk is split so that its first 32 characters go as the
					// second argument and the last 32 as the first, so 128 characters make 2
					// chunks. Otherwise the plain value under the key is kept, even if it is null.
					if (!StringUtil.isBlank(value2) && value2.length() >= 64 && (value2.length() % 64) == 0) {
						StringBuffer buffer = new StringBuffer();

						for (int idx=0; idx<value2.length() / 64; idx++) {
							String value3 = value2.substring(idx * 64, (idx+1) * 64);
							buffer.append(npkDecoder.decrypt(value3.substring(32), value3.substring(0, 32), false));
						}
						resultObj.put(key, buffer.toString());
					} else {
						resultObj.put(key, plain);
					}
				}
			}
			return resultObj;
		}

		@SuppressWarnings("unchecked")
		private Object remapping(Map<String, Object> decryptedMap, Object original) {
			// Rebuilds maps and lists recursively and replaces any leaf whose key is in the map,
			// at any depth. {"a":{"pw":"x"}} becomes {"a":{"pw":<decrypted pw>}}. List items have
			// no key, so scalar items stay unchanged.
			if (original instanceof Map) {
				Map<String, Object> returnMap = new HashMap<String, Object>();
				Set<String> keySet = ((Map<String, Object>)original).keySet();
				Iterator<String> iter = keySet.iterator();

				while(iter.hasNext()) {
					String key = iter.next();
					Object value = ((Map<String, Object>)original).get(key);

					if (value instanceof Map || value instanceof List) {
						returnMap.put(key, remapping(decryptedMap, value));
					} else {
						if (decryptedMap.containsKey(key)) {
							returnMap.put(key, decryptedMap.get(key));
						} else {
							returnMap.put(key, value);
						}
					}
				}
				return returnMap;
			} else if(original instanceof List) {
				List<Object> returnList = new ArrayList<Object>();
				for (Object obj : (List<Object>) original) {
					returnList.add(remapping(decryptedMap, obj));
				}
				return returnList;
			} else {
				return original;
			}
		}
	}

}
