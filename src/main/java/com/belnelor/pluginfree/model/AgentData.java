/*
 * Holds what was read from the User-Agent header about the browser, the operating system and the
 * device, as eleven strings filled through setters after the no-argument constructor. toJson
 * writes every field as a quoted JSON string, and toString gives a debug line.
 */
package com.belnelor.pluginfree.model;

import com.belnelor.pluginfree.util.StringUtil;

import java.io.Serializable;

/**
 * Browser, operating system and device read from the User-Agent header.
 */
public class AgentData implements Serializable {
	/**
	 * Fixes the serialized form's version; changing it makes instances serialized earlier
	 * unreadable.
	 */
	private static final long serialVersionUID = -3329446508734183217L;

	private String browserType;
	private String browserName;
	private String browserRenderingEngine;
	private String browserVersion;
	/**
	 * Major and minor parts are kept apart from browserVersion; nothing here derives one from
	 * another, so a caller sets all three.
	 */
	private String browserMajorVersion;
	private String browserMinorVersion;
	private String browserManufacturer;
	private String osName;
	private String osManufacturer;
	private String osGroup;
	private String deviceType;

	/**
	 * Every field stays null until its setter runs; toJson passes such nulls to
	 * StringUtil.toJsonValue.
	 */
	public AgentData() {
	}

	public String getBrowserType() {
		return browserType;
	}

	public void setBrowserType(String browserType) {
		this.browserType = browserType;
	}

	public String getBrowserName() {
		return browserName;
	}

	public void setBrowserName(String browserName) {
		this.browserName = browserName;
	}

	public void setBrowserRenderingEngine(String browserRenderingEngine) {
		this.browserRenderingEngine = browserRenderingEngine;
	}

	public void setBrowserVersion(String browserVersion) {
		this.browserVersion = browserVersion;
	}

	public void setBrowserMajorVersion(String browserMajorVersion) {
		this.browserMajorVersion = browserMajorVersion;
	}

	public void setBrowserMinorVersion(String browserMinorVersion) {
		this.browserMinorVersion = browserMinorVersion;
	}

	public String getBrowserManufacturer() {
		return browserManufacturer;
	}

	public void setBrowserManufacturer(String browserManufacturer) {
		this.browserManufacturer = browserManufacturer;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getOsManufacturer() {
		return osManufacturer;
	}

	public void setOsManufacturer(String osManufacturer) {
		this.osManufacturer = osManufacturer;
	}

	public String getOsGroup() {
		return osGroup;
	}

	public void setOsGroup(String osGroup) {
		this.osGroup = osGroup;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * Writes all eleven keys in a fixed order, each value quoted after StringUtil.toJsonValue, so
	 * an unset field still keeps its key, unlike the optional numbers of DisplayData.
	 */
	public String toJson() {
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		// Only this first pair has no leading comma; every later one starts with ", ", so it must
		// stay first.
		builder.append("\"browserType\" : \"" + StringUtil.toJsonValue(browserType) + "\"");
		builder.append(", \"browserName\" : \"" + StringUtil.toJsonValue(browserName) + "\"");
		builder.append(", \"browserRenderingEngine\" : \"" + StringUtil.toJsonValue(browserRenderingEngine) + "\"");
		builder.append(", \"browserVersion\" : \"" + StringUtil.toJsonValue(browserVersion) + "\"");
		builder.append(", \"browserMajorVersion\" : \"" + StringUtil.toJsonValue(browserMajorVersion) + "\"");
		builder.append(", \"browserMinorVersion\" : \"" + StringUtil.toJsonValue(browserMinorVersion) + "\"");
		builder.append(", \"browserManufacturer\" : \"" + StringUtil.toJsonValue(browserManufacturer) + "\"");
		builder.append(", \"osName\" : \"" + StringUtil.toJsonValue(osName) + "\"");
		builder.append(", \"osManufacturer\" : \"" + StringUtil.toJsonValue(osManufacturer) + "\"");
		builder.append(", \"osGroup\" : \"" + StringUtil.toJsonValue(osGroup) + "\"");
		builder.append(", \"deviceType\" : \"" + StringUtil.toJsonValue(deviceType) + "\"");
		builder.append("}");
		return builder.toString();
	}

	/**
	 * Debug text, not JSON: values are joined raw, so a null field shows as null.
	 */
	public String toString() {
		return "AgentData {browserType=" + browserType + ", browserName=" + browserName
				+ ", browserRenderingEngine=" + browserRenderingEngine + ", browserVersion=" + browserVersion
				+ ", browserManufacturer=" + browserManufacturer + ", osName=" + osName
				+ ", osManufacturer=" + osManufacturer + ", osGroup=" + osGroup + ", deviceType=" + deviceType + "}";
	}
}
