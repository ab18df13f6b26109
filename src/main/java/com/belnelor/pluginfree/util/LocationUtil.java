package com.belnelor.pluginfree.util;

import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.common.json.JSONParser;
import com.belnelor.pluginfree.model.LocationData;
import com.belnelor.pluginfree.modules.PluginFreeConfig;

import java.net.InetAddress;
import java.util.Map;

/**
 * Asks the location service (location.info.url) where a public IP address lies.
 */
public class LocationUtil {

	/**
	 * Posts ip=(the address encrypted under KEY_NPF) and reads the encrypted JSON answer.
	 *
	 * @return null when the service is off, the address is not public or the call fails
	 */
	@SuppressWarnings("unchecked")
	public static LocationData loadLocation(String ip) {
		PluginFreeConfig config = PluginFreeConfig.getInstance();
		InetAddress address = DeviceUtil.ipFromProxyString(ip);
		if (!config.isUseLocation() || address == null || DeviceUtil.isPrivateIp(address)) {
			return null;
		}
		try {
			HttpClientUtil client = new HttpClientUtil(5000);
			client.call(config.getLocationUrl(), "ip=" + EncryptUtil.encrypt(EncryptUtil.KEY_TYPE.KEY_NPF, CipherUtil.getSecureRandom(16), address.getHostAddress(), true));
			String json = EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NPF, client.getResponseBody(), true);
			return new LocationData((Map<String, Object>) new JSONParser().parse(json));
		} catch (Exception e) {
			return null;
		}
	}
}
