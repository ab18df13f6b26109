/*
 * Holds the 16-byte default IV that both cipher wrappers use in their two-argument overloads, plus
 * deprecated pass-throughs to CipherUtil.
 */
package com.belnelor.common.cipher.wrapper;

import com.belnelor.common.cipher.CipherUtil;

public abstract class Wrapper {
	
	static final byte[] IV = new byte[] {
		107, -17, -36, 122, -23, -12, -36, -13, -50, 40, -38, 123, -56, 75, 123, -108
	};
	
	@Deprecated
	public static String getSecureRandom() {
		return CipherUtil.getSecureRandom(16);
	}
	
	@Deprecated
	public static String getSecureRandom(int size) {
		return CipherUtil.getSecureRandom(size);
	}
	
	@Deprecated
	public static byte[] makekey(byte[] input) {
		return CipherUtil.makekey(input, 256);
	}
	
	@Deprecated
	public static byte[] makekey(byte[] input, int cnt) {
		return CipherUtil.makekey(input, cnt);
	}
	
	/**
	 * Returns the shared array itself, so writes by a caller change the default IV for all later
	 * calls.
	 */
	public static byte[] getDefaultIV() {
		return IV;
	}
}
