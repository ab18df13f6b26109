package com.belnelor.pluginfree.util;

import java.net.InetAddress;

/**
 * Conversions of the device JSON values, and address checks that never resolve a name.
 */
public class DeviceUtil {

	public static String toString(Object value) {
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * @return the Boolean, or "true"/"false" parsed; anything else gives null
	 */
	public static Boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if ("true".equalsIgnoreCase(String.valueOf(value)) || "false".equalsIgnoreCase(String.valueOf(value))) {
			return Boolean.valueOf(String.valueOf(value));
		}
		return null;
	}

	/**
	 * @return the number's int value, or a numeric string parsed; anything else gives null
	 */
	public static Integer toInteger(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return Integer.valueOf(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * @return true unless the first address of the list is a public one; a value that is not an
	 *         address is not a usable public address either
	 */
	public static boolean isPrivateIp(String ip) {
		InetAddress address = ipFromProxyString(ip);
		return address == null || isPrivateIp(address);
	}

	public static boolean isPrivateIp(InetAddress address) {
		byte[] b = address.getAddress();
		boolean uniqueLocal = b.length == 16 && (b[0] & 0xfe) == 0xfc;
		return address.isSiteLocalAddress() || address.isLoopbackAddress() || address.isLinkLocalAddress()
				|| address.isAnyLocalAddress() || uniqueLocal;
	}

	/**
	 * Parses an address as proxy headers give it: a bare address, address:port, [v6]:port or a
	 * comma list (the first is taken). Literal addresses only.
	 *
	 * @return null when nothing parses
	 */
	public static InetAddress ipFromProxyString(String value) {
		if (value == null) {
			return null;
		}
		String ip = value.split(",")[0].trim();
		if (ip.startsWith("[") && ip.indexOf(']') > 0) {
			ip = ip.substring(1, ip.indexOf(']'));
		} else if (ip.indexOf(':') == ip.lastIndexOf(':') && ip.indexOf(':') > 0) {
			ip = ip.substring(0, ip.indexOf(':'));
		}
		boolean v4 = ip.matches("\\d{1,3}(\\.\\d{1,3}){3}") && StringUtil.ip2long(ip) >= 0;
		boolean v6 = ip.indexOf(':') >= 0 && ip.matches("[0-9a-fA-F:.%]+");
		if (!v4 && !v6) {
			return null;
		}
		try {
			return InetAddress.getByName(ip);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return the host name of the first address of the list, or the address when it has none
	 */
	public static String ipToHostName(String ip) {
		InetAddress address = ipFromProxyString(ip);
		return address == null ? ip : address.getCanonicalHostName();
	}
}
