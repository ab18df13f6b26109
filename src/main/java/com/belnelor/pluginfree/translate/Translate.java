package com.belnelor.pluginfree.translate;

/**
 * Turns the collected data into another form. An implementation has a public constructor that
 * takes the source object (dto.translate.class names it).
 */
public interface Translate {
	public Object get();
}
