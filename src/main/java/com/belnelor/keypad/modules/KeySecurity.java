package com.belnelor.keypad.modules;

import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * The keypad's key: the session random, the digit arrangement it selects, and the character
 * tables whose keys the subclasses turn into tokens.
 */
public abstract class KeySecurity implements Serializable
{
	private static final long serialVersionUID = -5260263426758609142L;

	/**
	 * Rows 0-3: digits, then the lower-case letters by keyboard row; rows 4-6 the upper case;
	 * row 7 the symbols of the number row by position (1..9, 0); rows 8-10 the symbols under the
	 * q, a and z rows, the space key at [10][7]; row 11 the row 7 symbols by digit value.
	 */
	public static final char[][] KEY_TABLE_ALPHABET = {
		{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' },
		{ 'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p' },
		{ 'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l' },
		{ 'z', 'x', 'c', 'v', 'b', 'n', 'm' },
		{ 'Q', 'W', 'E', 'R', 'T', 'Y', 'U', 'I', 'O', 'P' },
		{ 'A', 'S', 'D', 'F', 'G', 'H', 'J', 'K', 'L' },
		{ 'Z', 'X', 'C', 'V', 'B', 'N', 'M' },
		{ '!', '@', '#', '$', '%', '^', '&', '*', '(', ')' },
		{ '`', '~', '-', '_', '=', '+', '[', ']', '{', '}' },
		{ '\\', '|', ';', ':', '\'', '"', '<', '>', '?' },
		{ ',', '.', '/', '-', '_', '=', '+', ' ' },
		{ ')', '!', '@', '#', '$', '%', '^', '&', '*', '(' }
	};

	/**
	 * The Korean two-set layout on the same keys: rows 0-2 plain, rows 3-5 shifted, rows 6-8 the
	 * alphabet table's symbol rows (the space key at [8][7]).
	 */
	public static final char[][] KEY_TABLE_HANGUL = {
		{ 'ㅂ', 'ㅈ', 'ㄷ', 'ㄱ', 'ㅅ', 'ㅛ', 'ㅕ', 'ㅑ', 'ㅐ', 'ㅔ' },
		{ 'ㅁ', 'ㄴ', 'ㅇ', 'ㄹ', 'ㅎ', 'ㅗ', 'ㅓ', 'ㅏ', 'ㅣ' },
		{ 'ㅋ', 'ㅌ', 'ㅊ', 'ㅍ', 'ㅠ', 'ㅜ', 'ㅡ' },
		{ 'ㅃ', 'ㅉ', 'ㄸ', 'ㄲ', 'ㅆ', 'ㅛ', 'ㅕ', 'ㅑ', 'ㅒ', 'ㅖ' },
		{ 'ㅁ', 'ㄴ', 'ㅇ', 'ㄹ', 'ㅎ', 'ㅗ', 'ㅓ', 'ㅏ', 'ㅣ' },
		{ 'ㅋ', 'ㅌ', 'ㅊ', 'ㅍ', 'ㅠ', 'ㅜ', 'ㅡ' },
		KEY_TABLE_ALPHABET[8],
		KEY_TABLE_ALPHABET[9],
		KEY_TABLE_ALPHABET[10]
	};

	private static final int[] MIXED_VALUES = { 0, 5, 7, 8, 9 };

	private static final int[][] TAIL_ORDERS = { { 0, 1, 2 }, { 0, 2, 1 }, { 1, 0, 2 }, { 1, 2, 0 }, { 2, 0, 1 }, { 2, 1, 0 } };

	protected byte[] randomBytes = null;

	protected int[] tbl = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };

	private int keypadImageIndex = 0;

	/**
	 * Derives everything from the hex random key: randomBytes, the image arrangement (one of
	 * KeyPadInitializer's 120) and the digit table, so each request rebuilds the same keypad.
	 */
	public void setRandom(String random) throws Exception
	{
		randomBytes = StringUtil.hexDecode(random);
		keypadImageIndex = new BigInteger(1, randomBytes).mod(BigInteger.valueOf(120)).intValue();

		// The arrangement is 1,2,3,4,6,a,b,c,d,e: the pair (a, b) of 0,5,7,8,9 in row-major
		// order, then the other three in one of six orders, as KeyPadInitializer builds them.
		int pair = keypadImageIndex / 6;
		int a = MIXED_VALUES[pair / 4];
		int[] rest = new int[4];
		for (int i = 0, n = 0; i < MIXED_VALUES.length; i++) {
			if (MIXED_VALUES[i] != a) {
				rest[n++] = MIXED_VALUES[i];
			}
		}
		int b = rest[pair % 4];
		int[] tail = new int[3];
		for (int i = 0, n = 0; i < 4; i++) {
			if (rest[i] != b) {
				tail[n++] = rest[i];
			}
		}
		int[] order = TAIL_ORDERS[keypadImageIndex % 6];
		// The key at slot k sends the digit shown on it: slot 0 shows e, slot 5 shows a.
		tbl = new int[] { tail[order[2]], 1, 2, 3, 4, a, 6, b, tail[order[0]], tail[order[1]] };
	}

	public int getNumberAt(int slot)
	{
		return tbl[slot];
	}

	/**
	 * @return the index (0..119) of KeyPadInitializer's arrangement for this random key
	 */
	public int getKeypadImageIndex()
	{
		return keypadImageIndex;
	}

	public char getChracterAt(int row, int col)
	{
		return KEY_TABLE_ALPHABET[row][col];
	}

	/**
	 * @return n random bytes as hex
	 */
	public static String getSecureRandom(int n)
	{
		return CipherUtil.getSecureRandom(n);
	}

	public abstract String makeSecureString(int input);

	public abstract String makeSecureString(int row, int col);

	public abstract void makeSecureStrings();

	public abstract String makeInputString(String secureString);

	public abstract String getKeyHashString();
}
