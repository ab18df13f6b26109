/*
 * Pads data with zero bytes to a multiple of the block size, and unpads by stripping all trailing
 * zero bytes.
 */
package com.belnelor.common.cipher.pad;

public class ZeroPadding extends Padding {

    /* (non-Javadoc)
     * @see com.belnelor.common.cipher.pad.Padding#getPaddingType()
     */
    public int getPaddingType() {
        return Padding.ZERO;
    }

    /* (non-Javadoc)
     * @see com.belnelor.common.cipher.pad.Padding#pad(byte[], int)
     */
    public byte[] pad(byte[] pQueue, int pBlockSize) {
        // psQueue 의 길이를 BlockSize 의 배수로 만든다
        int position_in_block = pQueue.length % pBlockSize;
        // position_in_block is below pBlockSize, so padCount runs from 1 to pBlockSize; a 16-byte
        // input with block 16 gets 16 zeros, giving 32 bytes.
        int padCount = pBlockSize - position_in_block;
        if (padCount == 0) {
            return pQueue;
        }

        byte[] dest = new byte[pQueue.length + padCount];
        System.arraycopy(pQueue, 0, dest, 0, pQueue.length);

        for (int i = pQueue.length; i < dest.length; i++) {
            dest[i] = (byte) 0x00;
        }

        return dest;
    }

    public byte[] unpad(byte[] pQueue, int blocksize) {
        // pQueue 의 뒤로부터 : 0x00 앞 부분까지만 가져온다
        byte[] buffer;
        int byteToEnding = 0x00;
        int positionOfEnding;
        int queuelen = pQueue.length;

        // Walks back past every trailing zero, so zeros that ended the original data are removed
        // as well.
        for (positionOfEnding = queuelen - 1; positionOfEnding >= 0 && pQueue[positionOfEnding] == byteToEnding; positionOfEnding--)
            ;

        // An empty or all-zero input comes back as the same array.
        if (positionOfEnding == -1) {
            return pQueue;
        }

        buffer = new byte[positionOfEnding + 1];

        System.arraycopy(pQueue, 0, buffer, 0, positionOfEnding + 1);

        return buffer;
    }
}
