/*
 * Checks the keypad module against one KeyPadInitializer singleton, which is initialized once
 * before any test with a path under target. All four tests share its arrangements and policy. The
 * tests tie each number-keypad slot to the arrangement entry its image shows, round-trip secure
 * tokens for number and alpha keypads, load the default theme's tiles, and capture what two main
 * methods print. tokensDecodeToTheirKeys changes the shared policy and sets its dummy-blank flag
 * back to true in a finally block.
 */
package com.belnelor.keypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belnelor.keypad.model.KeyPadPolicy;
import com.belnelor.keypad.model.KeyPadTheme;
import com.belnelor.keypad.modules.KeyPadBlank;
import com.belnelor.keypad.modules.KeyPadInitializer;
import com.belnelor.keypad.modules.KeyPadThemeLoader;
import com.belnelor.keypad.modules.KeySecurity;
import com.belnelor.keypad.modules.KeySecurityAlpha;
import com.belnelor.keypad.modules.KeySecurityNumber;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the keypad's layouts, images and decode rest on.
 */
public class KeypadTest {

	@BeforeClass
	public static void initialize() {
		KeyPadInitializer.getInstance().init(new File("target/no-themes-here").getPath());
	}

	@Test
	public void eachSlotSendsTheDigitItsImageShows() throws Exception {
		// Maps each slot to an arrangement position. The map is identity except that slots 4 and 5
		// read arrangement entries 5 and 4.
		int[] imageOfSlot = { 0, 1, 2, 3, 5, 4, 6, 7, 8, 9 };
		for (int index = 0; index < 120; index++) {
			KeySecurityNumber keys = new KeySecurityNumber();
			// The random is index + 840 written as twelve hex digits, so index 3 gives
			// 00000000034b; the assertion below requires that value to select image index 3.
			keys.setRandom(String.format("%012x", index + 120 * 7));
			assertEquals(index, keys.getKeypadImageIndex());
			int[] arrangement = KeyPadInitializer.getInstance().getMixedValue(index);
			for (int slot = 0; slot < 10; slot++) {
				// Keys run 1 to 9 then 0, so slot s is read at key (s + 1) % 10: slot 4 reads key
				// 5 and expects arrangement[5], while slot 9 reads key 0.
				assertEquals("arrangement " + index + " slot " + slot, arrangement[imageOfSlot[slot]], keys.getNumberAt((slot + 1) % 10));
			}
		}
	}

	@Test
	public void tokensDecodeToTheirKeys() throws Exception {
		String random = KeySecurity.getSecureRandom(6);
		KeySecurityNumber number = new KeySecurityNumber();
		number.setRandom(random);
		number.makeSecureStrings();
		StringBuilder tokens = new StringBuilder();
		StringBuilder digits = new StringBuilder();
		for (int slot = 0; slot < 10; slot++) {
			tokens.append(number.makeSecureString(number.getNumberAt(slot)));
			digits.append(number.getNumberAt(slot));
		}
		assertEquals(digits.toString(), number.makeInputString(tokens.toString()));

		KeySecurityAlpha alpha = new KeySecurityAlpha();
		alpha.setRandom(random);
		alpha.makeSecureStrings();
		// Each two-int call yields one token, and the five tokens together must decode to the five
		// characters in order.
		assertEquals("Zk ?)", alpha.makeInputString(alpha.makeSecureString(6, 0) + alpha.makeSecureString(2, 7)
				+ alpha.makeSecureString(10, 7) + alpha.makeSecureString(9, 8) + alpha.makeSecureString(11, 0)));

		KeySecurityNumber other = new KeySecurityNumber();
		other.setRandom(KeySecurity.getSecureRandom(6));
		other.makeSecureStrings();
		// A token made from another keypad's random must not decode to a single digit.
		String foreign = other.makeInputString(number.makeSecureString(3));
		assertTrue(foreign, !foreign.matches("[0-9]"));
		// without dummy blanks an unknown token adds nothing
		KeyPadPolicy policy = KeyPadInitializer.getInstance().getPolicy();
		policy.setUseDummyBlank(false);
		try {
			assertEquals("", other.makeInputString(number.makeSecureString(3)));
		} finally {
			// Runs even if the assertion fails, because later tests share this policy.
			policy.setUseDummyBlank(true);
		}
	}

	@Test
	public void defaultThemeLoadsWithItsTiles() {
		KeyPadTheme theme = KeyPadThemeLoader.load(new File("src/main/webapp/WEB-INF/resources/default"));
		assertEquals("default", theme.id());
		BufferedImage digit = (BufferedImage) theme.cutImages("KP_NUMBER_7");
		assertEquals(60, digit.getWidth());
		assertEquals(40, digit.getHeight());
		for (String tile : new String[] { "KB_LOWER_Q", "KB_SPECIAL_L", "KB_SHIFT_ON", "PRE_KB_ENTER", "KP_CLOSE" }) {
			assertNotNull(tile, theme.cutImages(tile));
		}
	}

	@Test
	public void mainsPrintThePolicyAndTheBlankHistogram() {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes));
		try {
			KeyPadInitializer.main(new String[0]);
			KeyPadBlank.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String printed = bytes.toString();
		assertTrue(printed, printed.contains("Default Theme : default"));
		// (?s) lets .* span lines; the printed text must end with a bracketed list of six
		// integers.
		assertTrue(printed, printed.trim().matches("(?s).*\\[\\d+, \\d+, \\d+, \\d+, \\d+, \\d+\\]"));
	}
}
