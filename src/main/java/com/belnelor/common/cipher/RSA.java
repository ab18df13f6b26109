package com.belnelor.common.cipher;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * The RSA primitives of RFC 8017 section 5.1.
 */
public class RSA {

  /**
   * RSAEP: c = m^e mod n.
   */
  public static BigInteger rsaep(RSAPublicKey key, BigInteger m) {
    return m.modPow(key.getPublicExponent(), key.getModulus());
  }

  /**
   * RSADP: m = c^d mod n.
   */
  public static BigInteger rsadp(RSAPrivateKey key, BigInteger c) {
    return c.modPow(key.getPrivateExponent(), key.getModulus());
  }
}
