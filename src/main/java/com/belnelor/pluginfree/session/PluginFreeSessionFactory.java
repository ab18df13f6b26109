/*
 * Chooses the PluginFreeSession implementation to hand out, based on the session manager setting
 * in PluginFreeConfig. The one-argument getInstance turns its input into a map keyed REQUEST or
 * SESSION and passes it to the two-argument form. A blank or SESSION_BY_DEFAULT setting gives an
 * HttpSession-backed object, and the two map settings give in-memory map implementations. Any
 * other value is loaded as a class by reflection: a Map constructor is tried first, then
 * HttpSession or HttpServletRequest constructors, then the no-argument one. The result is null
 * when the default path finds neither a session nor a request.
 */
package com.belnelor.pluginfree.session;

import com.belnelor.pluginfree.PluginFreeSession;
import com.belnelor.pluginfree.modules.PluginFreeConfig;
import com.belnelor.pluginfree.util.StringUtil;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/***************************************************************
 * I/O Session : java.servlet.httpSession<br>
 *                     세션을 제공하는 Factory<br>
 * <br> 
 * 세션을 관리하는 팩토리로 properties 설정에 따라 해당 세션 객체를 반환함<br>
 **************************************************************/
public final class PluginFreeSessionFactory {

	/** 기본 포워드 */
	public static final String SESSION_BY_DEFAULT = "SESSION_BY_DEFAULT";
	/** HashMap 포워드 */
	public static final String SESSION_BY_HASHMAP = "SESSION_BY_HASHMAP";
	/** Serialize 처리된 Map 포워드 */
	public static final String SESSION_BY_SERIALIZED_MAP = "SESSION_BY_SERIALIZED_MAP";

	/**
	 * 세션을 반환하는 Factory 진입점
	 * HttpServletRequest, HttpSession, Map<String, Object> 타입의 입력값에 따른 초기화
	 */
	public static PluginFreeSession getInstance(Object object) {
		// A request is stored under REQUEST. A passed map must use the same keys, and a value
		// under REQUEST that is not an HttpServletRequest throws ClassCastException at the cast.
		if(object instanceof HttpServletRequest){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("REQUEST", object);
			return getInstance((HttpServletRequest)object, map);
		}
		else if(object instanceof Map){
			Map<String, Object> obj = (Map<String, Object>)object;
			return getInstance((HttpServletRequest)obj.get("REQUEST"), obj);
		}
		else{
			// Any other input, including null, gives a map that holds SESSION only when an
			// HttpSession was passed.
			Map<String, Object> map = new HashMap<String, Object>();
			if(object instanceof HttpSession){
				map.put("SESSION", object);
			}
			// With a null request and an empty map, the default setting returns null.
			return getInstance(null, map);
		}
			
	}
	
	/**
	 * 세션을 반환하는 팩토리 메서드
	 */
	@SuppressWarnings("unchecked")
	public static PluginFreeSession getInstance(HttpServletRequest request, Map<String, Object> objects) {
		// Load Session Type by Config
		String sessionManagerClass = PluginFreeConfig.getInstance().getSessionManagerClass();
		
		if (StringUtil.isBlank(sessionManagerClass) || SESSION_BY_DEFAULT.equals(sessionManagerClass)) {
			// The one-argument form never passes a null map, so only direct callers reach this
			// branch.
			if(objects == null){
				if(request == null){
					/*
					 * HttpServletRequest가 전달되지 않으면 오류를 발생시킬 수 없음. 
					 */				 
					System.out.println("belneLor Plugin Free Service, HttpServletRequest is not found.");
					// Without a request, the shared static map stands in for the session, so all
					// such callers see the same data.
					return new PluginFreeSessionSingletonMapImpl();
				}
				return new PluginFreeSessionDefaultImpl(request);
			}
			// The SESSION entry is read first. Without it, the given request is used.
			HttpSession object = (HttpSession)objects.get("SESSION");
			// The cast above already throws ClassCastException for a SESSION value of another
			// type, so this check only filters out null.
			if(object instanceof HttpSession){
				return new PluginFreeSessionDefaultImpl(object);
			}
			else if(request != null){
				return new PluginFreeSessionDefaultImpl(request);
			}
		} 
		else if (SESSION_BY_HASHMAP.equals(sessionManagerClass)) {
			// Both map settings ignore the request and the map.
			return new PluginFreeSessionSingletonMapImpl();
		} 
		else if (SESSION_BY_SERIALIZED_MAP.equals(sessionManagerClass)) {
			return new PluginFreeSessionSerializedMapImpl();
		} 
		else { 
			PluginFreeSession instance = null;
			
			try {
				// Class.forName resolves the name with this factory's class loader.
				Class<PluginFreeSession> sessionclass = (Class<PluginFreeSession>) Class.forName(sessionManagerClass);
				//Map<String, Object>가 전달되면 그것으로 새션을 구현
				try{
					// Only a public constructor is found, and it receives objects unchanged, even
					// if null.
					Constructor<PluginFreeSession> constructor = sessionclass.getConstructor(Map.class);
					instance = constructor.newInstance(objects);
				}catch (NoSuchMethodException e) {		
					//Map 생성자가 없으면 HttpSession 또는 HttpServletRequest 생성자로 시도
					try{
						// If objects is null this throws NullPointerException; that error and any
						// constructor failure are caught by e2, which falls back to the
						// no-argument constructor. If no branch matches, instance stays null.
						Object session = objects.get("SESSION");
						Object req = objects.get("REQUEST");
						
						if(session instanceof HttpSession){
							Constructor<PluginFreeSession> constructor = sessionclass.getConstructor(HttpSession.class);
							instance = constructor.newInstance((HttpSession)session);
						}
						else if(req instanceof HttpServletRequest){
							Constructor<PluginFreeSession> constructor = sessionclass.getConstructor(HttpServletRequest.class);
							instance = constructor.newInstance((HttpServletRequest)req);
						}
						else if(req instanceof HttpSession){
							Constructor<PluginFreeSession> constructor = sessionclass.getConstructor(HttpSession.class);
							instance = constructor.newInstance((HttpSession)req);
						}
						else if(session instanceof HttpServletRequest){
							Constructor<PluginFreeSession> constructor = sessionclass.getConstructor(HttpServletRequest.class);
							instance = constructor.newInstance((HttpServletRequest)session);
						}
					}catch (Exception e2){
						//그래도 처리되지 않았다면 기본 생성자로 생성
						instance = sessionclass.newInstance();
					}					
				}catch (Exception e){
					// Other failures of the Map constructor, such as an exception thrown inside
					// it, also fall back to the no-argument constructor.
					instance = sessionclass.newInstance();
				}
			} catch (ClassNotFoundException e) {
				System.out.println("belneLor Plugin Free Service, session class is not found: " + sessionManagerClass);
			} catch (InstantiationException e) {
				System.out.println("belneLor Plugin Free Service, session class cannot be instantiated: " + sessionManagerClass);
			} catch (IllegalAccessException e) {
				System.out.println("belneLor Plugin Free Service, session class cannot be accessed: " + sessionManagerClass);
			}

			// instance is null after a no-match or any of the three logged failures. The fallback
			// below mirrors the default branch and needs objects to be non-null.
			if (instance != null) {
				return instance;
			} else {
				//일단 HttpSession만 처리되도록 임시처리
				HttpSession object = (HttpSession)objects.get("SESSION");
				if(object instanceof HttpSession){
					return new PluginFreeSessionDefaultImpl(object);
				}
				else if(request != null){
					return new PluginFreeSessionDefaultImpl(request);
				}
			}
		}
		// Reached only when no branch found a session source.
		return null;
	}
}
