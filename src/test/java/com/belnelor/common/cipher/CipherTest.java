/*
 * Tests the cipher layer through Cipher.getInstance with algorithm, block-mode and padding
 * constants. Results are checked against the JDK's javax.crypto providers, against fixed known
 * answers, or by encrypting and then decrypting. The helper run sets the IV option, then calls
 * init, then one doFinal, so every case runs in a single shot. One RSA-2048 pair is made per class
 * and shared by the RSA tests. The last test captures System.out to check what the main methods of
 * ARIA and ARIAWrapper print.
 */
package com.belnelor.common.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnelor.common.cipher.pad.Padding;
import com.belnelor.common.cipher.wrapper.ARIAWrapper;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

public class CipherTest {

  /**
   * At 27 bytes this is not a whole number of 16-byte blocks, so block paddings round it up to 32
   * bytes, which is the length asserted in the ARIA test.
   */
  private static final byte[] PLAIN = "plain text of 27 characters".getBytes(StandardCharsets.US_ASCII);

  private static KeyPair rsa;

  /**
   * The key pair is generated once because RSA key generation is slow. The tests only read it.
   */
  @BeforeClass
  public static void keys() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    rsa = generator.generateKeyPair();
  }

  /**
   * The IV option is set before init. ECB, RSA and RC4 cases pass null for it.
   */
  private static byte[] run(int alg, int block, int pad, int mode, Object key, byte[] iv, byte[] data) throws Exception {
    Cipher cipher = Cipher.getInstance(alg, block, pad);
    cipher.setOption(Cipher.PARAM_IV, iv);
    cipher.init(mode, key);
    return cipher.doFinal(data);
  }

  /**
   * Returns count consecutive byte values starting at from, wrapping when cast to byte. For
   * example, bytes(3, 16) holds 3 to 18.
   */
  private static byte[] bytes(int from, int count) {
    byte[] b = new byte[count];
    for (int i = 0; i < count; i++) {
      b[i] = (byte) (from + i);
    }
    return b;
  }

  @Test
  public void rsaPaddingsInteroperateWithTheJdk() throws Exception {
    // The JDK's plain OAEPPadding defaults to SHA-1, so the SHA-256 parameters are given
    // explicitly for the third case to match Padding.OAEP256.
    OAEPParameterSpec sha256 = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);
    String[] jdk = { "RSA/ECB/PKCS1Padding", "RSA/ECB/OAEPWithSHA-1AndMGF1Padding", "RSA/ECB/OAEPPadding" };
    int[] pads = { Padding.PKCS1, Padding.OAEP, Padding.OAEP256 };
    // Each padding is checked in both directions: this layer encrypts and the JDK decrypts, then
    // the JDK encrypts and this layer decrypts. RSA padding is randomised, so only the decrypted
    // plaintexts can be compared, not the ciphertexts.
    for (int i = 0; i < pads.length; i++) {
      byte[] ours = run(Cipher.RSA_CIPHER, Cipher.ECB, pads[i], Cipher.ENCRYPT, rsa.getPublic(), null, PLAIN);
      javax.crypto.Cipher theirs = javax.crypto.Cipher.getInstance(jdk[i]);
      if (i == 2) {
        theirs.init(javax.crypto.Cipher.DECRYPT_MODE, rsa.getPrivate(), sha256);
      } else {
        theirs.init(javax.crypto.Cipher.DECRYPT_MODE, rsa.getPrivate());
      }
      assertArrayEquals(jdk[i], PLAIN, theirs.doFinal(ours));
      if (i == 2) {
        theirs.init(javax.crypto.Cipher.ENCRYPT_MODE, rsa.getPublic(), sha256);
      } else {
        theirs.init(javax.crypto.Cipher.ENCRYPT_MODE, rsa.getPublic());
      }
      assertArrayEquals(jdk[i], PLAIN, run(Cipher.RSA_CIPHER, Cipher.ECB, pads[i], Cipher.DECRYPT, rsa.getPrivate(), null, theirs.doFinal(PLAIN)));
    }
  }

  @Test
  public void rsaInitWithAKeyAndParametersSetsUpTheCipher() throws Exception {
    RSACipher encryptor = new RSACipher(Padding.PKCS1);
    encryptor.init(Cipher.ENCRYPT, rsa.getPublic());
    RSACipher decryptor = new RSACipher(Padding.PKCS1);
    // Checks that the four-argument init, given null parameters and a null random, still sets up
    // decryption.
    decryptor.init(Cipher.DECRYPT, rsa.getPrivate(), (java.security.AlgorithmParameters) null, null);
    assertArrayEquals(PLAIN, decryptor.doFinal(encryptor.doFinal(PLAIN)));
  }

  @Test
  public void rsaRejectsTheWrongKeyAndTamperedData() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    byte[] ours = run(Cipher.RSA_CIPHER, Cipher.ECB, Padding.OAEP256, Cipher.ENCRYPT, rsa.getPublic(), null, PLAIN);
    try {
      // The private key comes from a fresh pair, so it does not match the encrypting public key
      // and decryption must fail.
      run(Cipher.RSA_CIPHER, Cipher.ECB, Padding.OAEP256, Cipher.DECRYPT, generator.generateKeyPair().getPrivate(), null, ours);
      fail("decrypted under another key");
    } catch (GeneralSecurityException expected) {
    }
    try {
      // Encrypting under a private key must be refused with InvalidKeyException.
      run(Cipher.RSA_CIPHER, Cipher.ECB, Padding.PKCS1, Cipher.ENCRYPT, rsa.getPrivate(), null, PLAIN);
      fail("encrypted with a private key");
    } catch (java.security.InvalidKeyException expected) {
    }
  }

  @Test
  public void aesModesMatchTheJdk() throws Exception {
    // The CBC case uses a 32-byte AES key, while the ECB case below uses a 16-byte key.
    byte[] key = bytes(0, 32);
    byte[] iv = bytes(100, 16);
    javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
    jdk.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
    byte[] cbc = run(Cipher.AES_CIPHER, Cipher.CBC, Padding.PKCS5, Cipher.ENCRYPT, key, iv, PLAIN);
    assertArrayEquals(jdk.doFinal(PLAIN), cbc);
    assertArrayEquals(PLAIN, run(Cipher.AES_CIPHER, Cipher.CBC, Padding.PKCS5, Cipher.DECRYPT, key, iv, cbc));

    // The input is exactly two blocks, so the ZERO-padded ciphertext must equal the JDK's
    // NoPadding output, and decryption must give back all 32 bytes.
    byte[] aligned = bytes(1, 32);
    byte[] ecb = run(Cipher.AES_CIPHER, Cipher.ECB, Padding.ZERO, Cipher.ENCRYPT, bytes(0, 16), null, aligned);
    jdk = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
    jdk.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(bytes(0, 16), "AES"));
    assertArrayEquals(jdk.doFinal(aligned), ecb);
    assertArrayEquals(aligned, run(Cipher.AES_CIPHER, Cipher.ECB, Padding.ZERO, Cipher.DECRYPT, bytes(0, 16), null, ecb));
  }

  @Test
  public void ariaWithEachPaddingRoundTrips() throws Exception {
    byte[] key = bytes(7, 32);
    // Each of the three paddings turns the 27-byte plaintext into 32 bytes.
    for (int pad : new int[] { Padding.PKCS5, Padding.PKCS7, Padding.ANSIX }) {
      byte[] encrypted = run(Cipher.ARIA_CIPHER, Cipher.CBC, pad, Cipher.ENCRYPT, key, bytes(3, 16), PLAIN);
      assertEquals(32, encrypted.length);
      assertArrayEquals(PLAIN, run(Cipher.ARIA_CIPHER, Cipher.CBC, pad, Cipher.DECRYPT, key, bytes(3, 16), encrypted));
    }
  }

  @Test
  public void blockCiphersWithoutPaddingTakeWholeBlocksOnly() throws Exception {
    for (int alg : new int[] { Cipher.AES_CIPHER, Cipher.ARIA_CIPHER }) {
      byte[] encrypted = run(alg, Cipher.CBC, Padding.NOPAD, Cipher.ENCRYPT, bytes(7, 32), bytes(3, 16), bytes(1, 32));
      assertEquals(32, encrypted.length);
      assertArrayEquals(bytes(1, 32), run(alg, Cipher.CBC, Padding.NOPAD, Cipher.DECRYPT, bytes(7, 32), bytes(3, 16), encrypted));
      try {
        // 17 bytes leave a partial block, which must raise IllegalBlockSizeException when there is
        // no padding.
        run(alg, Cipher.CBC, Padding.NOPAD, Cipher.ENCRYPT, bytes(7, 32), bytes(3, 16), new byte[17]);
        fail("a partial block was encrypted");
      } catch (IllegalBlockSizeException expected) {
      }
    }
  }

  @Test
  public void ariaUnderTheWrongKeyFailsItsPadding() throws Exception {
    // Uses the ARIAWrapper forms that take no IV. A wrong key can by chance leave bytes that pass
    // the padding check, so one of the ten wrong keys, bytes(8..17, 32), is allowed to get
    // through.
    byte[] encrypted = ARIAWrapper.encrypt(bytes(7, 32), PLAIN);
    int failures = 0;
    for (int i = 8; i < 18; i++) {
      try {
        ARIAWrapper.decrypt(bytes(i, 32), encrypted);
      } catch (ShortBufferException expected) {
        failures++;
      }
    }
    assertTrue(failures >= 9);
  }

  @Test
  public void seedMatchesRfc4269AndItsModesRoundTrip() throws Exception {
    // The key holds bytes 0 to 15 and the plaintext is one block of zeros. ECB uses no IV, so
    // bytes(9, 16) plays no part in the result.
    byte[] ecb = run(Cipher.SEED128_CIPHER, Cipher.ECB, Padding.NOPAD, Cipher.ENCRYPT, bytes(0, 16), bytes(9, 16), new byte[16]);
    assertEquals("c11f22f20140505084483597e4370f43", StringUtil.hexEncode(ecb));

    byte[] longKey = "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    byte[] cbc = run(Cipher.SEED128_CIPHER, Cipher.CBC, Padding.PKCS5, Cipher.ENCRYPT, longKey, bytes(9, 16), PLAIN);
    // The 32-byte key and its first 16 bytes must give the same ciphertext, which shows that only
    // the first 16 key bytes are used.
    assertArrayEquals(cbc, run(Cipher.SEED128_CIPHER, Cipher.CBC, Padding.PKCS5, Cipher.ENCRYPT, "0123456789abcdef".getBytes(StandardCharsets.US_ASCII), bytes(9, 16), PLAIN));
    assertArrayEquals(PLAIN, run(Cipher.SEED128_CIPHER, Cipher.CBC, Padding.PKCS5, Cipher.DECRYPT, longKey, bytes(9, 16), cbc));
    // decryption leaves the ciphertext it was given as it was
    assertArrayEquals(cbc, run(Cipher.SEED128_CIPHER, Cipher.CBC, Padding.PKCS5, Cipher.ENCRYPT, longKey, bytes(9, 16), PLAIN));
    try {
      run(Cipher.SEED128_CIPHER, Cipher.ECB, Padding.NOPAD, Cipher.ENCRYPT, longKey, bytes(9, 16), new byte[17]);
      fail("a partial block went out unencrypted");
    } catch (IllegalBlockSizeException expected) {
    }

    // CFB with no padding must keep the length, so 27 bytes in gives 27 bytes out.
    byte[] cfb = run(Cipher.SEED128_CIPHER, Cipher.CFB, Padding.NOPAD, Cipher.ENCRYPT, longKey, bytes(9, 16), PLAIN);
    assertEquals(PLAIN.length, cfb.length);
    assertArrayEquals(PLAIN, run(Cipher.SEED128_CIPHER, Cipher.CFB, Padding.NOPAD, Cipher.DECRYPT, longKey, bytes(9, 16), cfb));
  }

  @Test
  public void rc4MatchesItsKnownAnswer() throws Exception {
    byte[] key = "Key".getBytes(StandardCharsets.US_ASCII);
    // RC4 is given the ECB constant and a null IV, and its output is compared to a fixed known
    // answer.
    byte[] encrypted = run(Cipher.RC4_CIPHER, Cipher.ECB, Padding.NOPAD, Cipher.ENCRYPT, key, null, "Plaintext".getBytes(StandardCharsets.US_ASCII));
    assertEquals("bbf316e8d940af0ad3", StringUtil.hexEncode(encrypted));
    assertEquals("Plaintext", new String(run(Cipher.RC4_CIPHER, Cipher.ECB, Padding.NOPAD, Cipher.DECRYPT, key, null, encrypted), StandardCharsets.US_ASCII));
  }

  @Test
  public void ariaMainsPrintTheirVectorsAsMatching() throws Exception {
    String ariaTest = capture(() -> ARIA.main(new String[0]));
    assertTrue(ariaTest, ariaTest.contains("ARIA test passed."));
    String vectors = capture(() -> ARIAWrapper.main(new String[0]));
    // Splitting the output on the marker and subtracting one counts how many times it occurs.
    // Three decrypt lines are expected.
    assertEquals(3, vectors.split("decrypt  bytes").length - 1);
    assertFalse(vectors.contains("Not Matched."));
    assertTrue(vectors.contains("decrypt text : [1234567890abcdefghijklmnopqrstuvwxyz!@#$%^&*() ]"));
  }

  /**
   * Swaps System.out for a buffer and restores it in finally, even if main throws, so later tests
   * print as usual.
   */
  private static String capture(Runnable main) {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer));
    try {
      main.run();
    } finally {
      System.setOut(out);
    }
    return buffer.toString();
  }
}
