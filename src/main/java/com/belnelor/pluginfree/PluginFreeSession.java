/*
 * Declares a store of values keyed by a unique id, supporting set, get, remove and listing every
 * key.
 */
package com.belnelor.pluginfree;

public interface PluginFreeSession {
	public void set(String uniqueId, Object value);
	public Object get(String uniqueId);
	public void remove(String uniqueId);
	public String[] keys();
}
