/*
 * Collects warning codes and messages in two parallel lists. add keeps them the same length,
 * getCode and getMessage return the first pair or null when empty, and toString lists each pair on
 * its own line.
 */
package com.belnelor.pluginfree;

import java.util.ArrayList;
import java.util.List;

/**
 * 처리는 계속되었으나 알려야 할 경고의 코드와 메시지 (예외로 던지지 않는다)
 */
public class PluginFreeWarning {
	private List<String> codes = new ArrayList<String>();
	private List<String> messages = new ArrayList<String>();

	public PluginFreeWarning() {
	}

	/**
	 * Both values must be non-empty, as in PluginFreeException.add.
	 */
	public void add(String code, String message) {
		// A pair with a null or empty part is dropped whole, which keeps the two lists aligned by
		// index.
		if (code != null && !"".equals(code) && message != null && !"".equals(message)) {
			codes.add(code);
			messages.add(message);
		}
	}

	public String getCode() {
		return codes.size() > 0 ? codes.get(0) : null;
	}

	public String getMessage() {
		return messages.size() > 0 ? messages.get(0) : null;
	}

	public int size() {
		return messages.size();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int idx = 0; idx < messages.size(); idx++) {
			sb.append(codes.get(idx) + ", " + messages.get(idx) + "\n");
		}
		return sb.toString();
	}
}
