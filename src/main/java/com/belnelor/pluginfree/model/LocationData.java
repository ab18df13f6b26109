/*
 * Holds an IP address's location read from a parsed JSON map of the location service's answer,
 * seven values all kept as strings, and writes them back as JSON.
 */
package com.belnelor.pluginfree.model;

import com.belnelor.pluginfree.util.DeviceUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * The location of an IP address, as the location service answers it.
 */
public class LocationData implements Serializable {
	private static final long serialVersionUID = -912739261306718547L;

	private String countryCode;
	private String countryName;
	private String region;
	private String city;
	private String latitude;
	private String longitude;
	private String timeZone;

	public LocationData(Map<String, Object> map) {
		// A null or empty map leaves every field null; a present value becomes text through
		// DeviceUtil.toString, so a numeric latitude 37.5 becomes "37.5" and an absent key stays
		// null.
		if (map != null && map.size() > 0) {
			this.countryCode = DeviceUtil.toString(map.get("countryCode"));
			this.countryName = DeviceUtil.toString(map.get("countryName"));
			this.region = DeviceUtil.toString(map.get("region"));
			this.city = DeviceUtil.toString(map.get("city"));
			this.latitude = DeviceUtil.toString(map.get("latitude"));
			this.longitude = DeviceUtil.toString(map.get("longitude"));
			this.timeZone = DeviceUtil.toString(map.get("timeZone"));
		}
	}

	/**
	 * All seven keys are always written, in a fixed order and quoted, latitude and longitude
	 * included, so a reader gets the coordinates as strings, not numbers.
	 */
	public String toJson() {
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append("\"countryCode\" : \"" + StringUtil.toJsonValue(countryCode) + "\"");
		builder.append(", \"countryName\" : \"" + StringUtil.toJsonValue(countryName) + "\"");
		builder.append(", \"region\" : \"" + StringUtil.toJsonValue(region) + "\"");
		builder.append(", \"city\" : \"" + StringUtil.toJsonValue(city) + "\"");
		builder.append(", \"latitude\" : \"" + StringUtil.toJsonValue(latitude) + "\"");
		builder.append(", \"longitude\" : \"" + StringUtil.toJsonValue(longitude) + "\"");
		builder.append(", \"timeZone\" : \"" + StringUtil.toJsonValue(timeZone) + "\"");
		builder.append("}");
		return builder.toString();
	}

	/**
	 * Debug text only; values are joined raw, with null shown as null.
	 */
	public String toString() {
		return "LocationData {countryCode=" + countryCode + ", countryName=" + countryName + ", region=" + region
				+ ", city=" + city + ", latitude=" + latitude + ", longitude=" + longitude + ", timeZone=" + timeZone + "}";
	}
}
