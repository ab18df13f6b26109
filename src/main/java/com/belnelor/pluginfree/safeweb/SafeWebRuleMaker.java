/*
 * Builds a SafeWeb policy that is serialized as JSON. It starts from a clone of a policy held by
 * SafeWebManager and merges per-tag rule entries into it. Callers either chain add calls or hand
 * an HTML string to make, which parses it with the bundled Jsoup and adds rules for the script,
 * input, select, iframe, form, a and img elements it finds. Each add is routed to one of two
 * static setItems overloads, chosen by whether the values come as a flat String[] or as a
 * String[][]. The flat form fills a rule's "list" map and the nested form fills its "fixed" map.
 * setItems checks which attribute types are allowed for the given tag, throws RuntimeException for
 * the others, and writes the changed rule back with policy.set.
 */
package com.belnelor.pluginfree.safeweb;

import com.belnelor.common.domparser.Jsoup;
import com.belnelor.common.domparser.nodes.Document;
import com.belnelor.common.domparser.nodes.Element;
import com.belnelor.common.domparser.select.Elements;
import com.belnelor.pluginfree.safeweb.SafeWebConst.AttributeTypes;
import com.belnelor.pluginfree.safeweb.SafeWebConst.MethodTypes;
import com.belnelor.pluginfree.safeweb.SafeWebConst.RuleTypes;
import com.belnelor.pluginfree.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SafeWeb 정책 생성 클래스
 * 
 * 태그별 수집(INSPECT_RULE) 및 검증(FIXED_RULE) 정책을 추가하고,
 * build()로 JSON 형태의 정책 문자열을 반환함
 */
public class SafeWebRuleMaker {
	
	/**
	 * Working policy that every add, build and toString reads and replaces; the private
	 * constructor sets it to policy.clone() of whatever SafeWebManager returned or the caller
	 * passed.
	 */
	private SafeWebPolicy policy = null;
	
	/**
	 * Passed as the last argument to the static setItems overloads from the instance wrappers;
	 * defaults to true and only the boolean constructors set it to false.
	 */
	private boolean manual = true;
	
	/**
	 * HTML marker comment that make looks for; without it, and without useConvertor, make returns
	 * an empty string and parses nothing.
	 */
	private static final String SAFE_WEB_BLOCK = "<!-- NPPFS SAFE WEB -->";
	
	/**
	 * Holds the page that make re-serializes with doc.html() after its rules are built, including
	 * any id attributes make wrote onto script elements; it stays empty until make reaches that
	 * point.
	 */
	private String safeWebHtml = "";
	
	/**
	 * The public constructors and the package-private one all delegate to the private constructor;
	 * those taking a URI or no argument fetch the policy from SafeWebManager, passing a null
	 * String when there is no URI.
	 */
	public SafeWebRuleMaker() {
		this(SafeWebManager.getInstance().get((String)null), true);
	}
	
	public SafeWebRuleMaker(boolean manual) {
		this(SafeWebManager.getInstance().get((String)null), manual);
	}
	
	public SafeWebRuleMaker(String uri) {
		this(SafeWebManager.getInstance().get(uri), true);
	}
	
	public SafeWebRuleMaker(SafeWebPolicy policy) {
		this(policy, true);
	}
	
	SafeWebRuleMaker(String uri, boolean manual) {
		this(SafeWebManager.getInstance().get(uri), manual);
	}
	
	/**
	 * Every construction path goes through here, so the maker always holds the result of clone()
	 * and never the policy reference it was given.
	 */
	private SafeWebRuleMaker(SafeWebPolicy policy, boolean manual) {
		this.policy = policy.clone();
		this.manual = manual;
	}
	
	public SafeWebRuleMaker add(RuleTypes type) {
		return this;
	}
	
	/**
	 * A flat String[] with no explicit rule type is treated as RuleTypes.INSPECT_RULE.
	 */
	public SafeWebRuleMaker add(RuleTypes type, AttributeTypes attributeType, String[] typeValue) {
		return add(type, RuleTypes.INSPECT_RULE, attributeType, typeValue);
	}
	
	/**
	 * 단일정책 설정
	 * @param type
	 * @param ruleType
	 * @param attributeType
	 * @param typeValue 단일값
	 */
	public SafeWebRuleMaker add(RuleTypes type, RuleTypes ruleType, AttributeTypes attributeType, String[] typeValue) {
		// Reassigns the working policy to whatever setItems returns, so an exception thrown there
		// leaves the previous policy in place and stops the fluent chain.
		this.policy = setItems(policy, type, ruleType, attributeType, typeValue);
		return this;
	}
	
	/**
	 * A nested String[][] with no explicit rule type is treated as RuleTypes.FIXED_RULE, which is
	 * why make can add fixed entries by calling the three-argument form.
	 */
	public SafeWebRuleMaker add(RuleTypes type, AttributeTypes attributeType, String[][] typeValues) {
		return add(type, RuleTypes.FIXED_RULE, attributeType, typeValues);
	}
	
	/**
	 * 복합정책 설정
	 * @param type
	 * @param ruleType
	 * @param attributeType
	 * @param typeValues 복합값
	 */
	public SafeWebRuleMaker add(RuleTypes type, RuleTypes ruleType, AttributeTypes attributeType, String[][] typeValues) {
		// Same as the flat form, but routed to the String[][] overload of setItems, which fills
		// the rule's "fixed" map.
		this.policy = setItems(policy, type, ruleType, attributeType, typeValues);
		return this;
	}
	
	/**
	 * Serializes the current working policy; calling it again after more adds reflects those adds.
	 */
	public String build() {
		return policy.toJson();
	}
	
	/**
	 * Merges the given method and action codes into the rule for type, appending only codes not
	 * already present and keeping the existing order. Example: an existing method list [1, 2]
	 * merged with [2, 3] becomes [1, 2, 3]. When a key is missing or null, the passed list object
	 * itself is stored. The merged rule is written back with policy.set and the same policy is
	 * returned.
	 */
	public static SafeWebPolicy set(SafeWebPolicy policy, RuleTypes type, List<Integer> methods, List<Integer> actions) {
		Map<String, Object> rule = policy.get(type);
		
		// The raw cast means the stored list is mutated in place; the put that follows stores the
		// same object again.
		if (rule.containsKey("method") && rule.get("method") != null) {
			List<Integer> tmp = (List) rule.get("method");
			for (Integer v : methods) {
				if (!tmp.contains(v)) {
					tmp.add(v);
				}
			}
			rule.put("method", tmp);
		}
		else {
			rule.put("method", methods);
		}
		
		if (rule.containsKey("action") && rule.get("action") != null) {
			List<Integer> tmp = (List) rule.get("action");
			for (Integer v : actions) {
				if (!tmp.contains(v)) {
					tmp.add(v);
				}
			}
			rule.put("action", tmp);
		}
		else {
			rule.put("action", actions);
		}

		// Writing the rule back keeps the policy consistent even if policy.get returned a copy
		// rather than the live map.
		policy.set(type, rule);
		
		return policy;
	}
	
	/**
	 * Delegates to the static overload, passing this maker's own policy and manual flag.
	 */
	public SafeWebPolicy setItems(SafeWebPolicy policy, RuleTypes type, RuleTypes ruleType, AttributeTypes attributeType, String[] typeValue) {
		return setItems(this.policy, type, ruleType, attributeType, typeValue, this.manual);
	}
	
	/**
	 * Delegates to the static String[][] overload, passing this maker's own policy and manual
	 * flag.
	 */
	public SafeWebPolicy setItems(SafeWebPolicy policy, RuleTypes type, RuleTypes ruleType, AttributeTypes attributeType, String[][] typeValues) {
		return setItems(this.policy, type, ruleType, attributeType, typeValues, this.manual);
	}
	
	/**
	 * 단일정책 설정
	 * @param policy
	 * @param type
	 * @param ruleType
	 * @param attributeType 태그별로 지원하는 속성만 허용되며, 그 외에는 RuntimeException 발생
	 * @param typeValue
	 * @param manual
	 * @return 갱신된 정책
	 */
	public static SafeWebPolicy setItems(SafeWebPolicy policy, RuleTypes type, RuleTypes ruleType, AttributeTypes attributeType, String[] typeValue, boolean manual) {
		// Each case looks up a nested map or list with SafeWebUtil.findMap or findList, changes
		// it, and puts it back under the same key. The stored result therefore holds the update
		// whether the helper returned the existing entry or a new one.
		Map<String, Object> rule = policy.get(type);
		
		switch (type) {
		case HTML :
			// HTML accepts only collection rules keyed by ID or NAME, which go into list.id or
			// list.name; a FIXED_RULE or any other attribute type throws.
			if (RuleTypes.FIXED_RULE.equals(ruleType)) {
				throw new RuntimeException(type + " 정책에서는 [RuleTypes.FIXED_RULE] 방식을 지원하지 않습니다.");	
			}
			else if (!AttributeTypes.ID.equals(attributeType) && !AttributeTypes.NAME.equals(attributeType)) {
				throw new RuntimeException(type + " 정책에서는 [AttributeTypes.ID, AttributeTypes.NAME] 속성만 지원합니다.");	
			}
			else {
				Map<String, Object> list = SafeWebUtil.findMap(rule, "list");
				if (AttributeTypes.ID.equals(attributeType)) {
					list.put("id", SafeWebUtil.append(SafeWebUtil.findList(list, "id"), typeValue));
				}
				else if (AttributeTypes.NAME.equals(attributeType)) {
					list.put("name", SafeWebUtil.append(SafeWebUtil.findList(list, "name"), typeValue));
				}
				rule.put("list", list);
			}
			break;
		case FUNC :
			// FUNC entries form a flat list directly under "list", with no id/name sub-map; both
			// ID and NAME pass the check and land in the same list.
			if (RuleTypes.FIXED_RULE.equals(ruleType)) {
				throw new RuntimeException(type + " 정책에서는 [RuleTypes.FIXED_RULE] 방식을 지원하지 않습니다.");	
			}
			else if (!AttributeTypes.ID.equals(attributeType) && !AttributeTypes.NAME.equals(attributeType)) {
				throw new RuntimeException(type + " 정책에서는 [AttributeTypes.NAME] 속성만 지원합니다.");	
			}
			else {
				rule.put("list", SafeWebUtil.append(SafeWebUtil.findList(rule, "list"), typeValue));
			}
			break;
		// SCRIPT accepts only ID in the flat form, stored in list.id; the nested form supplies its
		// fixed hashes.
		case SCRIPT :
			if (RuleTypes.FIXED_RULE.equals(ruleType)) {
				throw new RuntimeException(type + " 정책에서는 [RuleTypes.FIXED_RULE] 방식을 지원하지 않습니다.");	
			}
			else if (!AttributeTypes.ID.equals(attributeType)) {
				throw new RuntimeException(type + " 정책에서는 [AttributeTypes.ID] 속성만 지원합니다.");	
			}
			else {
				Map<String, Object> list = SafeWebUtil.findMap(rule, "list");
				if (AttributeTypes.ID.equals(attributeType)) {
					list.put("id", SafeWebUtil.append(SafeWebUtil.findList(list, "id"), typeValue));
				}
				rule.put("list", list);
			}
			break;
		case OBJECT :
			// OBJECT does not check ruleType, so INSPECT_RULE and FIXED_RULE both reach the same
			// list updates.
			if (AttributeTypes.TYPE.equals(attributeType) || AttributeTypes.ID.equals(attributeType) || AttributeTypes.CLASSID.equals(attributeType)
					|| AttributeTypes.PARAM.equals(attributeType) || AttributeTypes.DATA.equals(attributeType)) {
				Map<String, Object> list = SafeWebUtil.findMap(rule, "list");
				if (AttributeTypes.ID.equals(attributeType)) {
					list.put("id", SafeWebUtil.append(SafeWebUtil.findList(list, "id"), typeValue));
				}
				else if (AttributeTypes.TYPE.equals(attributeType)) {
					list.put("type", SafeWebUtil.append(SafeWebUtil.findList(list, "type"), typeValue));
				}
				else if (AttributeTypes.CLASSID.equals(attributeType)) {
					list.put("classid", SafeWebUtil.append(SafeWebUtil.findList(list, "classid"), typeValue));
				}
				else if (AttributeTypes.PARAM.equals(attributeType)) {
					Map<String, Object> items = SafeWebUtil.findMap(list, "param");
					for (String item : typeValue) {
						if (item.indexOf(":") > 0 && item.indexOf(":") < item.length() - 1) {
							String key = item.substring(0, item.indexOf(":"));
							String value = item.substring(item.indexOf(":") + 1);
							
							// Both halves must be non-blank before and after trimming; values are
							// trimmed and each value is added only once per key.
							if (!StringUtil.isBlank(key) && !StringUtil.isBlank(key.trim()) && !StringUtil.isBlank(value) && !StringUtil.isBlank(value.trim())) {
								List<String> kv = SafeWebUtil.findList(items, key.trim());
								if (!kv.contains(value.trim())) {
									kv.add(value.trim());
								}
								items.put(key.trim(), kv);
								
								// A "movie" key also stores the same value list under list.data,
								// so later movie values show up in both places.
								if ("movie".equals(key.trim())) {
									list.put("data", kv);
								}
							}
						}
					}
					list.put("param", items);
				}
				rule.put("list", list);
			}
			else {
				throw new RuntimeException(type + " 정책에서는 [AttributeTypes.ID, AttributeTypes.TYPE, AttributeTypes.CLASSID, AttributeTypes.PARAM, AttributeTypes.DATA] 속성만 지원합니다.");	
			}
			break;
		// EMBED, like OBJECT, ignores ruleType and accepts ID, TYPE, CLASSID or SRC, each appended
		// to the list entry of the same lower-case name.
		case EMBED :
			if (AttributeTypes.TYPE.equals(attributeType) || AttributeTypes.ID.equals(attributeType) || AttributeTypes.CLASSID.equals(attributeType)
					|| AttributeTypes.SRC.equals(attributeType)) {
				Map<String, Object> list = SafeWebUtil.findMap(rule, "list");
				if (AttributeTypes.ID.equals(attributeType)) {
					list.put("id", SafeWebUtil.append(SafeWebUtil.findList(list, "id"), typeValue));
				}
				else if (AttributeTypes.TYPE.equals(attributeType)) {
					list.put("type", SafeWebUtil.append(SafeWebUtil.findList(list, "type"), typeValue));
				}
				else if (AttributeTypes.CLASSID.equals(attributeType)) {
					list.put("classid", SafeWebUtil.append(SafeWebUtil.findList(list, "classid"), typeValue));
				}
				else if (AttributeTypes.SRC.equals(attributeType)) {
					list.put("src", SafeWebUtil.append(SafeWebUtil.findList(list, "src"), typeValue));
				}
				rule.put("list", list);
			}
			else {
				throw new RuntimeException(type + " 정책에서는 [AttributeTypes.ID, AttributeTypes.TYPE, AttributeTypes.CLASSID, AttributeTypes.SRC] 속성만 지원합니다.");	
			}
			break;
		// INPUT collection rules accept ID, NAME, TYPE or E2E_FIELD and ignore ruleType.
		case INPUT :
			if (AttributeTypes.NAME.equals(attributeType) || AttributeTypes.ID.equals(attributeType) || AttributeTypes.TYPE.equals(attributeType)
					|| AttributeTypes.E2E_FIELD.equals(attributeType)) {
				Map<String, Object> list = SafeWebUtil.findMap(rule, "list");
				if (AttributeTypes.ID.equals(attributeType)) {
					list.put("id", SafeWebUtil.append(SafeWebUtil.findList(list, "id"), typeValue));
				}
				else if (AttributeTypes.NAME.equals(attributeType)) {
					list.put("name", SafeWebUtil.append(SafeWebUtil.findList(list, "name"), typeValue));
				}
				else if (AttributeTypes.TYPE.equals(attributeType)) {
					list.put("type", SafeWebUtil.append(SafeWebUtil.findList(list, "type"), typeValue));
				}
				else if (AttributeTypes.E2E_FIELD.equals(attributeType)) {
					// E2E_FIELD values are stored under whatever key policy.getE2eFieldName()
					// returns, so make can look them up again under that same name.
					list.put(policy.getE2eFieldName(), SafeWebUtil.append(SafeWebUtil.findList(list, policy.getE2eFieldName()), typeValue));
				}
				rule.put("list", list);
			}
			else {
				throw new RuntimeException(type + " 정책에서는 [AttributeTypes.ID, AttributeTypes.NAME, AttributeTypes.TYPE, AttributeTypes.E2E_FIELD] 속성만 지원합니다.");	
			}
			break;
		// SELECT collection rules accept ID, NAME or CLASS and ignore ruleType.
		case SELECT :
			if (AttributeTypes.ID.equals(attributeType) || AttributeTypes.NAME.equals(attributeType) || AttributeTypes.CLASS.equals(attributeType)) {
				Map<String, Object> list = SafeWebUtil.findMap(rule, "list");
				if (AttributeTypes.ID.equals(attributeType)) {
					list.put("id", SafeWebUtil.append(SafeWebUtil.findList(list, "id"), typeValue));
				}
				else if (AttributeTypes.NAME.equals(attributeType)) {
					list.put("name", SafeWebUtil.append(SafeWebUtil.findList(list, "name"), typeValue));
				}
				else if (AttributeTypes.CLASS.equals(attributeType)) {
					list.put("class", SafeWebUtil.append(SafeWebUtil.findList(list, "class"), typeValue));
				}
				rule.put("list", list);
			}
			else {
				throw new RuntimeException(type + " 정책에서는 [AttributeTypes.ID, AttributeTypes.NAME, AttributeTypes.CLASS] 속성만 지원합니다.");	
			}
			break;
		// IFRAME, FORM, A and IMG share one branch and reject FIXED_RULE here; their fixed data
		// comes only through the String[][] overload.
		case IFRAME :
		case FORM :
		case A :
		case IMG :
			if (RuleTypes.FIXED_RULE.equals(ruleType)) {
				throw new RuntimeException(type + " 정책에서는 [RuleTypes.FIXED_RULE] 방식을 지원하지 않습니다.");	
			}
			else if (AttributeTypes.NAME.equals(attributeType) || AttributeTypes.ID.equals(attributeType) || AttributeTypes.CLASS.equals(attributeType)
					|| AttributeTypes.ATTRIBUTE.equals(attributeType) || AttributeTypes.PATH.equals(attributeType)) {
				Map<String, Object> list = SafeWebUtil.findMap(rule, "list");
				if (AttributeTypes.ID.equals(attributeType)) {
					list.put("id", SafeWebUtil.append(SafeWebUtil.findList(list, "id"), typeValue));
				}
				else if (AttributeTypes.NAME.equals(attributeType)) {
					list.put("name", SafeWebUtil.append(SafeWebUtil.findList(list, "name"), typeValue));
				}
				else if (AttributeTypes.CLASS.equals(attributeType)) {
					list.put("class", SafeWebUtil.append(SafeWebUtil.findList(list, "class"), typeValue));
				}
				else if (AttributeTypes.ATTRIBUTE.equals(attributeType)) {
					// ATTRIBUTE pairs are written straight into the list map next to id, name and
					// class. The first value for a key wins, so a later "k:v2" is ignored once k
					// exists, and a pair whose key is already used, such as id, is skipped.
					for (String item : typeValue) {
						if (item.indexOf(":") > 0 && item.indexOf(":") < item.length() - 1) {
							String key = item.substring(0, item.indexOf(":"));
							String value = item.substring(item.indexOf(":") + 1);
							
							if (!StringUtil.isBlank(key) && !StringUtil.isBlank(key.trim()) 
									&& !StringUtil.isBlank(value) && !StringUtil.isBlank(value.trim())
									&& !list.containsKey(key.trim())) {
								list.put(key.trim(), value.trim());
							}
						}
					}
				}
				else if (AttributeTypes.PATH.equals(attributeType)) {
					// PATH builds a new trimmed, de-duplicated list and replaces rule.path
					// outright. Values from an earlier PATH call are not kept. Example: {" /a ",
					// "/a", ""} becomes ["/a"].
					List<String> path = new ArrayList<String>();
					for (String item : typeValue) {
						if (!StringUtil.isBlank(item) && !StringUtil.isBlank(item.trim()) && !path.contains(item.trim())) {
							path.add(item.trim());
						}
					}
					rule.put("path", path);
				}
				rule.put("list", list);
			}
			else {
				throw new RuntimeException(type + " 정책에서는 [AttributeTypes.ID, AttributeTypes.NAME, AttributeTypes.CLASS, AttributeTypes.ATTRIBUTE, AttributeTypes.PATH] 속성만 지원합니다.");	
			}
			break;
		// Rule types not listed above fall through unchanged, yet the rule is still written back
		// below.
		default:
			break;
		}
		
		policy.set(type, rule);
		
		return policy;
	}
	
	/**
	 * 복합정책 설정
	 * @param policy
	 * @param type
	 * @param ruleType
	 * @param attributeType 검증 : RuleTypes.FIXED_RULE -> id, name (SCRIPT는 id만)
	 * @param typeValue
	 * @param manual
	 * @return 갱신된 정책
	 */
	public static SafeWebPolicy setItems(SafeWebPolicy policy, RuleTypes type, RuleTypes ruleType, AttributeTypes attributeType, String[][] typeValue, boolean manual) {
		// Fills the rule's "fixed" map. For SCRIPT this is id to a single value. For INPUT,
		// SELECT, IFRAME, FORM, A and IMG it is attribute type ("id" or "name") to element key to
		// a map of its properties. Any other type is written back unchanged.
		Map<String, Object> rule = policy.get(type);
		
		switch (type) {
		case HTML :
			// HTML and FUNC reject nested values whatever the rule type and attribute are.
			if (RuleTypes.HTML.equals(type)) {
				throw new RuntimeException(type + " 정책에서는  사용될 수 없는 정책입니다.");	
			}
			break;
		case FUNC :
			if (RuleTypes.FUNC.equals(type)) {
				throw new RuntimeException(type + " 정책에서는  사용될 수 없는 정책입니다.");	
			}
			break;
		case SCRIPT :
			// SCRIPT fixed entries need at least two elements per row: the id and its value,
			// usually a hash from SafeWebUtil.hash. Extra elements are ignored.
			if (RuleTypes.INSPECT_RULE.equals(ruleType)) {
				throw new RuntimeException(type + " 정책에서는 [RuleTypes.INSPECT_RULE] 방식을 지원하지 않습니다.");	
			}
			else if (!AttributeTypes.ID.equals(attributeType)) {
				throw new RuntimeException(type + " 정책에서는 [AttributeTypes.ID] 속성만 지원합니다.");	
			}
			else {
				Map<String, Object> fixed = SafeWebUtil.findMap(rule, "fixed");
				if (AttributeTypes.ID.equals(attributeType)) {
					Map<String, Object> items = SafeWebUtil.findMap(fixed, "id");
					for (String[] item : typeValue) {
						if (item.length >= 2) {
							String id = item[0];
							String val = item[1];
							
							// The first value seen for an id is kept; a later row with the same
							// trimmed id is ignored, and a blank id is skipped.
							if (!StringUtil.isBlank(id) && !StringUtil.isBlank(id.trim()) && !items.containsKey(id.trim())) {
								items.put(id.trim(), val.trim());
							}
						}
					}
					fixed.put("id", items);
				}
				rule.put("fixed", fixed);
			}
			break;
		case INPUT :
			if (RuleTypes.INSPECT_RULE.equals(ruleType)) {
				throw new RuntimeException(type + " 정책에서는 [RuleTypes.INSPECT_RULE] 방식을 지원하지 않습니다.");	
			}
			else if (!AttributeTypes.ID.equals(attributeType) && !AttributeTypes.NAME.equals(attributeType)) {
				throw new RuntimeException(type + " 정책에서는 [AttributeTypes.ID, AttributeTypes.NAME] 속성만 지원합니다.");	
			}
			else {
				// The attribute type picks the sub-map: "id" for ID, "name" for NAME; both are
				// checked just above.
				String attrType = AttributeTypes.ID.equals(attributeType) ? "id" : "name";
				Map<String, Object> fixed = SafeWebUtil.findMap(rule, "fixed");
				Map<String, Object> items = SafeWebUtil.findMap(fixed, attrType);
				for (String[] item : typeValue) {
					// Rows with fewer than two elements are skipped. Element 0 is the key, and
					// elements 1..n are "key:value" pairs merged into that key's property map.
					if (item.length >= 2) {
						String id = item[0];
						Map<String, Object> values = SafeWebUtil.findMap(items, id.trim());
						
						for (int i = 1; i < item.length; i++) {
							String kv = item[i];
							// Pairs split at the first colon; for "options:a=1,b=2" the key is
							// "options" and the value is "a=1,b=2". An empty value such as
							// "value:" is dropped because the colon is the last character. An
							// existing property is not overwritten.
							if (kv.indexOf(":") > 0 && kv.indexOf(":") < kv.length() - 1) {
								String key = kv.substring(0, kv.indexOf(":"));
								String value = kv.substring(kv.indexOf(":") + 1);
								
								if (!StringUtil.isBlank(key) && !StringUtil.isBlank(key.trim()) 
										&& !StringUtil.isBlank(value) && !StringUtil.isBlank(value.trim())
										&& !values.containsKey(key.trim())) {
									values.put(key.trim(), value.trim());
								}
							}
						}
						
						// Each row reopens the stored map for its key, so two rows for the same id
						// merge their properties instead of replacing them.
						items.put(id.trim(), values);
					}
				}
				fixed.put(attrType, items);
				rule.put("fixed", fixed);
			}
			break;
		case SELECT :
			if (RuleTypes.INSPECT_RULE.equals(ruleType)) {
				throw new RuntimeException(type + " 정책에서는 [RuleTypes.INSPECT_RULE] 방식을 지원하지 않습니다.");	
			}
			else if (!AttributeTypes.ID.equals(attributeType) && !AttributeTypes.NAME.equals(attributeType)) {
				throw new RuntimeException(type + " 정책에서는 [AttributeTypes.ID, AttributeTypes.NAME] 속성만 지원합니다.");	
			}
			else {
				String attrType = AttributeTypes.ID.equals(attributeType) ? "id" : "name";
				Map<String, Object> fixed = SafeWebUtil.findMap(rule, "fixed");
				Map<String, Object> items = SafeWebUtil.findMap(fixed, attrType);
				for (String[] item : typeValue) {
					if (item.length >= 2) {
						String id = item[0];
						Map<String, Object> values = SafeWebUtil.findMap(items, id.trim());
						
						for (int i = 1; i < item.length; i++) {
							String kv = item[i];
							if (kv.indexOf(":") > 0 && kv.indexOf(":") < kv.length() - 1) {
								String key = kv.substring(0, kv.indexOf(":"));
								String value = kv.substring(kv.indexOf(":") + 1);
								
								if (!StringUtil.isBlank(key) && !StringUtil.isBlank(key.trim()) 
										&& !StringUtil.isBlank(value) && !StringUtil.isBlank(value.trim())
										&& !values.containsKey(key.trim())) {
									values.put(key.trim(), value.trim());
								}
							}
						}
						
						items.put(id.trim(), values);
					}
				}
				fixed.put(attrType, items);
				rule.put("fixed", fixed);
			}
			break;
		case IFRAME :
		case FORM :
		case A :
		case IMG :
			// IFRAME, FORM, A and IMG use the same row layout as INPUT and SELECT but also accept
			// bare values.
			if (RuleTypes.INSPECT_RULE.equals(ruleType)) {
				throw new RuntimeException(type + " 정책에서는 [RuleTypes.INSPECT_RULE] 방식을 지원하지 않습니다.");	
			}
			else if (!AttributeTypes.ID.equals(attributeType) && !AttributeTypes.NAME.equals(attributeType)) {
				throw new RuntimeException(type + " 정책에서는 [AttributeTypes.ID, AttributeTypes.NAME] 속성만 지원합니다.");	
			}
			else {
				String attrType = AttributeTypes.ID.equals(attributeType) ? "id" : "name";
				Map<String, Object> fixed = SafeWebUtil.findMap(rule, "fixed");
				Map<String, Object> items = SafeWebUtil.findMap(fixed, attrType);
				for (String[] item : typeValue) {
					if (item.length >= 2) {
						String id = item[0];
						Map<String, Object> values = SafeWebUtil.findMap(items, id.trim());
						
						for (int i = 1; i < item.length; i++) {
							String kv = item[i];
							// Example row {"f1", h, "target:_self"}: if h contains no colon, the
							// values map becomes {hash: h, target: _self}. A second bare value
							// replaces hash, while a repeated target is ignored.
							if (kv.indexOf(":") > 0 && kv.indexOf(":") < kv.length() - 1) {
								String key = kv.substring(0, kv.indexOf(":"));
								String value = kv.substring(kv.indexOf(":") + 1);
								
								if (!StringUtil.isBlank(key) && !StringUtil.isBlank(key.trim()) 
										&& !StringUtil.isBlank(value) && !StringUtil.isBlank(value.trim())
										&& !values.containsKey(key.trim())) {
									values.put(key.trim(), value.trim());
								}
							}
							else {
								// "key:value" 형식이 아닌 값은 해시값으로 저장
								values.put("hash", kv.trim());
							}
						}
						
						items.put(id.trim(), values);
					}
				}
				fixed.put(attrType, items);
				rule.put("fixed", fixed);
			}
			break;
		default:
			break;
		}
		
		policy.set(type, rule);
		
		return policy;
	}

	/**
	 * Returns the HTML saved by the last make call that reached the end of its work, or the empty
	 * string before then.
	 */
	public String getSafeWebHtml() {
		return safeWebHtml;
	}

	public void setSafeWebHtml(String safeWebHtml) {
		this.safeWebHtml = safeWebHtml;
	}
	
	/**
	 * SafeWeb 로직을 수동으로 탐지하기 위함
	 * @param html SafeWeb 로직이 탑재된 문자열
	 * @return SafeWeb 정책 JSON 문자열 (SafeWeb 블록이 없으면 빈 문자열)
	 */
	public String make(String html) {
		// Same as make(html, false, null): the marker must be present, and the types come from the
		// policy.
		return make(html, false);
	}
	
	public String make(String html, boolean useConvertor) {
		return make(html, useConvertor, null);
	}
	
	/**
	 * Parses html and adds rules for each requested tag type, using a fresh editor built from a
	 * clone of this policy. It returns that editor's JSON, and this maker's own policy is not
	 * changed. Lookups of configured ids, names, classes, input types and methods read this
	 * maker's policy. Any exception is caught, and the method then returns the empty string if
	 * build had not yet run.
	 */
	public String make(String html, boolean useConvertor, String[] types) {
		String result = "";
		
		// With no explicit types, every type the policy lists is processed.
		if (types == null) {
			types = policy.getTypes();
		}
			
		try {
			// Returns the empty string when the marker is absent, unless useConvertor forces
			// processing of any page.
			if (html.indexOf(SAFE_WEB_BLOCK) < 0 && !useConvertor) {
				return "";
			}
			else {
				SafeWebRuleMaker editor = null;
				if (this.policy == null) {
					editor = new SafeWebRuleMaker(false);
				}
				else {
					editor = new SafeWebRuleMaker(this.policy);
				}
				// The chosen types are stored in the editor's policy, so the JSON it builds
				// carries them.
				editor.policy.setTypes(types);
				
				Document doc;
				doc = Jsoup.parse(html);
				
				for (String tmp : types) {
					if (!StringUtil.isBlank(tmp) && !StringUtil.isBlank(tmp.trim())) {
						// Type names are trimmed and lower-cased and blank entries skipped. html,
						// func, object and embed have empty branches, so they add no rules here.
						String type = tmp.trim().toLowerCase();
						
							if ("html".equalsIgnoreCase(type)) {
								
							}
							else if ("func".equalsIgnoreCase(type)) {
								
							}
							else if ("script".equalsIgnoreCase(type)) {
								// Every script element gets a rule. An element without an id is
								// given SafeWebUtil.hash("script_" + n) as its id, where n counts
								// only id-less scripts (1, 2, ...), and that id is written into
								// the document so safeWebHtml carries it.
								Elements contents = doc.getElementsByTag("script");
								int idx = 1;
								for (Element content : contents) {
									String id = content.attr("id");
									// An external script is fingerprinted by its src attribute. An
									// inline script is fingerprinted by its body after
									// SafeWebUtil.clearWhitespaceAndLower, so changes only in
									// whitespace or letter case give the same hash.
									String src = StringUtil.isBlank(content.attr("src")) ? SafeWebUtil.clearWhitespaceAndLower(content.html()) : content.attr("src");
									
									if (!StringUtil.isBlank(id)) {
										// 아이디 있을시
									}
									else {
										id = SafeWebUtil.hash("script_"+idx);
										content.attr("id", id);
										
										idx++;
									}
									
									editor.add(RuleTypes.SCRIPT, AttributeTypes.ID, new String[] {id});
									// Each script is added twice: its id goes into the collection
									// list, and {id, hash} goes into fixed.id.
									editor.add(RuleTypes.SCRIPT, RuleTypes.FIXED_RULE, AttributeTypes.ID, new String[][] {{id, SafeWebUtil.hash(src)}});
								}
							}
							else if ("object".equalsIgnoreCase(type)) {

							}
							else if ("embed".equalsIgnoreCase(type)) {
								
							}
							else if ("input".equalsIgnoreCase(type)) {
								// Input matching uses the configured list.type values and the
								// values configured under the e2e field name; ids and names are
								// not pre-filtered here.
								Map<String, Object> rule = policy.get(RuleTypes.INPUT);
								Map<String, Object> list = SafeWebUtil.findMap(rule, "list");
								String e2eFieldName = policy.getE2eFieldName();
								List<MethodTypes> methods = (List<MethodTypes>) rule.get("method");
								
								List<String> attrTypes = SafeWebUtil.findList(list, "type");
								List<String> e2eAttrs = SafeWebUtil.findList(list, e2eFieldName);
								
								Elements contents = doc.getElementsByTag("input");
								
								
								for (Element content : contents) {
									String id = content.attr("id");
									String name = content.attr("name");
									String inputType = content.attr("type");
									String e2eFieldValue = content.attr(e2eFieldName);
									String value = content.attr("value");
									
									// An input qualifies when its type attribute is a configured
									// type or its e2e attribute value is a configured one.
									// Example: with types [text, password], <input type="password"
									// id="pw"> qualifies.
									if (attrTypes.contains(inputType) || e2eAttrs.contains(e2eFieldValue)) {
										if (!StringUtil.isBlank(id)) {
											editor.add(RuleTypes.INPUT, AttributeTypes.ID, new String[] {id});
										}
										if (!StringUtil.isBlank(name)) {
											editor.add(RuleTypes.INPUT, AttributeTypes.NAME, new String[] {name});
										}
										// Fixed input rows are added only when the rule's method
										// list contains 3.
										if (methods.contains(3)) {
											if (!StringUtil.isBlank(id)) {
												List<String> fixed = new ArrayList<String>();
												fixed.add(id);
												// A row is {key, "value:"+value, then type and e2e
												// pairs only where they matched}. An empty value
												// attribute yields "value:", which setItems drops.
												fixed.add("value:"+value);
												if (attrTypes.contains(inputType)) {
													fixed.add("type:"+inputType);
												}
												if (e2eAttrs.contains(e2eFieldValue)) {
													fixed.add(e2eFieldName+":"+e2eFieldValue);
												}
												editor.add(RuleTypes.INPUT, RuleTypes.FIXED_RULE, AttributeTypes.ID, new String[][] {SafeWebUtil.listToArray(fixed)});
											}
											if (!StringUtil.isBlank(name)) {
												List<String> fixed = new ArrayList<String>();
												fixed.add(name);
												fixed.add("value:"+value);
												if (attrTypes.contains(inputType)) {
													fixed.add("type:"+inputType);
												}
												if (e2eAttrs.contains(e2eFieldValue)) {
													fixed.add(e2eFieldName+":"+e2eFieldValue);
												}
												editor.add(RuleTypes.INPUT, RuleTypes.FIXED_RULE, AttributeTypes.NAME, new String[][] {SafeWebUtil.listToArray(fixed)});
											}
										}
									}
								}
							}
							else if ("select".equalsIgnoreCase(type)) {
								// A select element is recorded only when its id, name or class is
								// already in the policy's list. Entries are added to the editor
								// for each of the three that matches.
								Map<String, Object> rule = policy.get(RuleTypes.SELECT);
								Map<String, Object> list = SafeWebUtil.findMap(rule, "list");
								
								List<String> ids = SafeWebUtil.findList(list, "id");
								List<String> names = SafeWebUtil.findList(list, "name");
								List<String> classes = SafeWebUtil.findList(list, "class");
								
								Elements contents = doc.getElementsByTag("select");
								
								for (Element content : contents) {
									String id = content.attr("id");
									String name = content.attr("name");
									String selectClass = content.attr("class");
									
									// Example: options "Seoul"/"01" and "Busan"/"02" build
									// "Seoul=01,Busan=02,"; the trailing comma is cut, giving the
									// property "options:Seoul=01,Busan=02". Options with blank
									// text or blank value are left out.
									Elements options = content.select("option");
									String fixed = "";
									
									for (Element option : options) {
										String text = option.text();
										String value = option.attr("value");
										
										if (!StringUtil.isBlank(text) && !StringUtil.isBlank(value)) {
											fixed += (text + "=" + value + ",");
										}
									}
									
									if (ids.contains(id)) {
										// id 있을시
										if (!StringUtil.isBlank(fixed)) {
											// The three-argument String[][] add is a FIXED_RULE,
											// so the element gets fixed properties "id" or "name"
											// and "options". Without usable options only the key
											// is added to the collection list.
											editor.add(RuleTypes.SELECT, AttributeTypes.ID, new String[][] {{id, "id:"+id, "options:"+fixed.substring(0, fixed.length()-1)}});
										}
										else {
											editor.add(RuleTypes.SELECT, AttributeTypes.ID, new String[] {id});
										}
									}
									if (names.contains(name)) {
										// name 있을시
										if (!StringUtil.isBlank(fixed)) {
											editor.add(RuleTypes.SELECT, AttributeTypes.NAME, new String[][] {{name, "name:"+name, "options:"+fixed.substring(0, fixed.length()-1)}});
										}
										else {
											editor.add(RuleTypes.SELECT, AttributeTypes.NAME, new String[] {name});
										}
									}
									if (classes.contains(selectClass)) {
										// class 있을시
										editor.add(RuleTypes.SELECT, AttributeTypes.CLASS, new String[] {selectClass});
									}
								}
							}
							else if ("iframe".equalsIgnoreCase(type)) {
								// Iframes follow the same id/name/class matching as select. A
								// non-blank src is stored as its SafeWebUtil.hash.
								Map<String, Object> rule = policy.get(RuleTypes.IFRAME);
								Map<String, Object> list = SafeWebUtil.findMap(rule, "list");
								
								List<String> ids = SafeWebUtil.findList(list, "id");
								List<String> names = SafeWebUtil.findList(list, "name");
								List<String> classes = SafeWebUtil.findList(list, "class");
								
								Elements contents = doc.getElementsByTag("iframe");
								
								for (Element content : contents) {
									String id = content.attr("id");
									String name = content.attr("name");
									String iframeClass = content.attr("class");
									String src = StringUtil.isBlank(content.attr("src")) ? "" : SafeWebUtil.hash(content.attr("src"));
									
									if (ids.contains(id)) {
										// id 있을시
										editor.add(RuleTypes.IFRAME, AttributeTypes.ID, new String[] {id});
										
										if (!StringUtil.isBlank(src)) {
											// A row {key, hash} goes through the FIXED_RULE
											// branch, where a hash with no colon is stored under
											// the "hash" property.
											editor.add(RuleTypes.IFRAME, AttributeTypes.ID, new String[][] {{id, src}});
										}
									}
									if (names.contains(name)) {
										// name 있을시
										editor.add(RuleTypes.IFRAME, AttributeTypes.NAME, new String[] {name});
										
										if (!StringUtil.isBlank(src)) {
											editor.add(RuleTypes.IFRAME, AttributeTypes.NAME, new String[][] {{name, src}});
										}
									}
									if (classes.contains(iframeClass)) {
										// class 있을시
										editor.add(RuleTypes.IFRAME, AttributeTypes.CLASS, new String[] {iframeClass});
									}
								}
							}
							else if ("form".equalsIgnoreCase(type)) {
								// Forms match like iframes. The action is hashed, and a non-blank
								// target is carried as a "target:..." pair next to it.
								Map<String, Object> rule = policy.get(RuleTypes.FORM);
								Map<String, Object> list = SafeWebUtil.findMap(rule, "list");
								
								List<String> ids = SafeWebUtil.findList(list, "id");
								List<String> names = SafeWebUtil.findList(list, "name");
								List<String> classes = SafeWebUtil.findList(list, "class");
								
								Elements contents = doc.getElementsByTag("form");
								
								for (Element content : contents) {
									String id = content.attr("id");
									String name = content.attr("name");
									String formClass = content.attr("class");
									String action = StringUtil.isBlank(content.attr("action")) ? "" : SafeWebUtil.hash(content.attr("action"));
									String target = StringUtil.isBlank(content.attr("target")) ? "" : "target:"+content.attr("target");
									
									if (ids.contains(id)) {
										// id 있을시
										editor.add(RuleTypes.FORM, AttributeTypes.ID, new String[] {id});
										
										if (!StringUtil.isBlank(action)) {
											if (!StringUtil.isBlank(target)) {
												// A fixed row is added only when an action exists; a
												// target without an action adds nothing fixed.
												editor.add(RuleTypes.FORM, AttributeTypes.ID, new String[][] {{id, action, target}});
											}
											else {
												editor.add(RuleTypes.FORM, AttributeTypes.ID, new String[][] {{id, action}});
											}
										}
									}
									if (names.contains(name)) {
										// name 있을시
										editor.add(RuleTypes.FORM, AttributeTypes.NAME, new String[] {name});
										
										if (!StringUtil.isBlank(action)) {
											if (!StringUtil.isBlank(target)) {
												editor.add(RuleTypes.FORM, AttributeTypes.NAME, new String[][] {{name, action, target}});
											}
											else {
												editor.add(RuleTypes.FORM, AttributeTypes.NAME, new String[][] {{name, action}});
											}
										}
									}
									if (classes.contains(formClass)) {
										// class 있을시
										editor.add(RuleTypes.FORM, AttributeTypes.CLASS, new String[] {formClass});
									}
								}
							}
							else if ("a".equalsIgnoreCase(type)) {
								// Links match like forms, with the href hash taking the place of
								// the action hash and an optional target pair.
								Map<String, Object> rule = policy.get(RuleTypes.A);
								Map<String, Object> list = SafeWebUtil.findMap(rule, "list");
								
								List<String> ids = SafeWebUtil.findList(list, "id");
								List<String> names = SafeWebUtil.findList(list, "name");
								List<String> classes = SafeWebUtil.findList(list, "class");
								
								Elements contents = doc.getElementsByTag("a");
								
								for (Element content : contents) {
									String id = content.attr("id");
									String name = content.attr("name");
									String aClass = content.attr("class");
									String href = StringUtil.isBlank(content.attr("href")) ? "" : SafeWebUtil.hash(content.attr("href"));
									String target = StringUtil.isBlank(content.attr("target")) ? "" : "target:"+content.attr("target");
									
									if (ids.contains(id)) {
										// id 있을시
										editor.add(RuleTypes.A, AttributeTypes.ID, new String[] {id});
										
										if (!StringUtil.isBlank(href)) {
											if (!StringUtil.isBlank(target)) {
												editor.add(RuleTypes.A, AttributeTypes.ID, new String[][] {{id, href, target}});
											}
											else {
												editor.add(RuleTypes.A, AttributeTypes.ID, new String[][] {{id, href}});
											}
										}
									}
									if (names.contains(name)) {
										// name 있을시
										editor.add(RuleTypes.A, AttributeTypes.NAME, new String[] {name});
										
										if (!StringUtil.isBlank(href)) {
											if (!StringUtil.isBlank(target)) {
												editor.add(RuleTypes.A, AttributeTypes.NAME, new String[][] {{name, href, target}});
											}
											else {
												editor.add(RuleTypes.A, AttributeTypes.NAME, new String[][] {{name, href}});
											}
										}
									}
									if (classes.contains(aClass)) {
										// class 있을시
										editor.add(RuleTypes.A, AttributeTypes.CLASS, new String[] {aClass});
									}
								}
							}
							else if ("img".equalsIgnoreCase(type)) {
								// Images match like iframes, with only the src hash as fixed data.
								Map<String, Object> rule = policy.get(RuleTypes.IMG);
								Map<String, Object> list = SafeWebUtil.findMap(rule, "list");
								
								List<String> ids = SafeWebUtil.findList(list, "id");
								List<String> names = SafeWebUtil.findList(list, "name");
								List<String> classes = SafeWebUtil.findList(list, "class");
								
								Elements contents = doc.getElementsByTag("img");
								
								for (Element content : contents) {
									String id = content.attr("id");
									String name = content.attr("name");
									String imgClass = content.attr("class");
									String src = StringUtil.isBlank(content.attr("src")) ? "" : SafeWebUtil.hash(content.attr("src"));
									
									if (ids.contains(id)) {
										// id 있을시
										editor.add(RuleTypes.IMG, AttributeTypes.ID, new String[] {id});
										
										if (!StringUtil.isBlank(src)) {
											editor.add(RuleTypes.IMG, AttributeTypes.ID, new String[][] {{id, src}});
										}
									}
									if (names.contains(name)) {
										// name 있을시
										editor.add(RuleTypes.IMG, AttributeTypes.NAME, new String[] {name});
										
										if (!StringUtil.isBlank(src)) {
											editor.add(RuleTypes.IMG, AttributeTypes.NAME, new String[][] {{name, src}});
										}
									}
									if (classes.contains(imgClass)) {
										// class 있을시
										editor.add(RuleTypes.IMG, AttributeTypes.CLASS, new String[] {imgClass});
									}
								}
							}
					}
				}
				
				// JSON comes from the editor, whose policy has the selected types and the new
				// rules.
				result = editor.build();
				// The page is saved only after building succeeds, so a failure keeps the earlier
				// saved HTML.
				this.setSafeWebHtml(doc.html());
			}
		}
		catch (Exception e) {}
		
		return result;
	}
	
	/**
	 * Returns the policy JSON from toJson(true), whereas build uses the no-argument toJson.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		builder.append(policy.toJson(true));
		
		return builder.toString();
	}
	
	/**
	 * Returns the working policy itself, so changes made to it through this reference show up in
	 * later build calls.
	 */
	public SafeWebPolicy getSafeWebPolicy() {
		return policy;
	}
	
	/**
	 * Sets the two PLUGINFREE_* system properties before any maker is created, then runs the same
	 * rule chain on a maker built with manual set to false and on one built with the default
	 * constructor.
	 */
	public static void main(String[] args) {
		System.setProperty("PLUGINFREE_WEBAPP_PATH", "D:\\workspace\\com.belnelor.pluginfree.v1.4.0\\WebContent\\");
		System.setProperty("PLUGINFREE_PROPERTIES_PATH", "D:\\workspace\\com.belnelor.pluginfree.v1.4.0\\WebContent\\WEB-INF\\classes\\nprotect.properties");
		
		SafeWebRuleMaker editor = new SafeWebRuleMaker(false);
		test(editor);
		
		editor = new SafeWebRuleMaker();
		test(editor);
	}
	
	/**
	 * Adds rules for every tag type with both flat and nested values, mixing implicit and explicit
	 * FIXED_RULE calls, and prints the result. None of the calls uses a combination that setItems
	 * rejects.
	 */
	private static void test(SafeWebRuleMaker editor) {
		editor.add(RuleTypes.HTML, AttributeTypes.ID, new String[] {"html_id_1", "html_id_2"})
			  .add(RuleTypes.HTML, AttributeTypes.NAME, new String[] {"html_name_1", "html_name_2"})
			  .add(RuleTypes.FUNC, AttributeTypes.NAME, new String[] {"func_name_1", "func_name_2"})
			  .add(RuleTypes.SCRIPT, AttributeTypes.ID, new String[] {"script_id_1", "script_id_2"})
			  .add(RuleTypes.SCRIPT, RuleTypes.FIXED_RULE, AttributeTypes.ID, new String[][] {{"script_id_1", SafeWebUtil.hash("https://aaa.bbb.com/abcd.html")}, {"script_id_2", SafeWebUtil.hash("https://ccc.ddd.com/abcd.html")}})
			  .add(RuleTypes.OBJECT, AttributeTypes.ID, new String[] {"object_id_1", "object_id_2"})
			  .add(RuleTypes.OBJECT, AttributeTypes.TYPE, new String[] {"object_type_1", "object_type_2"})
			  .add(RuleTypes.OBJECT, AttributeTypes.CLASSID, new String[] {"object_classid_1", "object_classid_2"})
			  .add(RuleTypes.OBJECT, AttributeTypes.PARAM, new String[] {"movie:http://www.youtube.com/*", "movie:http://movie.customer.com/*"})
			  .add(RuleTypes.EMBED, AttributeTypes.ID, new String[] {"embed_id_1", "embed_id_2"})
			  .add(RuleTypes.EMBED, AttributeTypes.TYPE, new String[] {"embed_type_1", "embed_type_2"})
			  .add(RuleTypes.EMBED, AttributeTypes.CLASSID, new String[] {"embed_classid_1", "embed_classid_2"})
			  .add(RuleTypes.EMBED, AttributeTypes.SRC, new String[] {"http://www.youtube.com/*", "http://movie.customer.com/*"})
			  .add(RuleTypes.INPUT, AttributeTypes.ID, new String[] {"input_id_1", "input_id_2"})
			  .add(RuleTypes.INPUT, AttributeTypes.NAME, new String[] {"input_name_1", "input_name_2"})
			  .add(RuleTypes.INPUT, AttributeTypes.TYPE, new String[] {"text", "password"})
			  .add(RuleTypes.INPUT, AttributeTypes.E2E_FIELD, new String[] {"sub", "mo"})
			  .add(RuleTypes.INPUT, AttributeTypes.ID, new String[][] {{"input_id_1", "type:text", "enkencrypt:on", "value:value_1"}, {"input_id_2", "type:password", "enkencrypt:re", "value:value_2"}})
			  .add(RuleTypes.INPUT, RuleTypes.FIXED_RULE, AttributeTypes.NAME, new String[][] {{"form1.input_name_1", "type:password", "enkencrypt:on", "value:value_1"}, {"form1.input_name_2", "type:text", "enkencrypt:on", "value:value_2"}})
			  .add(RuleTypes.SELECT, AttributeTypes.ID, new String[] {"select_id_1", "select_id_2"})
			  .add(RuleTypes.SELECT, AttributeTypes.NAME, new String[] {"form1.select_name_1", "form1.select_name_2"})
			  .add(RuleTypes.SELECT, AttributeTypes.ID, new String[][] {{"fixed_select_id_1", "name:select_name_1", "options:k1=v1,k2=v2,k3=v3"}, {"fixed_select_id_2", "name:select_name_2", "options:k1=v1,k2=v2,k3=v3"}})
			  .add(RuleTypes.SELECT, AttributeTypes.NAME, new String[][] {{"fixed_select_name_1", "name:select_name_1", "options:k1=v1,k2=v2,k3=v3"}, {"fixed_select_name_2", "name:select_name_2", "options:k1=v1,k2=v2,k3=v3"}})
		      .add(RuleTypes.IFRAME, AttributeTypes.ID, new String[] {"iframe_id_1", "iframe_id_2"})
		      .add(RuleTypes.IFRAME, AttributeTypes.NAME, new String[] {"iframe_name_1", "iframe_name_2"})
		      .add(RuleTypes.IFRAME, AttributeTypes.CLASS, new String[] {"iframe_class_name_1", "iframe_class_name_2"})
		      .add(RuleTypes.IFRAME, AttributeTypes.ID, new String[][] {{"fixed_iframe_id_1", SafeWebUtil.hash("https://aaa.bbb.com/abcd.html")}, {"fixed_iframe_id_2", SafeWebUtil.hash("https://aaa.bbb.com/abcd.html")}})
		      .add(RuleTypes.IFRAME, RuleTypes.FIXED_RULE, AttributeTypes.NAME, new String[][] {{"fixed_iframe_name_1", SafeWebUtil.hash("https://aaa.bbb.com/abcd.html")}, {"fixed_iframe_name_2", SafeWebUtil.hash("https://aaa.bbb.com/abcd.html")}})
		      .add(RuleTypes.FORM, AttributeTypes.ID, new String[] {"form_id_1", "form_id_2"})
		      .add(RuleTypes.FORM, AttributeTypes.NAME, new String[] {"form_name_1", "form_name_2"})
		      .add(RuleTypes.FORM, AttributeTypes.CLASS, new String[] {"form_class_name_1", "form_class_name_2"})
		      .add(RuleTypes.FORM, AttributeTypes.ID, new String[][] {{"fixed_form_id_1", SafeWebUtil.hash("https://aaa.bbb.com/abcd.html"), "target:target_1"}, {"fixed_form_id_2", SafeWebUtil.hash("https://aaa.bbb.com/abcd.html"), "target:target_2"}, {"fixed_form_id_3", "target:target_3"}})
		      .add(RuleTypes.FORM, RuleTypes.FIXED_RULE, AttributeTypes.NAME, new String[][] {{"fixed_form_name_1", SafeWebUtil.hash("https://aaa.bbb.com/abcd.html"), "target:target_1"}, {"fixed_form_name_2", SafeWebUtil.hash("https://aaa.bbb.com/abcd.html"), "target:target_2"}, {"fixed_form_name_3", "target:target_3"}})
		      .add(RuleTypes.A, AttributeTypes.ID, new String[] {"a_id_1", "a_id_2"})
		      .add(RuleTypes.A, AttributeTypes.CLASS, new String[] {"a_class_name_1", "a_class_name_2"})
		      .add(RuleTypes.A, AttributeTypes.ATTRIBUTE, new String[] {"attr_name1:attr_value_1", "attr_name2:attr_value_2"})
		      .add(RuleTypes.A, AttributeTypes.ID, new String[][] {{"fixed_a_id_1", SafeWebUtil.hash("https://aaa.bbb.com/abcd.html"), "target:target_1"}, {"fixed_a_id_2", SafeWebUtil.hash("https://aaa.bbb.com/abcd.html"), "target:target_2"}, {"fixed_a_id_3", "target:target_3"}})
		      .add(RuleTypes.A, AttributeTypes.NAME, new String[][] {{"fixed_a_name_1", SafeWebUtil.hash("https://aaa.bbb.com/abcd.html"), "target:target_1"}, {"fixed_a_name_2", SafeWebUtil.hash("https://aaa.bbb.com/abcd.html"), "target:target_2"}, {"fixed_a_name_3", "target:target_3"}})
		      .add(RuleTypes.IMG, AttributeTypes.ID, new String[] {"img_id_1", "img_id_2"})
		      .add(RuleTypes.IMG, AttributeTypes.CLASS, new String[] {"img_class_name_1", "img_class_name_2"})
		      .add(RuleTypes.IMG, AttributeTypes.ATTRIBUTE, new String[] {"attr_name1:attr_value_1", "attr_name2:attr_value_2"})
		      .add(RuleTypes.IMG, AttributeTypes.ID, new String[][] {{"fixed_img_id_1", SafeWebUtil.hash("https://aaa.bbb.com/abcd.html")}, {"fixed_img_id_2", SafeWebUtil.hash("https://aaa.bbb.com/abcd.html")}})
		      .add(RuleTypes.IMG, AttributeTypes.NAME, new String[][] {{"fixed_img_name_1", SafeWebUtil.hash("https://aaa.bbb.com/abcd.html")}, {"fixed_img_name_2", SafeWebUtil.hash("https://aaa.bbb.com/abcd.html")}});
		
		// Prints the toJson(true) form first, then the build output from toJson().
		System.out.println(editor.toString());

		String result = editor.build();
		System.out.println(result);
	}
	
}
