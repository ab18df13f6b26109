/*
 * Builds two JDK AES/ECB/NoPadding ciphers from a key in makeKey, one for each direction. encrypt
 * and decrypt then each transform exactly one 16-byte block from offset 0 of in into offset 0 of
 * out. makeKey must come first.
 */
package com.belnelor.common.cipher;

import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

/**
 * One AES block (FIPS-197) under a 128, 192 or 256 bit key, handed on to the JDK.
 */
public class Rijndael {

  private javax.crypto.Cipher encryptor;

  private javax.crypto.Cipher decryptor;

  public Rijndael() {
  }

  public void makeKey(byte[] key, int keyBits) {
    try {
      // Uses the first keyBits / 8 bytes. A length that AES rejects makes init throw, and that is
      // rethrown as IllegalArgumentException.
      SecretKeySpec spec = new SecretKeySpec(key, 0, keyBits / 8, "AES");
      encryptor = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
      encryptor.init(javax.crypto.Cipher.ENCRYPT_MODE, spec);
      decryptor = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
      decryptor.init(javax.crypto.Cipher.DECRYPT_MODE, spec);
    } catch (GeneralSecurityException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  public void encrypt(byte[] in, byte[] out) {
    process(encryptor, in, out);
  }

  public void decrypt(byte[] in, byte[] out) {
    process(decryptor, in, out);
  }

  private static void process(javax.crypto.Cipher cipher, byte[] in, byte[] out) {
    try {
      // With ECB and no padding, 16 bytes are one block, and doFinal leaves the cipher ready for
      // the next block.
      cipher.doFinal(in, 0, 16, out, 0);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }
}
