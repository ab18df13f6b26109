/*
 * Serves the plugin-free endpoints as one servlet. init reads the response encoding and CORS
 * settings from init parameters, loads the shared configuration and creates a static logger; an
 * exception there is rethrown as ServletException. service adds CORS headers to each HTTP request
 * before normal dispatch. GET and POST both build a new PluginFreeServerIO with the configured
 * encoding, and it handles the request.
 */
package com.belnelor.pluginfree;

import com.belnelor.pluginfree.logger.ILogger;
import com.belnelor.pluginfree.logger.LoggerFactory;
import com.belnelor.pluginfree.modules.PluginFreeConfig;
import com.belnelor.pluginfree.modules.PluginFreeProperties;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PluginFreeServlet extends HttpServlet {
	private static final long serialVersionUID = 9142937799017124293L;
	private static ILogger logger = null;
	private String encoding = "NONE";
	/**
	 * An empty list means no Origin matches, so no CORS headers are sent until origins are
	 * configured.
	 */
	private List<String> accessControlAllowOrigin = Collections.emptyList();
	private String accessControlAllowMethods = null;
	private String accessControlAllowHeaders = null;
	private String accessControlMaxAge = null;
	
	public void init(ServletConfig config) throws ServletException {
		System.out.println("belneLor Plugin Free Service, Init Servlet. ");
		
		try {
			// Headless mode lets AWT image code such as the keypad's BufferedImage run without a
			// display.
			System.setProperty("java.awt.headless", "true");
			
			if(config != null) {
				encoding = config.getInitParameter("ResponseEncoding");
				if(encoding == null || "".equals(encoding)) { 
					encoding = "NONE";
				}
				
				// CORS 관련 설정
				String allowOrigin = config.getInitParameter("Access-Control-Allow-Origin");
				if(allowOrigin != null && !"".equals(allowOrigin)) {
					// Splits on commas together with any surrounding whitespace, so "a , b" gives
					// ["a", "b"]; later matching is exact and case-sensitive.
					accessControlAllowOrigin = Arrays.asList(allowOrigin.split("\\s*,\\s*"));
				}

				accessControlAllowMethods = config.getInitParameter("Access-Control-Allow-Methods");
				// An empty value is treated the same as an absent one, and both are stored as
				// null.
				if(accessControlAllowMethods == null || "".equals(accessControlAllowMethods)) {
					accessControlAllowMethods = null;
				}

				accessControlAllowHeaders = config.getInitParameter("Access-Control-Allow-Headers");
				if(accessControlAllowHeaders == null || "".equals(accessControlAllowHeaders)) {
					accessControlAllowHeaders = null;
				}

				accessControlMaxAge = config.getInitParameter("Access-Control-Max-Age");
				if(accessControlMaxAge == null || "".equals(accessControlMaxAge)) {
					accessControlMaxAge = null;
				}
				
				// Config 설정
				PluginFreeConfig pluginfreeConfig = PluginFreeConfig.getInstance();
				// The configuration is a process-wide singleton, so it is only loaded from
				// belnelor.properties if no earlier initialization created it.
				if(pluginfreeConfig == null) {
					String propertiesPath = config.getInitParameter("PropertiesPath");
					String rootPath = config.getServletContext().getRealPath("/");
					
					// getRealPath returns null when the web application is not expanded on disk;
					// the root resource's URL path is used instead.
					if(rootPath == null || "".equals(rootPath)) {
						rootPath = config.getServletContext().getResource("/").getPath();
					}
					
					// Loading continues even with no root path, so the properties lookup then has
					// to succeed through propertiesPath alone.
					if(rootPath == null || "".equals(rootPath)) {
						System.out.println("belneLor Plugin Free Service, If you are running on WebLogic, you go to Home > Configuration > Web Application, set [Archived Real Path Enabled] to true. And restart server.");
					}
					
					PluginFreeProperties properties = PluginFreeProperties.getInstance("belnelor.properties", rootPath, propertiesPath);
					pluginfreeConfig = PluginFreeConfig.getInstance(properties);
					System.out.print(pluginfreeConfig.toString());
				}
				
				logger = LoggerFactory.getInstance(config);
			} else {
				System.out.println("belneLor Plugin Free Service, Empty Configration...");
			}
		} catch (Exception e) {
			System.out.println("belneLor Plugin Free Service, Servlet Initialize Failed..");
			// Wrapping the failure in ServletException tells the container that this servlet could
			// not start.
			throw new ServletException("belneLor Plugin Free Service, Servlet Initialize Failed.", e);
		}
	}
	
	public void destroy() {
		System.out.println("belneLor Plugin Free Service, Destroy Servlet.");
	}
	
	@Override
	public void service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
		// CORS headers are added for every method, including OPTIONS, before HttpServlet
		// dispatches to doGet, doPost or its default doOptions.
		if(request instanceof HttpServletRequest && response instanceof HttpServletResponse) {
			this.setCors((HttpServletRequest)request, (HttpServletResponse)response);
		}

		super.service(request, response);
	}
	
	/**
	 * GET is handled exactly as POST.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		this.doPost(request, response);
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		new PluginFreeServerIO(request, response, this.encoding).io();
	}
	
	private void setCors(HttpServletRequest request, HttpServletResponse response) {
		// only the configured origins may call with the user's session
		String origin = request.getHeader("Origin");
		// A request without an Origin header gets no CORS headers, since the split list never
		// contains null.
		if(!accessControlAllowOrigin.contains(origin)) {
			return;
		}

		// The request's own origin is echoed back instead of "*", because browsers reject a
		// wildcard origin when credentials are allowed.
		response.addHeader("Access-Control-Allow-Origin", origin);
		response.addHeader("Access-Control-Allow-Credentials", "true");

		// Only a preflight request, meaning OPTIONS carrying Access-Control-Request-Method,
		// receives the method, header and max-age headers.
		if (request.getHeader("Access-Control-Request-Method") != null && "OPTIONS".equals(request.getMethod())) {
			response.addHeader("Access-Control-Allow-Methods", this.accessControlAllowMethods);
			response.addHeader("Access-Control-Allow-Headers", this.accessControlAllowHeaders);
			response.addHeader("Access-Control-Max-Age", this.accessControlMaxAge);
		}
	}
}
