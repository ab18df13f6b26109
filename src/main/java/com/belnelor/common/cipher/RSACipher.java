/*
 * Performs single-block RSA encryption with a public key, or decryption with a private key, using
 * PKCS#1 or OAEP padding. Input is collected in a byte buffer by update calls or by doFinal
 * itself; doFinal then either pads and applies the public-key operation, or applies the
 * private-key operation and unpads, and finally clears the buffer. init must run first: it checks
 * that the key type matches the direction, records the modulus size in bytes and builds the
 * padding object from the stored padding code. The engine-prefixed methods hold the logic, and the
 * public methods delegate to them.
 */
package com.belnelor.common.cipher;

import com.belnelor.common.cipher.pad.OAEPPadding;
import com.belnelor.common.cipher.pad.PKCS1Padding;
import com.belnelor.common.cipher.pad.Padding;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class RSACipher extends Cipher {

  /**
   * Padding code that init turns into a padding object; any value other than the two OAEP codes
   * selects PKCS#1.
   */
  private int mPaddingType = PADDING_TYPE_PKCS1;

  private static final int PADDING_TYPE_PKCS1 = 5;

  private static final int PADDING_TYPE_OAEP_SHA_1 = 8;

  private static final int PADDING_TYPE_OAEP_SHA_256 = 9;

  private Key mKey;

  /**
   * Modulus length in bytes, rounded up; every block and output size derives from it.
   */
  private int mKeysize;

  private Padding mPadding;

  /**
   * Accumulates input between init or the last doFinal and the next doFinal.
   */
  private ByteArrayOutputStream mBaos = new ByteArrayOutputStream();

  public RSACipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
    // The no-argument form selects OAEP with SHA-1.
    this(ECB, PADDING_TYPE_OAEP_SHA_1);
  }

  public RSACipher(int padding) throws NoSuchAlgorithmException, NoSuchPaddingException {
    this(ECB, padding);
  }

  public RSACipher(int mode, int padding) throws NoSuchAlgorithmException, NoSuchPaddingException {
    // RSA here works on one block, so blockMode is fixed to ECB. Cipher.getInstance passes padding
    // code 1 by default, which init maps to PKCS#1.
    this.blockMode = ECB;
    this.mPaddingType = padding;
  }

  public void setOption(String type, Object object) {
  }

  public void init(int mode, Object object) throws InvalidKeyException {
    this.mode = mode;
    Key key = (Key) object;
    SecureRandom random = new SecureRandom();

    int modulusLength = 0;

    // Public keys are accepted only for ENCRYPT and private keys only for DECRYPT, which is what
    // lets encrypt and decrypt cast mKey without further checks.
    if (key instanceof RSAPublicKey) {
      if (mode != ENCRYPT) {
        throw new InvalidKeyException("Public keys can only be used for encryption.");
      }
      RSAPublicKey pubKey = (RSAPublicKey) key;
      modulusLength = pubKey.getModulus().bitLength();
    } else if (key instanceof RSAPrivateKey) {
      if (mode != DECRYPT) {
        throw new InvalidKeyException("Private keys can only be used for decryption.");
      }
      RSAPrivateKey privKey = (RSAPrivateKey) key;
      modulusLength = privKey.getModulus().bitLength();
    } else {
      throw new InvalidKeyException("Key must be an RSA key.");
    }
    // Example: a 2048-bit modulus gives 256 bytes, and a 2047-bit one still gives 256.
    mKeysize = (modulusLength + 7) / 8;

    if (mPaddingType == PADDING_TYPE_OAEP_SHA_1) {
      mPadding = new OAEPPadding(random);
    } else if (mPaddingType == PADDING_TYPE_OAEP_SHA_256) {
      try {
        // The same SHA-256 algorithm is used for both digests handed to OAEPPadding.
        mPadding = new OAEPPadding(random, MessageDigest.getInstance("SHA-256"),
            MessageDigest.getInstance("SHA-256"));
      } catch (Exception ignore) {
      }
    } else {
      mPadding = new PKCS1Padding(random);
    }

    mKey = key;
    // Clearing the buffer drops any input gathered before this init.
    mBaos.reset();
  }

  protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
      throws IllegalBlockSizeException, BadPaddingException, ShortBufferException {

    this.engineUpdate(input, inputOffset, inputLen);

    byte[] output;
    if (this.mode == ENCRYPT) {
      output = this.encrypt();
    } else {
      output = this.decrypt();
    }
    // Clearing after the operation makes the next doFinal start from an empty buffer.
    mBaos.reset();
    return output;
  }

  protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output,
      int outputOffset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {

    byte[] buffer = this.engineDoFinal(input, inputOffset, inputLen);
    // Output space is checked only after the operation has run on the buffered input.
    if (output.length - outputOffset < buffer.length) {
      throw new ShortBufferException("Output longer than buffer.");
    }

    System.arraycopy(buffer, 0, output, outputOffset, buffer.length);
    return buffer.length;
  }

  /**
   * Example with a 256-byte key: encryption reports 255 as block size and 256 as output size;
   * decryption reports the reverse.
   */
  protected int engineGetBlockSize() {
    if (mode == ENCRYPT) {
      return mKeysize - 1;
    }

    return mKeysize;
  }

  protected byte[] engineGetIV() {
    return null;
  }

  protected int engineGetOutputSize(int param) {
    if (mode == ENCRYPT) {
      return mKeysize;
    }

    return mKeysize - 1;
  }

  protected void engineInit(int param, Key key, SecureRandom secureRandom)
      throws InvalidKeyException {
    try {
      // The null is cast so the AlgorithmParameters overload is chosen; the supplied SecureRandom
      // goes no further, as init creates its own.
      engineInit(param, key, (AlgorithmParameters) null, secureRandom);
    } catch (InvalidAlgorithmParameterException ignore) {
    }
  }

  protected void engineInit(int param, Key key, AlgorithmParameterSpec algorithmParameterSpec,
      SecureRandom secureRandom) throws InvalidKeyException, InvalidAlgorithmParameterException {

    // Throws on every call, so initialising with a parameter spec always fails.
    throw new InvalidAlgorithmParameterException("This cipher does not accept AlgorithmParameterSpecs.");
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    // Parameters and random source are not passed on; only the direction and key reach init.
    init(opmode, (Object) key);
  }

  protected void engineSetMode(String modeName) throws NoSuchAlgorithmException {
    if (!modeName.equalsIgnoreCase("ECB")) {
      throw new NoSuchAlgorithmException("RSA supports only ECB mode.");
    }
  }

  protected void engineSetPadding(String paddingName) throws NoSuchPaddingException {
    // Names are matched case-insensitively, and the chosen code takes effect at the next init.
    if (paddingName.equalsIgnoreCase("PKCS1")
        || paddingName.equalsIgnoreCase("PKCS#1")
        || paddingName.equalsIgnoreCase("PKCS1Padding")) {
      mPaddingType = PADDING_TYPE_PKCS1;
    } else if (paddingName.equalsIgnoreCase("OAEP")
        || paddingName.equalsIgnoreCase("OAEPPadding")) {
      mPaddingType = PADDING_TYPE_OAEP_SHA_1;
    } else if (paddingName.equalsIgnoreCase("OAEP256")
        || paddingName.equalsIgnoreCase("OAEP256Padding")) {
      mPaddingType = PADDING_TYPE_OAEP_SHA_256;
    } else {
      throw new NoSuchPaddingException("Only PKCS1 and OAEP paddings are supported.");
    }
  }

  protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
    // A null input adds nothing. No output exists before doFinal, so this returns null and the
    // other overload reports 0 bytes written.
    if (input != null) {
      mBaos.write(input, inputOffset, inputLen);
    }

    return null;
  }

  protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output,
      int outputOffset) throws ShortBufferException {

    this.engineUpdate(input, inputOffset, inputLen);
    return 0;
  }

  private byte[] encrypt() throws IllegalBlockSizeException {

    byte[] m = mBaos.toByteArray();

    int k = mKeysize;
    // Padding to k-1 bytes keeps the integer below 2^(8(k-1)), which is at most 2^(bits-1) and so
    // below the modulus; with k = 256 the encoded message has 255 bytes.
    byte[] em = mPadding.pad(m, k - 1);

    // Signum 1 reads the bytes as an unsigned big-endian integer.
    BigInteger mInt = new BigInteger(1, em);

    BigInteger cipherInt = RSA.rsaep((RSAPublicKey) mKey, mInt);
    // The ciphertext is always exactly k bytes, left-filled with zeros when the integer is
    // shorter.
    byte[] cData = I2OSP(cipherInt, k);

    return cData;
  }

  private byte[] decrypt() throws BadPaddingException, IllegalBlockSizeException,
      ShortBufferException {

    int k = mKeysize;

    byte[] byteArray = null;

    // Normalize the ciphertext to exactly the key size: left-pad short input, drop one leading byte of long input.
    if (k != mBaos.toByteArray().length) {
      byte[] cData = mBaos.toByteArray();

      byteArray = new byte[mKeysize];

      if (cData.length < mKeysize) {
        Arrays.fill(byteArray, (byte) 0);
        System.arraycopy(cData, 0, byteArray, mKeysize - cData.length, cData.length);
      } else if (cData.length > mKeysize) {
        // Longer input keeps the k bytes that follow its first byte.
        System.arraycopy(cData, 1, byteArray, 0, mKeysize);
      } else {
        throw new IllegalBlockSizeException("Decryption error--data does not match required key size.");
      }
    } else {
      byteArray = mBaos.toByteArray();
    }

    BigInteger cInt = new BigInteger(1, byteArray);

    BigInteger messageInt = RSA.rsadp((RSAPrivateKey) mKey, cInt);

    // The recovered value is taken as k-1 bytes, matching the length encrypt padded to; a value
    // needing k bytes makes I2OSP throw IllegalBlockSizeException.
    byte[] em = I2OSP(messageInt, k - 1);

    byte[] mData = mPadding.unpad(em, 0);

    return mData;
  }

  public byte[] doFinal(byte[] input) throws IllegalBlockSizeException, BadPaddingException,
      ShortBufferException {
    // This overload fulfils Cipher's abstract doFinal and treats the whole array as input.
    return this.doFinal(input, 0, input.length);
  }

  public byte[] doFinal(byte[] input, int inputOffset, int inputLen)
      throws IllegalBlockSizeException, BadPaddingException, ShortBufferException {
    byte[] retValue = this.engineDoFinal(input, inputOffset, inputLen);
    return retValue;
  }

  public int doFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
      throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
    int retValue = this.engineDoFinal(input, inputOffset, inputLen, output, outputOffset);
    return retValue;
  }

  public int getBlockSize() {
    int retValue = this.engineGetBlockSize();
    return retValue;
  }

  public byte[] getIV() {
    byte[] retValue = this.engineGetIV();
    return retValue;
  }

  public int getOutputSize(int param) {
    int retValue = this.engineGetOutputSize(param);
    return retValue;
  }

  public void init(int param, Certificate cert, SecureRandom random) throws InvalidKeyException {
    // Only the certificate's public key is used, so this path succeeds only with ENCRYPT.
    this.engineInit(param, cert.getPublicKey(), random);
  }

  public void init(int param, Certificate cert) throws InvalidKeyException {
    final SecureRandom random = new SecureRandom();
    this.init(param, cert, random);
  }

  public void init(int param, Key key) throws InvalidKeyException {
    // The SecureRandom created here, like any passed in, is not used by init, which makes its own.
    SecureRandom random = new SecureRandom();
    this.engineInit(param, key, random);
  }

  public void init(int param, Key key, SecureRandom secureRandom) throws InvalidKeyException {
    this.engineInit(param, key, secureRandom);
  }

  public void init(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    this.engineInit(opmode, key, params, random);
  }

  public void init(int param, Key key, AlgorithmParameterSpec algorithmParameterSpec,
      SecureRandom secureRandom) throws InvalidKeyException, InvalidAlgorithmParameterException {
    this.engineInit(param, key, algorithmParameterSpec, secureRandom);
  }

  public void setPadding(String paddingName) throws NoSuchPaddingException {
    this.engineSetPadding(paddingName);
  }

  public byte[] update(byte[] input) {
    return this.update(input, 0, input.length);
  }

  public byte[] update(byte[] input, int inputOffset, int inputLen) {

    byte[] retValue = this.engineUpdate(input, inputOffset, inputLen);
    return retValue;
  }

  public int update(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
      throws ShortBufferException {

    int retValue = this.engineUpdate(input, inputOffset, inputLen, output, outputOffset);
    return retValue;
  }

  // Converts a non-negative integer to a big-endian octet string of exactly k bytes.
  private static byte[] I2OSP(BigInteger c, int k) throws IllegalBlockSizeException {

    // toByteArray gives a minimal two's-complement form, which adds a leading zero byte when the
    // top bit is set; 0x80 becomes [0x00, 0x80] and is trimmed to [0x80].
    byte[] b = c.toByteArray();

    // For zero, toByteArray gives [0x00], which trims to an empty array, so the result is k zero
    // bytes.
    if (b[0] == 0) {
      byte[] temp = new byte[b.length - 1];
      System.arraycopy(b, 1, temp, 0, temp.length);
      b = temp;
    }
    // An integer needing more than k bytes cannot be represented; anything shorter is
    // right-aligned in a zero-filled k-byte array.
    if (b.length > k) {
      throw new IllegalBlockSizeException("BigInteger too large.");
    } else if (b.length == k) {
      return b;
    } else {
      byte[] result = new byte[k];
      System.arraycopy(b, 0, result, k - b.length, b.length);
      return result;
    }
  }
}
