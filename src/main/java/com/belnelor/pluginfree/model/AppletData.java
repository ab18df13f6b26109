package com.belnelor.pluginfree.model;

import java.util.Map;

/**
 * Whether the client has the Java applet runtime, and its version.
 */
public class AppletData extends InstalledData {
	private static final long serialVersionUID = 7391502817066448812L;

	public AppletData(Map<String, Object> map) {
		super(map);
	}
}
