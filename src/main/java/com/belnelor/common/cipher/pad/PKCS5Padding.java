package com.belnelor.common.cipher.pad;

import javax.crypto.ShortBufferException;

/**
 * PKCS#5 padding
 * <p>
 * This padding scheme pads the message block so that the value of each trailing
 * byte added to the message is equal to the total of the number of bytes of
 * padding added.
 *
 * For example, if the original unpadded message was has the following
 * byte-stream <i>0xA0 0xA1 0xA2 0xA3</i> and the block size is <i>8</i>, then the
 * resulting padded message will be <i>0xA0 0xA1 0xA2 0xA3 0x04 0x04 0x04 0x04</i>.
 */
public final class PKCS5Padding extends Padding {
    public int getPaddingType() {
        return Padding.PKCS5;
    }

    /**
     * Pad data in the PKCS5 style, which involves filling all remaining bytes
     * with bytes indicating the total number of bytes of padding added.
     *
     * @param val The data that needs to be padded
     * @param blockSize The block size the padded length is a multiple of.
     * @return A byte array of padded data
     */
    public byte[] pad(byte[] val, int blockSize) {
        byte[] dest;
        int pos = (val.length) % blockSize;
        int padbytes = blockSize - pos;
        dest = new byte[val.length + padbytes];
        System.arraycopy(val, 0, dest, 0, val.length);

        for (int i = val.length; i < dest.length; i++) {
            dest[i] = (byte)(padbytes & 0xFF);
        }

        return dest;
    }

    /**
     * Unpad data that has been padded in the PKCS5 style.
     *
     * @param val The padded data
     * @param blockSize The block size; the padding value must not exceed it
     * @return A byte array of data with the padding removed
     * @throws ShortBufferException If the input data is not valid PKCS5 padded data
     */
    public byte[] unpad(byte[] val, int blockSize) throws ShortBufferException {
        byte[] dest;
        int padVal = val[val.length - 1] & 0xFF;
        int marker = val.length;

        if ((padVal < 1) || (padVal > blockSize)) {
            throw new ShortBufferException();
        }

        for (int i = 0; i < padVal; i++) {
            if (val[--marker] != padVal) {
                throw new ShortBufferException();
            }
        }
        dest = new byte[marker];
        System.arraycopy(val, 0, dest, 0, marker);
        return dest;
    }
}
