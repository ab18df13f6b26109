/*
 * Turns an identifier into three reproducible non-negative indices by SHA-256 hashing it,
 * hex-decoding the digest and walking those bytes with the inner cursor class. The same identifier
 * always yields the same RSA, random and keypad indices, which callers reduce modulo their key
 * list sizes.
 */
package com.belnelor.pluginfree.keymanager;

import com.belnelor.pluginfree.util.StringUtil;

public class BuiltinKeyIndexer {
	class BuiltinKeyIndex {
		private byte[] bytes = null;
		private int lastIndex = 0;
		private int length = 0;
		
		public BuiltinKeyIndex(String hex) throws Exception {
			this(StringUtil.hexDecode(hex));
		}
		
		public BuiltinKeyIndex(byte[] bytes) {
			if(bytes == null || bytes.length < 4) {
				throw new RuntimeException("Invalid byte array..");
			}
			
			this.bytes = new byte[bytes.length];
			this.length = bytes.length;
			System.arraycopy(bytes, 0, this.bytes, 0, this.length);
			
			byte[] indexBytes = new byte[4];
			System.arraycopy(bytes, 0, indexBytes, 0, 4);
			// The cursor starts at the value of the first four bytes. For bytes 0,1,2,3 that value
			// is 123, so the first read begins at 123 modulo the array length.
			this.lastIndex = toUnsignedInt(indexBytes);
		}
		
		public int next() {
			byte[] indexBytes = new byte[4];
			for(int idx = 0; idx < 4; idx++) {
				indexBytes[idx] = bytes[(lastIndex + idx) % this.length];
			}
			int index = toUnsignedInt(indexBytes);
			// Each call jumps past the value just read plus four bytes, wrapping around the array.
			// Values stay below 283306, so the sum cannot overflow.
			lastIndex = (lastIndex + index + 4) % this.length;
			return index;
		}
		
		private String toString(byte[] bytes) {
			StringBuilder builder = new StringBuilder();
			
			if(bytes == null) {
				return builder.toString();
			}
			
			builder.append(String.format("%4d", bytes.length) + " => ");
			for(byte b : bytes) {
				builder.append(String.format("[%4d]", b));
			}
			return builder.toString();
		}
		
		private byte[] toByteArray(int value) {
			return new byte[] {
				(byte)(value >> 24),
				(byte)(value >> 16),
				(byte)(value >> 8),
				(byte)value
			};
		}

		private int toInt(byte[] bytes) {
			return bytes[0] << 24
				| (bytes[1] & 0xFF) << 16
				| (bytes[2] & 0xFF) << 8
				| (bytes[3] & 0xFF);
		}

		private int toUnsignedInt(byte[] bytes) {
			int res = 0;
			if(bytes == null) {
				return res;
			}
			for(int i = 0; i < bytes.length; i++) {
				// Weights each byte by ten like a decimal digit rather than packing bits: bytes
				// 1,2,3,4 give 1234, and four 0xFF bytes give 283305.
				res = res * 10 + (0xFF & bytes[i]); 
			}
			return res;
		}
	}
	
	private int keypadIndex = 0;
	private int randomIndex = 0;
	private int RSAIndex = 0;
	
	public BuiltinKeyIndexer(String uuid) throws Exception {
		String hash = StringUtil.sha256(uuid);
		BuiltinKeyIndex ni = new BuiltinKeyIndex(hash);
		// Each next call advances the shared cursor, so swapping these three lines would change
		// which index each key type receives.
		this.RSAIndex = ni.next();
		this.randomIndex = ni.next();
		this.keypadIndex = ni.next();
	}
	
	public int getKeypadIndex() {
		return this.keypadIndex;
	}
	
	public int getRandomIndex() {
		return this.randomIndex;
	}
	
	public int getRSAIndex() {
		return this.RSAIndex;
	}
}
