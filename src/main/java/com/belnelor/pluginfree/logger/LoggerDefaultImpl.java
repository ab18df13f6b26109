/*
 * Writes each log entry as one console line: a timestamp, the bracketed level, a logger tag built
 * from the configured instance id, the class and method in brackets when present, and the message
 * after a tab.
 */
package com.belnelor.pluginfree.logger;

import com.belnelor.pluginfree.modules.PluginFreeConfig;
import com.belnelor.pluginfree.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoggerDefaultImpl extends Logger {
	
	protected void write(String className, String method, String level, String message) {
		// A new formatter is made on every call, so no SimpleDateFormat instance is shared between
		// threads.
		SimpleDateFormat dtSimpleFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS" );
		String now = dtSimpleFormat.format(new Date());
		
		StringBuilder writeString = new StringBuilder();
		writeString.append(now+" :: ");
		
		if( !StringUtil.isNull( level )){
			writeString.append("["+level+"] "); 
		}
		
		writeString.append("[BELNELOR_LOGGER_"+PluginFreeConfig.getInstance().getInstanceId()+"] ]");
		if( !StringUtil.isNull( className )){
			writeString.append("["+className+"] "); 
		}
		
		if( !StringUtil.isNull( method )){
			writeString.append("["+method+"] "); 
		}
		
		writeString.append(" :: ");
		
		writeString.append("\t"+message);
		
		System.out.println(writeString.toString());
		
	}
}
