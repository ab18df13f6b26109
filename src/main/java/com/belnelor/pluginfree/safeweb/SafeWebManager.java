/*
 * Loads SafeWeb policies from "<code>.properties" files in a policy directory, keeps them in a
 * static map, and returns the one whose matches accepts a request URI, or else the configured
 * default policy. There is one lazily created instance. getInstance(File) sets the directory.
 * After that, loadPolicy reads a file, and parsePolicy loads any parent policy first and then
 * builds this policy on top of it before it is cached. Each getInstance call re-reads any policy
 * file whose modification time has grown, checking a given policy at most about once every ten
 * seconds. The class also serves the client script, decrypted from the configured path and
 * optionally with identifiers renamed to short names. It also keeps a static registry of logger
 * instances created by class name.
 */
package com.belnelor.pluginfree.safeweb;

import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.pluginfree.modules.PluginFreeProperties;
import com.belnelor.pluginfree.util.EncryptUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
public class SafeWebManager implements Serializable {

	private static final long serialVersionUID = 6915627377521370926L;
	/**
	 * Shared single instance; the constructor creates the static maps below, so they stay null
	 * until the first getInstance call.
	 */
	private static SafeWebManager instance = null;
	/**
	 * Text of the file at safeWebScriptPath, read as is without decrypting when setSafeWebScript
	 * ran; getSafeWebScript returns it when a failure other than a false decrypt result occurs.
	 */
	private String safeWebScript = "";
	/**
	 * Path of the encrypted script file that getSafeWebScript decrypts again on every call.
	 */
	private String safeWebScriptPath = "";
	private boolean useSafeWebUglify = false;
	/**
	 * Directory of the "<code>.properties" files; while it is null, new File(null, name) resolves
	 * names against the working directory.
	 */
	private File policyDirectory = null;

	/**
	 * Policies keyed by trimmed code, including parents pulled in while a child was parsed;
	 * static, but reassigned whenever the constructor runs.
	 */
	private static Map<String, SafeWebPolicy> policiesMap = null;
	/**
	 * Milliseconds at which each code was last compared with its file; getInstance rechecks codes
	 * older than now minus 10000.
	 */
	private static Map<String, Long> lastChecked = null;
	/**
	 * Codes whose parsePolicy is currently loading a parent, used to reject parent chains that
	 * lead back to a policy still being built.
	 */
	private static Set<String> parsingCodes = new HashSet<String>();
	/**
	 * File modification time recorded when loadPolicy read each code; checkLastModified reloads
	 * only when the file is newer than this.
	 */
	private Map<String, Long> lastModified = null;
	
	/**
	 * Creates the instance once, then walks the cached codes and passes any code whose last check
	 * is more than 10000 ms old to checkLastModified. Example: a code checked at t=50000 is
	 * skipped at t=58000 and rechecked at t=60001, since 60001-10000=50001 exceeds 50000.
	 */
	public static synchronized SafeWebManager getInstance() {
		if(instance == null) {
    		synchronized(SafeWebManager.class) {
    			if(instance == null) {
    				instance = new SafeWebManager();
    			}
    		}
		}
		
		Iterator<String> iterator = policiesMap.keySet().iterator();
		while(iterator.hasNext()) {
			String policy = iterator.next();
			if(lastChecked.get(policy) < new Date().getTime() - 10000) {
				instance.checkLastModified(policy);
			}
		}
		return instance;
	}

	/**
	 * The directory is stored on the single shared instance, so it applies to every later caller;
	 * set it before loading policies by code.
	 */
	public static synchronized SafeWebManager getInstance(File policyDirectory) {
		instance = getInstance();
		instance.setPolicyDirectory(policyDirectory);		
		return instance;
	}
	
	/**
	 * Re-parses the file for code when its modification time is later than the one loadPolicy
	 * recorded, and replaces the cached policy under the trimmed code. Read errors are printed and
	 * leave the old policy in place. Exceptions thrown by parsePolicy, such as a parent cycle,
	 * pass through to getInstance.
	 */
	private void checkLastModified(String code) {
		File file = new File(this.policyDirectory, code.trim() + ".properties");
		if(file.exists() && file.canRead()) {
			if(lastModified.get(code) < file.lastModified()) {
				FileInputStream stream = null;
				try {
					Properties props = new Properties();
					stream = new FileInputStream(file);
					props.load(stream);
					policiesMap.put(code.trim(), parsePolicy(code, props));
				} catch(FileNotFoundException e) {
					e.printStackTrace();
				} catch(IOException e) {
					e.printStackTrace();
				} finally {
					if(stream != null) {
						try {
							stream.close();
						} catch(Exception e) {
						}
					}
				}
			}
		}
		// Recorded even when the file is missing, unreadable or unchanged, so the next comparison
		// waits another 10000 ms.
		lastChecked.put(code, new Date().getTime());		
	}

	private void setPolicyDirectory(File policyDirectory) {
		this.policyDirectory = policyDirectory;		
	}
	
	/**
	 * Private so that only getInstance constructs; each construction replaces the static policy
	 * and check maps.
	 */
	private SafeWebManager() {
		policiesMap = new HashMap<String, SafeWebPolicy>();
		lastChecked = new HashMap<String, Long>();
		lastModified = new HashMap<String, Long>();
	}
	
	/**
	 * get safeWeb Script.
	 * @return safeWeb script
	 */
	public String getSafeWebScript() {
		File decrypted = null;
		// Starts true, so exceptions raised before decrypt returns are printed and swallowed
		// rather than rethrown by the catch below.
		boolean eq = true;
		try {
			// A fresh random part per call gives concurrent calls separate temp files to decrypt
			// into.
			decrypted = new File(System.getProperty("java.io.tmpdir"), "safeweb" + CipherUtil.getSecureRandom(12) + ".js");
			// The script at safeWebScriptPath is decrypted into a temp file with a random suffix
			// on every call, and the temp file is deleted afterwards. A false result from decrypt
			// is thrown to the caller.
			eq = EncryptUtil.decrypt(new File(this.safeWebScriptPath), decrypted);
			if(!eq) {
				throw new RuntimeException("\uc2a4\ud06c\ub9bd\ud2b8\uac00 \uc784\uc758\ub85c \ubcc0\uacbd\ub418\uc5c8\uc2b5\ub2c8\ub2e4. \uc81c\uacf5\ub41c \uc2a4\ud06c\ub9bd\ud2b8\ub97c \ud655\uc778\ud558\uc2ed\uc2dc\uc624.");
			}
			String script = readFile(decrypted.getAbsolutePath());
			// Renaming runs on every call when the flag stored by setSafeWebScript is on.
			return this.useSafeWebUglify ? codeReplace(script) : script;
		} catch(Exception e) {
			e.printStackTrace();
			if(!eq) {
				throw (RuntimeException) e;
			}
		} finally {
			if(decrypted != null) {
				decrypted.delete();
			}
		}
		// Reached on any other failure in decryption or reading, so callers get a string,
		// possibly the one cached by setSafeWebScript.
		return this.safeWebScript;
	}
	
	/**
	 * set safeWeb script.
	 * @param safeWebScript
	 * @param isUseSafeWebUglify
	 */
	public void setSafeWebScript(String safeWebScript, boolean isUseSafeWebUglify) {
		// Keeps the path for getSafeWebScript to decrypt. It also caches the file's text read
		// directly, which getSafeWebScript returns as its fallback. The flag controls renaming in
		// both places.
		this.safeWebScriptPath = safeWebScript;
		this.useSafeWebUglify = isUseSafeWebUglify;
		this.safeWebScript = setScript(safeWebScript, isUseSafeWebUglify);
	}
	
	/**
	 * A blank URI goes straight to the default policy. Otherwise the first cached policy whose
	 * matches accepts the URI wins. HashMap iteration order is unspecified, so when several
	 * policies match, load order doesn't decide which one returns. The result is null when nothing
	 * matches and the default code isn't cached.
	 */
	public SafeWebPolicy get(String uri) {
		if(StringUtil.isBlank(uri)) {
			return policiesMap.get(SafeWebConfig.getInstance().getSafeWebDefaultPolicy());
		}
		Iterator<String> iterator = policiesMap.keySet().iterator();
		while(iterator.hasNext()) {
			String key = iterator.next();
			SafeWebPolicy policy = policiesMap.get(key);
			if(policy.matches(uri)) {
				return policy;
			}
		}
		return policiesMap.get(SafeWebConfig.getInstance().getSafeWebDefaultPolicy());
	}
	
	/**
	 * Counts every cached policy, parents loaded implicitly while parsing a child included.
	 */
	public int size() {
		return policiesMap.size();
	}
	
	/**
	 * Returns a cached policy without touching its file. Otherwise it reads "<code>.properties"
	 * from the policy directory, parses it and caches it. Example: code " main " reads
	 * main.properties and is cached as "main". Later edits to the file reach the cache only
	 * through getInstance's periodic check.
	 */
	public SafeWebPolicy loadPolicy(String code) {
		// A blank code yields null before any lookup, and the same blank check makes a parent-less
		// parsePolicy build without a parent.
		if(StringUtil.isBlank(code) || StringUtil.isBlank(code.trim())) {
			return null;
		}		
		if(policiesMap.containsKey(code.trim())) {
			return policiesMap.get(code.trim());
		}

		SafeWebPolicy policy = null;
		
		FileInputStream stream = null;
		try {
			File file = new File(this.policyDirectory, code.trim() + ".properties");
			if(file.exists() && file.canRead()) {
				Properties props = new Properties();
				System.out.println("belneLor Plugin Free Service, SafeWeb, Policy(" + code + ") : [" + file.getAbsolutePath() + "] was found.");
				stream = new FileInputStream(file);
				props.load(stream);
				// Exceptions from parsePolicy, such as a missing policy.uri or a parent cycle,
				// reach the caller after the finally block closes the stream; then no times are
				// recorded and nothing is cached.
				policy = parsePolicy(code.trim(), props);
				// Times are recorded only after a successful parse; checkLastModified compares the
				// file with this value.
				lastModified.put(code.trim(), Long.valueOf(file.lastModified()));
				lastChecked.put(code.trim(), new Date().getTime());
			} else {
				// A missing or unreadable file returns null and caches nothing, so a later call
				// tries the file again.
				return null;
			}
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		} finally {
			if(stream != null) {
				try {
					stream.close();
				} catch(Exception e) {
				}
			}
		}

		// After an IOException the policy is still null, so null is returned and nothing is
		// cached.
		if(policy != null) {
			policiesMap.put(code.trim(), policy);
		}
		return policy;
	}

	/**
	 * Builds a policy from already loaded properties under a random code and doesn't cache it. A
	 * parent it names is still read from the directory and cached by loadPolicy(String). Every
	 * exception, parse errors included, is printed and turned into a null result.
	 */
	public SafeWebPolicy loadPolicy(Properties props) {
		if(props == null) {
			return null;
		}
		
		SafeWebPolicy policy = null;
		FileInputStream stream = null;
		try {
			policy = parsePolicy(CipherUtil.getSecureRandom(12), props);
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(stream != null) {
				try {
					stream.close();
				} catch(Exception e) {
				}
			}
		}
		return policy;
	}
	
	/**
	 * Builds one policy in this order: parent, required domain list, mode, logging URL, E2E field
	 * name, pause timeout, DIV lists, then the rules for each type named in policy.types. Throws
	 * RuntimeException when the parent check fails or policy.uri gives a null or empty array.
	 */
	private SafeWebPolicy parsePolicy(String code, Properties props) {
		PluginFreeProperties properties = PluginFreeProperties.getInstance(props);

		/** 자기 자신을 상위 정책으로 지정한 경우 예외 발생 */
		String policyParent = properties.getString("policy.parent");
		// A policy naming itself, or any policy still being built, as parent is rejected here. Any
		// other parent is loaded, and cached, before this policy is built on it.
		if(!StringUtil.isBlank(policyParent) && (code.equals(policyParent) || parsingCodes.contains(policyParent.trim()))) {
			throw new RuntimeException("\uc0c1\uc704 \uc815\ucc45\uacfc \ucda9\ub3cc\uc774 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4. \ubd80\ubaa8\uc815\ucc45\uc758 \uc21c\ud658\uc5ec\ubd80\ub97c \ud655\uc778\ud558\uc2ed\uc2dc\uc624.");
		}
		SafeWebPolicy parent = null;
		// The code is marked only while its parent loads, and the finally clears it even when
		// loading throws. Example: A names B as parent and B names A. Parsing A adds "A",
		// loadPolicy("B") parses B, B sees "A" in parsingCodes and throws, and the exception
		// passes back out through A.
		parsingCodes.add(code);
		try {
			parent = loadPolicy(policyParent);
		} finally {
			parsingCodes.remove(code);
		}
		// The parent is resolved before any of this policy's own settings are applied.
		SafeWebPolicy policy = (parent != null ? new SafeWebPolicy(code, parent) : new SafeWebPolicy(code));
		
		/** 도메인 파싱 (Required) */
		String[] domains = properties.getStringArray("policy.uri", ",");
		// Only a null or empty array reaches the throw below; an array of blank entries passes and
		// leaves an empty domain list.
		if(domains != null && domains.length > 0) {
			List<String> items = new ArrayList<String>();
			for(String tmp : domains) {
				if(!StringUtil.isBlank(tmp) && !StringUtil.isBlank(tmp.trim())) {
					items.add(tmp.trim());
				}
			}
			policy.setDomains(items);
			
			/** 정책 모드("R"이면 1, 그 외 2) 및 로깅 URL 설정 */
			int mode = "R".equals(properties.getString("policy.mode")) ? 1 : 2;
			String loggingUrl = properties.getString("policy.logging.url");
			policy.setMode(mode);
			policy.setLoggingUrl(loggingUrl);

			/** E2E 필드명 설정 (기본값 npkencrypt) */
			String e2eFieldName = properties.getString("e2efield.name", "npkencrypt");
			policy.setE2eFieldName(e2eFieldName);
			
			/** SafeWeb Pause 타임아웃 설정 (기본값 3000) */
			int pauseTimeout = properties.getInteger("pause.timeout", 3000);
			policy.setPauseTimeout(pauseTimeout);
			
			/**
			 * SafeWeb DIV bypass, dynamic 설정
			 */
			Map<String, Object> div = new HashMap<String, Object>();
			String[] divBypassId = properties.getStringArray("div.bypass.id", ",");
			List<String> bypass = new ArrayList<String>();
			for(String tmp : divBypassId) {
				if(!StringUtil.isBlank(tmp) && !StringUtil.isBlank(tmp.trim())) {
					bypass.add(tmp.trim());
				}
			}
			
			String[] divDynamicId = properties.getStringArray("div.dynamic.id", ",");
			List<String> dynamic = new ArrayList<String>();
			for(String tmp : divDynamicId) {
				if(!StringUtil.isBlank(tmp) && !StringUtil.isBlank(tmp.trim())) {
					dynamic.add(tmp.trim());
				}
			}
			div.put("bypass", bypass);
			div.put("dynamic", dynamic);
			policy.setDiv(div);
			
			/** 설정구문 확인 */
			String[] types = properties.getStringArray("policy.types", ",");
			// The array is stored as read. The loop trims and lowercases each entry only to choose
			// its branch. Type names not handled below are ignored, and a type listed twice runs
			// its branch twice.
			policy.setTypes(types);
			
			for(String tmp : types) {
				if(!StringUtil.isBlank(tmp) && !StringUtil.isBlank(tmp.trim())) {
					String type = tmp.trim().toLowerCase();
					if("html".equalsIgnoreCase(type)) {
						/** 설정구문에 html 적용 */
						List<Integer> actions = parseAction(properties.getStringArray("html.action", ","));
						List<Integer> methods = parseMethod(properties.getStringArray("html.method", ","));
						// SafeWebRuleMaker.set and setItems return the policy to keep using, so
						// each result replaces the local reference before the next call.
						policy = SafeWebRuleMaker.set(policy, SafeWebConst.RuleTypes.HTML, methods, actions);

						/** 옵션 ID 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.HTML
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.ID
								, properties.getStringArray("html.list", ",")
								, false);
					} else if("func".equalsIgnoreCase(type)) {
						/** 설정구문에 func 적용 */
						List<Integer> actions = parseAction(properties.getStringArray("func.action", ","));
						List<Integer> methods = parseMethod(properties.getStringArray("func.method", ","));
						policy = SafeWebRuleMaker.set(policy, SafeWebConst.RuleTypes.FUNC, methods, actions);

						/** 옵션 NAME 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.FUNC
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.NAME
								, properties.getStringArray("func.list", ",")
								, false);
					} else if("script".equalsIgnoreCase(type)) {
						/** 설정구문에 script 적용 */
						List<Integer> actions = parseAction(properties.getStringArray("script.action", ","));
						// The script type sets only methods and actions; no item lists are read
						// for it.
						List<Integer> methods = parseMethod(properties.getStringArray("script.method", ","));
						policy = SafeWebRuleMaker.set(policy, SafeWebConst.RuleTypes.SCRIPT, methods, actions);
					} else if("object".equalsIgnoreCase(type)) {
						/** 설정구문에 object 적용 */
						List<Integer> actions = parseAction(properties.getStringArray("object.action", ","));
						List<Integer> methods = parseMethod(properties.getStringArray("object.method", ","));
						policy = SafeWebRuleMaker.set(policy, SafeWebConst.RuleTypes.OBJECT, methods, actions);
						
						/** 옵션 ID 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.OBJECT
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.ID
								, properties.getStringArray("object.list.id", ",")
								, false);

						/** 옵션 TYPE 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.OBJECT
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.TYPE
								, properties.getStringArray("object.list.type", ",")
								, false);
						
						/** 옵션 CLASSID 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.OBJECT
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.CLASSID
								, properties.getStringArray("object.list.classid", ",")
								, false);
						
						/** 옵션 PARAM 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.OBJECT
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.PARAM
								, properties.getStringArray("object.list.param", ",")
								, false);
					} else if("embed".equalsIgnoreCase(type)) {
						/** 설정구문에 embed 적용 */
						List<Integer> actions = parseAction(properties.getStringArray("embed.action", ","));
						List<Integer> methods = parseMethod(properties.getStringArray("embed.method", ","));
						policy = SafeWebRuleMaker.set(policy, SafeWebConst.RuleTypes.EMBED, methods, actions);

						/** 옵션 ID 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.EMBED
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.ID
								, properties.getStringArray("embed.list.id", ",")
								, false);
						
						/** 옵션 TYPE 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.EMBED
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.TYPE
								, properties.getStringArray("embed.list.type", ",")
								, false);
						
						/** 옵션 CLASSID 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.EMBED
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.CLASSID
								, properties.getStringArray("embed.list.classid", ",")
								, false);
				
						/** 옵션 SRC 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.EMBED
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.SRC
								, properties.getStringArray("embed.list.src", ",")
								, false);
					} else if("input".equalsIgnoreCase(type)) {
						/** 설정구문에 input 적용 */
						List<Integer> actions = parseAction(properties.getStringArray("input.action", ","));
						List<Integer> methods = parseMethod(properties.getStringArray("input.method", ","));
						policy = SafeWebRuleMaker.set(policy, SafeWebConst.RuleTypes.INPUT, methods, actions);
						
						/** 옵션 TYPE 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.INPUT
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.TYPE
								, properties.getStringArray("input.list.type", ",")
								, false);

						/** 옵션 E2E_FIELD 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.INPUT
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.E2E_FIELD
								, properties.getStringArray("input.list.e2efield", ",")
								, false);
					} else if("select".equalsIgnoreCase(type)) {
						/** 설정구문에 select 적용 */
						List<Integer> actions = parseAction(properties.getStringArray("select.action", ","));
						List<Integer> methods = parseMethod(properties.getStringArray("select.method", ","));
						policy = SafeWebRuleMaker.set(policy, SafeWebConst.RuleTypes.SELECT, methods, actions);
						
						/** 옵션 ID 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.SELECT
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.ID
								, properties.getStringArray("select.list.id", ",")
								, false);

						/** 옵션 NAME 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.SELECT
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.NAME
								, properties.getStringArray("select.list.name", ",")
								, false);

						/** 옵션 CLASS 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.SELECT
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.CLASS
								, properties.getStringArray("select.list.class", ",")
								, false);
					} else if("iframe".equalsIgnoreCase(type)) {
						/** 설정구문에 iframe 적용 */
						List<Integer> actions = parseAction(properties.getStringArray("iframe.action", ","));
						List<Integer> methods = parseMethod(properties.getStringArray("iframe.method", ","));
						policy = SafeWebRuleMaker.set(policy, SafeWebConst.RuleTypes.IFRAME, methods, actions);
						
						/** 옵션 PATH 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.IFRAME
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.PATH
								, properties.getStringArray("iframe.path", ",")
								, false);

						/** 옵션 ID 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.IFRAME
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.ID
								, properties.getStringArray("iframe.list.id", ",")
								, false);
						
						/** 옵션 NAME 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.IFRAME
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.NAME
								, properties.getStringArray("iframe.list.name", ",")
								, false);
						
						/** 옵션 CLASS 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.IFRAME
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.CLASS
								, properties.getStringArray("iframe.list.class", ",")
								, false);						
					} else if("form".equalsIgnoreCase(type)) {
						/** 설정구문에 form 적용 */
						List<Integer> actions = parseAction(properties.getStringArray("form.action", ","));
						List<Integer> methods = parseMethod(properties.getStringArray("form.method", ","));
						policy = SafeWebRuleMaker.set(policy, SafeWebConst.RuleTypes.FORM, methods, actions);
						
						/** 옵션 PATH 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.FORM
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.PATH
								, properties.getStringArray("form.path", ",")
								, false);

						/** 옵션 ID 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.FORM
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.ID
								, properties.getStringArray("form.list.id", ",")
								, false);
						
						/** 옵션 NAME 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.FORM
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.NAME
								, properties.getStringArray("form.list.name", ",")
								, false);
						
						/** 옵션 CLASS 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.FORM
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.CLASS
								, properties.getStringArray("form.list.class", ",")
								, false);						
					} else if("a".equalsIgnoreCase(type)) {
						/** 설정구문에 a 적용 */
						List<Integer> actions = parseAction(properties.getStringArray("a.action", ","));
						List<Integer> methods = parseMethod(properties.getStringArray("a.method", ","));
						policy = SafeWebRuleMaker.set(policy, SafeWebConst.RuleTypes.A, methods, actions);

						/** 옵션 PATH 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.A
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.PATH
								, properties.getStringArray("a.path", ",")
								, false);
						
						/** 옵션 ID 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.A
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.ID
								, properties.getStringArray("a.list.id", ",")
								, false);
						
						/** 옵션 NAME 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.A
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.NAME
								, properties.getStringArray("a.list.name", ",")
								, false);
						
						/** 옵션 CLASS 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.A
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.CLASS
								, properties.getStringArray("a.list.class", ",")
								, false);						
					} else if("img".equalsIgnoreCase(type)) {
						/** 설정구문에 img 적용 */
						List<Integer> actions = parseAction(properties.getStringArray("img.action", ","));
						List<Integer> methods = parseMethod(properties.getStringArray("img.method", ","));
						policy = SafeWebRuleMaker.set(policy, SafeWebConst.RuleTypes.IMG, methods, actions);
						
						/** 옵션 PATH 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.IMG								
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.PATH
								, properties.getStringArray("img.path", ",")
								, false);

						/** 옵션 ID 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.IMG
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.ID
								, properties.getStringArray("img.list.id", ",")
								, false);
						
						/** 옵션 NAME 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.IMG
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.NAME
								, properties.getStringArray("img.list.name", ",")
								, false);
						
						/** 옵션 CLASS 파싱 */
						policy = SafeWebRuleMaker.setItems(policy
								, SafeWebConst.RuleTypes.IMG
								, SafeWebConst.RuleTypes.INSPECT_RULE
								, SafeWebConst.AttributeTypes.CLASS
								, properties.getStringArray("img.list.class", ",")
								, false);						
					}
				}
			}
		} else {
			// Every policy file therefore needs at least one policy.uri entry, or loading it fails
			// here.
			throw new RuntimeException("1\uac1c \uc774\uc0c1\uc758 \ub3c4\uba54\uc778 \uc124\uc815\uc774 \ud544\uc694\ud569\ub2c8\ub2e4.");
		}
		return policy;
	}
	
	/**
	 * Maps trimmed action names to codes with an exact, case-sensitive match: LOGGING 1, RELOAD 2,
	 * MESSAGE 3, ALERT 4. Unknown names are dropped and repeats are kept. Example: {"LOGGING", "
	 * alert", "ALERT"} gives [1, 4], because "alert" doesn't match.
	 */
	private List<Integer> parseAction(String[] actions) {
		List<Integer> list = new ArrayList<Integer>();
		for(int i=0; i<actions.length; i++) {
			String action = actions[i];
			if(!StringUtil.isBlank(action) && !StringUtil.isBlank(action.trim())) {
				if("LOGGING".equals(action.trim())) {
					list.add(Integer.valueOf(1));
				} else if("RELOAD".equals(action.trim())) {
					list.add(Integer.valueOf(2));
				} else if("MESSAGE".equals(action.trim())) {
					list.add(Integer.valueOf(3));
				} else if("ALERT".equals(action.trim())) {
					list.add(Integer.valueOf(4));
				}
			}
		}		
		return list;
	}
	
	/**
	 * Same scheme for methods: REMOVED 1, CONTENTS_CHANGED 2, FIXED_CHANGED 3, HASH_CHANGED 4,
	 * UNLISTED_ITEMS 5, UNLISTED_DOMAINS 6. The output follows input order, so {"HASH_CHANGED",
	 * "REMOVED"} gives [4, 1].
	 */
	private List<Integer> parseMethod(String[] methods) {
		List<Integer> list = new ArrayList<Integer>();
		for(int i=0; i<methods.length; i++) {
			String method = methods[i];
			if(!StringUtil.isBlank(method) && !StringUtil.isBlank(method.trim())) {
				if("FIXED_CHANGED".equals(method.trim())) {
					list.add(Integer.valueOf(3));
				} else if("HASH_CHANGED".equals(method.trim())) {
					list.add(Integer.valueOf(4));
				} else if("CONTENTS_CHANGED".equals(method.trim())) {
					list.add(Integer.valueOf(2));
				} else if("REMOVED".equals(method.trim())) {
					list.add(Integer.valueOf(1));
				} else if("UNLISTED_ITEMS".equals(method.trim())) {
					list.add(Integer.valueOf(5));
				} else if("UNLISTED_DOMAINS".equals(method.trim())) {
					list.add(Integer.valueOf(6));
				}
			}
		}		
		return list;
	}

	
	/**
	 * SafeWebLogger 목록
	 */
	private static List<SafeWebLogger> loggers = new ArrayList<SafeWebLogger>();	
	
	/**
	 * SafeWebLogger 인스턴스 생성목록
	 */
	private static Map<String, SafeWebLogger> map = new HashMap<String, SafeWebLogger>();
	
	/**
	 * SafeWebLogger 를 추가한다.
	 * 만약 동일한 로거가 등록되었다면, 아무런 작업을 수행하지 않는다.
	 * @param classPath 클래스 전체 경로 (STDOUT, FILE 별칭 지원)
	 * @param params 전달 파라메터
	 */
	public static void add(String classPath, String params) {
		// Aliases are resolved before the lookup, so "STDOUT", a blank name and the full
		// standard-out class name share one map entry.
		if(StringUtil.isBlank(classPath) || "STDOUT".equals(classPath)) {
			classPath = "com.belnelor.pluginfree.safeweb.logging.StandardOutLoggingImpl";
		} else if("FILE".equals(classPath)) {
			classPath = "com.belnelor.pluginfree.safeweb.logging.FileLoggingImpl";
		}
		// An existing logger is reused and the new params are ignored; it goes back into the list
		// only if it had been removed from it.
		if(map.containsKey(classPath)) {
			SafeWebLogger logger = map.get(classPath);
			if(logger == null) {
				/** 생성실패라면, 다시 생성하는 로직을 타도록 하기 위하여, 여기서는 아무런 작업을 수행하지 않는다. */
			} else {
				if(!loggers.contains(logger)) {
					loggers.add(logger);
				}
				return;
			}
		}
		SafeWebLogger logger = null;
		try {
			// The class needs a public constructor taking one String, which receives params; any
			// failure, including a missing class or constructor, leaves logger null.
			Class<SafeWebLogger> clazz = (Class<SafeWebLogger>) Class.forName(classPath);
			Constructor<SafeWebLogger> constructor = clazz.getConstructor(new Class[]{String.class});
			logger = constructor.newInstance(new Object[]{params});
		} catch(Exception e) {
			/** 생성할 수 없는 경우, 메시지 로그만 출력하자. */
			System.out.println("belneLor Plugin Free Service, SafeWeb, " + classPath + " \uc778\uc2a4\ud134\uc2a4\ub97c \ub3d9\uc801\uc73c\ub85c \uc0dd\uc131\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
		}
		// Only successful instances are stored, so a class name that failed is tried again on the
		// next add.
		if(logger != null) {
			map.put(classPath, logger);
			loggers.add(logger);
		}		
	}

	/**
	 * add된 SafeWebLogger의 목록을 반환한다..
	 * @return SafeWebLogger 목록
	 */		
	public static List<SafeWebLogger> getLoggers() {
		// Returns the static list itself, so changes made by a caller alter the registered loggers
		// and add's membership check.
		return loggers;
	}	
	
	/**
	 * Reads the file as text and, when renaming is on, passes it through codeReplace;
	 * setSafeWebScript uses this for the cached fallback.
	 */
	private String setScript(String filePath, boolean isUseSafeWebUglify) {
		String script = readFile(filePath);
		if(isUseSafeWebUglify) {
			return codeReplace(script);
		}
		return script;
	}
	
	private String readFile(String filePath) {
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();

		try {
			FileInputStream fis = new FileInputStream(filePath);
			br = new BufferedReader(new InputStreamReader(fis,"utf-8"));

			String line = null;
			while((line = br.readLine()) != null) {
				// Every line, the last included, gets "\r\n" appended, so "a\nb" becomes
				// "a\r\nb\r\n" whatever the original line endings were.
				sb.append(line+"\r\n");
			}
		} catch(IOException e) {
			// An open or read failure prints only the message and returns what was read so far,
			// which is an empty string if the file never opened.
			System.out.println(e.getMessage());
		} finally {
			try{
				if(br != null) br.close();
			} catch(Exception e) {
			}
		}
		return sb.toString();
	}
	
	private String codeReplace(String script) {
		List<String[]> list = new ArrayList<String[]>();
		/*
		 * 스크립트 내 식별자를 짧은 이름으로 치환한다.
		 * 각 항목은 { 치환전 이름, 치환후 이름 } 이며, 목록 순서대로 적용된다.
		 */
		list.add(new String[]{"npSafeWeb", "Q"});
		list.add(new String[]{"safeWeb", "er"});
		list.add(new String[]{"calleehash", "AM"});
		list.add(new String[]{"policy", "vC"});
		list.add(new String[]{"SAFEWEB_POLICY", "SO"});
		list.add(new String[]{"aliveTimer", "wX"});
		list.add(new String[]{"stopAlive", "v"});
		list.add(new String[]{"diagnose1", "ki"});
		
		list.add(new String[]{"e2eAttributeName", "m8"}); 
		list.add(new String[]{"blockSizeInBits", "oi"});
		list.add(new String[]{"keySizeInBits", "iL"});
		list.add(new String[]{"keyExpansion", "of"});
		list.add(new String[]{"AESencrypt", "uZ"});
		list.add(new String[]{"AESdecrypt", "wQ"});
		list.add(new String[]{"elements", "n4"});
		list.add(new String[]{"watchObj", "ze"});
		list.add(new String[]{"previous", "vz"});
		list.add(new String[]{"key", "zz"});
		list.add(new String[]{"prepareDecryption", "Cf"});
		list.add(new String[]{"AES", "aE"});		
		list.add(new String[]{"clearWhitespace", "Cw"});
		
		list.add(new String[]{"Diagnose", "D"});
		list.add(new String[]{"diagnose", "uy"});
		list.add(new String[]{"clearWhitespace", "D"});
		
		list.add(new String[]{"Worker", "wk"});
		list.add(new String[]{"httpcallback", "cN"});
		list.add(new String[]{"result", "uY"});
		
		list.add(new String[]{"init", "mb"});
		list.add(new String[]{"isInitialized", "e8"});
		list.add(new String[]{"isInterlock", "II"});
		
		list.add(new String[]{"TextSerializer", "vl"});
		list.add(new String[]{"ret", "bz"});
		list.add(new String[]{"item", "T"});
		list.add(new String[]{"options", "v4"});
		list.add(new String[]{"clearWhitespaceAndLower", "mE"});		
		list.add(new String[]{"copy", "Ev"});
		list.add(new String[]{"decrypt", "y9"});		
		
		list.add(new String[]{"encrypt", "qB"});		
		list.add(new String[]{"formatPlaintext", "zu"});
		list.add(new String[]{"getBytes", "uu"});
		list.add(new String[]{"getRandomBytes", "Ou"});
		list.add(new String[]{"hasArray", "HG"});
		list.add(new String[]{"hasItem", "uI"});
		list.add(new String[]{"hexDecode", "j5"});
		list.add(new String[]{"hexEncode", "nN"});
		list.add(new String[]{"isBlank", "tt"});
		list.add(new String[]{"isNull", "il"});
		list.add(new String[]{"isRemains", "gn"});
		list.add(new String[]{"n2b", "a"});
		list.add(new String[]{"replaceComma", "f"});
		list.add(new String[]{"serialize", "ur"});
		list.add(new String[]{"serialized", "qb"});
		list.add(new String[]{"sha256", "Ho"});
		
		list.add(new String[]{"u8d", "q"});
		list.add(new String[]{"verifyUrl", "gG"});

		list.add(new String[]{"loggingUrl", "pe"});
		list.add(new String[]{"listRule ", "yU"});
		list.add(new String[]{"fixedRule", "eV"});
		list.add(new String[]{"copiedRule", "VF"});
		list.add(new String[]{"watchItems", "eX"});
		list.add(new String[]{"fixedItems", "xW"});
		
		// 목록의 각 항목을 스크립트에 적용
		for(String[] item : list) {
			// Pairs with a null or empty side are skipped; names are trimmed and stripped of
			// double quotes, so spaces around an entry take no part in the search.
			if(item == null || item[0] == null || item[1] == null || "".equals(item[0]) || "".equals(item[1])) continue;
			String asis = item[0].trim();
			String tobe = item[1].trim();
			asis = asis.replace("\"", "");
			tobe = tobe.replace("\"", "");
			// Whole-word matching protects longer names. The "clearWhitespace" pair leaves
			// "clearWhitespaceAndLower" untouched because the next character "A" is a letter, and
			// that name is then renamed by its own pair to "mE".
			script = obfuscate(script, asis, tobe);
		}
		return script;
	}
	
	/**
	 * Replaces each whole-word occurrence of asis with tobe, scanning left to right through the
	 * growing result. Matches inside string literals and comments are replaced too, since only the
	 * single characters on either side are checked.
	 */
	private String obfuscate(String src, String asis, String tobe) {
		String ret = src;
		int pos = ret.indexOf(asis, 0);
		while(pos >= 0) {
			// The start of the text counts as a space, so a match at position 0 can be replaced.
			String charBefore = pos > 0 ? ret.substring(pos - 1, pos) : " ";
			String charAfter = ret.substring(pos + asis.length(), pos + asis.length() + 1);
			/* 
			 * 앞뒤 문자가 영문, 숫자, "_" 인 경우 다른 식별자의 일부이므로 치환하지 않는다.
			 * 앞 문자가 "$" 인 경우에도 치환하지 않는다.
			 **/
			boolean bool1 = Pattern.matches("^[A-Za-z0-9\\_]*$", charBefore);
			boolean bool2 = Pattern.matches("^[A-Za-z0-9\\_]*$", charAfter);
			// Example with "policy" to "vC" on "x.policy=$policy;policyA". The first match is
			// replaced, giving "x.vC=$policy;policyA". The second is skipped because "$" precedes
			// it, and the third because "A" follows it.
			if(bool1 || bool2 || "_".equals(charBefore) || "_".equals(charAfter) || "$".equals(charBefore)) {
				pos += asis.length();
			} else {
				String prefix = ret.substring(0, pos);
				String postfix = ret.substring(pos + asis.length());
				ret = prefix + tobe + postfix;
				// Moving past the inserted name keeps the scan from matching inside the
				// replacement text.
				pos += tobe.length();																		
			}
			// The search resumes from pos, which now points just past the occurrence handled in
			// the current text.
			pos = ret.indexOf(asis, pos);
		}
		return ret;		
	}
	
}
