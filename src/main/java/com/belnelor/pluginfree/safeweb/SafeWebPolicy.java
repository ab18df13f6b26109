/*
 * Models one named safe-web policy as a rule map keyed by lower-cased rule type, plus URI, MODE,
 * LOGGING_URL and div entries that the matching setters mirror into the same map. matches tests a
 * URI against the policy's domain patterns. toJson builds its output from that map, the timeout
 * and the keys named in types. A child policy is built from a clone of its parent and records the
 * chain of codes in ancestor, which the constructor checks for cycles. Setters must run after
 * construction, because they write into whichever rule map the constructor left in place.
 */
package com.belnelor.pluginfree.safeweb;

import com.belnelor.common.json.JSONObject;
import com.belnelor.pluginfree.util.PrettyUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SafeWebPolicy {
	/**
	 * Colon-joined codes from the root policy down to this one, e.g. default:bank:card.
	 */
	private String ancestor = null;
	private String code = null;
	private List<String> domains = null;
	private String e2eFieldName = "npkencrypt";
	private Map<String, Object> div = null;
	/**
	 * toJson reads this field directly as timeout.
	 */
	private int pauseTimeout = 3000;
	/**
	 * Only the field starts at LOGGING; the rule map gets a MODE entry only when setMode runs, so
	 * toJson on a fresh root policy finds no MODE entry in the map.
	 */
	private int mode = SafeWebConst.ActionTypes.LOGGING;
	private String loggingUrl = null;
	private Map<String, Object> rule = null;
	
	/**
	 * Rule map keys that toJson emits after the fixed ones; this must be set before toJson, which
	 * loops over the array.
	 */
	private String[] types = null;
	
	/**
	 * Leaves rule null; clone uses this and sets the rule map before calling any setter that
	 * writes into it.
	 */
	private SafeWebPolicy() {
		
	}
	
	public SafeWebPolicy(String code) {
		this.code = code;
		this.ancestor = code;
		this.init();
	}

	/**
	 * Throws RuntimeException when code already appears in the parent's ancestor chain: with
	 * parent ancestor default:bank, code bank fails, while code card gives default:bank:card.
	 */
	public SafeWebPolicy(String code, SafeWebPolicy parent) {
		String ancestor = parent.getAncestor();
		for (String ances : ancestor.split("[:]")) {
			if (code.equals(ances)) {
				throw new RuntimeException("상위 정책과 충돌이 발생하였습니다. 부모정책의 순환여부를 확인하십시오.");
			}
		}
				
		this.code = code;
		this.ancestor = ancestor + ":" + code;
		this.init();
		// extend replaces the rule map from init with the one from parent.clone(), and also takes
		// the parent's e2e field name, timeout, domains, mode, logging URL and div. These, and the
		// URI, MODE, LOGGING_URL and div entries in that map, carry over until the child's setters
		// overwrite them.
		this.extend(parent);
	}
	
	public String getAncestor() {
		return this.ancestor;
	}
	
	public boolean matches(String uri) {
		if (this.domains == null) return false;
		for (String domain : this.domains) {
			if( "*".equals(domain) ) return true;
			
			String regex = "(^((http?):\\/\\/)|^((https?):\\/\\/))?" + domain.replace("*", ".*") + "/?$";
		
			Pattern p = Pattern.compile(regex);
			if( p.matcher(uri).matches() ) return true; 
		}

		return false;
	}
	
	/**
	 * Creates an empty map for each rule type from HTML through IMG. INSPECT_RULE and FIXED_RULE
	 * get no entry, so get returns null for them until set is called.
	 */
	private void init() {
		this.rule = new HashMap<String, Object>();
		this.rule.put(SafeWebConst.RuleTypes.HTML.toString().toLowerCase(), new HashMap<String, Object>());
		this.rule.put(SafeWebConst.RuleTypes.FUNC.toString().toLowerCase(), new HashMap<String, Object>());
		this.rule.put(SafeWebConst.RuleTypes.SCRIPT.toString().toLowerCase(), new HashMap<String, Object>());
		this.rule.put(SafeWebConst.RuleTypes.OBJECT.toString().toLowerCase(), new HashMap<String, Object>());
		this.rule.put(SafeWebConst.RuleTypes.EMBED.toString().toLowerCase(), new HashMap<String, Object>());
		this.rule.put(SafeWebConst.RuleTypes.INPUT.toString().toLowerCase(), new HashMap<String, Object>());
		this.rule.put(SafeWebConst.RuleTypes.SELECT.toString().toLowerCase(), new HashMap<String, Object>());
		this.rule.put(SafeWebConst.RuleTypes.IFRAME.toString().toLowerCase(), new HashMap<String, Object>());
		this.rule.put(SafeWebConst.RuleTypes.FORM.toString().toLowerCase(), new HashMap<String, Object>());
		this.rule.put(SafeWebConst.RuleTypes.A.toString().toLowerCase(), new HashMap<String, Object>());
		this.rule.put(SafeWebConst.RuleTypes.IMG.toString().toLowerCase(), new HashMap<String, Object>());
	}
	
	/**
	 * Adopts the rule map returned by parent.clone(), so setters called later on the child write
	 * into that map rather than the one init built.
	 */
	@SuppressWarnings("unchecked")
	private void extend(SafeWebPolicy parent) {
		if( parent == null ) return;
		
		SafeWebPolicy policy = parent.clone();
		this.e2eFieldName = policy.getE2eFieldName();
		this.pauseTimeout = policy.getPauseTimeout();
		this.rule = policy.getRule();
		this.domains = policy.getDomains();
		this.mode = policy.getMode();
		this.loggingUrl = policy.getLoggingUrl();
		this.div = policy.getDiv();
	}

	/**
	 * setRule runs before setDomains, setMode and setLoggingUrl because those write into rule,
	 * which the private constructor leaves null; each of them also puts its own entry into the
	 * copied map again.
	 */
	public SafeWebPolicy clone() {
		SafeWebPolicy policy = new SafeWebPolicy();
		policy.setAncestor(this.ancestor);
		policy.setCode(this.code);
		policy.setE2eFieldName(this.e2eFieldName);
		policy.setPauseTimeout(this.pauseTimeout);
		policy.setTypes((String[])PrettyUtil.clone(this.types));
		policy.setRule((Map<String, Object>)PrettyUtil.clone(this.rule));
		policy.setDomains((List<String>)PrettyUtil.clone(this.domains));
		policy.setMode(this.mode);
		policy.setLoggingUrl(this.loggingUrl);
	
		return policy;
	}
	
	/**
	 * Looks up the lower-cased enum name, the same key that init and set use, e.g.
	 * RuleTypes.IFRAME reads "iframe".
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> get(SafeWebConst.RuleTypes type) {
		return (Map<String, Object>)this.rule.get(type.toString().toLowerCase());
	}
	
	public void set(SafeWebConst.RuleTypes type, Map<String, Object> obj) {
		this.rule.put(type.toString().toLowerCase(), obj);
	}
	
	private void setCode(String code) {
		this.code = code;
	}
	
	public String getCode() {
		return this.code;
	}
	
	private void setRule(Map<String, Object> rule) {
		this.rule = rule;
	}
	
	private Map<String, Object> getRule() {
		return this.rule;
	}

	/**
	 * setDomains, setDiv, setMode and setLoggingUrl each store the value both in the field and in
	 * the rule map, where toJson reads it.
	 */
	public void setDomains(List<String> domains) {
		this.domains = domains;
		this.rule.put("URI", this.domains);
	}

	@SuppressWarnings("unused")
	private List<String> getDomains() {
		return this.domains;
	}

	public Map<String, Object> getDiv() {
		return this.div;
	}

	public void setDiv(Map<String, Object> div) {
		this.div = div;
		this.rule.put("div", this.div);
	}
	
	public void setE2eFieldName(String e2eFieldName) {
		this.e2eFieldName = e2eFieldName;
	}
	
	public String getE2eFieldName() {
		return this.e2eFieldName;
	}

	public void setTypes(String[] types) {
		this.types = types;
	}

	public String[] getTypes() {
		return types;
	}

	public int getPauseTimeout() {
		return pauseTimeout;
	}

	public void setPauseTimeout(int pauseTimeout) {
		this.pauseTimeout = pauseTimeout;
	}

	public void setAncestor(String ancestor) {
		this.ancestor = ancestor;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
		this.rule.put("MODE", this.mode);
	}

	public String getLoggingUrl() {
		return loggingUrl;
	}

	public void setLoggingUrl(String loggingUrl) {
		this.loggingUrl = loggingUrl;
		this.rule.put("LOGGING_URL", this.loggingUrl);
	}
	
	public String toJson() {
		return this.toJson(false);
	}

	/**
	 * Fixed keys come first, then one entry for each trimmed name in types, looked up in the rule
	 * map, e.g. " html " adds key html. With pretty set, PrettyUtil.pretty formats the same
	 * JSONObject using a key order for each nesting level.
	 */
	@SuppressWarnings("unchecked")
	public String toJson(boolean pretty) {
		JSONObject json = new JSONObject();
		json.put("URI", this.rule.get("URI"));
		json.put("MODE", this.rule.get("MODE"));
		json.put("LOGGING_URL", this.rule.get("LOGGING_URL"));
		json.put("div", this.rule.get("div"));
		json.put("timeout", this.getPauseTimeout());
		
		for (String type : this.types) {
			json.put(type.trim(), this.rule.get(type.trim()));
		}
		
		String policy = json.toString();
		
		if( pretty ) {
			// key order for each nesting level of the pretty output
			String[][] pp = new String[3][];
			pp[0] = new String[] { "URI", "MODE", "LOGGING_URL", "timeout", "html", "func", "script", "object", "embed", "input", "select", "iframe", "form", "a", "img", "div" };
			pp[1] = new String[] { "method", "action", "path", "list", "fixed" };
			pp[2] = new String[] { "id", "name", "type", "classid", "param", "src", "class" };
			
			policy = PrettyUtil.pretty(json, pp);
		}
		
		return policy;
	}
	
	/**
	 * Lists all 13 rule types, so INSPECT_RULE and FIXED_RULE print null unless set was called for
	 * them.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		for(SafeWebConst.RuleTypes type : SafeWebConst.RuleTypes.values()) {
			builder.append(type + " : " + this.get(type) + "\n");
		}
		
		return builder.toString();
	}

	/**
	 * A policy built from only a code has null domains, so all four calls print false.
	 */
	public static void main(String[] args) {
		SafeWebPolicy policy = new SafeWebPolicy("default");
		
		System.out.println(policy.matches("http://aaa.bbb.com"));
		System.out.println(policy.matches("http://aaa.bbb.com/"));
		System.out.println(policy.matches("aaa.bbb.com"));
		System.out.println(policy.matches("aaa.bbb.com/"));
	}
}
