/*
 * Filters log calls by severity and configuration, then maps the string arguments onto class,
 * method and message before handing them to the subclass's write method. Each public severity
 * method checks isLoggable and, only if it passes, calls print, which decides what each argument
 * means.
 */
package com.belnelor.pluginfree.logger;

import com.belnelor.pluginfree.modules.PluginFreeConfig;

import java.util.HashMap;
import java.util.Map;

public abstract class Logger implements ILogger {
	
	public static final String TRACE = "TRACE";
	public static final String DEBUG = "DEBUG";
	public static final String INFO = "INFO";
	public static final String WARN = "WARN";
	public static final String ERROR = "ERROR";
	public static final String FATAL = "FATAL";
	
	/**
	 * Higher numbers are more verbose; isLoggable compares these against the configured level.
	 */
	public static final Map<String, Integer> LOG_LEVEL = new HashMap<String, Integer>();
	
	static {
		LOG_LEVEL.put(TRACE, 5);
		LOG_LEVEL.put(DEBUG, 4);
		LOG_LEVEL.put(INFO, 3);
		LOG_LEVEL.put(WARN, 2);
		LOG_LEVEL.put(ERROR, 1);
		LOG_LEVEL.put(FATAL, 0);
	};
	
	public Logger(){
		
	}
	
	public void trace(String...param) {
		if(!isLoggable(TRACE)) return;
		print(TRACE, param);
	}

	public void debug(String...param) {
		if(!isLoggable(DEBUG)) return;
		print(DEBUG, param);
	}

	public void info(String...param) {
		if(!isLoggable(INFO)) return;
		print(INFO, param);
	}

	public void warn(String...param) {
		if(!isLoggable(WARN)) return;
		print(WARN, param);
	}

	public void error(String...param) {
		if(!isLoggable(ERROR)) return;
		print(ERROR, param);
	}
	
	public void fatal(String...param) {
		if(!isLoggable(FATAL)) return;
		print(FATAL, param);
	}
	

	/**
	 * Returns false whenever logging is switched off in the configuration; otherwise a severity
	 * passes when its number does not exceed the configured level. With level 3, INFO (3) and WARN
	 * (2) pass while DEBUG (4) is dropped.
	 */
	private boolean isLoggable(String value){
		
		int level = PluginFreeConfig.getInstance().getLogLevel();
		int logLevel = LOG_LEVEL.get(value);
		
		if(!PluginFreeConfig.getInstance().isUseLog()){
			return false;
		}else{
			if(level < logLevel){
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * One argument is the message alone; two are method and message; three or more are class,
	 * method and message, and anything past the third is ignored. With no arguments nothing is
	 * written.
	 */
	private void print(String level, String...params){
		
		if(params.length <= 0){
			return;
		}
		
		if(params.length == 1){
			write("", "", level, params[0]);
			return;
		}
		
		if(params.length > 3){
			
			write(params[0], params[1], level, params[2]);
			
		}else if(params.length > 2){
			
			write(params[0], params[1], level, params[2]);
			
		}else if(params.length > 1){
			
			write("", params[0], level, params[1]);
		}	
	}
	
	abstract protected void write(String className, String method, String level, String message);
}
