/*
 * Identity padding: pad and unpad both return a new copy of the input at the same length and
 * ignore blockSize.
 */
package com.belnelor.common.cipher.pad;

/**
 * Pad 처리 클래스
 *
 */
public class NoPadding extends Padding {
    public int getPaddingType() {
        return Padding.NOPAD;
    }

    public byte[] pad(byte[] val, int blockSize) {
        byte[] dest = new byte[val.length];
        System.arraycopy(val, 0, dest, 0, val.length);
        return dest;
    }

    public byte[] unpad(byte[] val, int blockSize) {
        byte[] dest = new byte[val.length];
        System.arraycopy(val, 0, dest, 0, val.length);
        return dest;
    }
}
