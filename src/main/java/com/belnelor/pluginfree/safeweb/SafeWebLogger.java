/*
 * Declares the single write callback that a logging backend implements.
 */
package com.belnelor.pluginfree.safeweb;

public interface SafeWebLogger {
	public void write(String message);
}
