package com.belnelor.common.cipher;

import java.io.PrintStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

public class CipherUtil {

  private static final SecureRandom RANDOM = new SecureRandom();

  /**
   * @return n random bytes as 2n lowercase hex characters
   */
  public static String getSecureRandom(int n) {
    StringBuilder hex = new StringBuilder(n * 2);
    for (byte b : getSecureRandomBytes(n)) {
      hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
    }
    return hex.toString();
  }

  public static byte[] getSecureRandomBytes(int n) {
    byte[] bytes = new byte[n];
    RANDOM.nextBytes(bytes);
    return bytes;
  }

  public static byte[] makekey(byte[] input) {
    return makekey(input, 256);
  }

  /**
   * Derives a 32-byte symmetric key from key material: SHA-256 applied cnt times (at least once).
   */
  public static byte[] makekey(byte[] input, int cnt) {
    try {
      MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
      byte[] key = sha256.digest(input);
      for (int i = 1; i < cnt; i++) {
        key = sha256.digest(key);
      }
      return key;
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  /**
   * target[i] ^= mask[i] for i < len, in place.
   */
  public static void exclusiveOR(int len, byte[] target, byte[] mask) {
    for (int i = 0; i < len; i++) {
      target[i] ^= mask[i];
    }
  }

  /**
   * Prints the bytes as hex, with no newline.
   */
  public static void printBlock(PrintStream out, byte[] b) {
    for (int i = 0; i < b.length; i++) {
      out.print(String.format("%02x", b[i] & 0xff));
    }
  }

  public static boolean compareBytes(byte[] a, byte[] b) {
    return Arrays.equals(a, b);
  }
}
