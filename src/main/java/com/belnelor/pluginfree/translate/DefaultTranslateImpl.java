package com.belnelor.pluginfree.translate;

import com.belnelor.pluginfree.PluginFreeDTO;

/**
 * The default translation: a PluginFreeDTO as its JSON text; any other source as it is.
 */
public class DefaultTranslateImpl implements Translate {
	private Object source = null;

	public DefaultTranslateImpl(Object source) {
		this.source = source;
	}

	public Object get() {
		return source instanceof PluginFreeDTO ? ((PluginFreeDTO) source).toJson() : source;
	}
}
