/*
 * Pads to a whole number of blocks and removes the padding by the count in the last byte.
 */
package com.belnelor.common.cipher.pad;

import javax.crypto.ShortBufferException;

/**
 * ANSI X9.23 padding: zero bytes, the last of them holding the count of bytes added.
 */
public class AnsiX923Padding extends Padding {
    public int getPaddingType() {
        return Padding.ANSIX;
    }

    public byte[] pad(byte[] val, int blockSize) {
        // Always adds 1 to blockSize bytes. With block size 16, 13 bytes get 3 added, and 16 bytes
        // get a full 16.
        int padbytes = blockSize - (val.length % blockSize);
        // The new array starts zero-filled, so only the last byte needs setting.
        byte[] dest = new byte[val.length + padbytes];
        System.arraycopy(val, 0, dest, 0, val.length);
        dest[dest.length - 1] = (byte) padbytes;
        return dest;
    }

    public byte[] unpad(byte[] val, int blockSize) throws ShortBufferException {
        int padVal = val.length == 0 ? 0 : val[val.length - 1] & 0xFF;
        // A count of 0, above blockSize or longer than the input raises ShortBufferException.
        if (padVal < 1 || padVal > blockSize || padVal > val.length) {
            throw new ShortBufferException();
        }
        byte[] dest = new byte[val.length - padVal];
        System.arraycopy(val, 0, dest, 0, dest.length);
        return dest;
    }
}
