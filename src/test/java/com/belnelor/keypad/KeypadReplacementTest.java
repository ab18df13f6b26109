package com.belnelor.keypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.common.cipher.wrapper.ARIAWrapper;
import com.belnelor.pluginfree.util.StringUtil;

import org.junit.Test;

public class KeypadReplacementTest {

	@Test
	public void replacedKeysAreRestoredThroughTheEncryptedTable() throws Exception {
		byte[] table = KeypadReplacement.initTable();
		StringBuilder typed = new StringBuilder();
		StringBuilder replaced = new StringBuilder();
		for (char c = '!'; c <= 'z'; c++) {
			byte code = KeypadReplacement.replaceKey(table, (byte) c);
			if (code >= 0) {
				typed.append(c);
				replaced.append((char) code);
			}
		}
		assertTrue(typed.length() > 80);

		// the table as the keypad hands it out: key hex, IV hex, then the table encrypted
		String key = CipherUtil.getSecureRandom(32);
		String iv = CipherUtil.getSecureRandom(16);
		String encrypted = StringUtil.hexEncode(ARIAWrapper.encrypt(CipherUtil.makekey(StringUtil.hexDecode(key)), StringUtil.hexDecode(iv), table));
		assertEquals(typed.toString(), KeypadReplacement.restoreKey(key + iv + encrypted, replaced.toString()));
	}
}
