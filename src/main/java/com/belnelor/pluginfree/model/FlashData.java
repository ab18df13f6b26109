package com.belnelor.pluginfree.model;

import com.belnelor.pluginfree.util.DeviceUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * Whether the client has the Flash player, and its version.
 */
public class FlashData implements Serializable {
	private static final long serialVersionUID = -4081265337042961527L;

	private Boolean installed;
	private String version;

	public FlashData(Map<String, Object> map) {
		if (map != null && map.size() > 0) {
			this.installed = DeviceUtil.toBoolean(map.get("installed"));
			this.version = DeviceUtil.toString(map.get("version"));
		}
	}

	public String toJson() {
		return "{\"version\" : \"" + StringUtil.toJsonValue(version) + "\"" + (installed == null ? "" : ", \"installed\" : " + installed) + "}";
	}

	public String toString() {
		return "FlashData {installed=" + installed + ", version=" + version + "}";
	}
}
