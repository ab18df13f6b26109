/*
 * Wraps BouncyCastle's ARIA engine behind a key-size check. The constructor fixes the key size,
 * setKey stores the master key and drops any built engines, and the encrypt and decrypt engines
 * are built from the key either explicitly by setupRoundKeys or on the first encrypt or decrypt.
 * ARIA_test runs the three key sizes through this sequence.
 */
package com.belnelor.common.cipher;

import java.security.InvalidKeyException;

import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The ARIA block cipher (RFC 5794), handed on to BouncyCastle's engine.
 */
public class ARIAEngine {

  /**
   * Key size in bits (128, 192 or 256); only the first keySize / 8 bytes of masterKey are used.
   */
  private final int keySize;

  /**
   * Kept as the caller's array, not copied.
   */
  private byte[] masterKey;

  private org.bouncycastle.crypto.engines.ARIAEngine encryptor;

  private org.bouncycastle.crypto.engines.ARIAEngine decryptor;

  public ARIAEngine(int keySize) throws InvalidKeyException {
    if (keySize != 128 && keySize != 192 && keySize != 256) {
      throw new InvalidKeyException("keySize=" + keySize);
    }
    this.keySize = keySize;
  }

  public void setKey(byte[] masterKey) throws InvalidKeyException {
    // A longer key is accepted: a 32-byte key with keySize 128 passes, and only its first 16 bytes
    // are used.
    if (masterKey == null || masterKey.length * 8 < keySize) {
      throw new InvalidKeyException("masterKey size is less than keySize.");
    }
    this.masterKey = masterKey;
    // Clearing both engines makes the next encrypt or decrypt rebuild them under the new key.
    this.encryptor = null;
    this.decryptor = null;
  }

  public void setupRoundKeys() throws InvalidKeyException {
    if (masterKey == null) {
      throw new InvalidKeyException("masterKey is not set.");
    }
    KeyParameter key = new KeyParameter(masterKey, 0, keySize / 8);
    encryptor = new org.bouncycastle.crypto.engines.ARIAEngine();
    encryptor.init(true, key);
    decryptor = new org.bouncycastle.crypto.engines.ARIAEngine();
    decryptor.init(false, key);
  }

  public void encrypt(byte[] in, int inOffset, byte[] out, int outOffset) throws InvalidKeyException {
    // Built lazily, so setKey followed directly by encrypt works without setupRoundKeys.
    if (encryptor == null) {
      setupRoundKeys();
    }
    encryptor.processBlock(in, inOffset, out, outOffset);
  }

  public void decrypt(byte[] in, int inOffset, byte[] out, int outOffset) throws InvalidKeyException {
    if (decryptor == null) {
      setupRoundKeys();
    }
    decryptor.processBlock(in, inOffset, out, outOffset);
  }

  /**
   * Known-answer self-test with the vectors of RFC 5794 appendix A; prints each result.
   */
  public static void ARIA_test() throws InvalidKeyException {
    byte[] plain = new byte[16];
    for (int i = 0; i < 16; i++) {
      // Plaintext 00 11 22 ... ff.
      plain[i] = (byte) (i * 0x11);
    }
    String[] expected = {
      "d718fbd6ab644c739da95f3be6451778",
      "26449c1805dbe7aa25a468ce263a9e79",
      "f92bd7c79fb72e2f2b8f80c1972d24fc"
    };
    boolean allPassed = true;
    for (int n = 0; n < expected.length; n++) {
      // n = 0, 1, 2 gives 128, 192 and 256 bits, matching the expected values in order.
      int keyBits = 128 + 64 * n;
      byte[] key = new byte[keyBits / 8];
      for (int i = 0; i < key.length; i++) {
        // Key bytes 00 01 02 ..., 16, 24 or 32 of them.
        key[i] = (byte) i;
      }
      ARIAEngine aria = new ARIAEngine(keyBits);
      aria.setKey(key);
      aria.setupRoundKeys();
      byte[] cipher = new byte[16];
      byte[] decrypted = new byte[16];
      aria.encrypt(plain, 0, cipher, 0);
      aria.decrypt(cipher, 0, decrypted, 0);
      StringBuilder hex = new StringBuilder();
      for (byte b : cipher) {
        hex.append(String.format("%02x", b & 0xff));
      }
      // A vector passes only if the ciphertext matches and decryption gives the plaintext back.
      boolean passed = expected[n].equals(hex.toString()) && CipherUtil.compareBytes(plain, decrypted);
      allPassed &= passed;
      System.out.println("ARIA-" + keyBits + " cipher: " + hex + (passed ? " PASS" : " FAIL"));
    }
    System.out.println(allPassed ? "ARIA test passed." : "ARIA test failed.");
  }
}
