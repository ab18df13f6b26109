package com.belnelor.pluginfree.model;

import java.util.Map;

/**
 * Whether the client has the Flash player, and its version.
 */
public class FlashData extends InstalledData {
	private static final long serialVersionUID = -4081265337042961527L;

	public FlashData(Map<String, Object> map) {
		super(map);
	}
}
