/*
 * Keeps one request header's name and value as given and renders the pair as a small JSON object
 * or a debug line.
 */
package com.belnelor.pluginfree.model;

import com.belnelor.pluginfree.util.StringUtil;

import java.io.Serializable;

/**
 * One request header as it arrived.
 */
public class RequestHeader implements Serializable {
	private static final long serialVersionUID = 5127063342519904761L;

	private String name;
	private String value;

	/**
	 * No check is made; a null or empty name or value is stored as passed.
	 */
	public RequestHeader(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String toJson() {
		return "{\"name\" : \"" + StringUtil.toJsonValue(name) + "\", \"value\" : \"" + StringUtil.toJsonValue(value) + "\"}";
	}

	public String toString() {
		return "RequestHeader {name=" + name + ", value=" + value + "}";
	}
}
