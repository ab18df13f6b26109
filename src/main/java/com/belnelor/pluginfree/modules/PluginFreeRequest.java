package com.belnelor.pluginfree.modules;

import com.belnelor.pluginfree.PluginFree;
import com.belnelor.pluginfree.PluginFreeSession;
import com.belnelor.pluginfree.session.PluginFreeSessionFactory;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 사용자의 보안 세션과 웹 요청 정보를 가지고 있는 요청 클래스
 * 
 *
 */
public class PluginFreeRequest extends PluginFreeRequestWrapper {
	/**
	 * 웹플러그인 없는 서비스 암호화된 데이터의 고유키
	 */
	public static final String SECURE_SUBMIT_UNIQUE	= "__SSM_UNIQUE__";
	/**
	 * 웹플러그인 없는 서비스 암호화된 데이터의 결과값 키
	 */
	public static final String SECURE_SUBMIT_RESULT	= "__SSM_RESULT__";
	/**
	 * 웹플러그인 없는 서비스에서 암호화되어 파싱이 완료된 리스트 키
	 */
	public static final String SECURE_SUBMIT_PARSED	= "__SSM_PARSED__";
	/**
	 * 웹플러그인 없는 서비스 암호화된 데이터의 키
	 */	
	public static final String SECURE_SUBMIT_DATA	= "__SSM_DATA__";
	
	/**
	 * 현재 진행 중인 세션 정보와 웹서비스 요청 정보를 담은 인스턴스를 생성한다.
	 * 
	 * @param request   서블릿 요청 정보
	 */
	public PluginFreeRequest(HttpServletRequest request) {
		this(request, PluginFreeSessionFactory.getInstance(request, PluginFree.makeSessionParameter(request)));
	}
	
	/**
	 * 세션, 사용자의 요청 정보를 가지고 PluginFreeRequest 인스턴스를 생성한다.
	 * 
	 * @param request   웹 요청 정보
	 * @param session   보안 세션
	 */		
	public PluginFreeRequest(HttpServletRequest request, PluginFreeSession session) {
		super(request, session);
	}
	
	/**
	 * 웹 요청 및 Map 정보를 가지고 PluginFreeRequest 인스턴스를 생성한다.
	 * 
	 * @param request   웹 요청 정보
	 * @param map   웹 요청에서 가져온 파라미터 정보
	 */
	public PluginFreeRequest(HttpServletRequest request, Map<String, String> map) {
		this(request, PluginFreeSessionFactory.getInstance(request, PluginFree.makeSessionParameter(request)), map);
	}
	
	/**
	 * 웹 요청, 보안 세션 및 Map 정보를 가지고 PluginFreeRequest 인스턴스를 생성한다.
	 * 
	 * @param request   웹 요청 정보
	 * @param session   보안 세션
	 * @param map   웹 요청에서 가져온 파라미터 정보
	 */
	public PluginFreeRequest(HttpServletRequest request, PluginFreeSession session, Map<String, String> map) {
		super(request, session, map);
	}

	/**
	 * 파라미터 값을 반환한다.
	 * 
	 * @param paramName   파라미터 명
	 * @return  파라미터 값
	 */
	@Override
	public String getParameter(String paramName) {
		return super.getParameter(paramName);
	}
	
	/**
	 * 요청 파라미터 값을 반환한다.
	 * 
	 * @param paramName   요청 파라미터 명
	 * @return  요청 파라미터 값
	 */
	@Override
	public String[] getParameterValues(String paramName) {
		return super.getParameterValues(paramName);
	}
	
	/**
	 * 요청 정보와 관련된 로그를 가져온다. 복호화된 값은 포함하지 않는다.
	 * 
	 * @return  요청 정보 로그
	 */
	public String getRequestLog() {
		return super.getRequestLog(false);
	}
	
	/**
	 * 요청 정보와 관련된 로그를 가져온다. 복호화된 입력값 노출 가능성이 있다.
	 * 
	 * @param isDecrypt   true이면 복호화 값도 노출된다.
	 * @return  요청 정보 로그
	 */
	@Override
	public String getRequestLog(boolean isDecrypt) {
		return super.getRequestLog(isDecrypt);
	}
}
