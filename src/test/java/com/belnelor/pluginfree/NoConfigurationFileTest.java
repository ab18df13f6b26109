package com.belnelor.pluginfree;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Without a belnelor.properties the start goes on with the defaults.
 */
public class NoConfigurationFileTest {

	@Test
	public void defaultsServeKeysAndDecryption() throws Exception {
		PluginFreeInitialize.main(new String[0]);
		javax.servlet.http.HttpSession http = Mocks.session();
		E2EClient client = E2EClient.fromKeyIssue(PluginFree.generate(http, "1700000000900"));
		assertEquals("77", PluginFree.decrypt(http, "1700000000900", client.result(), "aa", client.field("77")));
	}
}
