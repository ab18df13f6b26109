package com.belnelor.pluginfree;

import com.belnelor.pluginfree.modules.PluginFreeCtrl;
import com.belnelor.pluginfree.modules.PluginFreeDecrypt;
import com.belnelor.pluginfree.session.PluginFreeSessionFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Static entry points that pass each call to PluginFreeCtrl. Each operation comes in three forms,
 * depending on where the session comes from: HttpSession (deprecated), HttpServletRequest, or a
 * PluginFreeSession passed in directly.
 */
public class PluginFreeMobile {

	
	/**
	 * HttpSession 기반 생성
	 * @param session
	 */
	@Deprecated
	public static String generate(HttpSession session) {
		// Same as the two-argument form with a null uniqueId.
		return PluginFreeCtrl.generate(PluginFreeSessionFactory.getInstance(PluginFree.makeSessionParameter(session)), null);
	}
	
	/**
	 * HttpSession 기반 생성
	 * @param session
	 * @param uniqueId
	 */
	@Deprecated
	public static String generate(HttpSession session, String uniqueId) {
		return PluginFreeCtrl.generate(PluginFreeSessionFactory.getInstance(PluginFree.makeSessionParameter(session)), uniqueId);
	}
	
	/**
	 * HttpSession 기반 생성
	 * @param session
	 * @param uniqueId
	 */
	@Deprecated
	public static String pem(HttpSession session, String uniqueId) {
		return PluginFreeCtrl.pem(PluginFreeSessionFactory.getInstance(PluginFree.makeSessionParameter(session)), uniqueId);
	}
	
	/**
	 * HttpSession 기반 키 한개만 삭제
	 * @param session
	 * @param uniqueId
	 */
	@Deprecated
	public static void finalize(HttpSession session, String uniqueId) {
		// This method is static and takes parameters, so it does not override Object.finalize and
		// is never called by garbage collection.
		PluginFreeCtrl.finalize(PluginFreeSessionFactory.getInstance(PluginFree.makeSessionParameter(session)), uniqueId);
	}
	
	/**
	 * HttpSession 기반 모든 키 삭제
	 * @param session
	 */
	@Deprecated
	public static void finalize(HttpSession session) {
		PluginFreeCtrl.finalize(PluginFreeSessionFactory.getInstance(PluginFree.makeSessionParameter(session)));
	}
	
	/**
	 * HttpSession 기반 디코딩
	 * @param session
	 * @param uuid
	 * @param key
	 */
	@Deprecated
	public static PluginFreeDecrypt decoder(HttpSession session, String uuid, String key) throws PluginFreeException {
		return PluginFreeCtrl.decoder(PluginFreeSessionFactory.getInstance(PluginFree.makeSessionParameter(session)), uuid, key);
	}
	
	/**
	 * Common type
	 * @param request
	 */
	public static String generate(HttpServletRequest request) {
		// The factory gets the request as well as the session parameter built from it.
		return PluginFreeCtrl.generate(PluginFreeSessionFactory.getInstance(request, PluginFree.makeSessionParameter(request)), null);
	}

	public static String generate(HttpServletRequest request, String uniqueId) {
		return PluginFreeCtrl.generate(PluginFreeSessionFactory.getInstance(request, PluginFree.makeSessionParameter(request)), uniqueId);
	}
	
	public static String pem(HttpServletRequest request, String uniqueId) {
		return PluginFreeCtrl.pem(PluginFreeSessionFactory.getInstance(request, PluginFree.makeSessionParameter(request)), uniqueId);
	}

	public static void finalize(HttpServletRequest request, String uniqueId) {
		PluginFreeCtrl.finalize(PluginFreeSessionFactory.getInstance(request, PluginFree.makeSessionParameter(request)), uniqueId);
	}

	public static void finalize(HttpServletRequest request) {
		PluginFreeCtrl.finalize(PluginFreeSessionFactory.getInstance(request, PluginFree.makeSessionParameter(request)));
	}
	
	public static PluginFreeDecrypt decoder(HttpServletRequest request, String uuid, String key) throws PluginFreeException {
		return PluginFreeCtrl.decoder(PluginFreeSessionFactory.getInstance(request, PluginFree.makeSessionParameter(request)), uuid, key);
	}
	
	/**
	 * 사용자가 입력한 보호된 값의 암호화
	 * @param decoder : 복호화 객체
	 * @param input : 보호된 값 종류
	 * @param value : 실제 사용자가 입력한 값
	 * @param algorithm : 암호화할 때 사용할 알고리즘
	 * @return encrypted string
	 */
	public static String keypad(PluginFreeDecrypt decoder, String input, String value, String algorithm) throws PluginFreeException {
		return PluginFreeCtrl.keypad(decoder, input, value, algorithm);
	}
	
	/**
	 * 사용자가 입력한 보호된 값의 암호화
	 * @param decoder : 복호화 객체
	 * @param input : 보호된 값 종류
	 * @param value : 실제 사용자가 입력한 값
	 * @return encrypted string
	 */
	public static String keypad(PluginFreeDecrypt decoder, String input, String value) throws PluginFreeException {
		return PluginFreeCtrl.keypad(decoder, input, value);
	}
	
	/**
	 * 사용자가 입력한 보호된 값의 암호화
	 * @param decoder : 복호화 객체
	 * @param value : 실제 사용자가 입력한 값
	 * @return encrypted string
	 */
	public static String keypad(PluginFreeDecrypt decoder, String value) throws PluginFreeException {
		// The keypad overloads differ only in which arguments reach PluginFreeCtrl.keypad.
		return PluginFreeCtrl.keypad(decoder, value);
	}

	/**
	 * 모바일 Validataion
	 * @param decoder
	 * @param value
	 */
	public static PluginFreeMobileDTO mobile(PluginFreeDecrypt decoder, String value) {
		return PluginFreeCtrl.mobile(decoder, value);
	}

	/**
	 * Common type with PluginFreeSession
	 * @param session
	 */
	public static String generate(PluginFreeSession session) {
		// Passes the session on unchanged, with a null uniqueId.
		return PluginFreeCtrl.generate(session, null);
	}

	public static String generate(PluginFreeSession session, String uniqueId) {
		return PluginFreeCtrl.generate(session, uniqueId);
	}
	
	public static String pem(PluginFreeSession session, String uniqueId) {
		return PluginFreeCtrl.pem(session, uniqueId);
	}

	public static void finalize(PluginFreeSession session, String uniqueId) {
		PluginFreeCtrl.finalize(session, uniqueId);
	}

	public static void finalize(PluginFreeSession session) {
		PluginFreeCtrl.finalize(session);
	}
	
	public static PluginFreeDecrypt decoder(PluginFreeSession session, String uuid, String key) throws PluginFreeException {
		return PluginFreeCtrl.decoder(session, uuid, key);
	}

}
