/*
 * Encrypts or decrypts a whole byte array with the ARIA block engine in one doFinal call, in ECB
 * or CBC mode. The constructor fixes the chaining mode and padding, setOption may replace the IV,
 * and init must store the direction and raw key before doFinal runs. Each doFinal builds its own
 * engine from keyBytes and walks the input sixteen bytes at a time. Only the final encrypted block
 * is padded, and the whole decrypted result is unpadded once.
 */
package com.belnelor.common.cipher;

import com.belnelor.common.cipher.pad.NoPadding;
import com.belnelor.common.cipher.pad.Padding;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

public class ARIACipher extends Cipher {

  private static final int ARIA_BLOCK_SIZE = 16;

  /**
   * Default CBC starting vector; setOption can overwrite it, and doFinal copies it into a working
   * array so chaining never changes this field.
   */
  private byte[] ivBytes = {
    (byte) 0x6B, (byte) 0xEF, (byte) 0xDC, (byte) 0x7A, (byte) 0xE9
    , (byte) 0xF4, (byte) 0xDC, (byte) 0xF3, (byte) 0xCE, (byte) 0x28
    , (byte) 0xDA, (byte) 0x7B, (byte) 0xC8, (byte) 0x4B, (byte) 0x7B
    , (byte) 0x94
  };

  public ARIACipher(int block
      , int padding
  ) {
    this.blockMode = block;
    this.padding = Padding.getInstance(padding);
  }

  /**
   * Only the PARAM_IV option with a non-null byte array is acted on; any other type, or a null
   * value, is ignored.
   */
  public void setOption(String type, Object object) {
    if ((PARAM_IV.equals(type)) && (object != null)) {
      setIV((byte[]) object);
    }
  }

  @SuppressWarnings("static-access")
  public void init(int mode
      , Object object
  ) {
    this.mode = mode;

    // The key is kept as given and only read when doFinal creates the engine, so a key of the
    // wrong type or length shows up there rather than here.
    keyBytes = (byte[]) object;
  }

  public byte[] doFinal(byte[] databytes) throws IllegalBlockSizeException, ShortBufferException,
      BadPaddingException, InvalidKeyException {

    if (mode == ENCRYPT) {

      byte[] encryptBytes = null;

      // A new engine per call means no round-key state carries over between calls; the key is
      // loaded before the round keys are derived, and both happen before any block is processed.
      ARIAEngine aria = new ARIAEngine(256);

      aria.setKey(keyBytes);
      aria.setupRoundKeys();

      int lastBlockDataSize = (databytes.length % ARIA_BLOCK_SIZE);
      // without padding, block-aligned input gets no extra block
      boolean aligned = (lastBlockDataSize == 0) && (padding instanceof NoPadding);
      // Example: 20 bytes give 2 blocks, the second holding 4 data bytes plus padding; 32 bytes
      // give 2 blocks with NoPadding but 3 with any other padding, the third built from an empty
      // last block.
      int blockCount = (databytes.length / ARIA_BLOCK_SIZE) + (aligned ? 0 : 1);
      byte[] plainBlock = new byte[ARIA_BLOCK_SIZE];
      byte[] cipherBlock = new byte[ARIA_BLOCK_SIZE];

      encryptBytes = new byte[blockCount * ARIA_BLOCK_SIZE];

      for (int i = 0; i < encryptBytes.length; i++) {
        encryptBytes[i] = 0;
      }

      byte[] szIV = null;

      if (blockMode == CBC) {
        szIV = new byte[ARIA_BLOCK_SIZE];
        System.arraycopy(ivBytes, 0, szIV, 0, ARIA_BLOCK_SIZE);
      }

      for (int idx = 0; idx < blockCount; idx++) {
        // Every block but the last is copied whole; the last is copied whole only when aligned,
        // otherwise its leftover bytes go through the padding.
        if (idx < blockCount - 1 || aligned) {
          System.arraycopy(databytes, (idx * ARIA_BLOCK_SIZE), plainBlock, 0, ARIA_BLOCK_SIZE);
        } else {

          byte[] lastBlock = new byte[lastBlockDataSize];

          System.arraycopy(databytes, idx * ARIA_BLOCK_SIZE, lastBlock, 0, lastBlockDataSize);

          plainBlock = padding.pad(lastBlock, ARIA_BLOCK_SIZE);
          // A padding result that is not exactly one block cannot be encrypted, so the call fails
          // rather than encrypting a short or long block.
          if (plainBlock.length != ARIA_BLOCK_SIZE) {
            throw new IllegalBlockSizeException("Input length not multiple of " + ARIA_BLOCK_SIZE + " bytes");
          }
        }

        if (blockMode == CBC) {
          // CBC combines the plaintext with the previous ciphertext block, or with the IV for the
          // first block, before encryption.
          CipherUtil.exclusiveOR(ARIA_BLOCK_SIZE, plainBlock, szIV);
        }

        aria.encrypt(plainBlock, 0, cipherBlock, 0);

        if (blockMode == CBC) {
          // The fresh ciphertext becomes the chaining value for the next block.
          System.arraycopy(cipherBlock, 0, szIV, 0, ARIA_BLOCK_SIZE);
        }

        System.arraycopy(cipherBlock, 0, encryptBytes, idx * ARIA_BLOCK_SIZE, ARIA_BLOCK_SIZE);
      }

      return encryptBytes;
    } else {

      byte[] decryptBytes = null;

      ARIAEngine aria = new ARIAEngine(256);

      aria.setKey(keyBytes);
      aria.setupRoundKeys();

      decryptBytes = new byte[databytes.length];

      // Only whole 16-byte blocks are decrypted.
      int decryptBlockCount = databytes.length / ARIA_BLOCK_SIZE;

      byte[] plainBlock = new byte[ARIA_BLOCK_SIZE];
      byte[] cipherBlock = new byte[ARIA_BLOCK_SIZE];

      byte[] szIV = null;

      if (blockMode == CBC) {
        szIV = new byte[ARIA_BLOCK_SIZE];
        System.arraycopy(ivBytes, 0, szIV, 0, ARIA_BLOCK_SIZE);
      }

      for (int idx = 0; idx < decryptBlockCount; idx++) {
        System.arraycopy(databytes, (idx * ARIA_BLOCK_SIZE), cipherBlock, 0, ARIA_BLOCK_SIZE);

        aria.decrypt(cipherBlock, 0, plainBlock, 0);

        if (blockMode == CBC) {
          // Decryption combines after the block cipher step, and szIV is replaced only afterwards
          // because this block still needs the previous ciphertext.
          CipherUtil.exclusiveOR(ARIA_BLOCK_SIZE, plainBlock, szIV);

          System.arraycopy(cipherBlock, 0, szIV, 0, ARIA_BLOCK_SIZE);
        }
        System.arraycopy(plainBlock, 0, decryptBytes, idx * ARIA_BLOCK_SIZE, ARIA_BLOCK_SIZE);
      }

      // Padding is stripped once from the whole joined plaintext, not block by block.
      return padding.unpad(decryptBytes, ARIA_BLOCK_SIZE);
    }
  }

  private void setIV(byte[] IV) {

    // Copies IV.length bytes over the start of ivBytes: a shorter IV leaves the rest of the old
    // vector in place, and one longer than 16 bytes makes System.arraycopy throw
    // IndexOutOfBoundsException.
    System.arraycopy(IV, 0, this.ivBytes, 0, IV.length);

  }
}
