/*
 * Expands a seed into a mask of any length by hashing the seed with a counter. A single
 * MessageDigest is held and reused across every call.
 */
package com.belnelor.common.cipher.pad;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MGF1 mask generation function (RFC 8017 B.2.1) over a MessageDigest.
 */
public class MGF {
    private MessageDigest mDigest;

    /**
     * MGF1 with SHA-1.
     */
    public MGF() {
        try {
            mDigest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("No SHA-1 implementation found.");
        }
    }

    public MGF(MessageDigest md) {
        mDigest = md;
    }

    /**
     * H(seed || I2OSP(counter, 4)) for counter = 0, 1, ..., cut to maskLen bytes.
     */
    public byte[] generateMask(byte[] seed, int maskLen) {
        byte[] mask = new byte[maskLen];
        int hLen = mDigest.getDigestLength();
        // Runs ceil(maskLen / hLen) rounds. With SHA-1 (hLen 20) and maskLen 50, counters 0, 1 and
        // 2 run, and the last copies 10 bytes. A maskLen of 0 gives an empty mask.
        for (int counter = 0, pos = 0; pos < maskLen; counter++, pos += hLen) {
            // Reset so no earlier update leaks into this round's hash.
            mDigest.reset();
            mDigest.update(seed);
            // The counter is encoded as four big-endian bytes.
            mDigest.update(new byte[] { (byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8), (byte) counter });
            byte[] hash = mDigest.digest();
            System.arraycopy(hash, 0, mask, pos, Math.min(hLen, maskLen - pos));
        }
        return mask;
    }
}
