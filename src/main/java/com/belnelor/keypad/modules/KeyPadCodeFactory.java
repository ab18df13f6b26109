/*
 * Builds keypad page code: the static make picks a concrete factory from the setting's version
 * string, and subclasses share the namespace, the policy and helpers that rename script
 * identifiers and ship markup as hex for the page to decode. The policy is read from the
 * KeyPadInitializer singleton at construction, so it must be set before any factory is made.
 */
package com.belnelor.keypad.modules;

import com.belnelor.keypad.model.KeyPadPolicy;
import com.belnelor.keypad.model.KeyPadSetting;
import com.belnelor.pluginfree.PluginFreeSession;
import com.belnelor.pluginfree.util.StringUtil;

import java.util.regex.Pattern;

public abstract class KeyPadCodeFactory
{
	protected KeyPadSetting setting = null;
	protected KeyPadPolicy policy = null;
	protected String nsKeypad = "";
	
	protected KeyPadCodeFactory(KeyPadSetting setting)
	{
		this(setting, null);
	}
	
	protected KeyPadCodeFactory(KeyPadSetting setting, PluginFreeSession session)
	{
		this.setting = setting;
		this.nsKeypad = setting.getNsKeypad();
		this.policy = KeyPadInitializer.getInstance().getPolicy();
		return;
	}
	
	public abstract String make();
	
	/**
	 * The session reaches only the v3 factory; an unknown or null version yields the V4 error code
	 * instead of markup.
	 */
	public static String make(KeyPadSetting setting, PluginFreeSession session)
	{
		if("v2".equals(setting.getKeyPadVersion())) {
			return new KeyPadCodeFactoryV2(setting).make();
		} else if("v3".equals(setting.getKeyPadVersion())) {
			return new KeyPadCodeFactoryV3(setting, session).make();
		} else if("v4".equals(setting.getKeyPadVersion())) {
			return new KeyPadCodeFactoryV4(setting).make();
		}
		return KeyPadCodeFactoryV4.getErrorCode();
	}
	
	/**
	 * The form name and the input names are joined without separators before hashing with
	 * StringUtil.sha1.
	 */
	public static String makeUuid(String[] inputNames, String formName) {
		StringBuilder builder = new StringBuilder();
		builder.append(formName);
		if(inputNames != null && inputNames.length > 0) {
			for(int i = 0; i < inputNames.length; i++) {
				builder.append(inputNames[i]);
			}
		}
		return StringUtil.sha1(builder.toString());
	}
	
	/**
	 * 내부적으로 사용하는 문자열을 교체함.
	 */
	protected static String obfuscate(String src, String asis, String tobe)
	{
		String ret = src;
		int pos = ret.indexOf(asis, 0);
		while(pos >= 0) {
			// A hit is skipped when a letter, digit, underscore or '$' precedes it, or a letter,
			// digit or underscore follows it; in "new _WebKeyPadStarPlus();" a space and "("
			// surround it, so it is replaced.
			String charBefore = ret.substring(pos-1, pos);
			String charAfter  = ret.substring(pos+asis.length(), pos+asis.length()+1);

			// "_WebKeyPadStarPlus" 를 치환하려할때 
			// "tuner.belneLor._WebKeyPadStarPlus.Record()" 형태이거나,
			// "belneLor.checkUserVar._keypadAuthKey = new _WebKeyPadStarPlus();" 형태일 경우는 치환함.
			// case 1. "_WebKeyPadStarPlus.Record()"
			// case 2. "new _WebKeyPadStarPlus();" 
			// case 3. "var xx_WebKeyPadStarPlus = new _WebKeyPadStarPlus();" 
			// case 3. "var $_WebKeyPadStarPlus = new _WebKeyPadStarPlus();" 
			if( 
					Pattern.matches("^[A-Za-z0-9\\_]*$", charBefore)
					|| Pattern.matches("^[A-Za-z0-9\\_]*$", charAfter)
					|| "_".equals(charBefore) 
					|| "_".equals(charAfter) 
					|| "$".equals(charBefore)
					) {
				pos += asis.length();
				pos = ret.indexOf(asis, pos);
				continue;
			}
			String prefix = ret.substring(0, pos);
			String postfix = ret.substring(pos+asis.length());
			ret = prefix + tobe + postfix;
			// Searching resumes after the inserted text, so tobe is never rescanned for asis.
			pos += tobe.length();
			pos = ret.indexOf(asis, pos);
		}
		
		return ret;
	}
	
	/**
	 * Wraps the hex in an empty div and a script that fills that div through L.h2b and L.u8d; if
	 * encoding throws, the raw markup is returned instead.
	 */
	protected String toHex(StringBuilder plain)
	{
		try {
			// The text is encoded as UTF-8 bytes whatever the default charset is.
			String hexstring = StringUtil.hexEncode(plain.toString().getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			builder.append("<div id=\"div" + nsKeypad + "map\"></div>\n");
			builder.append("<script language=\"javascript\" type=\"text/javascript\">\n");
			builder.append("<!--\n");
			builder.append("var ele = document.getElementById(\"div" + nsKeypad + "map\");\n");
			builder.append("if(ele){ele.innerHTML = L.u8d(L.h2b(\"" + hexstring + "\")); }");
			builder.append("//-->\n");
			builder.append("</script>\n");
			return builder.toString();
		} catch (Exception e) {}
		return plain.toString();
	}
	
	/**
	 * Emits only the two script statements, so the caller must supply the div named from nsKeypad
	 * and the script tags.
	 */
	protected String toHex2(StringBuilder plain)
	{
		try {
			String hexstring = StringUtil.hexEncode(plain.toString().getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			builder.append("var ele = document.getElementById(\"div" + nsKeypad + "map\");\n");
			builder.append("if(ele){ele.innerHTML = L.u8d(L.h2b(\"" + hexstring + "\")); }\n");
			return builder.toString();
		} catch (Exception e) {}
		return plain.toString();

	}

	/**
	 * KeyPadV3에만 적용
	 */
	public static String refresh(KeyPadSetting setting, PluginFreeSession session)
	{
		// Only v3 settings are rebuilt; any other version gets the V3 error code.
		if("v3".equals(setting.getKeyPadVersion())) {
			return new KeyPadCodeFactoryV3(setting, session).make();
		}
		return KeyPadCodeFactoryV3.getErrorCode();
	}
}
