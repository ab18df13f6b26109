/*
 * Adapts a servlet HttpSession to PluginFreeSession, mapping set, get, remove and keys onto its
 * attribute methods, as the default implementation does. It also prints a trace line to System.out
 * when it is built and on every call, and get also prints the key it was asked for.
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
 * <br> 
 * 기본 세션 구현<br>
 **************************************************************/
public class ModifiedPluginFreeSessionDefaultImpl implements PluginFreeSession {

	/**
	 * Package-private and not final; every method dereferences it, so a null session makes any
	 * call throw NullPointerException.
	 */
	HttpSession session = null;	
	
	public ModifiedPluginFreeSessionDefaultImpl(HttpSession session) {
		System.out.println("ModifiedPluginFreeSessionDefaultImpl 1");
		this.session = session;
	}
	
	/**
	 * Under the servlet API, getSession() creates a session when the request has none.
	 */
	public ModifiedPluginFreeSessionDefaultImpl(HttpServletRequest request){
		this.session = request.getSession();
		System.out.println("ModifiedPluginFreeSessionDefaultImpl 2");
	}

	@Override
	public void set(String key, Object object) {
		System.out.println("ModifiedPluginFreeSessionDefaultImpl set");
		session.setAttribute(key, object);
		
	}

	@Override
	public Object get(String key) {
		System.out.println("ModifiedPluginFreeSessionDefaultImpl get " + key);
		return session.getAttribute(key);
	}

	@Override
	public void remove(String key) {
		System.out.println("ModifiedPluginFreeSessionDefaultImpl remove");
		session.removeAttribute(key);
	}

	@Override
	public String[] keys() {
		System.out.println("ModifiedPluginFreeSessionDefaultImpl keys");
		Enumeration<Object> keys = session.getAttributeNames();
		List<String> list = new ArrayList<String>();
		
		// Each attribute name is cast to String before it is collected.
		while (keys.hasMoreElements()) { 
			Object obj = keys.nextElement();
			String key = (String) obj;
			list.add(key);
		}
		// Returns an empty array when the session holds no attributes.
		return list.toArray(new String[list.size()]);
	}

}
