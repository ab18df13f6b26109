package com.belnelor.common.cipher;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SEED-128 block cipher (RFC 4269), handed on to BouncyCastle's engine. BouncyCastle keeps its
 * round keys to itself, so the round key array carries the 128-bit key (words 0-3) from which
 * the engine builds them.
 */
public class Seed128 {

  /**
   * Keeps the first 16 bytes of the key (a longer key is cut) as four big-endian words.
   */
  public static void SeedRoundKey(int[] roundKey, byte[] key) {
    for (int i = 0; i < 4; i++) {
      roundKey[i] = ((key[4 * i] & 0xff) << 24) | ((key[4 * i + 1] & 0xff) << 16)
          | ((key[4 * i + 2] & 0xff) << 8) | (key[4 * i + 3] & 0xff);
    }
  }

  public static void SeedEncrypt(byte[] in, int[] roundKey, byte[] out) {
    engine(roundKey, true).processBlock(in, 0, out, 0);
  }

  public static void SeedDecrypt(byte[] in, int[] roundKey, byte[] out) {
    engine(roundKey, false).processBlock(in, 0, out, 0);
  }

  private static SEEDEngine engine(int[] roundKey, boolean forEncryption) {
    byte[] key = new byte[16];
    for (int i = 0; i < 16; i++) {
      key[i] = (byte) (roundKey[i / 4] >>> (24 - 8 * (i % 4)));
    }
    SEEDEngine engine = new SEEDEngine();
    engine.init(forEncryption, new KeyParameter(key));
    return engine;
  }
}
