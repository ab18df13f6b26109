/*
 * Implements RC4 over the key set by init. doFinal rebuilds the state from the key on every call,
 * so each call starts a new keystream and does not depend on earlier calls.
 */
package com.belnelor.common.cipher;

/**
 * RC4 stream cipher; encryption and decryption are the same keystream XOR.
 */
public class RC4Cipher extends Cipher {

  public RC4Cipher() {
  }

  public void setOption(String type, Object object) {
  }

  public void init(int mode, Object object) {
    this.mode = mode;
    this.keyBytes = (byte[]) object;
  }

  public byte[] doFinal(byte[] databytes) {
    int[] s = new int[256];
    for (int i = 0; i < 256; i++) {
      s[i] = i;
    }
    // In key scheduling the key bytes repeat cyclically, so a 5-byte key is read about 51 times
    // over the 256 steps.
    for (int i = 0, j = 0; i < 256; i++) {
      j = (j + s[i] + (keyBytes[i % keyBytes.length] & 0xff)) & 0xff;
      int t = s[i]; s[i] = s[j]; s[j] = t;
    }
    byte[] out = new byte[databytes.length];
    // Each output byte is the input XOR the next keystream byte.
    for (int n = 0, i = 0, j = 0; n < databytes.length; n++) {
      i = (i + 1) & 0xff;
      j = (j + s[i]) & 0xff;
      int t = s[i]; s[i] = s[j]; s[j] = t;
      out[n] = (byte) (databytes[n] ^ s[(s[i] + s[j]) & 0xff]);
    }
    return out;
  }
}
