package com.belnelor.keypad.modules;

import com.belnelor.common.json.JSONParser;
import com.belnelor.keypad.model.KeyPadRect;
import com.belnelor.keypad.model.KeyPadSetting;
import com.belnelor.pluginfree.PluginFreeSession;
import com.belnelor.pluginfree.util.EncryptUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The v3 keypad: laid out as v4 lays it out, but the key placements stay in the session, where
 * the v3 image request reads them, and the code reaches the page hex-wrapped.
 */
public class KeyPadCodeFactoryV3 extends KeyPadCodeFactory
{
	private static final Pattern IMAGE_SOURCE = Pattern.compile("\"src\" : \"([^\"]*&ci=([^\"&]*))\"");

	private PluginFreeSession session = null;

	protected KeyPadCodeFactoryV3(KeyPadSetting setting, PluginFreeSession session)
	{
		super(setting, session);
		this.session = session;
	}

	@Override
	@SuppressWarnings("unchecked")
	public String make()
	{
		String code = new KeyPadCodeFactoryV4(setting).make();
		Matcher source = IMAGE_SOURCE.matcher(code);
		if (session == null || !source.find()) {
			return getErrorCode();
		}
		try {
			Map<String, Object> coordsInfo = (Map<String, Object>) new JSONParser().parse(EncryptUtil.decrypt(source.group(2)));
			Map<String, KeyPadRect> coords = "p".equals(setting.getUiType())
					? KeyPadCoordinate.makeKeypadCoords(setting.getTheme(), coordsInfo)
					: KeyPadCoordinate.makeKeyboardCoords(setting.getTheme(), coordsInfo);
			// name=x,y pairs, the form the v3 image reads back
			Map<String, String> placements = new LinkedHashMap<String, String>();
			for (Map.Entry<String, KeyPadRect> coord : coords.entrySet()) {
				placements.put(coord.getKey(), coord.getValue().x() + "," + coord.getValue().y());
			}
			Map<String, String> sessionMap = (Map<String, String>) session.get("BELNELOR_PLUGINFREE_SESSION_KEY");
			if (sessionMap == null) {
				sessionMap = new HashMap<String, String>();
			}
			sessionMap.put("SESSION_COORDS_" + nsKeypad, placements.toString());
			session.set("BELNELOR_PLUGINFREE_SESSION_KEY", sessionMap);
		} catch (Exception e) {
			return getErrorCode();
		}
		String v3 = code.replace(source.group(1), setting.makeImagePath(0, "v3", nsKeypad));
		return toHex(new StringBuilder(v3));
	}

	/**
	 * A hidden script that tells once per page that the client script must be upgraded.
	 */
	public static String getErrorCode()
	{
		return KeyPadCodeFactoryV2.getErrorCode();
	}
}
