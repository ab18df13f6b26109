/*
 * Loads the PluginFreeConfig singleton outside a servlet container, from main or a direct call to
 * init, when nothing has loaded it yet. It reads belnelor.properties against this class's package
 * directory with an empty properties path, and failures are printed, not thrown.
 */
package com.belnelor.pluginfree;

import com.belnelor.pluginfree.modules.PluginFreeConfig;
import com.belnelor.pluginfree.modules.PluginFreeProperties;

public class PluginFreeInitialize {
	

	public static void main(String args[]) {
		new PluginFreeInitialize();
		init();
	}
	
	
	public static void init() {
		
		System.out.println("belneLor Plugin Free Service, Init PluginFreeInitialize");
		
		try {
			PluginFreeConfig pluginfreeConfig = PluginFreeConfig.getInstance();
			
			if(pluginfreeConfig == null) {
				// getResource("") resolves relative to this class's package, giving its directory
				// path.
				String rootPath = PluginFreeInitialize.class.getResource("").getPath();
				String propertiesPath = "";
				System.out.println(rootPath);
				PluginFreeProperties properties = PluginFreeProperties.getInstance("belnelor.properties", rootPath, propertiesPath);
				pluginfreeConfig = PluginFreeConfig.getInstance(properties);
				System.out.print(pluginfreeConfig.toString());
			}
		} catch(Exception e) {
			
			System.out.println("belneLor Plugin Free Service, PluginFreeInitialize Failed..");
		
			e.printStackTrace();
		}
	}

}
