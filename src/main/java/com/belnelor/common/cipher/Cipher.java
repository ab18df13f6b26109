/*
 * Defines the common contract for this package's ciphers and a factory that maps integer algorithm
 * codes to concrete classes. Callers get an instance, optionally call setOption, then call init
 * with a direction and key, then doFinal on the whole input. Subclasses read the protected mode,
 * blockMode, keyBytes and padding fields that their constructors and init fill in.
 */
package com.belnelor.common.cipher;

import com.belnelor.common.cipher.pad.Padding;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public abstract class Cipher {

  public static final int RSA_CIPHER = 1;

  public static final int RC4_CIPHER = 2;

  public static final int AES_CIPHER = 3;

  public static final int ARIA_CIPHER = 4;

  public static final int SEED128_CIPHER = 5;

  /**
   * Chaining mode codes, kept in blockMode.
   */
  public static final int ECB = 1;

  public static final int CBC = 2;

  public static final int CFB = 3;

  public static final String PARAM_IV = "IV";

  /**
   * Direction codes, stored in mode by init.
   */
  public static final int ENCRYPT = 1;

  public static final int DECRYPT = 2;


  /**
   * Digest identifiers; their values overlap the cipher, mode and direction codes, so only the
   * context decides what a number means.
   */
  public static final int MD2 = 1;

  public static final int MD5 = 2;

  public static final int SHA1 = 3;

  public static final int SHA256 = 4;

  public static final int SHA384 = 5;

  public static final int SHA512 = 6;

  protected int mode;

  protected int blockMode;

  protected byte[] keyBytes;

  protected Padding padding;

  protected Cipher() {
    // Defaults are ENCRYPT and CBC, with no key or padding until a subclass or init sets them.
    this.mode = 1;
    this.blockMode = 2;
    this.keyBytes = null;
    this.padding = null;
  }

  public static Cipher getInstance(int algorithm) throws NoSuchAlgorithmException,
      NoSuchPaddingException {

    // Defaults to ECB and padding code 1, both passed on unchanged to the chosen subclass.
    return getInstance(algorithm, ECB, 1);
  }

  public static Cipher getInstance(int algorithm, int block) throws NoSuchAlgorithmException,
      NoSuchPaddingException {

    return getInstance(algorithm, block, 1);
  }

  public static Cipher getInstance(int algorithm, int block, int padding)
      throws NoSuchAlgorithmException, NoSuchPaddingException {

    if (RSA_CIPHER == algorithm) {

      return new RSACipher(block, padding);

    } else if (RC4_CIPHER == algorithm) {

      // RC4 takes neither the block nor the padding argument.
      return new RC4Cipher();

    } else if (SEED128_CIPHER == algorithm) {

      return new Seed128Cipher(block, padding);

    } else if (AES_CIPHER == algorithm) {

      return new RijndaelCipher(block, padding);

    } else if (ARIA_CIPHER == algorithm) {

      return new ARIACipher(block, padding);
    }

    // Any code other than the five cipher constants ends here.
    throw new NoSuchAlgorithmException();
  }

  public abstract void setOption(String type, Object object);

  public abstract void init(int mode, Object object) throws InvalidKeyException;

  public abstract byte[] doFinal(byte[] databytes) throws IllegalBlockSizeException,
      ShortBufferException, BadPaddingException, InvalidKeyException;
}
