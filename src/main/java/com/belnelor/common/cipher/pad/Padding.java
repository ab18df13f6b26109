package com.belnelor.common.cipher.pad;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * Pad 처리 클래스
 *
 */
public abstract class Padding {
    public static final int NOPAD = 0x01;
    public static final int ANSIX = 0x02;
    public static final int ZERO = 0x03;
    public static final int ISO = 0x04;
    public static final int PKCS1 = 0x05;
    public static final int PKCS5 = 0x06;
    public static final int PKCS7 = 0x07;
    public static final int OAEP = 8;
    public static final int OAEP256 = 9;

    /**
     * 인스턴스 얻기
     * @return Padding getInstacne
     */
    public static Padding getInstance() {
        return Padding.getInstance(NOPAD);
    }

    /**
     * Padding 인스턴스 얻기
     * @param type
     * @return Padding getInstance
     */
    public static Padding getInstance(int type) {
        Padding pad = null;

        if (type == Padding.NOPAD) {
            pad = new NoPadding();
        } else if (type == Padding.ZERO) {
            pad = new ZeroPadding();
        } else if (type == Padding.ANSIX) {
            pad = new AnsiX923Padding();
        } else if (type == Padding.ISO) {
            pad = null;
        } else if (type == Padding.PKCS1) {
            pad = new PKCS1Padding();
        } else if (type == Padding.PKCS5) {
            pad = new PKCS5Padding();
        } else if (type == Padding.PKCS7) {
            pad = new PKCS7Padding();
        } else if (type == Padding.OAEP || type == Padding.OAEP256) {
            pad = new OAEPPadding();
        } else {
            // default is set to binary(no-pad)
            pad = new NoPadding();
        }

        return pad;
    }

    /**
     * PadType값을 얻기
     * @return int
     */
    public abstract int getPaddingType();

    /**
     * Padding 수행
     * @param val
     * @param blockSize
     * @return byte array
     * @throws javax.crypto.IllegalBlockSizeException
     */
    public abstract byte[] pad(byte[] val, int blockSize)
            throws IllegalBlockSizeException;

    /**
     * Padding 제거
     * @param val
     * @param blockSize
     * @return byte array
     * @throws javax.crypto.ShortBufferException
     */
    public abstract byte[] unpad(byte[] val, int blockSize)
            throws ShortBufferException, BadPaddingException;
}
