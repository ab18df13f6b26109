/*
 * Encrypts and decrypts byte arrays with the SEED block cipher through Seed128 round-key and block
 * routines. init stores the mode and key, and setOption can replace the instance's initial vector.
 * doFinal pads or unpads with the Padding chosen in the constructor. It runs blocks on their own
 * (block mode 2 chains each block to the previous ciphertext) or hands off to the CFB helpers for
 * block mode 3. Every call rebuilds the round keys from keyBytes and starts chaining from a copy
 * of IV.
 */
package com.belnelor.common.cipher;

import com.belnelor.common.cipher.pad.Padding;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * seed128 Cipher
 *
 */
public class Seed128Cipher extends Cipher {
    private static final int SEED_BLOCK_SIZE = 16;
    /**
     * Per-instance initial vector; doFinal and the CFB helpers copy it into a working buffer, so
     * chaining never changes it between calls.
     */
    private byte[] IV = { 'k', -17, -36, 122, -23, -12, -36, -13, -50, 40,
            -38, 123, -56, 75, 123, -108 };

    /**
     * padMode goes to Padding.getInstance, which returns null for the ISO type; doFinal and the
     * CFB helpers then fall back to no padding.
     */
    public Seed128Cipher(int blockMode, int padMode) {
        this.blockMode = blockMode;
        padding = Padding.getInstance(padMode);
    }

    /**
     * 옵션 설정
     * @param type 옵션 타입 IV
     * @param arg IV타입옵션 값
     * @see com.belnelor.common.cipher.Cipher#setOption(java.lang.String, java.lang.Object)
     */
    public void setOption(String type, Object arg) {
        // Any other option type is ignored; for "IV" the value must be a byte array or the cast
        // throws ClassCastException.
        if ("IV".equals(type)) {
            setIV((byte[]) arg);
        }
    }

    /**
     * 초기화
     * @param encMode 암복호화 모드
     * @param key 암호화키
     * @see com.belnelor.common.cipher.Cipher#init(int, java.lang.Object)
     */
    public void init(int encMode, Object key) {
        // doFinal encrypts only when encMode is 1; any other value decrypts.
        this.mode = encMode;
        this.keyBytes = (byte[]) key;
    }

    /**
     * 암복호화 수행
     * @param message 암복호화 대상 데이터
     * @throws IllegalBlockSizeException
     * @throws ShortBufferException
     * @throws BadPaddingException
     * @see com.belnelor.common.cipher.Cipher#doFinal(byte[])
     */
    public byte[] doFinal(byte[] message)
            throws IllegalBlockSizeException, ShortBufferException,
            BadPaddingException {
        /**
         * Encrypt
         */
        if (1 == this.mode) {
            // block mode 3: CFB
            if (3 == blockMode) {
                return encryptWithCFB(message);
            }

            if (null == padding) {
                padding = Padding.getInstance();
            }

            byte[] encodeData = padding.pad(message, SEED_BLOCK_SIZE);
            // Only NoPadding can leave a partial block here, e.g. a 20-byte message stays 20 bytes
            // and is rejected.
            if (encodeData.length % SEED_BLOCK_SIZE != 0) {
                throw new IllegalBlockSizeException("Input length not multiple of "
                        + SEED_BLOCK_SIZE + " bytes");
            }
            byte[] szIV = null;
            // block mode 2: chaining with the previous cipher block
            if (2 == blockMode) {
                // Works on a copy so the IV field stays the same for later calls.
                szIV = new byte[SEED_BLOCK_SIZE];
                System.arraycopy(this.IV, 0, szIV, 0, SEED_BLOCK_SIZE);
            }

            int pdwRoundKey[] = new int[32];
            // Round keys come from keyBytes, so init must run before doFinal.
            Seed128.SeedRoundKey(pdwRoundKey, keyBytes);
            int blockCount = encodeData.length / SEED_BLOCK_SIZE;
            for (int i = 0; i < blockCount; i++) {
                byte[] isValue = new byte[SEED_BLOCK_SIZE];
                byte[] osValue = new byte[SEED_BLOCK_SIZE];
                System.arraycopy(encodeData, i * SEED_BLOCK_SIZE, isValue, 0,
                        SEED_BLOCK_SIZE);
                if (2 == blockMode) {
                    // Chained mode XORs the plaintext with the previous ciphertext block, or with
                    // the IV for the first block.
                    exclusiveOR(isValue, szIV);
                }

                Seed128.SeedEncrypt(isValue, pdwRoundKey, osValue);
                if (2 == blockMode) {
                    System.arraycopy(osValue, 0, szIV, 0, SEED_BLOCK_SIZE);
                }

                // Ciphertext overwrites the padded buffer in place, so the result keeps the padded
                // length, e.g. 20 bytes with PKCS5 become 32.
                System.arraycopy(osValue, 0, encodeData, i * SEED_BLOCK_SIZE,
                        osValue.length);
            }

            return encodeData;
        }

        /**
         * Decrypt
         */
        if (3 == blockMode) {
            return decryptWithCFB(message);
        }

        byte[] szIV = null;
        if (2 == blockMode) {
            szIV = new byte[SEED_BLOCK_SIZE];
            System.arraycopy(this.IV, 0, szIV, 0, SEED_BLOCK_SIZE);
        }

        int pdwRoundKey[] = new int[32];
        Seed128.SeedRoundKey(pdwRoundKey, keyBytes);
        // The clone leaves the caller's array untouched; blockCount rounds down, so trailing bytes
        // short of a full block are kept as given.
        byte[] decodeData = message.clone();
        int blockCount = decodeData.length / SEED_BLOCK_SIZE;
        for (int i = 0; i < blockCount; i++) {
            byte[] isValue = new byte[SEED_BLOCK_SIZE];
            byte[] osValue = new byte[SEED_BLOCK_SIZE];
            System.arraycopy(decodeData, i * SEED_BLOCK_SIZE, isValue, 0,
                    SEED_BLOCK_SIZE);
            Seed128.SeedDecrypt(isValue, pdwRoundKey, osValue);
            if (2 == blockMode) {
                exclusiveOR(osValue, szIV);
                // isValue is a new array on each pass, so keeping it holds this block's ciphertext
                // for the next block's XOR.
                szIV = isValue;
            }

            System.arraycopy(osValue, 0, decodeData, i * SEED_BLOCK_SIZE,
                    osValue.length);
        }

        if (null == padding) {
            padding = Padding.getInstance();
        }

        return padding.unpad(decodeData, SEED_BLOCK_SIZE);
    }

    /**
     * Same 16-byte size as SEED_BLOCK_SIZE, used by the CFB helpers.
     */
    int CIPHER_BLOCK_SIZE = 128/8;

    /**
     * Full-block CFB: the register starts as the IV, is encrypted into a keystream block, XORed
     * with the plaintext, and the resulting ciphertext becomes the next register value.
     */
    private byte[] encryptWithCFB(byte[] message) throws IllegalBlockSizeException {
        if (null == this.padding) {
            this.padding = Padding.getInstance();
        }

        byte plainBytes[] = this.padding.pad(message, SEED_BLOCK_SIZE);
        int pdwRoundKey[] = new int[32];
        Seed128.SeedRoundKey(pdwRoundKey, keyBytes);
        byte[] szIV = new byte[SEED_BLOCK_SIZE];
        System.arraycopy(this.IV, 0, szIV, 0, SEED_BLOCK_SIZE);
        byte[] retVal = new byte[plainBytes.length];

        // For 20 bytes left unpadded, n is 1 and r is 4: one full block, then only the first 4
        // keystream bytes for the tail.
        int r = plainBytes.length % CIPHER_BLOCK_SIZE;
        int n = plainBytes.length / CIPHER_BLOCK_SIZE;

        byte[] input = new byte[CIPHER_BLOCK_SIZE];
        byte[] output = new byte[CIPHER_BLOCK_SIZE];

        System.arraycopy(szIV, 0, input, 0, CIPHER_BLOCK_SIZE);
        for (int i = 0; i <= n; i++) {
            int len = (i < n) ? CIPHER_BLOCK_SIZE : r;
            if ((i == n) && (0 == r)) {
                break;
            }
            Seed128.SeedEncrypt(input, pdwRoundKey, output);
            int START_BLOCK = i * CIPHER_BLOCK_SIZE;
            System.arraycopy(output, 0, retVal, START_BLOCK, len);
            for (int j = START_BLOCK; j < START_BLOCK + len; j++) {
                retVal[j] = (byte) (retVal[j] ^ plainBytes[j]);
            }
            // Feeding ciphertext back ties each block to every earlier one.
            System.arraycopy(retVal, START_BLOCK, input, 0, len);
        }

        return retVal;
    }

    private byte[] decryptWithCFB(byte[] message) throws ShortBufferException, BadPaddingException {
        int pdwRoundKey[] = new int[32];
        Seed128.SeedRoundKey(pdwRoundKey, keyBytes);
        byte[] szIV = new byte[SEED_BLOCK_SIZE];
        System.arraycopy(this.IV, 0, szIV, 0, SEED_BLOCK_SIZE);

        byte[] retVal = new byte[message.length];
        int n = message.length / CIPHER_BLOCK_SIZE;
        int r = message.length % CIPHER_BLOCK_SIZE;
        byte[] input = new byte[CIPHER_BLOCK_SIZE];
        byte[] output = new byte[CIPHER_BLOCK_SIZE];

        System.arraycopy(szIV, 0, input, 0, CIPHER_BLOCK_SIZE);
        for (int i = 0; i <= n; i++) {
            int len = (i < n) ? CIPHER_BLOCK_SIZE : r;
            if ((i == n) && (0 == r)) {
                break;
            }
            // CFB decryption also calls SeedEncrypt, because the cipher only makes keystream and
            // XOR undoes itself.
            Seed128.SeedEncrypt(input, pdwRoundKey, output);
            int START_BLOCK = i * CIPHER_BLOCK_SIZE;
            System.arraycopy(output, 0, retVal, START_BLOCK, len);
            for (int j = START_BLOCK; j < START_BLOCK + len; j++) {
                retVal[j] = (byte) (retVal[j] ^ message[j]);
            }
            // Feeds back the received ciphertext, which is the same value encryption fed back, so
            // the registers stay in step.
            System.arraycopy(message, START_BLOCK, input, 0, len);
        }

        if (null == this.padding) {
            this.padding = Padding.getInstance();
        }
        return (this.padding.unpad(retVal, SEED_BLOCK_SIZE));
    }

    private void setIV(byte[] IV) {
        // Copies IV.length bytes; a longer array throws ArrayIndexOutOfBoundsException, and a
        // shorter one leaves the remaining old bytes in place.
        System.arraycopy(IV, 0, this.IV, 0, IV.length);
    }

    private void exclusiveOR(byte[] value1, byte[] value2) {
        for (int i = 0; i < SEED_BLOCK_SIZE; i++) {
            // XORs value2 into value1 in place over 16 bytes, keeping the low 8 bits; both arrays
            // need at least 16 bytes.
            value1[i] = Integer.valueOf(value1[i] ^ value2[i]).byteValue();
        }
    }
}
