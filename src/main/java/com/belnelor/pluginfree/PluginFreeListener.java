/*
 * At servlet context startup, loads the shared PluginFreeConfig singleton from belnelor.properties
 * if it is still null, using the PropertiesPath context parameter and the application's real root
 * path. Containers notify context listeners before initializing filters, so PluginFreeFilter.init
 * then finds the singleton already set and skips its own load.
 */
package com.belnelor.pluginfree;

import com.belnelor.pluginfree.modules.PluginFreeConfig;
import com.belnelor.pluginfree.modules.PluginFreeProperties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class PluginFreeListener implements ServletContextListener {

	// servlet context 초기화되어 지는 시점에 발생되는 메서드
	public void contextInitialized(ServletContextEvent servletContextEvent) {

		System.out.println("belneLor Plugin Free Service, Init Listener");
		
		ServletContext ctx = servletContextEvent.getServletContext();
		
		PluginFreeConfig pluginfreeConfig = PluginFreeConfig.getInstance();
		
		if(pluginfreeConfig == null) {
			
			// 상대시작 경로를 부여받는다.
			String propertiesPath = ctx.getInitParameter("PropertiesPath");
			
			// 설치 home 경로를 부여받는다.
			String rootPath = ctx.getRealPath("/");	
			
			// Unlike the filter, there is no fallback to the root resource URL here; the hint is
			// printed and loading goes on with the null or empty root.
			if(rootPath == null || "".equals(rootPath)) {
				System.out.println("belneLor Plugin Free Service, If you are running on WebLogic, you go to Home > " +
				"Configuration > Web Application, set [Archived Real Path Enabled] to true. And restart server.");
			}
			
			PluginFreeProperties properties = PluginFreeProperties.getInstance("belnelor.properties", rootPath, propertiesPath);
			pluginfreeConfig = PluginFreeConfig.getInstance(properties);
			
			System.out.print(pluginfreeConfig.toString());
		}
	}	 
	
	// servlet context 소멸되기 직전에 발생되는 메서드
	public void contextDestroyed(ServletContextEvent arg0) {
		System.out.println("belneLor Plugin Free Service, Destroy Listener");
	}
}
