/*
 * A servlet filter that, once the init parameter E2ENodeName names a node, wraps HTTP requests in
 * SamsungCardJsonRequest. When PluginFreeConfig enables cipher block or safe web, it also wraps
 * the response in PluginFreeResponse, and that wrapper's make() runs after the rest of the chain
 * returns. Without a configured node name, requests pass through unwrapped.
 */
package com.belnelor.pluginfree.extension;

import com.belnelor.pluginfree.modules.PluginFreeConfig;
import com.belnelor.pluginfree.modules.PluginFreeResponse;
import com.belnelor.pluginfree.util.RequestUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SamsungCardJsonFilter implements Filter {

	/** 초기값 */
	private String nodeName = "NONE";
	
	public void init(FilterConfig filterConfig) {
		System.out.println("belneLor Plugin Free Service, Init Filter(SamsungCardJson). ");
		try {
			if ( filterConfig != null ) {
				// A blank value keeps the NONE sentinel; a real name is also published as the
				// system property nppfs.extention.SamsungCardJsonFilter.nodeName, which is visible
				// JVM-wide.
				String nodeName = filterConfig.getInitParameter("E2ENodeName");
				if ( StringUtil.isBlank(nodeName) ) {
					this.nodeName = "NONE";
				} else {
					this.nodeName = nodeName;
					System.setProperty("nppfs.extention.SamsungCardJsonFilter.nodeName", nodeName);
				}
			}
		} catch( Exception ignored ) {}
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// no JSON node name configured
		if ( "NONE".equals(nodeName) ) {
			// The sentinel NONE means no node was configured, so the request passes through
			// untouched.
			chain.doFilter(request, response);
			return;			
		}
		
		String uri = ((HttpServletRequest)request).getRequestURI();
		String url = ((HttpServletRequest)request).getRequestURL().toString();

		boolean chained = false;
		try {
			if ( request instanceof HttpServletRequest ) {
				if( response instanceof HttpServletResponse && (PluginFreeConfig.getInstance().isUseCipherBlock() || PluginFreeConfig.getInstance().isUseSafeWeb()) ) {
					PluginFreeResponse newresponse = new PluginFreeResponse((HttpServletResponse)response, uri, url);
					SamsungCardJsonRequest newrequest = new SamsungCardJsonRequest((HttpServletRequest)request);
					chained = true;
					chain.doFilter(newrequest, newresponse);
					// Called only after the chain returns, once downstream code has written into
					// the wrapper.
					newresponse.make();
				} else {
					SamsungCardJsonRequest newrequest = new SamsungCardJsonRequest((HttpServletRequest)request);
					chained = true;
					chain.doFilter(newrequest, response);
				}
			} else {
				chained = true;
				chain.doFilter(request, response);
			}
		} catch(Exception e) {
			// chained marks whether the exception came from the chain; only then is it handed to
			// RequestUtil.passOn, and afterwards the chain is invoked with the original request
			// and response.
			if ( chained ) {
				RequestUtil.passOn(e);
			}
			chain.doFilter(request, response);
		}
	}

	public void destroy() {
		System.out.println("belneLor Plugin Free Service, Destroy Filter(SamsungCardJson).");
	}
}
