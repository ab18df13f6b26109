/*
 * Hands both padding and unpadding to a PKCS5Padding it holds, and reports its own type as PKCS7.
 */
package com.belnelor.common.cipher.pad;

import javax.crypto.ShortBufferException;

/**
 * PKCS#7 padding: as PKCS#5, for block sizes up to 255 bytes.
 */
public class PKCS7Padding extends Padding {
    private final PKCS5Padding pkcs5 = new PKCS5Padding();

    public int getPaddingType() {
        return Padding.PKCS7;
    }

    public byte[] pad(byte[] val, int blockSize) {
        return pkcs5.pad(val, blockSize);
    }

    public byte[] unpad(byte[] val, int blockSize) throws ShortBufferException {
        return pkcs5.unpad(val, blockSize);
    }
}
