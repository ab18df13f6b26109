/*
 * Adds an error code to an exception. The comment also becomes the exception message, so
 * getMessage and getComment return the same text.
 */
package com.belnelor.keypad;

public class KeyPadException extends Exception {
	private static final long serialVersionUID = 6532281961375026349L;

	private final String code;
	private final String comment;

	public KeyPadException(String code, String comment) {
		super(comment);
		this.code = code;
		this.comment = comment;
	}

	public String getCode() {
		return code;
	}

	public String getComment() {
		return comment;
	}
}
