/*
 * Points the two system properties at the shipped webapp directory and properties file, then runs
 * PluginFreeInitialize.main. It checks that the loaded configuration turns on keypad and safe web
 * and has an interoperate key starting with 000102.
 */
package com.belnelor.pluginfree;

import static org.junit.Assert.assertTrue;

import com.belnelor.pluginfree.modules.PluginFreeConfig;

import java.io.File;

import org.junit.Test;

/**
 * PluginFreeInitialize.main loads the shipped configuration outside a container.
 */
public class InitializeTest {

	@Test
	public void mainLoadsTheConfigurationThePropertyNames() {
		System.setProperty("PLUGINFREE_WEBAPP_PATH", new File("src/main/webapp").getAbsolutePath());
		System.setProperty("PLUGINFREE_PROPERTIES_PATH", new File("src/main/webapp/WEB-INF/belnelor.properties").getAbsolutePath());
		PluginFreeInitialize.main(new String[0]);
		PluginFreeConfig config = PluginFreeConfig.getInstance();
		assertTrue(config.isUseKeypad() && config.isUseSafeWeb() && config.getInteroperateKey().startsWith("000102"));
	}
}
