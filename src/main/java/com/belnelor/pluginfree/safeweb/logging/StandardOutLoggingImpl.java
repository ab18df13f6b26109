/*
 * Prints log lines to System.out in the same "timestamp :: [BELNELOR_SAFEWEB_LOGGER_<instanceId>]
 * :: <tab>message" layout as the file logger, with no file, lock or rolling; the constructor only
 * echoes its params.
 */
package com.belnelor.pluginfree.safeweb.logging;

import com.belnelor.pluginfree.modules.PluginFreeConfig;
import com.belnelor.pluginfree.safeweb.SafeWebLogger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StandardOutLoggingImpl implements SafeWebLogger {
	
	public StandardOutLoggingImpl(String params) {
		System.out.println("belneLor Plugin Free Service, SafeWeb, StandardOutLoggingImpl : " + params);
	}
	
	public void write(String messages) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String now = format.format(new Date());
		
		StringBuilder builder  = new StringBuilder();
		builder.append(now + " :: " );
		builder.append("[" + "BELNELOR_SAFEWEB_LOGGER_" + PluginFreeConfig.getInstance().getInstanceId() + "] :: ");
		builder.append("\t" + messages);
		// Each line is sent in a single println call.
		System.out.println(builder.toString());
	}
}
