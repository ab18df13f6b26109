/*
 * Builds a geolocation position from a parsed JSON map, with the coordinates either nested under
 * coords or at the top level, and writes it back as quoted JSON strings.
 */
package com.belnelor.pluginfree.model;

import com.belnelor.pluginfree.util.DeviceUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * The browser's geolocation position, given flat or as {coords : {...}, timestamp}.
 */
public class BrowserLocation implements Serializable {
	private static final long serialVersionUID = 1648205773094512215L;

	private String latitude;
	private String longitude;
	private String accuracy;
	private String timestamp;

	@SuppressWarnings("unchecked")
	public BrowserLocation(Map<String, Object> map) {
		if (map != null && map.size() > 0) {
			// A map under coords supplies the coordinates, else the top-level map does; timestamp
			// always comes from the top level, e.g. {coords:{latitude:37.5}, timestamp:1} gives
			// latitude "37.5" and timestamp "1".
			Map<String, Object> coords = map.get("coords") instanceof Map ? (Map<String, Object>) map.get("coords") : map;
			this.latitude = DeviceUtil.toString(coords.get("latitude"));
			this.longitude = DeviceUtil.toString(coords.get("longitude"));
			this.accuracy = DeviceUtil.toString(coords.get("accuracy"));
			this.timestamp = DeviceUtil.toString(map.get("timestamp"));
		}
	}

	public String toJson() {
		return "{\"latitude\" : \"" + StringUtil.toJsonValue(latitude) + "\", \"longitude\" : \"" + StringUtil.toJsonValue(longitude)
				+ "\", \"accuracy\" : \"" + StringUtil.toJsonValue(accuracy) + "\", \"timestamp\" : \"" + StringUtil.toJsonValue(timestamp) + "\"}";
	}

	public String toString() {
		return "BrowserLocation {latitude=" + latitude + ", longitude=" + longitude + ", accuracy=" + accuracy + ", timestamp=" + timestamp + "}";
	}
}
