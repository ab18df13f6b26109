/*
 * Takes the screen and window sizes from a parsed JSON map, six integer measures plus the pixel
 * ratio kept as text, and writes them back as JSON.
 */
package com.belnelor.pluginfree.model;

import com.belnelor.pluginfree.util.DeviceUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * The client's screen and window sizes.
 */
public class DisplayData implements Serializable {
	private static final long serialVersionUID = 8640372201739455062L;

	private Integer width;
	private Integer height;
	private Integer availWidth;
	private Integer availHeight;
	private Integer colorDepth;
	private Integer pixelDepth;
	private String devicePixelRatio;

	public DisplayData(Map<String, Object> map) {
		// A null or empty map leaves every field null, and toJson then writes only
		// devicePixelRatio.
		if (map != null && map.size() > 0) {
			// DeviceUtil.toInteger takes a Number through intValue (1.5 gives 1) or a numeric
			// string such as " 24 "; anything else gives null.
			this.width = DeviceUtil.toInteger(map.get("width"));
			this.height = DeviceUtil.toInteger(map.get("height"));
			this.availWidth = DeviceUtil.toInteger(map.get("availWidth"));
			this.availHeight = DeviceUtil.toInteger(map.get("availHeight"));
			this.colorDepth = DeviceUtil.toInteger(map.get("colorDepth"));
			this.pixelDepth = DeviceUtil.toInteger(map.get("pixelDepth"));
			this.devicePixelRatio = DeviceUtil.toString(map.get("devicePixelRatio"));
		}
	}

	/**
	 * Numbers are written bare and left out when unset.
	 */
	public String toJson() {
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		// devicePixelRatio is always written first, so each number after it can start with a
		// comma.
		builder.append("\"devicePixelRatio\" : \"" + StringUtil.toJsonValue(devicePixelRatio) + "\"");
		// names and values must keep the same length and order; the i-th name labels the i-th
		// value.
		String[] names = { "width", "height", "availWidth", "availHeight", "colorDepth", "pixelDepth" };
		Integer[] values = { width, height, availWidth, availHeight, colorDepth, pixelDepth };
		for (int i = 0; i < names.length; i++) {
			if (values[i] != null) {
				builder.append(", \"" + names[i] + "\" : " + values[i]);
			}
		}
		builder.append("}");
		return builder.toString();
	}

	public String toString() {
		return "DisplayData {width=" + width + ", height=" + height + ", availWidth=" + availWidth
				+ ", availHeight=" + availHeight + ", colorDepth=" + colorDepth + ", pixelDepth=" + pixelDepth
				+ ", devicePixelRatio=" + devicePixelRatio + "}";
	}
}
