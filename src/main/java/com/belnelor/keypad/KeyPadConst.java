package com.belnelor.keypad;

import com.belnelor.keypad.modules.KeySecurity;

import java.util.HashMap;
import java.util.Map;

public class KeyPadConst {

	private static final String[] CODES = { "delete", "clear", "close", "refresh", "upper", "lower", "special", "space", "confirm", "shift", "hide", "link", "button" };

	private static final String[] LABELS_EN = { "Delete", "Clear", "Close", "Refresh", "Upper case", "Lower case", "Special characters", "Space", "Confirm", "Shift", "Hide", "Link", "Button" };

	private static final String[] LABELS_KO = { "삭제", "전체삭제", "닫기", "재배열", "대문자", "소문자", "특수문자", "띄어쓰기", "입력완료", "쉬프트", "숨기기", "링크", "버튼" };

	private static final Map<String, String> EN = new HashMap<String, String>();

	private static final Map<String, String> KO = new HashMap<String, String>();

	static {
		for (int i = 0; i < CODES.length; i++) {
			EN.put(CODES[i], LABELS_EN[i]);
			KO.put(CODES[i], LABELS_KO[i]);
		}
	}

	/**
	 * Only the floating layer ("l") has a close key.
	 */
	public static boolean isCloseType(String showType) {
		return "l".equals(showType);
	}

	/**
	 * The use-YN types: f (field), t (toggle), c (checkbox), r (radio).
	 */
	public static boolean isAvailableUseYnType(String type) {
		return "f".equals(type) || "t".equals(type) || "c".equals(type) || "r".equals(type);
	}

	/**
	 * Spoken label of a function key; KO and KOARIA in Korean, the other languages in English.
	 */
	public static String getLabel(String lang, String code) {
		String label = (lang != null && lang.startsWith("KO") ? KO : EN).get(code);
		return label == null ? "" : label;
	}

	/**
	 * Spoken label of the alphabet table's key.
	 */
	public static String getLabel(String lang, int row, int col) {
		return label(lang, KeySecurity.KEY_TABLE_ALPHABET, row, col);
	}

	/**
	 * Spoken label of the Korean table's key (rows 0-8); row 10 is the number row's symbol by
	 * position and row 11 by digit, as in the alphabet table.
	 */
	public static String getKoreanLabel(String lang, int row, int col) {
		if (row == 10) {
			return label(lang, KeySecurity.KEY_TABLE_ALPHABET, 7, col);
		} else if (row == 11) {
			return label(lang, KeySecurity.KEY_TABLE_ALPHABET, 11, col);
		}
		return label(lang, KeySecurity.KEY_TABLE_HANGUL, row, col);
	}

	private static String label(String lang, char[][] table, int row, int col) {
		if (row < 0 || row >= table.length || col < 0 || col >= table[row].length) {
			return "";
		}
		return table[row][col] == ' ' ? getLabel(lang, "space") : String.valueOf(table[row][col]);
	}

	/**
	 * Key code of a number key ("KOnumberKeyCode"): the digit's character code.
	 */
	public static String getKeyCode(String table, String label) {
		return label == null || label.isEmpty() ? "" : String.valueOf((int) label.charAt(0));
	}

	/**
	 * Key code of the alphabet table's key: its character code.
	 */
	public static String getKeyCode(String table, int row, int col) {
		char[][] keys = KeySecurity.KEY_TABLE_ALPHABET;
		return row < 0 || row >= keys.length || col < 0 || col >= keys[row].length ? "" : String.valueOf((int) keys[row][col]);
	}
}
