/*
 * Shared base of the plug-in records: a subclass passes the parsed JSON map, which yields the
 * installed flag and version, and inherits toJson and toString.
 */
package com.belnelor.pluginfree.model;

import com.belnelor.pluginfree.util.DeviceUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * Whether the client has a browser plug-in, and its version.
 */
abstract class InstalledData implements Serializable {
	private static final long serialVersionUID = 5811436930175440392L;

	private Boolean installed;
	private String version;

	InstalledData(Map<String, Object> map) {
		if (map != null && map.size() > 0) {
			this.installed = DeviceUtil.toBoolean(map.get("installed"));
			this.version = DeviceUtil.toString(map.get("version"));
		}
	}

	public String toJson() {
		// installed is written bare and left out when null, e.g. only the version pair when the
		// map held "yes" for installed.
		return "{\"version\" : \"" + StringUtil.toJsonValue(version) + "\"" + (installed == null ? "" : ", \"installed\" : " + installed) + "}";
	}

	public String toString() {
		return getClass().getSimpleName() + " {installed=" + installed + ", version=" + version + "}";
	}
}
