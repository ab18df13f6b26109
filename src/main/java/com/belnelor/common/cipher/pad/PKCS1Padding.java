package com.belnelor.common.cipher.pad;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * PKCS#1 Padding
 * <P>
 * Pad 처리 클래스
 */
public class PKCS1Padding extends Padding {
    private SecureRandom mRandom;

    /**
     * Create a PKCS1Padding object with a new SecureRandom instance
     */
    public PKCS1Padding() {
        this(new SecureRandom());
    }

    /**
     * Create a PKCS1Padding object with the given SecureRandom
     *
     * @param rand A SecureRandom object to provide a source of randomness.
     * For this object, the rand parameter is used to generate the padding
     * string.
     */
    public PKCS1Padding(SecureRandom rand) {
        mRandom = rand;
    }

    public int getPaddingType() {
        return Padding.PKCS1;
    }

    public byte[] pad(byte[] source, int blockSize)
            throws IllegalBlockSizeException {
        /*
         * Need to generate a block of the following form
         *
         *    EM = 0x02 || PS || 0x00 || M.
         *
         * where PS is a block of at least 8 non-zero octets.  Total length
         * is blockSize.  So first determine PS size and generate that,
         * then concatenate to the final block.
         */

        if (source.length > blockSize - 10) {
            throw new IllegalBlockSizeException("Message is too long.");
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] ps = new byte[blockSize - source.length - 2];
        byte[] em;

        /*
         * These methods may throw an IOException, however since the
         * ByteArrayOutputStream grows as needed so we should never hit
         * those cases, so lets just ignore them
         */

        for (int i = 0; i < ps.length; i++) {
            ps[i] = (byte) (mRandom.nextInt(0xFF) + 1);
        }

        try {
            baos.write(0x02);
            baos.write(ps);
            baos.write(0x00);
            baos.write(source);
        } catch (IOException e) {
            // This exception should never get thrown.
        }
        em = baos.toByteArray();

        return em;
    }

    public byte[] unpad(byte[] source, int blockSize)
            throws BadPaddingException {
        byte[] unpad;

        /*
         * We do know that:
         *   1) the first byte of the padding will be the marker byte 0x02
         *      indicating that the following bytes are random non-zero filler.
         *   2) the filler is terminated by a 0x00 byte.
         *   3) The random filler should be at least 8 bytes, so the source data
         *      will begin at index 10 or later.
         */
        if (source.length < 10) {
            throw new BadPaddingException("Message too short.");
        } else if (source[0] != 2) {
            throw new BadPaddingException("Message not properly formatted.");
        }

        int start = 0;

        while (source[start] != 0) {
            start++;
            if (start >= source.length) {
                throw new BadPaddingException("Bad padding--no marker.");
            }
        }

        start++;

        if (start < 10) {
            throw new BadPaddingException("Bad Padding--not enough padding data.");
        }

        unpad = new byte[source.length - start];
        System.arraycopy(source, start, unpad, 0, unpad.length);

        return unpad;
    }
}
