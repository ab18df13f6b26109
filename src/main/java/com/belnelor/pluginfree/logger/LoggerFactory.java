/*
 * Builds and caches the one Logger the program uses. The no-argument getInstance picks the
 * implementation from the configured log manager setting on first use and returns the cached
 * logger after that. The filter and servlet overloads first work out the web application root and
 * the properties path, load the configuration if none exists yet, and then delegate to the
 * no-argument version.
 */
package com.belnelor.pluginfree.logger;

import com.belnelor.pluginfree.modules.PluginFreeConfig;
import com.belnelor.pluginfree.modules.PluginFreeProperties;
import com.belnelor.pluginfree.util.StringUtil;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;

public class LoggerFactory {
	
	public static final String LOG_BY_DEFAULT = "LOG_BY_DEFAULT";
	public static final String LOG_BY_FILE = "LOG_BY_FILE";
	
	
	/**
	 * Set on the first getInstance call and reused by every later call.
	 */
	private static Logger logger = null;
	
	public static Logger getInstance(){
		if( logger != null ){
			return logger;
		}
		
		try{
			
			// A missing setting is treated as blank, which selects the console logger.
			String LogManagerClass = PluginFreeConfig.getInstance().getLogManagerClass() == null ? "":PluginFreeConfig.getInstance().getLogManagerClass();
			
			if( StringUtil.isBlank( LogManagerClass ) || LOG_BY_DEFAULT.equals( LogManagerClass ) ){
				logger = new LoggerDefaultImpl();
				
			}else if( LOG_BY_FILE.equals( LogManagerClass ) ){
				
				logger = new LoggerFileImpl();
				
			}else{
				
				Logger instance = null;
				
				// Any other value is taken as a class name and instantiated through its
				// no-argument constructor; each failure prints a notice and falls back to the
				// console logger.
				try{
					
					@SuppressWarnings("unchecked")
					Class<Logger> logclass = (Class<Logger>)Class.forName( LogManagerClass );
					
					instance = logclass.newInstance();
	
				}catch(ClassNotFoundException e){
					
					System.out.println( "[BELNELOR PluginFreeLogFactory] "+LogManagerClass+" 인스턴스를 찾을 수 없습니다." );	
					logger = new LoggerDefaultImpl();
					
				}catch(InstantiationException e){
					
					System.out.println( "[BELNELOR PluginFreeLogFactory] "+LogManagerClass+" 인스턴스를 생성할 수 없습니다." );
					logger = new LoggerDefaultImpl();
					
				}catch(IllegalAccessException e){
					
					System.out.println( "[BELNELOR PluginFreeLogFactory] "+LogManagerClass+"에 접근할 수 없습니다." );
					logger = new LoggerDefaultImpl();
				}
				
				// instance stays null after any caught failure, so this check also applies the
				// fallback.
				if( instance != null ){
					logger = instance;
				}else{
					logger = new LoggerDefaultImpl();
				}
			}
		
		}catch( Exception e ){
			// Any other exception, such as one from the configuration lookup or from a loaded
			// class that is not a Logger, also yields the console logger.
			logger = new LoggerDefaultImpl();
		}
		
		return logger;
	}
	
	
	public static Logger getInstance( FilterConfig config ){
		
		String rootPath = config.getServletContext().getRealPath("/");
		String propPath = config.getInitParameter("PropertiesPath");
		// When the container gives no real path, the path of the root resource URL is used
		// instead; if that lookup throws, rootPath keeps its null or empty value.
		if((rootPath == null) || "".equals(rootPath))
		{
			try
			{
				rootPath = config.getServletContext().getResource("/").getPath();
			}
			catch(Exception ex)
			{ }
		}
		return getInstance(rootPath, propPath);
	}
	
	
	public static Logger getInstance( ServletConfig config ){
		
		String rootPath = config.getServletContext().getRealPath("/");
		String propPath = config.getInitParameter("PropertiesPath");
		if((rootPath == null) || "".equals(rootPath))
		{
			try
			{
				rootPath = config.getServletContext().getResource("/").getPath();
			}
			catch(Exception ex)
			{ }
		}
		return getInstance(rootPath, propPath);
	}
	
	
	/**
	 * Configuration is read from belnelor.properties only when PluginFreeConfig has no instance
	 * yet; an existing configuration is left as it is.
	 */
	private static Logger getInstance( String rootPath, String propertiesPath )
	{
		PluginFreeConfig pluginfreeConfig = PluginFreeConfig.getInstance();
		if(pluginfreeConfig == null)
		{
			if((rootPath == null) || "".equals(rootPath))
			{
				System.out.println("belneLor Plugin Free Service, If you are running on WebLogic, "
										+"you go to Home > Configuration > Web Application, set [Archived Real Path Enabled] to true. "
										+"And restart server.");
			}
			PluginFreeProperties properties = PluginFreeProperties.getInstance("belnelor.properties", rootPath, propertiesPath);
			pluginfreeConfig = PluginFreeConfig.getInstance(properties);
		
			System.out.print(pluginfreeConfig.toString());
		}

		return getInstance();
	}
}
