/*
 * Checks that when PLUGINFREE_PROPERTIES_PATH names a file that does not exist, initialization
 * completes and key issue and field decryption still work.
 */
package com.belnelor.pluginfree;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * When PLUGINFREE_PROPERTIES_PATH names a missing file, the start goes on with the defaults.
 */
public class NoConfigurationFileTest {

	@Test
	public void defaultsServeKeysAndDecryption() throws Exception {
		System.setProperty("PLUGINFREE_PROPERTIES_PATH", new java.io.File("target/missing/belnelor.properties").getAbsolutePath());
		PluginFreeInitialize.main(new String[0]);
		javax.servlet.http.HttpSession http = Mocks.session();
		E2EClient client = E2EClient.fromKeyIssue(PluginFree.generate(http, "1700000000900"));
		// The mask "aa" matches the length of "77", and the field must decrypt back to "77".
		assertEquals("77", PluginFree.decrypt(http, "1700000000900", client.result(), "aa", client.field("77")));
	}
}
