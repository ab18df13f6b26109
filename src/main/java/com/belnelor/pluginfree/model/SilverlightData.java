package com.belnelor.pluginfree.model;

import java.util.Map;

/**
 * Whether the client has the Silverlight plug-in, and its version.
 */
public class SilverlightData extends InstalledData {
	private static final long serialVersionUID = 2256894047335162391L;

	public SilverlightData(Map<String, Object> map) {
		super(map);
	}
}
