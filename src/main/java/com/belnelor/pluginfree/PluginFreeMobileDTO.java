/*
 * Holds one record of device, SIM, network and app values as plain strings, plus one int elapsed
 * time. Values go in through setters and come back out through getters, with no validation and no
 * derived state. Two renderings read every instance field: toJson builds a single JSON object by
 * hand, and toString builds a multi-line labeled dump. Neither rendering changes state, so either
 * can be called any number of times, in any order, after the setters. The class is Serializable,
 * so its field set and serialVersionUID together define its stored form.
 */
package com.belnelor.pluginfree;

import com.belnelor.pluginfree.util.StringUtil;

import java.io.Serializable;

public class PluginFreeMobileDTO implements Serializable {
	/**
	 * Java serialization compares this id when reading a stream, so changing it makes previously
	 * serialized instances fail with InvalidClassException. Adding or removing fields while
	 * keeping it lets old streams still load, and any field missing from a stream stays at its
	 * default.
	 */
	private static final long serialVersionUID = 4991932634764904571L;
	/**
	 * Every String field starts as null until its setter runs; toString then prints it as the text
	 * null, and toJson hands the null to StringUtil.toJsonValue.
	 */
	private String osMobile;
	private String uuid;
	private String osVersion;
	private String osCodeName;
	private String manufacturer;
	private String model;
	private String callState;
	private String dataState;
	private String deviceId;
	private String phoneNumber;
	private String netCountryCode;
	private String simCountryCode;
	private String netOpCode;
	private String netOpCodeName;
	private String simOpCode;
	private String simOpCodeName;
	private String networkType;
	private String phoneType;
	private String simSerialNumber;
	private String simState;
	private String subscriberId;
	private String connNetwork;
	private String macAddress;
	private String isRooting;
	private String flagSearchApp;            
	private String logStamp;
	private String sdkVersion;             
	private String packageName;
	private String appVersion;
	private String ipNat;
	private String ipEth0;
	private String ipEth1;
	private String gipEth0;
	private String gipEth1;        
	private String osLocale;
	private String industrialDesign;
	private String overallProduct;
	/**
	 * This is the only numeric field, and it starts at 0, so an instance whose setter was never
	 * called reports 0 in both renderings rather than null.
	 */
	private int elapsedTime = 0;	
	/**
	 * The class only stores and renders hash and hashYn; nothing here computes, compares or checks
	 * them.
	 */
	private String hash;
	private String hashYn;

	public String getOsMobile() {
		return osMobile;
	}

	/**
	 * Like every setter in the class, this stores the argument exactly as given, with no null
	 * check, trimming or format check, so callers own the content of each value.
	 */
	public void setOsMobile(String osMobile) {
		this.osMobile = osMobile;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getOsCodeName() {
		return osCodeName;
	}

	public void setOsCodeName(String osCodeName) {
		this.osCodeName = osCodeName;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getCallState() {
		return callState;
	}

	public void setCallState(String callState) {
		this.callState = callState;
	}

	public String getDataState() {
		return dataState;
	}

	public void setDataState(String dataState) {
		this.dataState = dataState;
	}



	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getNetCountryCode() {
		return netCountryCode;
	}

	public void setNetCountryCode(String netCountryCode) {
		this.netCountryCode = netCountryCode;
	}

	public String getSimCountryCode() {
		return simCountryCode;
	}

	public void setSimCountryCode(String simCountryCode) {
		this.simCountryCode = simCountryCode;
	}

	public String getNetOpCode() {
		return netOpCode;
	}

	public void setNetOpCode(String netOpCode) {
		this.netOpCode = netOpCode;
	}

	public String getNetOpCodeName() {
		return netOpCodeName;
	}

	public void setNetOpCodeName(String netOpCodeName) {
		this.netOpCodeName = netOpCodeName;
	}

	public String getSimOpCode() {
		return simOpCode;
	}

	public void setSimOpCode(String simOpCode) {
		this.simOpCode = simOpCode;
	}

	public String getSimOpCodeName() {
		return simOpCodeName;
	}

	public void setSimOpCodeName(String simOpCodeName) {
		this.simOpCodeName = simOpCodeName;
	}

	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	public String getSimSerialNumber() {
		return simSerialNumber;
	}

	public void setSimSerialNumber(String simSerialNumber) {
		this.simSerialNumber = simSerialNumber;
	}

	public String getSimState() {
		return simState;
	}

	public void setSimState(String simState) {
		this.simState = simState;
	}

	public String getSubscriberId() {
		return subscriberId;
	}

	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}

	public String getConnNetwork() {
		return connNetwork;
	}

	public void setConnNetwork(String connNetwork) {
		this.connNetwork = connNetwork;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getIsRooting() {
		return isRooting;
	}

	public void setIsRooting(String isRooting) {
		this.isRooting = isRooting;
	}

	public String getFlagSearchApp() {
		return flagSearchApp;
	}

	public void setFlagSearchApp(String flagSearchApp) {
		this.flagSearchApp = flagSearchApp;
	}

	public String getLogStamp() {
		return logStamp;
	}
	
	public void setLogStamp(String logStamp) {
		this.logStamp = logStamp;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}
	
	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public String getPackageName() {
		return packageName;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;

	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * Returned as the raw int; this class fixes no unit for it, so the setter and its readers must
	 * agree on one.
	 */
	public int getElapsedTime() {
		return elapsedTime;
	}

	/**
	 * Any int is accepted, including negative values, and it is rendered verbatim in both outputs.
	 */
	public void setElapsedTime(int elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getHashYn() {
		return hashYn;
	}

	public void setHashYn(String hashYn) {
		this.hashYn = hashYn;
	}

	public String getIpNat() {
		return ipNat;
	}

	public void setIpNat(String ipNat) {
		this.ipNat = ipNat;
	}

	public String getIpEth0() {
		return ipEth0;
	}

	public void setIpEth0(String ipEth0) {
		this.ipEth0 = ipEth0;
	}

	public String getIpEth1() {
		return ipEth1;
	}

	public void setIpEth1(String ipEth1) {
		this.ipEth1 = ipEth1;
	}
	public String getGipEth0() {
		return gipEth0;
	}

	public void setGipEth0(String gipEth0) {
		this.gipEth0 = gipEth0;
	}

	public String getGipEth1() {
		return gipEth1;
	}

	public void setGipEth1(String gipEth1) {
		this.gipEth1 = gipEth1;
	}

	public String getOsLocale() {
		return osLocale;
	}

	public void setOsLocale(String osLocale) {
		this.osLocale = osLocale;
	}
	
	public String getIndustrialDesign() {
		return industrialDesign;
	}

	public void setIndustrialDesign(String industrialDesign) {
		this.industrialDesign = industrialDesign;
	}

	public String getOverallProduct() {
		return overallProduct;
	}

	public void setOverallProduct(String overallProduct) {
		this.overallProduct = overallProduct;
	}
	
	/**
	 * Builds a JSON string holding all values.
	 * 
	 * @return the JSON string
	 */
	public String toJson() {
		// The builder is local to this call, so nothing is shared between calls and repeated calls
		// give the same text while the fields are unchanged.
		StringBuilder sb = new StringBuilder();
		// elapsedTime is the only entry written without a leading comma, and every later entry
		// begins with ", ", so the object never ends with a trailing comma. A new field must go
		// after the first entry and keep that leading comma.
		sb.append("{");
		// The int is concatenated unquoted, so it comes out as a JSON number. For example,
		// elapsedTime 250 gives "elapsedTime" : 250, and the trailing empty string adds nothing.
		sb.append("\"elapsedTime\" : " + elapsedTime + "");
		// Each String field passes through StringUtil.toJsonValue and is then wrapped in quotes
		// added here. Whatever the helper returns, including for null or special characters, ends
		// up between those quotes, so every string key in the output has a quoted value.
		sb.append(", \"osMobile\" : \"" + StringUtil.toJsonValue(osMobile)+ "\"");
		sb.append(", \"uuid\" : \"" + StringUtil.toJsonValue(uuid)+ "\"");
		sb.append(", \"osVersion\" : \"" + StringUtil.toJsonValue(osVersion)+ "\"");
		sb.append(", \"osCodeName\" : \"" + StringUtil.toJsonValue(osCodeName)+ "\"");
		sb.append(", \"manufacturer\" : \"" + StringUtil.toJsonValue(manufacturer)+ "\"");
		sb.append(", \"model\" : \"" + StringUtil.toJsonValue(model)+ "\"");
		sb.append(", \"callState\" : \"" + StringUtil.toJsonValue(callState)+ "\"");
		sb.append(", \"dataState\" : \"" + StringUtil.toJsonValue(dataState)+ "\"");
		sb.append(", \"deviceId\" : \"" + StringUtil.toJsonValue(deviceId)+ "\"");
		sb.append(", \"phoneNumber\" : \"" + StringUtil.toJsonValue(phoneNumber)+ "\"");
		sb.append(", \"netCountryCode\" : \"" + StringUtil.toJsonValue(netCountryCode)+ "\"");
		sb.append(", \"simCountryCode\" : \"" + StringUtil.toJsonValue(simCountryCode)+ "\"");
		sb.append(", \"netOpCode\" : \"" + StringUtil.toJsonValue(netOpCode)+ "\"");
		sb.append(", \"netOpCodeName\" : \"" + StringUtil.toJsonValue(netOpCodeName)+ "\"");
		sb.append(", \"simOpCode\" : \"" + StringUtil.toJsonValue(simOpCode)+ "\"");
		sb.append(", \"simOpCodeName\" : \"" + StringUtil.toJsonValue(simOpCodeName)+ "\"");
		sb.append(", \"networkType\" : \"" + StringUtil.toJsonValue(networkType)+ "\"");
		sb.append(", \"phoneType\" : \"" + StringUtil.toJsonValue(phoneType)+ "\"");
		sb.append(", \"simSerialNumber\" : \"" + StringUtil.toJsonValue(simSerialNumber)+ "\"");
		sb.append(", \"simState\" : \"" + StringUtil.toJsonValue(simState)+ "\"");
		sb.append(", \"subscriberId\" : \"" + StringUtil.toJsonValue(subscriberId)+ "\"");
		sb.append(", \"connNetwork\" : \"" + StringUtil.toJsonValue(connNetwork)+ "\"");
		sb.append(", \"macAddress\" : \"" + StringUtil.toJsonValue(macAddress)+ "\"");
		sb.append(", \"isRooting\" : \"" + StringUtil.toJsonValue(isRooting)+ "\"");
		sb.append(", \"flagSearchApp\" : \"" + StringUtil.toJsonValue(flagSearchApp)+ "\"");
		sb.append(", \"logStamp\" : \"" + StringUtil.toJsonValue(logStamp)+ "\"");
		sb.append(", \"sdkVersion\" : \"" + StringUtil.toJsonValue(sdkVersion)+ "\"");
		sb.append(", \"packageName\" : \"" + StringUtil.toJsonValue(packageName)+ "\"");
		sb.append(", \"appVersion\" : \"" + StringUtil.toJsonValue(appVersion)+ "\"");
		sb.append(", \"ipNat\" : \"" + StringUtil.toJsonValue(ipNat)+ "\"");
		sb.append(", \"ipEth0\" : \"" + StringUtil.toJsonValue(ipEth0)+ "\"");
		sb.append(", \"ipEth1\" : \"" + StringUtil.toJsonValue(ipEth1)+ "\"");
		sb.append(", \"gipEth0\" : \"" + StringUtil.toJsonValue(gipEth0)+ "\"");
		sb.append(", \"gipEth1\" : \"" + StringUtil.toJsonValue(gipEth1)+ "\"");		
		sb.append(", \"osLocale\" : \"" + StringUtil.toJsonValue(osLocale)+ "\"");
		sb.append(", \"industrialDesign\" : \"" + StringUtil.toJsonValue(industrialDesign)+ "\"");
		sb.append(", \"overallProduct\" : \"" + StringUtil.toJsonValue(overallProduct)+ "\"");
		// hash and hashYn are written last, after every other field, and in the same quoted form.
		sb.append(", \"hash\" : \"" + StringUtil.toJsonValue(hash)+ "\"");
		sb.append(", \"hashYn\" : \"" + StringUtil.toJsonValue(hashYn)+ "\"");
		// The closing brace is appended only after all entries, so the result is one object with
		// no nesting and no arrays.
		sb.append("}");
        
		return sb.toString();
	}

	@Override
	public String toString() {
		// A local StringBuffer is used here, while toJson uses a StringBuilder; each is confined
		// to its own call either way.
		StringBuffer sb = new StringBuffer();
		
		// Each line has the form LABEL : value followed by "\n", including the last, so the text
		// always ends with a newline. A null field prints as null because string concatenation
		// renders a null reference that way; no escaping is applied, unlike toJson.
		sb.append("OS_MOBILE : " + this.osMobile + "\n");
		sb.append("UUID : " + this.uuid + "\n");
		sb.append("OS_VERSION : " + this.osVersion + "\n");
		sb.append("OS_CODE_NAME : " + this.osCodeName + "\n");
		sb.append("MANUFACTURER : " + this.manufacturer + "\n");
		sb.append("MODEL : " + this.model + "\n");
		sb.append("CALL_STATE : " + this.callState + "\n");
		sb.append("DATA_STATE : " + this.dataState + "\n");
		sb.append("DEVICE_ID : " + this.deviceId + "\n");
		sb.append("PHONE_NUMBER : " + this.phoneNumber + "\n");
		sb.append("NET_COUNTRY_CODE : " + this.netCountryCode + "\n");
		sb.append("SIM_COUNTRY_CODE : " + this.simCountryCode + "\n");
		sb.append("NET_OP_CODE : " + this.netOpCode + "\n");
		sb.append("NET_OP_CODE_NAME : " + this.netOpCodeName + "\n");
		sb.append("SIM_OP_CODE : " + this.simOpCode + "\n");
		sb.append("SIM_OP_CODE_NAME : " + this.simOpCodeName + "\n");
		sb.append("NETWORK_TYPE : " + this.networkType + "\n");
		sb.append("PHONE_TYPE : " + this.phoneType + "\n");
		sb.append("SIM_SERIAL_NUMBER : " + this.simSerialNumber + "\n");
		sb.append("SIM_STATE : " + this.simState + "\n");
		sb.append("SUBSCRIBER_ID : " + this.subscriberId + "\n");
		sb.append("CONN_NETWORK : " + this.connNetwork + "\n");
		sb.append("MAC_ADDRESS : " + this.macAddress + "\n");
		sb.append("IS_ROOTING : " + this.isRooting + "\n");
		sb.append("FLAG_SEARCH_APP : " + this.flagSearchApp + "\n");
		sb.append("LOG_STAMP : " + this.logStamp + "\n");
		sb.append("SDK_VERSION : " + this.sdkVersion + "\n");		
		sb.append("PACKAGE_NAME : " + this.packageName + "\n");
		sb.append("APP_VERSION : " + this.appVersion + "\n");
		
		// The order here differs from toJson. osLocale comes right after appVersion, ipNat follows
		// the four interface addresses, and elapsedTime sits near the end rather than first, so
		// the two outputs cannot be matched line by line.
		sb.append("OS_LOCALE : " + this.osLocale + "\n");
		
		sb.append("IP_ETH0 : " + this.ipEth0 + "\n");
		sb.append("IP_ETH1 : " + this.ipEth1 + "\n");
		sb.append("GIP_ETH0 : " + this.gipEth0 + "\n");
		sb.append("GIP_ETH1 : " + this.gipEth1 + "\n");
		sb.append("IP_NAT : " + this.ipNat + "\n");
		
		sb.append("INDUSTRIAL_DESIGN : " + this.industrialDesign + "\n");
		sb.append("OVERALL_PRODUCT : " + this.overallProduct + "\n");

		// elapsedTime prints as its decimal int, for example ELAPSED_TIME : 0 when it was never
		// set.
		sb.append("ELAPSED_TIME : " + this.elapsedTime + "\n");		
		sb.append("HASH : " + this.hash + "\n");
		// This is the only label written as Unicode escapes rather than an upper-case field name;
		// the value printed after it is hashYn.
		sb.append("\ud574\uc26c \uc77c\uce58\uc5ec\ubd80 : " + this.hashYn + "\n");

		// The result is the full multi-line text, built fresh on each call, and no field is
		// changed.
		return sb.toString();
	}
	
}
