/*
 * Declares one pluggable operation that maps an input string to an output string.
 */
package com.belnelor.pluginfree.interfaces;

public interface UserDefinedEncryption {
	String encrypt(String input);
}
