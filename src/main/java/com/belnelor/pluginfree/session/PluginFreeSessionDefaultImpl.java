/*
 * Passes set, get, remove and keys straight to a servlet HttpSession, so values stored through it
 * are the same attributes the web application sees. PluginFreeSessionFactory returns it for the
 * default session setting and as its fallback.
 */
package com.belnelor.pluginfree.session;

import com.belnelor.pluginfree.PluginFreeSession;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/***************************************************************
 * I/O Session : java.servlet.httpSession<br>      
 *                     Java에서 Session관리를 위한 HttpSession을 공유함<br>
 **************************************************************/
public class PluginFreeSessionDefaultImpl implements PluginFreeSession {

	/**
	 * Package-private and not final; every method reads it directly.
	 */
	HttpSession session = null;	
	
	/**
	 * HttpSession을 입력받도록 함
	 */
	public PluginFreeSessionDefaultImpl(HttpSession session) {
		this.session = session;
	}
	
	/**
	 * HttpServletRequest을 입력받도록 함
	 */
	public PluginFreeSessionDefaultImpl(HttpServletRequest request){
		// Under the servlet API, getSession() returns the current session or creates one.
		this.session = request.getSession();
	}
	
	/**
	 * 세션에 Object 셋팅
	 */
	public void set(String key, Object object) {
		session.setAttribute(key, object);
		
	}

	/**
	 * 세션에서 Object 획득
	 */
	public Object get(String key) {
		return session.getAttribute(key);
	}

	/**
	 * 세션에서 Object 삭제
	 */
	public void remove(String key) {
		session.removeAttribute(key);
	}

	/**
	 * 보유중인 세션 키 List
	 */
	public String[] keys() {
		Enumeration<Object> keys = session.getAttributeNames();
		List<String> list = new ArrayList<String>();
		
		// Attribute names are collected into a list, then copied into an array sized to match; no
		// attributes gives an empty array.
		while (keys.hasMoreElements()) { 
			Object obj = keys.nextElement();
			String key = (String) obj;
			list.add(key);
		}
		return list.toArray(new String[list.size()]);
	}

}
