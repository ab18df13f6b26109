/*
 * Encrypts and decrypts byte arrays with the library's AES cipher in the same layered way as the
 * ARIA wrapper. Here the defaults are mode 1 and padding 3, and every overload declares its
 * checked exceptions one by one instead of a broad Exception.
 */
package com.belnelor.common.cipher.wrapper;

import com.belnelor.common.cipher.Cipher;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class RijndaelWrapper extends Wrapper {

	/**
	 * The shared default IV from Wrapper makes output depend only on key and data; decrypt(key,
	 * data) reverses it.
	 */
	public static byte[] encrypt(byte[] keybytes, byte[] databytes) throws IllegalBlockSizeException, NoSuchAlgorithmException, NoSuchPaddingException, ShortBufferException, BadPaddingException, InvalidKeyException {
		return encrypt(keybytes, Wrapper.getDefaultIV(), databytes);
	}
	
	/**
	 * Mode 1 and padding 3 match decrypt(key, iv, data), which keeps these two overloads paired.
	 */
	public static byte[] encrypt(byte[] keybytes, byte[] ivbytes, byte[] databytes) throws IllegalBlockSizeException, NoSuchAlgorithmException, NoSuchPaddingException, ShortBufferException, BadPaddingException, InvalidKeyException {
		return encrypt(1, keybytes, ivbytes, databytes, 3);
	}
	
	public static byte[] encrypt(int mode, byte[] keybytes, byte[] ivbytes, byte[] databytes) throws IllegalBlockSizeException, NoSuchAlgorithmException, NoSuchPaddingException, ShortBufferException, BadPaddingException, InvalidKeyException {
		return encrypt(mode, keybytes, ivbytes, databytes, 3);
	}
	
	/**
	 * A new AES Cipher is built for each call; the IV is set before init, and doFinal handles the
	 * whole input.
	 */
	public static byte[] encrypt(int mode, byte[] keybytes, byte[] ivbytes, byte[] databytes, int padding) throws IllegalBlockSizeException, NoSuchAlgorithmException, NoSuchPaddingException, ShortBufferException, BadPaddingException, InvalidKeyException {
		Cipher c = Cipher.getInstance(Cipher.AES_CIPHER, mode, padding);
		c.setOption(Cipher.PARAM_IV, ivbytes);
		c.init(Cipher.ENCRYPT, keybytes);
		return c.doFinal(databytes);
	}

	public static byte[] decrypt(byte[] keybytes, byte[] databytes) throws ShortBufferException, BadPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		return decrypt(keybytes, Wrapper.getDefaultIV(), databytes);
	}
	
	public static byte[] decrypt(byte[] keybytes, byte[] ivbytes, byte[] databytes) throws ShortBufferException, BadPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		return decrypt(1, keybytes, ivbytes, databytes, 3);
	}
	
	public static byte[] decrypt(int mode, byte[] keybytes, byte[] ivbytes, byte[] databytes) throws ShortBufferException, BadPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		return decrypt(mode, keybytes, ivbytes, databytes, 3);
	}
	
	/**
	 * Mode, padding, key and IV must match the encrypting call; a mismatch shows up as wrong bytes
	 * or an exception from doFinal.
	 */
	public static byte[] decrypt(int mode, byte[] keybytes, byte[] ivbytes, byte[] databytes, int padding) throws ShortBufferException, BadPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		Cipher c = Cipher.getInstance(Cipher.AES_CIPHER, mode, padding);
		c.setOption(Cipher.PARAM_IV, ivbytes);
		c.init(Cipher.DECRYPT, keybytes);
		return c.doFinal(databytes);
	}
	
}
