/*
 * Copies the browser navigator's fields out of a parsed JSON map, nine as text and cookieEnabled
 * as a Boolean, and writes them back as JSON. Getters expose appName, vendor, cpuClass and oscpu.
 */
package com.belnelor.pluginfree.model;

import com.belnelor.pluginfree.util.DeviceUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * The browser's navigator object (its geolocation is kept in BrowserLocation).
 */
public class NavigatorData implements Serializable {
	private static final long serialVersionUID = -6183962411035129448L;

	private String appName;
	private String appCodeName;
	private String appVersion;
	private String platform;
	private String userAgent;
	private String language;
	private String vendor;
	private String cpuClass;
	private String oscpu;
	private Boolean cookieEnabled;

	public NavigatorData(Map<String, Object> map) {
		// With a null or empty map every field stays null; a missing key also gives null, since
		// DeviceUtil.toString and toBoolean both turn null into null.
		if (map != null && map.size() > 0) {
			this.appName = DeviceUtil.toString(map.get("appName"));
			this.appCodeName = DeviceUtil.toString(map.get("appCodeName"));
			this.appVersion = DeviceUtil.toString(map.get("appVersion"));
			this.platform = DeviceUtil.toString(map.get("platform"));
			this.userAgent = DeviceUtil.toString(map.get("userAgent"));
			this.language = DeviceUtil.toString(map.get("language"));
			this.vendor = DeviceUtil.toString(map.get("vendor"));
			this.cpuClass = DeviceUtil.toString(map.get("cpuClass"));
			this.oscpu = DeviceUtil.toString(map.get("oscpu"));
			// Only a Boolean or the text true or false in any case is accepted; "1" or "yes" gives
			// null, which toJson then leaves out.
			this.cookieEnabled = DeviceUtil.toBoolean(map.get("cookieEnabled"));
		}
	}

	public String getAppName() {
		return appName;
	}

	public String getVendor() {
		return vendor;
	}

	public String getCpuClass() {
		return cpuClass;
	}

	public String getOscpu() {
		return oscpu;
	}

	public String toJson() {
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append("\"appName\" : \"" + StringUtil.toJsonValue(appName) + "\"");
		builder.append(", \"appCodeName\" : \"" + StringUtil.toJsonValue(appCodeName) + "\"");
		builder.append(", \"appVersion\" : \"" + StringUtil.toJsonValue(appVersion) + "\"");
		builder.append(", \"platform\" : \"" + StringUtil.toJsonValue(platform) + "\"");
		builder.append(", \"userAgent\" : \"" + StringUtil.toJsonValue(userAgent) + "\"");
		builder.append(", \"language\" : \"" + StringUtil.toJsonValue(language) + "\"");
		builder.append(", \"vendor\" : \"" + StringUtil.toJsonValue(vendor) + "\"");
		builder.append(", \"cpuClass\" : \"" + StringUtil.toJsonValue(cpuClass) + "\"");
		builder.append(", \"oscpu\" : \"" + StringUtil.toJsonValue(oscpu) + "\"");
		// cookieEnabled is the one optional pair: written unquoted and only when known, e.g. ,
		// "cookieEnabled" : false, while every string pair before it is always written.
		if (cookieEnabled != null) {
			builder.append(", \"cookieEnabled\" : " + cookieEnabled);
		}
		builder.append("}");
		return builder.toString();
	}

	public String toString() {
		return "NavigatorData {appName=" + appName + ", appCodeName=" + appCodeName + ", appVersion=" + appVersion
				+ ", platform=" + platform + ", userAgent=" + userAgent + ", language=" + language
				+ ", vendor=" + vendor + ", cpuClass=" + cpuClass + ", oscpu=" + oscpu + ", cookieEnabled=" + cookieEnabled + "}";
	}
}
