package com.belnelor.common.cipher.pad;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class OAEPPadding extends Padding {
    private MessageDigest mHasher;

    private int mHLen;

    private SecureRandom mRandom;

    private MGF mMask;

    private byte[] mPBytes;

    /**
     * Create an OAEPPadding object with a SecureRandom of a new
     * SecureRandom instance.
     */
    public OAEPPadding() {
        this(new SecureRandom());
    }

    public int getPaddingType() {
        return Padding.OAEP;
    }

    /**
     * Create an OAEPPadding object with a user given SecureRandom
     * It uses the default "SHA-1" hasher and the default mask generator.
     *
     * @param rand A SecureRandom object to provide a source of randomness.
     *          For this object, the rand parameter is only used to
     *          generate a new seed for use in padding.
     */
    public OAEPPadding(SecureRandom rand) {
        try {
            mHasher = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("No SHA-1 implementation found.");
        }
        mHLen = mHasher.getDigestLength();
        mRandom = rand;
        mMask = new MGF();
    }

    /**
     * Create an OAEPPadding object with a new instance of a
     * SecureRandom object and the given AlgorithmParameters
     * It uses the default "SHA-1" hasher and the default mask generator.
     *
     * @param param A set of parameters for this padding scheme.  If
     *        param is null, then no pSource will be used for OAEP estimation.
     *
     * @throws InvalidAlgorithmParameterException If the parameters cannot
     *         be encoded.
     */
    public OAEPPadding(AlgorithmParameters param)
            throws InvalidAlgorithmParameterException {
        this(param, new SecureRandom());
    }

    /**
     * Create an OAEPPadding object with the given AlgorithmParameters and
     * user-provided SecureRandom
     * It uses the default "SHA-1" hasher and the default mask generator.
     *
     * @param param -- A set of parameters for this padding scheme. If params is
     * null, then no pSource will be used for OAEP estimation.
     * @param rand -- A SecureRandom object to provide a source of randomness.
     * For this object, the rand parameter is only used to generate a new seed
     * for use in padding.
     * @throws InvalidAlgorithmParameterException If the parameters cannot
     * be encoded.
     */
    public OAEPPadding(AlgorithmParameters param, SecureRandom rand)
            throws InvalidAlgorithmParameterException {
        this(rand);

        if (param != null) {
            try {
                mPBytes = param.getEncoded();
            } catch (IOException e) {
                throw new InvalidAlgorithmParameterException(
                        "Bad AlgorithmParameters.");
            }
        }
    }

    /**
     * Create an OAEPPadding object with the given Hasher and Mask Generation Function.
     *
     * @param hasher -- A hashing imlementation for use the pHash value by
     * the data padding function.
     * @param mask -- A MessageDigest object with implementation for use by
     * the OAEP implementation as the function's mask estimator.
     */
    public OAEPPadding(MessageDigest hasher, MessageDigest mask) {
        mHasher = hasher;
        mHLen = mHasher.getDigestLength();
        mRandom = new SecureRandom();
        mMask = new MGF(mask);
    }

    /**
     * Create an OAEPPadding object with the given Hasher, Mask Generation Function,
     * and user-provided SecureRandom
     *
     * @param rand -- A SecureRandom object for generating random data for use
     * in padding
     * @param hasher -- A hashing implementation for use the pHash value by
     * the data padding function.
     * @param mask -- A MessageDigest object with implementation for use by
     * the OAEP implementation as the function's mask estimator.
     */
    public OAEPPadding(SecureRandom rand, MessageDigest hasher,
            MessageDigest mask) {
        mHasher = hasher;
        mHLen = mHasher.getDigestLength();
        mRandom = rand;
        mMask = new MGF(mask);
    }

    /**
     * Create an OAEPPadding object with the given AlgorithmParameters, Hasher,
     * Mask Generation Function, and user-provided SecureRandom
     *
     * @param param -- A set of parameters for this padding scheme. If param is
     * null, then no pSource will be used for OAEP estimation.
     * @param rand -- A SecureRandom object to provide a source of randomness.
     * For this object, the rand parameter is only used to generate a new seed
     * for use in padding.
     * @param hasher -- A hashing implementation for use the pHash value by
     * the data padding function.
     * @param mask -- A MessageDigest object with implementation for use by
     * the OAEP implementation as the function's mask estimator.
     * @throws InvalidAlgorithmParameterException If the parameters cannot
     * be encoded.
     */
    public OAEPPadding(AlgorithmParameters param, SecureRandom rand,
            MessageDigest hasher, MessageDigest mask)
            throws InvalidAlgorithmParameterException {
        this(rand, hasher, mask);

        if (param != null) {
            try {
                mPBytes = param.getEncoded();
            } catch (IOException e) {
                throw new InvalidAlgorithmParameterException(
                        "Bad AlgorithmParameters.");
            }
        }
    }

    /**
     * Add OAEP data padding to the given source data
     *
     * @param source -- A byte array containing data that needs to be padded.
     * @param blockSize -- The desired total size after padding
     * @return A byte array of data with OAEP padding applied.
     * @throws IllegalBlockSizeException If the desired block size is not
     * large enough to add the required padding to the message block.
     */
    public byte[] pad(byte[] source, int blockSize)
            throws IllegalBlockSizeException {
        /*
         * Need to insert padding of the following form
         *
         * EM =  maskedSeed || maskedDB
         *
         * where:
         *      maskedSeed  = seed \xor MGF(maskedDB, hLen)
         * seed is a random byte stream of length "hLen" octets.  pHash is a
         * hash of the algorithm parameters provided in pBytes.  PS is a byte
         * stream of zeroes of length (blockSize - (|M| + 2 * hLen + 1)).
         * M is the input data to be padded.
         *
         * maskedDB = [pHash || PS || 0x01 || M] \xor MGF(seed, blockSize-hLen)
         */

        if (mPBytes == null) {
            mPBytes = new byte[0];
        }

        if (source.length > blockSize - (2 * mHLen) - 1) {
            throw new IllegalBlockSizeException("Message too long.");
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] ps = new byte[blockSize - source.length - (2 * mHLen) - 1];
        byte[] pHash, db, em;

        /*
         * Generate pHash
         */
        mHasher.reset();
        pHash = mHasher.digest(mPBytes);
        /*
         * Create DB
         */
        try {
            baos.write(pHash);
            baos.write(ps);
            baos.write(0x01);
            baos.write(source);
        } catch (IOException e) {
            // Should never happen
        }
        db = baos.toByteArray();

        /*
         * Generate seed
         */
        byte[] seed = new byte[mHLen];
        mRandom.nextBytes(seed);

        /*
         * Create maskedDB
         */
        byte[] dbMask = mMask.generateMask(seed, blockSize - mHLen);
        byte[] maskedDB = xor(db, dbMask);

        /*
         * Create maskedSeed
         */
        byte[] seedMask = mMask.generateMask(maskedDB, mHLen);
        byte[] maskedSeed = xor(seed, seedMask);

        /*
         * Create EM
         */
        baos.reset();

        try {
            baos.write(maskedSeed);
            baos.write(maskedDB);
        } catch (IOException e) {
            // Should never happen
        }
        em = baos.toByteArray();

        return em;
    }

    /**
     * Remove OAEP data padding from the given source data
     *
     * @param source -- A byte array containing data that needs to be padded.
     * @param blockSize -- The total size after unpadding, this is used when the
     *          unpadded message does not contain the unpadded data length.
     * @return byte array of data with OAEP padding removed.
     * @throws BadPaddingException If the block size is not large enough, or
     * no padding source is found in the padded data
     */
    public byte[] unpad(byte[] source, int blockSize)
            throws BadPaddingException {
        byte[] unpad;

        int pos;
        /*
         * EM is of the form maskedSeed || maskedDB
         * where:
         *      maskedSeed  = seed \xor MGF(maskedDB, hLen)
         *      maskedDB = DB \xor MGF(seed, blockSize-hLen)
         *      DB = [pHash || PS || 0x01 || M]
         *      pHash = Hash(pBytes)
         *      PS = ZERO byte stream of length (blockSize - (|M| + 2*hLen + 1))
         *
         */

        if (source.length < (2 * mHLen) + 1) {
            throw new BadPaddingException("Message not properly "
                    + "OAEP-encoded.");
        }

        if (mPBytes == null) {
            mPBytes = new byte[0];
        }

        byte[] maskedSeed = new byte[mHLen];
        System.arraycopy(source, 0, maskedSeed, 0, mHLen);

        byte[] maskedDB = new byte[source.length - mHLen];
        System.arraycopy(source, mHLen, maskedDB, 0, source.length - mHLen);

        /*
         * Create seed
         */
        byte[] seedMask = mMask.generateMask(maskedDB, mHLen);
        byte[] seed = xor(maskedSeed, seedMask);

        /*
         * Create DB
         */
        byte[] dbMask = mMask.generateMask(seed, source.length - mHLen);
        byte[] db = xor(maskedDB, dbMask);

        /*
         * Verify pHash
         */
        mHasher.reset();
        byte[] pHash = mHasher.digest(mPBytes);
        byte[] pHashPrime = new byte[mHLen];
        System.arraycopy(db, 0, pHashPrime, 0, mHLen);

        if (!Arrays.equals(pHash, pHashPrime)) {
            throw new BadPaddingException("Hashing error");
        }

        pos = mHLen;
        while ((db[pos] != 0x01) && (db[pos] == 0)) {
            ++pos;
            if (pos >= db.length) {
                throw new BadPaddingException("No source found "
                        + "after padding.");
            }
        }
        pos++;
        unpad = new byte[db.length - pos];
        System.arraycopy(db, pos, unpad, 0, db.length - pos);
        return unpad;
    }

    /**
     * Logically XOR one byte string with a second.  If the strings are of
     * unequal length, the result has the length of the longer one and its
     * bytes beyond the shorter one are copied unchanged.
     *
     * @param a1 -- Byte array 1
     * @param a2 -- Byte array 2
     * @return a byte array, which is a1 \xor a2.
     */
    private byte[] xor(byte[] a1, byte[] a2) {
        byte[] long_a;
        byte[] short_a;
        if (a1.length > a2.length) {
            long_a = a1;
            short_a = a2;
        } else {
            long_a = a2;
            short_a = a1;
        }

        byte[] res = new byte[long_a.length];
        System.arraycopy(long_a, 0, res, 0, long_a.length);
        for (int i = 0; i < short_a.length; i++) {
            res[i] ^= short_a[i];
        }

        return res;
    }
}
