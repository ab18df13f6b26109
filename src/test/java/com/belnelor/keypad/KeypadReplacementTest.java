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

	@Test
	public void everyPrintableCharacterGetsASlot() {
		// a value that found no free slot would leave a 0 behind; twenty tables make a miss unlikely
		for (int n = 0; n < 20; n++) {
			byte[] table = KeypadReplacement.initTable();
			for (int c = 33; c < 127; c++) {
				assertTrue("no slot for " + c, KeypadReplacement.replaceKey(table, (byte) c) >= 0);
			}
		}
	}
}
