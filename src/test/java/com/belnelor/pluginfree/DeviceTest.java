/*
 * Exercises device detection against a configuration built from an empty temp directory. A client
 * gets the public key through PluginFree.pem, wraps a random AES key under it and AES-encrypts
 * device JSON. It sends both in the request parameters and in direct PluginFreeDevice.exchange
 * calls. getDevice reports no exchange before exchange has run for the session, and afterwards
 * returns the parsed navigator, display, location and agent data along with the request's
 * addresses.
 */
package com.belnelor.pluginfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.when;

import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.common.cipher.wrapper.RijndaelWrapper;
import com.belnelor.common.json.JSONParser;
import com.belnelor.common.json.JSONValue;
import com.belnelor.pluginfree.modules.PluginFreeDevice;
import com.belnelor.pluginfree.session.PluginFreeSessionFactory;
import com.belnelor.pluginfree.util.StringUtil;

import java.nio.file.Files;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Device detection as the servlet (exchange) and the application (getDevice) reach it.
 */
public class DeviceTest {

	/**
	 * Device JSON whose display is an object and whose navigator carries geolocation coordinates.
	 */
	private static final String DEVICE = "{\"navigator\":{\"appName\":\"Netscape\",\"vendor\":\"Google Inc.\",\"geolocation\":{\"coords\":{\"latitude\":37.5,\"longitude\":127.0}}},"
			+ "\"display\":{\"width\":1920,\"height\":1080,\"colorDepth\":24},\"flash\":{\"installed\":false}}";

	@BeforeClass
	public static void configure() throws Exception {
		Mocks.config(Files.createTempDirectory("pluginfree").toFile());
	}

	private static E2EClient keys(PluginFreeSession session, String id) throws Exception {
		String pem = PluginFree.pem(session, id);
		// pem's output is 64 hex characters of AES key followed by hex ciphertext; trim drops the
		// trailing zero bytes left by zero padding.
		String plain = new String(RijndaelWrapper.decrypt(StringUtil.hexDecode(pem.substring(0, 64)), StringUtil.hexDecode(pem.substring(64))), "UTF-8").trim();
		// No server key is given, so this client can do the RSA steps such as wrappedAesKey but
		// not field or fds, which need S.
		return new E2EClient(null, plain);
	}

	@Test
	public void deviceIsBuiltFromTheRequestAndAFinishedExchange() throws Exception {
		HttpSession http = Mocks.session();
		PluginFreeSession session = PluginFreeSessionFactory.getInstance(PluginFree.makeSessionParameter(http));
		E2EClient client = keys(session, "1700000000600");
		byte[] aesKey = CipherUtil.getSecureRandomBytes(16);
		HttpServletRequest request = Mocks.request(http, "f_uuid", "1700000000600", "f_key", client.wrappedAesKey(aesKey), "f_data", E2EClient.aes(aesKey, DEVICE));
		// getRemoteIp later returns this whole header value, and getProxyIp returns the mock's
		// remote address 203.0.113.9.
		when(request.getHeader("X-Forwarded-For")).thenReturn("198.51.100.20, 10.0.0.1");

		// Before any exchange for this session, the device is not marked as exchanged.
		assertFalse(PluginFree.getDevice(request, null, http, session).isExchange());
		String out = PluginFreeDevice.exchange(request, http, session, "1700000000600", client.wrappedAesKey(aesKey), E2EClient.aes(aesKey, DEVICE));
		String json = new String(RijndaelWrapper.decrypt(StringUtil.hexDecode(out.substring(0, 64)), StringUtil.hexDecode(out.substring(64))), "UTF-8").trim();
		assertTrue(json, json.contains("\"deviceId\""));
		// the identity handed back under deviceId alone is kept
		Map<?, ?> deviceId = (Map<?, ?>) ((Map<?, ?>) new JSONParser().parse(json)).get("deviceId");
		// Drops DEVICE's closing brace and appends the returned deviceId object, so the second
		// exchange sends it back.
		String again = DEVICE.substring(0, DEVICE.length() - 1) + ",\"deviceId\":" + JSONValue.toJSONString(deviceId) + "}";
		out = PluginFreeDevice.exchange(request, http, session, "1700000000600", client.wrappedAesKey(aesKey), E2EClient.aes(aesKey, again));
		String json2 = new String(RijndaelWrapper.decrypt(StringUtil.hexDecode(out.substring(0, 64)), StringUtil.hexDecode(out.substring(64))), "UTF-8").trim();
		assertEquals(deviceId.get("uuid"), ((Map<?, ?>) ((Map<?, ?>) new JSONParser().parse(json2)).get("deviceId")).get("uuid"));

		PluginFreeDeviceDTO device = PluginFree.getDevice(request, null, http, session);
		assertTrue(device.isExchange());
		assertEquals("198.51.100.20, 10.0.0.1", device.getRemoteIp());
		assertEquals("203.0.113.9", device.getProxyIp());
		assertTrue(device.getAgentData().getBrowserName().startsWith("Chrome"));
		assertEquals("Netscape", device.getNavigatorData().getAppName());
		assertTrue(device.getBrowserLocation().toJson().contains("37.5"));
		assertTrue(device.toString(), device.toString().contains("DisplayData"));
		new JSONParser().parse(device.toJson());
	}

	@Test
	public void badKeyAndNonMapEntries() throws Exception {
		HttpSession http = Mocks.session();
		PluginFreeSession session = PluginFreeSessionFactory.getInstance(PluginFree.makeSessionParameter(http));
		E2EClient client = keys(session, "1700000000601");
		try {
			// A key that is not hex makes getDevice throw code E0007.
			PluginFree.getDevice(Mocks.request(http, "f_uuid", "1700000000601", "f_key", "zz", "f_data", "00"), null, http, session);
			fail("a key that is not hex passed");
		} catch (PluginFreeException expected) {
			assertEquals("E0007", expected.getCode());
		}
		byte[] aesKey = CipherUtil.getSecureRandomBytes(16);
		// Here display is a string rather than an object, so getDisplayData is null while the
		// navigator object is still read.
		String data = E2EClient.aes(aesKey, "{\"display\":\"1920x1080\",\"navigator\":{\"appName\":\"Netscape\"}}");
		PluginFreeDeviceDTO device = PluginFree.getDevice(Mocks.request(http, "f_uuid", "1700000000601", "f_key", client.wrappedAesKey(aesKey), "f_data", data), null, http, session);
		assertNull(device.getDisplayData());
		assertEquals("Netscape", device.getNavigatorData().getAppName());
		// An id with no issued keys yields an empty string rather than an exception.
		assertEquals("", PluginFreeDevice.exchange(Mocks.request(http), http, session, "unknown", "00", "00"));
	}
}
