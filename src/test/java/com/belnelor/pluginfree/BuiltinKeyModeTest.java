/*
 * Configures built-in key mode from a temp key file made of the first two lines
 * BuiltinKeyManager.main prints, with their counters stripped. It then checks key issue and
 * decrypt for a current millisecond id, an empty issue for an old id, and keypad key lookup for
 * that old id.
 */
package com.belnelor.pluginfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belnelor.pluginfree.keymanager.BuiltinKeyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Built-in keys: a key file made of BuiltinKeyManager.main's lines (builtin.key.path), and a
 * client id that is a fresh millisecond time stamp.
 */
public class BuiltinKeyModeTest {

	/** Stops main after the given number of lines. */
	private static class Enough extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Replaces System.out with a stream whose println throws Enough after count lines, which stops
	 * main. Enough is swallowed, other exceptions are wrapped, and System.out is restored in the
	 * finally block.
	 */
	private static String mainLines(final int count) {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(bytes) {
			private int lines = 0;

			@Override
			public void println(String line) {
				super.println(line);
				// The line is written before this check, so with count 2 the second line is kept
				// and then main stops.
				if (++lines == count) {
					throw new Enough();
				}
			}
		});
		try {
			BuiltinKeyManager.main(new String[0]);
		} catch (Enough enough) {
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			System.setOut(out);
		}
		return new String(bytes.toByteArray(), StandardCharsets.US_ASCII);
	}

	@BeforeClass
	public static void configure() throws Exception {
		String lines = mainLines(2);
		assertTrue(lines, lines.startsWith("   1 : ") && lines.contains("\n   2 : "));
		File root = Files.createTempDirectory("pluginfree").toFile();
		File keys = new File(root, "builtin.keys");
		// (?m) makes ^ match at each line start, so every counter prefix such as "   1 : " is
		// removed and only the key lines remain.
		Files.write(keys.toPath(), lines.replaceAll("(?m)^ *\\d+ : ", "").getBytes(StandardCharsets.US_ASCII));
		Mocks.config(root, "use.builtin.key", "true", "builtin.key.path", keys.getPath());
	}

	@Test
	public void builtinKeysServeAFreshClientId() throws Exception {
		HttpSession http = Mocks.session();
		String id = String.valueOf(System.currentTimeMillis());
		E2EClient client = E2EClient.fromKeyIssue(PluginFree.generate(http, id));
		assertEquals("5150", PluginFree.decrypt(http, id, client.result(), "aaaa", client.field("5150")));
		// An id far below the current millisecond count gets an empty key issue.
		assertEquals("", PluginFree.generate(http, "1000000000000"));
		// keypad keys are looked up without the time check
		assertNotNull(BuiltinKeyManager.getInstance().keypadKey("1000000000000k1"));
	}
}
