/*
 * Encrypts or decrypts a whole byte array with the Rijndael block engine in ECB or CBC mode,
 * sixteen bytes at a time. The constructor fixes chaining mode and padding, setOption may replace
 * the IV, and init stores the direction and raw key that each doFinal uses to build a fresh
 * engine. Encryption pads only the last block; decryption chains back through the blocks and
 * unpads the joined result.
 */
package com.belnelor.common.cipher;

import com.belnelor.common.cipher.pad.NoPadding;
import com.belnelor.common.cipher.pad.Padding;
import com.belnelor.common.cipher.pad.ZeroPadding;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

public class RijndaelCipher extends Cipher {

    private static int AES_BLOCK_SIZE = 16;

    /**
     * Default CBC starting vector, copied into a working array on each call so chaining leaves it
     * unchanged.
     */
    private byte[] ivBytes = {
    		(byte)0x6B, (byte)0xEF, (byte)0xDC, (byte)0x7A, (byte)0xE9
    		, (byte)0xF4, (byte)0xDC, (byte)0xF3, (byte)0xCE, (byte)0x28
    		, (byte)0xDA, (byte)0x7B, (byte)0xC8, (byte)0x4B, (byte)0x7B
    		, (byte)0x94
    	};

	public RijndaelCipher(int block, int padding) {

		this.blockMode = block;
		this.padding = Padding.getInstance(padding);
	}

	public void setOption(String type, Object object) {

		// Only the PARAM_IV option with a non-null value is applied; other options are ignored.
		if ((PARAM_IV.equals(type)) && (object != null)) {
			setIV((byte[]) object);
		}
	}

	public void init(int mode, Object object) {

		this.mode = mode;
		
		this.keyBytes = (byte[])object;
	}

	public byte[] doFinal(byte[] databytes) throws
	IllegalBlockSizeException, ShortBufferException, BadPaddingException {
		
		if (this.mode == ENCRYPT) {

			int lastBlockDataSize = databytes.length % AES_BLOCK_SIZE; 
			
			// With zero or no padding, block-aligned input gets no extra padding block.
			int blockCount = 0;
			// ZeroPadding and NoPadding both add no block to aligned input. Example: 32 bytes give
			// 2 blocks with these and 3 with any other padding; empty input gives 0 blocks and an
			// empty result with these.
			if ( (lastBlockDataSize <= 0) && (padding instanceof ZeroPadding || padding instanceof NoPadding) ) {
				blockCount = databytes.length / AES_BLOCK_SIZE;
			} else {
				blockCount = (databytes.length / AES_BLOCK_SIZE) + 1;
			}
			byte[] plainBlock = new byte[AES_BLOCK_SIZE];
			byte[] cipherBlock = new byte[AES_BLOCK_SIZE];


			byte[] encryptBytes = new byte[blockCount * AES_BLOCK_SIZE];

			for (int i = 0; i < encryptBytes.length; i++) {
				encryptBytes[i] = 0;
			}

			Rijndael aes = new Rijndael();
			
			// Key size in bits comes from the array length: 16 bytes give 128.
			aes.makeKey(keyBytes, keyBytes.length * 8);
			
			byte[] szIV = null;

			if (blockMode == CBC) {
				szIV = new byte[AES_BLOCK_SIZE];
				System.arraycopy(ivBytes, 0, szIV, 0, AES_BLOCK_SIZE);
			}

			for (int idx = 0; idx < blockCount; idx++) {
				if (idx < blockCount-1) {
					System.arraycopy(databytes,
							(idx*AES_BLOCK_SIZE),
							plainBlock, 0, AES_BLOCK_SIZE);
				} else {
					// The same test as the block count, so the last block is copied whole exactly
					// when no extra block was added.
					if ( (lastBlockDataSize <= 0) && (padding instanceof ZeroPadding || padding instanceof NoPadding)) {
						System.arraycopy(databytes,
								(idx*AES_BLOCK_SIZE),
								plainBlock, 0, AES_BLOCK_SIZE);
					} else {
						byte[] lastBlock = new byte[lastBlockDataSize];

						System.arraycopy(databytes,
								idx*AES_BLOCK_SIZE, lastBlock, 0, lastBlockDataSize);

						plainBlock = padding.pad(lastBlock, AES_BLOCK_SIZE);		
						// A padding result that is not exactly one block cannot be encrypted, so
						// the call fails here.
						if (plainBlock.length != AES_BLOCK_SIZE) {
							throw new IllegalBlockSizeException("Input length not multiple of " + AES_BLOCK_SIZE + " bytes");
						}
					}
				}

				if (blockMode == CBC) {
					// CBC combines the plaintext with the previous ciphertext, or with the IV for
					// the first block, before encryption.
					CipherUtil.exclusiveOR(AES_BLOCK_SIZE, plainBlock, szIV);
				}
				aes.encrypt(plainBlock, cipherBlock);
				
				if (blockMode == CBC) {
					// The fresh ciphertext becomes the chaining value for the next block.
					System.arraycopy(cipherBlock, 0, szIV, 0, AES_BLOCK_SIZE);
				}

				System.arraycopy(cipherBlock, 0, encryptBytes,
						idx*AES_BLOCK_SIZE, AES_BLOCK_SIZE);
			}

			return encryptBytes;
		} else {

			byte[] buffer = new byte[databytes.length];

			// Only whole 16-byte blocks are decrypted.
			int decryptBlockCount = databytes.length / AES_BLOCK_SIZE ;

			byte[] plainBlock = new byte[AES_BLOCK_SIZE];
			byte[] cipherBlock = new byte[AES_BLOCK_SIZE];
			byte[] szIV = null;

			if (blockMode == CBC) {

				szIV = new byte[AES_BLOCK_SIZE];

				System.arraycopy(ivBytes, 0, szIV, 0, AES_BLOCK_SIZE);
			} 

		    Rijndael aes = new Rijndael();
		    aes.makeKey(keyBytes, keyBytes.length * 8);

			for(int idx = 0 ; idx < decryptBlockCount; idx++) {

				System.arraycopy(databytes, (idx * AES_BLOCK_SIZE),
						cipherBlock, 0, AES_BLOCK_SIZE);

				aes.decrypt(cipherBlock, plainBlock);

				if (blockMode == CBC) {

					// Combination comes after decryption, and szIV is replaced only afterwards
					// because this block still needs the previous ciphertext.
					CipherUtil.exclusiveOR(AES_BLOCK_SIZE, plainBlock, szIV);

					System.arraycopy(cipherBlock, 0, szIV, 0, AES_BLOCK_SIZE);
				}

				System.arraycopy(plainBlock, 0, buffer,
						idx * AES_BLOCK_SIZE, AES_BLOCK_SIZE);
			}

			// Padding is stripped once from the whole joined plaintext.
			return padding.unpad(buffer, AES_BLOCK_SIZE);
		}
	}

	private void setIV(byte[] IV) {
		// Overwrites the start of ivBytes: a shorter IV keeps the rest of the old vector, and one
		// longer than 16 bytes throws IndexOutOfBoundsException.
		System.arraycopy(IV, 0, this.ivBytes, 0, IV.length);
	}
}
