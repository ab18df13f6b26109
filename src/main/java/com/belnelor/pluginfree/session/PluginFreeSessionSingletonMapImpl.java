/*
 * Backs PluginFreeSession with a single synchronized HashMap shared by every instance in the class
 * loader, so a value set through one instance is seen by all of them. The constructor argument has
 * no effect, and set, get, remove and keys go straight to the shared map.
 */
package com.belnelor.pluginfree.session;

import com.belnelor.pluginfree.PluginFreeSession;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/***************************************************************
 * I/O Session : java.util.map<br>
 * <br> 
 * Session을 관리하는 Map<br>  
 **************************************************************/
public class PluginFreeSessionSingletonMapImpl implements PluginFreeSession {
	/**
	 * The volatile field and the double-checked lock in init ensure the map is created once.
	 */
	private static volatile Map<String, Object> session = null;

	/**
	 * 초기화
	 */
	private static Map<String, Object> init() {
		if (session == null) {
			synchronized (PluginFreeSessionSingletonMapImpl.class) {
				if (session == null) {
					session = Collections.synchronizedMap(new HashMap<String, Object>());
				}
			}
		}
		return session;
	}

	public PluginFreeSessionSingletonMapImpl(Object object) {
		if(object instanceof HttpSession || object instanceof HttpServletRequest){
		}
		// init returns the existing map once it has been created, so each construction reassigns
		// the same map.
		session = init();
	}

	public PluginFreeSessionSingletonMapImpl() {
		this(null);
	}

	/**
	 * 세션에 Object 셋팅
	 */
	public void set(String key, Object object) {
		session.put(key, object);
	}

	/**
	 * 세션에서 Object 획득
	 */
	public Object get(String key) {
		return session.get(key);
	}

	/**
	 * 세션에서 Object 삭제
	 */
	public void remove(String key) {
		session.remove(key);
	}

	/**
	 * 보유한 세션 키 List
	 */
	public String[] keys() {
		// keySet is a view of the map; toArray copies it under the map's lock, so the returned
		// array does not change when the map does.
		Set<String> set = session.keySet();
		return set.toArray(new String[set.size()]);
	}
}
