/*
 * Encrypts and decrypts byte arrays with the library's ARIA cipher through static overloads. Each
 * shorter overload fills in defaults (the shared IV from Wrapper, mode 2, padding 6) and passes to
 * a five-argument method. That method builds a new Cipher, sets the IV option before init, and
 * finishes with a single doFinal. The main method runs three fixed known-answer checks through
 * test, then main2 round-trips a password-derived key through the default-IV overloads.
 */
package com.belnelor.common.cipher.wrapper;

import com.belnelor.common.cipher.Cipher;
import com.belnelor.common.cipher.CipherUtil;

import java.security.InvalidKeyException;

import javax.crypto.ShortBufferException;

public class ARIAWrapper extends Wrapper {
	
	/**
	 * Uses Wrapper's shared default IV, so the same key and data always give the same output; the
	 * two-argument decrypt undoes it.
	 */
	public static byte[] encrypt(byte[] keybytes, byte[] databytes) throws InvalidKeyException, ShortBufferException, Exception {
		return encrypt(keybytes, Wrapper.getDefaultIV(), databytes);
	}
	
	/**
	 * Fixes mode 2 and padding 6, the same pair that decrypt(key, iv, data) uses, so the two
	 * three-argument overloads round-trip.
	 */
	public static byte[] encrypt(byte[] keybytes, byte[] ivbytes, byte[] databytes) throws InvalidKeyException, ShortBufferException, Exception {
		return encrypt(2, keybytes, ivbytes, databytes, 6);
	}

	public static byte[] encrypt(int mode, byte[] keybytes, byte[] ivbytes, byte[] databytes) throws InvalidKeyException, ShortBufferException, Exception {
		return encrypt(mode, keybytes, ivbytes, databytes, 6);
	}

	/**
	 * A new Cipher is built on every call, so calls share no cipher state; the IV option is set
	 * before init, and doFinal processes the whole input at once.
	 */
	public static byte[] encrypt(int mode, byte[] keybytes, byte[] ivbytes, byte[] databytes, int padding) throws InvalidKeyException, ShortBufferException, Exception {
		Cipher c = Cipher.getInstance(Cipher.ARIA_CIPHER, mode, padding);
		c.setOption(Cipher.PARAM_IV, ivbytes);
		c.init(Cipher.ENCRYPT, keybytes);
		return c.doFinal(databytes);
	}
	
	public static byte[] decrypt(byte[] keybytes, byte[] databytes) throws InvalidKeyException, Exception {
		return decrypt(keybytes, Wrapper.getDefaultIV(), databytes);
	}

	/**
	 * Mirrors encrypt(key, iv, data) with the same mode and padding; a different IV or key gives
	 * wrong bytes or a padding failure from doFinal.
	 */
	public static byte[] decrypt(byte[] keybytes, byte[] ivbytes, byte[] databytes) throws InvalidKeyException, Exception {
		return decrypt(2, keybytes, ivbytes, databytes, 6);
	}
	
	public static byte[] decrypt(int mode, byte[] keybytes, byte[] ivbytes, byte[] databytes) throws InvalidKeyException, Exception {
		return decrypt(mode, keybytes, ivbytes, databytes, 6);
	}
	
	/**
	 * The mode, padding, key and IV must equal those used to encrypt for doFinal to restore the
	 * plaintext.
	 */
	public static byte[] decrypt(int mode, byte[] keybytes, byte[] ivbytes, byte[] databytes, int padding) throws InvalidKeyException, ShortBufferException, Exception {
		Cipher c = Cipher.getInstance(Cipher.ARIA_CIPHER, mode, padding);
		c.setOption(Cipher.PARAM_IV, ivbytes);
		c.init(Cipher.DECRYPT, keybytes);
		return c.doFinal(databytes);
	}
	
	/**
	 * Runs three fixed checks, each with a key, IV, plaintext and expected ciphertext. In every
	 * check the expected output is 16 bytes longer than the plaintext: 16 to 32, 32 to 48, and 64
	 * to 80.
	 */
	public static void main(String[] args) {
		System.out.println("- Test Vector 1");
		// Each of the three keys is 32 bytes and each IV is 16 bytes.
		byte[] keyBytes1 = new byte[] {
			0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31,
		};
		byte[] ivBytes1 = new byte[] {
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		};
		byte[] plainBytes1 = new byte[] {
			1, 35, 69, 103, -119, -85, -51, -17, 1, 35, 69, 103, -119, -85, -51, -17,
		};
		byte[] expectedBytes1 = new byte[] {
			-61, -127, 115, -46, -25, -47, 88, -94, -120, -49, 44, -82, -105, -13, 105, 11, 40, 49, 25, 117, -122, 63, -125, 86, 32, -62, -126, 1, 2, -10, -34, 38,
		};
		// test encrypts with the three-argument overload, so any change to its default mode or
		// padding makes this print "Not Matched."
		test(keyBytes1, ivBytes1, plainBytes1, expectedBytes1);
		System.out.println("---------------------------------------");
		
		System.out.println("- Test Vector 2");	
		byte[] keyBytes2 = new byte[] {
			-86, -86, -86, -86, -86, -86, -86, -86, -86, -86, -86, -86, -86, -86, -86, -86, -86, -86, -86, -86, -86, -86, -86, -86, -86, -86, -86, -86, -86, -86, -86, -86,
		};
		byte[] ivBytes2 = new byte[] {
			17, 34, 51, 68, 85, 102, 119, -120, -103, -86, -69, -52, -35, -18, -1, 0,
		};
		byte[] plainBytes2 = new byte[] {
			1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32,
		};
		byte[] expectedBytes2 = new byte[] {
			114, -80, 51, -36, -40, -23, 90, 82, 82, 5, 127, 55, -30, 2, 57, 0, -88, 40, 53, -47, -95, 104, 106, -72, 113, 21, 84, 80, 105, 93, 79, 33, -36, -125, -59, 91, -48, -124, 78, 74, 41, 104, -57, 76, 87, 1, 58, -17,			
		};
		test(keyBytes2, ivBytes2, plainBytes2, expectedBytes2);		
		System.out.println("---------------------------------------");
			
		System.out.println("- Test Vector 3");	
		byte[] keyBytes3 = new byte[] {
			-79, 99, 21, -58, 120, 42, -37, -115, 63, -16, -94, 84, 6, -73, 105, 27, -52, 126, 48, -31, -109, 69, -10, -88, 90, 12, -67, 111, 33, -46, -124, 54,
		};
		byte[] ivBytes3 = new byte[] {
			10, -63, -15, 36, -124, 75, -102, 51, 71, 24, -78, -24, 20, -34, -40, -81,
		};
		byte[] plainBytes3 = new byte[] {
			19, 76, -123, -66, -9, 49, 106, -93, -36, 22, 79, -120, -63, -6, 52, 109, -90, -33, 25, 82, -117, -60, -3, 55, 112, -87, -30, 28, 85, -114, -57, 1, 58, 115, -84, -27, 31, 88, -111, -54, 4, 61, 118, -81, -24, 34, 91, -108, -51, 7, 64, 121, -78, -21, 37, 94, -105, -48, 10, 67, 124, -75, -18, 40,
		};
		byte[] expectedBytes3 = new byte[] {
			15, 49, 9, 14, 87, 2, -90, 38, -97, -78, -100, 127, -52, 5, -15, -55, -55, 47, 100, 42, 123, 88, -56, -19, -42, -77, 107, 113, 118, -92, 24, 12, 56, -94, 116, -94, -74, 35, -114, -58, -91, -61, -54, -89, 62, 73, 127, -99, -32, -110, -11, 73, 118, -76, -127, 102, 9, -104, 76, -53, 74, -12, -100, 39, 65, -26, 113, -88, -11, 24, -39, -79, -71, -3, -78, -63, -79, -1, -10, -80,
		};
		test(keyBytes3, ivBytes3, plainBytes3, expectedBytes3);
		
		// Runs after all three checks, because test catches its own exceptions instead of throwing
		// them.
		main2(args);
	}
	
	/**
	 * Round-trips a fixed text using a key from CipherUtil.makekey and the default-IV overloads,
	 * printing the key, plain, encrypted and decrypted bytes in turn.
	 */
	public static void main2(String[] args) {
		try {
			String password = "mypassword";
			String plain = "1234567890abcdefghijklmnopqrstuvwxyz!@#$%^&*() ";
			byte[] keyBytes = CipherUtil.makekey(password.getBytes());
			
			System.out.print("key bytes    : ");
			CipherUtil.printBlock(System.out, keyBytes);
			System.out.println();
			
			System.out.print("plain text   : [");
			System.out.print(plain);
			System.out.println("]");
			
			// getBytes() and new String() both use the platform default charset, so the decrypted
			// text prints the same as the input only because the same charset is used both ways.
			byte[] plainBytes = plain.getBytes();
			System.out.print(" => plain   bytes: ");
			CipherUtil.printBlock(System.out, plainBytes);
			System.out.println();
			
			byte[] encodedBytes = encrypt(keyBytes, plainBytes);
			System.out.print(" => encrypt bytes: ");
			CipherUtil.printBlock(System.out, encodedBytes);
			System.out.println();
			
			byte[] decodedBytes = decrypt(keyBytes, encodedBytes);
			System.out.print(" => decrypt bytes: ");
			CipherUtil.printBlock(System.out, decodedBytes);
			System.out.println();
			
			System.out.print("decrypt text : [");
			System.out.print(new String(decodedBytes));
			System.out.println("]");
		} catch (Exception e) {
			// Nothing to do
		}
	}
	
	/**
	 * Decrypts only when the ciphertext equals the expected bytes. On a mismatch it prints "Not
	 * Matched." and skips the round trip. Exceptions are printed, not rethrown, so main goes on to
	 * the next check.
	 */
	public static void test(byte[] keyBytes, byte[] ivBytes, byte[] plainBytes, byte[] expectedBytes) {
		try {
			byte[] cipherBytes = new byte[0];
			
			System.out.print("key bytes    : ");
			CipherUtil.printBlock(System.out, keyBytes);
			System.out.println();
			
			System.out.print("iv bytes    : ");
			CipherUtil.printBlock(System.out, ivBytes);
			System.out.println();
			
			System.out.print(" => plain    bytes: ");
			CipherUtil.printBlock(System.out, plainBytes);
			System.out.println();         
			
			cipherBytes = encrypt(keyBytes, ivBytes, plainBytes);
			System.out.print(" => cipher   bytes: ");
			CipherUtil.printBlock(System.out, cipherBytes);
			System.out.println();         
			
			System.out.print(" => expected bytes: ");
			CipherUtil.printBlock(System.out, expectedBytes);
			System.out.println();         
			
			// Compares the expected array with the computed one, and the result picks the branch.
			boolean isMatch = CipherUtil.compareBytes(expectedBytes, cipherBytes);
			if (isMatch) {			
				// Uses the same key and IV as the encrypt above; the three-argument overloads
				// share mode and padding, so a match here should decrypt back to plainBytes.
				byte[] decodedBytes = decrypt(keyBytes, ivBytes, cipherBytes);
				System.out.print(" => decrypt  bytes: ");
				CipherUtil.printBlock(System.out, decodedBytes);
				System.out.println();
				
				System.out.print("decrypt text : [");
				System.out.print(new String(decodedBytes));
				System.out.println("]");
			} else {
				System.out.println("Not Matched.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
