/*
 * Servlet filter that, per request, picks a character encoding for the request and response from a
 * default plus optional per-path charsets. It then passes the chain either the original objects or
 * PluginFree wrappers, depending on exclude patterns and the cipher-block and safe-web config
 * flags. init reads the filter's init parameters into the instance fields and loads the shared
 * PluginFreeConfig singleton if it is still null; doFilter only reads those fields. Exclude lists
 * and per-page charset keys are patterns built by parseUriPathRange and matched against the
 * request URI by isFallUnderPath, which supports '*' wildcards.
 */
package com.belnelor.pluginfree;

import com.belnelor.pluginfree.logger.ILogger;
import com.belnelor.pluginfree.logger.LoggerFactory;
import com.belnelor.pluginfree.modules.PluginFreeConfig;
import com.belnelor.pluginfree.modules.PluginFreeProperties;
import com.belnelor.pluginfree.modules.PluginFreeRequest;
import com.belnelor.pluginfree.modules.PluginFreeResponse;
import com.belnelor.pluginfree.util.RequestUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PluginFreeFilter implements Filter {

	
	/**
	 * Default charset from the RequestEncoding init parameter; init stores "NONE" when it is
	 * blank, and doFilter then leaves request and response encodings untouched.
	 */
	private String encoding;
	
	/** PluginFree 적용이 제외되는 경로*/
	private String[] excludePath = null;
	
	/** Encoding 적용이 제외되는 경로*/
	private String[] excludeEncoding = null;
	
	/**
	 * Static, so every instance of this filter shares it and each init call replaces it; doFilter
	 * uses it only in verify mode.
	 */
	private static ILogger logger = null;
	
	/**
	 * Source class name passed to each logger call.
	 */
	private static String className = PluginFreeFilter.class.getCanonicalName();

	
	/**
	 *	페이지별 Charset 관리
	 * */
	private Map<String, String> pageCharsetMap = null;
	
    /**
     *	Default constructor. 
     */
    public PluginFreeFilter() {}
    
    /**
     *	요청 URI에 맞는 Charset을 Request / Response에 설정하고,
     *	PluginFree 예외경로가 아니면 Request / Response를 감싸서 다음 필터로 넘긴다.
     *	@param request 요청객체
     *	@param response 응답객체
     *	@param chain 필터링 객체
     *	@exception IOException
     *	@exception ServletException
     */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// Set just before each chain.doFilter call so the catch block can tell whether the chain
		// had already been entered.
		boolean chained = false;
		
		try {
			String uri = ((HttpServletRequest) request).getRequestURI();
			String url = ((HttpServletRequest) request).getRequestURL().toString();
			
			
			// Encoding is skipped entirely when the default is "NONE" or the URI matches an
			// ExcludeEncoding pattern; a per-page charset alone does not turn it back on.
			if(!"NONE".equals(encoding) && !isExcludePath(excludeEncoding, uri)) {
				
				
				// The request encoding is only set when none is present yet; the servlet API
				// ignores setCharacterEncoding once parameters or the body have been read, so this
				// must run before the chain.
				if( request.getCharacterEncoding() == null ) {			
					String charset = findPageCharset( uri );
					
					if( StringUtil.isBlank(charset) )charset = encoding;
					
					request.setCharacterEncoding( charset );
					
					// In verify mode a page charset that differs from the default is logged and
					// printed, e.g. EUC-KR for a URI matched by a PageCharset-EUC-KR pattern when
					// the default is UTF-8.
					if( PluginFreeConfig.getInstance().getVerifyMode() ) {
						if( !charset.equals(encoding) ) {
		        			logger.info(className, "doFilter(ServletRequest, ServletResponse, FilterChain)", "belneLor Plugin Free Service, PageCharset : ["+charset+"]["+uri+"]..");
		        			System.out.println("belneLor Plugin Free Service, PageCharset : ["+charset+"]["+uri+"]..");
						}
		        	} 
				}												
				
				// Looked up again because the first lookup sits inside the null-encoding branch;
				// the response charset is set even when the request already carried one.
				String charset = findPageCharset( uri );
				
				if( StringUtil.isBlank(charset) )charset = encoding;
				
				response.setCharacterEncoding( charset );
							
			} 
			
			if( (request instanceof HttpServletRequest) &&
				(!isExcludePath(excludePath, uri)) ) {
				
				// Both wrappers are used only when cipher block or safe web is enabled; otherwise
				// only the request is wrapped.
				if (response instanceof HttpServletResponse && 
					(PluginFreeConfig.getInstance().isUseCipherBlock() || PluginFreeConfig.getInstance().isUseSafeWeb()) 
				) {
					PluginFreeResponse newresponse = new PluginFreeResponse((HttpServletResponse) response, uri, url); 
					PluginFreeRequest newrequest = new PluginFreeRequest((HttpServletRequest) request);
					chained = true;
					chain.doFilter(newrequest, newresponse);
					// Runs after the rest of the chain returns, and is skipped if the chain throws
					// because control then goes to the catch block.
					newresponse.make();
				} else {
					PluginFreeRequest newrequest = new PluginFreeRequest((HttpServletRequest) request);
					chained = true;
					chain.doFilter(newrequest, response);
				}
				
			} else {
				// URIs matching an ExcludePattren pattern pass through as the original, possibly
				// encoding-adjusted, objects.
				chained = true;
				chain.doFilter(request, response);
			}
			
		} catch(Exception e) {	
			// An exception thrown before the chain ran sends the original, unwrapped request and
			// response down the chain; once the chain has run, the exception is passed on.
			if(chained) {
				RequestUtil.passOn(e);
			}
			e.printStackTrace();	
			chain.doFilter(request, response);
		}
	}
	
	/**
	 * Plug-in 설정파일과 필터파라미터 읽어들이기
	 */
	public void init(FilterConfig config) {
		
		System.out.println("belneLor Plugin Free Service, Init Filter. ");
		
		try {
			
			// Sets a JVM-wide system property, so it affects the whole process, not just this web
			// application.
			System.setProperty("java.awt.headless", "true");
			
			if(config != null) {	
				
				encoding = config.getInitParameter("RequestEncoding");
				
				// Blank or missing means "NONE", which doFilter treats as no encoding handling.
				if(StringUtil.isBlank(encoding)){
					encoding = "NONE";
				}
				
				PluginFreeConfig pluginfreeConfig = PluginFreeConfig.getInstance();
				
				// Loaded only if nothing else, such as the context listener or an earlier filter
				// init, has created the singleton.
				if(pluginfreeConfig == null) {
			
					// 상대시작 경로를 부여받는다.
					String propertiesPath = config.getInitParameter("PropertiesPath");
					
					// 설치 home 경로를 부여받는다.
					String rootPath = config.getServletContext().getRealPath("/");
					// getRealPath can return null when the application is served from an
					// unexpanded archive, so the path of the root resource URL is tried next.
					if(rootPath == null || "".equals(rootPath)) {
						rootPath = config.getServletContext().getResource("/").getPath();
					}
					
					if(rootPath == null || "".equals(rootPath)) {
						System.out.println("belneLor Plugin Free Service, If you are running on WebLogic, you go to Home > " +
								"Configuration > Web Application, set [Archived Real Path Enabled] to true. And restart server.");
					}
					
					PluginFreeProperties properties = PluginFreeProperties.getInstance("belnelor.properties", rootPath, propertiesPath);
					pluginfreeConfig = PluginFreeConfig.getInstance(properties);
					
					System.out.print(pluginfreeConfig.toString());
				}
				
				/** PluginFree 예외경로 필터 */
				excludePath = parseUriPathRange(config.getInitParameter("ExcludePattren"));
				
				/** Encoding 예외경로 필터 */
				excludeEncoding = parseUriPathRange(config.getInitParameter("ExcludeEncoding"));
				
				// Assigned after the exclude lists, so a failure earlier in init leaves the static
				// logger as it was.
				logger = LoggerFactory.getInstance(config);		    		
				
				/** 페이지별 Charset 설정*/
				String pageCharset = config.getInitParameter("PageCharset");
				
				if( StringUtil.isBlank(pageCharset) == false ) {
					String[] pageCharsetArray = pageCharset.trim().split(",");		    		
		    		
		    		if( pageCharsetArray.length > 0 ) {
		    			
		    			pageCharsetMap = new HashMap<String, String>();
		    			
		    			for( int idx = 0; idx < pageCharsetArray.length; idx++ ) {
		    				String charset = pageCharsetArray[idx];
		    				if( StringUtil.isBlank(charset) || StringUtil.isBlank(charset.trim()) )continue;
		    				charset = charset.trim();
		    				String[] path = parseUriPathRange(config.getInitParameter("PageCharset-"+charset));
		    				for( int jdx = 0; jdx < path.length; jdx++ ) {
		    					pageCharsetMap.put(path[jdx], charset);
		    				}
		    			}
		    		}		    		
				}
				
			} else {
				System.out.println("belneLor Plugin Free Service, Empty Configration...");
			}
			
		} catch(Exception e) {
			
			// Any failure is printed and swallowed, so the filter still runs with whatever fields
			// were set before it.
			System.out.println("belneLor Plugin Free Service, Filter Initialize Failed..");
			
			e.printStackTrace();
		}
	}

	/**
	 *	필터가 사라지는 시점에 절차적 마무리 활동을 위해 수행된다.
	 */
	public void destroy() {
		System.out.println("belneLor Plugin Free Service, Destroy Filter.");
	}
	
	/**
	 *	파라미터를 줄바꿈 단위로 나누어 배열로 저장한다.
	 *	@param path 파라미터
	 *	@return 배열
	 */
	private String[] parseUriPathRange(String path) {
		
		// Stays null for null or blank input; isExcludePath treats null as no patterns.
		String[] ret = null;
		
    	if(StringUtil.isNull(path) || StringUtil.isBlank(path.trim())) { 
    	
    	} else {
    		
    		if(path.indexOf("\n") >= 0) {
    			String[] buf = path.split("\n");
    			int count = 0;
    			for(int i = 0; i<buf.length; i++) {
    				if(StringUtil.isBlank(buf[i].trim())){
    					continue;	
    				} else {
    					count++;
    				}
    			}
    			
    			if(count > 0) { 
        			ret = new String[count];
        			count = 0;
    				for(int i = 0; i<buf.length; i++) {
        				if(StringUtil.isBlank(buf[i].trim())){
        					continue;	
        				} else {
        					ret[count] = buf[i].trim();
        					count++;
        				}
        			}
        		}
    			
    		} else {
    			// Without a newline the whole trimmed value is one pattern, even if it contains
    			// commas or spaces.
    			ret = new String[1];
    			ret[0] = path.trim()+"";
    		}
		}
    	return ret;
	}
	

	/**
	 * 예외경로 인지 검사
	 * @param excludePath 예외경로 패턴 목록
	 * @param uri
	 * @return true : 예외경로, false : 대상경로
	 */
	private boolean isExcludePath(String[] excludePath, String uri) {

		if(excludePath != null && excludePath.length > 0) {
			
			// First match wins; a null or empty list excludes nothing.
			for(String pattern : excludePath) {
				 
				if(isFallUnderPath(pattern, uri)) {
					return true;
				} 
			}
		} 
    	
		return false;
	}
	
	/**
	 *	URL별로 다른 Charset을 적용하기위해
	 *	요청 URL이 어떤 페이지별 Charset에 매핑되는지 구하는 메서드
	 *	@param uri
	 *	@return 매핑된 Charset, 없으면 null
	 */
	private String findPageCharset( String uri ) {
		
		if( pageCharsetMap == null || pageCharsetMap.size() == 0 ) return null;
		
		// HashMap iteration order is unspecified, so when several patterns match a URI the charset
		// returned does not follow configuration order.
		Iterator<String> iter = pageCharsetMap.keySet().iterator();
		while( iter.hasNext() ) {
			String pattern = iter.next();
			if( isFallUnderPath(pattern, uri) ) {
				return pageCharsetMap.get(pattern);
			}			
		}
		
		return null;
	}
	
	/**
	 * 패턴이 경로에 포함되는지 판별 ('*' 와일드카드 지원)
	 * @param pattern 패턴문자열
	 * @param uri 경로문자열
	 * @return true : 패턴에 해당, false : 해당하지 않음
	 */
	private boolean isFallUnderPath(String pattern, String uri) {
		if( StringUtil.isBlank(pattern) || StringUtil.isBlank(uri) )return false;
		boolean find = false;
		String POSTFIX_DUMMY = "____dummy____"; 
		String temp = pattern+POSTFIX_DUMMY;
		String tokens[] = temp.split("\\*");
		// No '*' in the pattern, so the URI must equal it exactly.
		if( tokens.length == 1 ) {
			String token = tokens[0];
			token = token.replace( POSTFIX_DUMMY, "" );
			if( StringUtil.isBlank(token) ) find = false;
			else find = token.equals( uri );
		} else if( tokens.length > 1 ) {
			// Starts at -1, which indexOf treats as 0; it keeps the start, not the end, of the
			// last middle token found, and the next middle token is searched from there.
			int lastIndex = -1;
			find = true;
			for( int jdx = 0; jdx < tokens.length; jdx++ ) {
				String token = jdx < (tokens.length-1) ? tokens[jdx] : tokens[jdx].replace( POSTFIX_DUMMY, "" );
				// Empty tokens come from leading, trailing or adjacent '*' and impose nothing; "*"
				// alone splits to ["", dummy], so it matches any non-blank URI.
				if( StringUtil.isBlank(token) ) continue;
				if( jdx == 0 ) find = find && uri.startsWith( token );
				else if( jdx == (tokens.length-1) ) find = find && uri.endsWith( token );
				else {
					lastIndex = uri.indexOf( token, lastIndex );
					if( lastIndex < 0 ) {
						find = false;
						break;
					}
				}
				if( find == false )break;
			}
		} else {
			find = false;
		}
		
		return find;
	}
}
