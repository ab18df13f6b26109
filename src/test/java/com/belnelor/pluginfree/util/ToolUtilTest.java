/*
 * Tests three ToolUtil helpers: a one-time code derived from a length, a date and a minute; a
 * login flag kept in the HTTP session; and a cipher call that takes a key index or key, an IV, a
 * mode and two flags. The session is a Mockito mock backed by a map, so setAttribute and
 * getAttribute round-trip.
 */
package com.belnelor.pluginfree.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.junit.Test;

public class ToolUtilTest {

	@Test
	public void otpIsFixedWithinAMinuteAndChangesWithIt() {
		// The same arguments give the same code, and the length argument sets its size.
		String otp = ToolUtil.otpnum(6, 2026, 12, 17, 10, 30);
		assertEquals(6, otp.length());
		assertEquals(otp, ToolUtil.otpnum(6, 2026, 12, 17, 10, 30));
		Set<String> minutes = new HashSet<String>();
		for (int minute = 0; minute < 20; minute++) {
			minutes.add(ToolUtil.otpnum(8, 2026, 12, 17, 10, minute));
		}
		// At least 19 of 20 consecutive minutes give different eight-character codes, so one
		// collision is tolerated.
		assertTrue(minutes.size() >= 19);
		assertTrue(ToolUtil.match(ToolUtil.otpnum()));
		assertFalse(ToolUtil.match(""));
		// A length of 3 yields null rather than a short code.
		assertEquals(null, ToolUtil.otpnum(3));
	}

	@Test
	public void loginIsSetAndCleared() {
		final Map<String, Object> attributes = new HashMap<String, Object>();
		HttpSession session = mock(HttpSession.class);
		when(session.getAttribute(anyString())).thenAnswer(call -> attributes.get(call.getArgument(0)));
		doAnswer(call -> attributes.put(call.getArgument(0), call.getArgument(1))).when(session).setAttribute(anyString(), any());

		// IS_LOGIN reports whether the flag is set, while SET_LOGIN and CLEAR_LOGIN only change
		// it.
		assertFalse(ToolUtil.login(ToolUtil.IS_LOGIN, session));
		ToolUtil.login(ToolUtil.SET_LOGIN, session);
		assertTrue(ToolUtil.login(ToolUtil.IS_LOGIN, session));
		ToolUtil.login(ToolUtil.CLEAR_LOGIN, session);
		assertFalse(ToolUtil.login(ToolUtil.IS_LOGIN, session));
	}

	@Test
	public void cipherDecryptsWhatItEncrypted() throws Exception {
		String iv = "000102030405060708090a0b0c0d0e0f";
		for (String index : new String[] { "nos", "fw", "fm", "fds", "key" }) {
			// With an IV and the last flag on, the output starts with that IV, and decryption with
			// an empty IV reads it back from the front.
			String encrypted = ToolUtil.cipher(index, "", iv, "plain 텍스트", "e", "", false, true);
			assertTrue(encrypted.startsWith(iv));
			assertEquals(index, "plain 텍스트", ToolUtil.cipher(index, "", "", encrypted, "d", "", false, true));
		}
		String hexKey = "00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff";
		// An empty index with a 64-hex-character key uses that key directly.
		String encrypted = ToolUtil.cipher("", hexKey, "", "plain", "e", "", true, false);
		assertEquals("plain", ToolUtil.cipher("", hexKey, "", encrypted, "d", "", true, false));
		// the default IV leads the output when the prefix is asked for, as decryption expects
		encrypted = ToolUtil.cipher("key", "", "", "plain", "e", "", true, true);
		assertEquals("plain", ToolUtil.cipher("key", "", "", encrypted, "d", "", true, true));
		// Without an IV and with both flags off, cipher returns a message string asking for an IV
		// instead of throwing.
		assertEquals("IV 값이 필요합니다.", ToolUtil.cipher("key", "", "", "plain", "e", "", false, false));
		assertEquals("IV 값이 필요합니다.", ToolUtil.cipher("key", "", "", encrypted.substring(32), "d", "", false, false));

		for (String index : new String[] { "aes128", "aes256" }) {
			// aes128 and aes256 round-trip with no IV and both flags off.
			encrypted = ToolUtil.cipher(index, "", "", "plain", "e", "", false, false);
			assertEquals(index, "plain", ToolUtil.cipher(index, "", "", encrypted, "d", "", false, false));
		}
	}
}
