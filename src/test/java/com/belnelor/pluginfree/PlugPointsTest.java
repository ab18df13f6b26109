/*
 * Configures every plug point at once in a temporary directory before any test runs, then checks
 * each one in turn: the serialized-map session, the file logger, the translate class together with
 * the reversing user-defined encryption, and the file-backed PIN service. The configuration is
 * static and shared by all four tests. Reverse and Summary are the application classes the
 * configuration names by class name.
 */
package com.belnelor.pluginfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belnelor.pluginfree.interfaces.UserDefinedEncryption;
import com.belnelor.pluginfree.logger.LoggerFactory;
import com.belnelor.pluginfree.modules.PluginFreeCtrl;
import com.belnelor.pluginfree.pinauth.PinAuthService;
import com.belnelor.pluginfree.pinauth.PinAuthServiceFactory;
import com.belnelor.pluginfree.pinauth.PinAuthServiceFileImpl;
import com.belnelor.pluginfree.session.PluginFreeSessionFactory;
import com.belnelor.pluginfree.session.PluginFreeSessionSerializedMapImpl;
import com.belnelor.pluginfree.translate.Translate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The plug points belnelor.properties names: session.management.class, log.management.class,
 * dto.translate.class, the USER_DEFINED interoperate spec and pinauth.service.class.
 */
public class PlugPointsTest {

	/**
	 * Temporary directory holding the log folder and the PIN file; set once in configure and read
	 * by the logger and PIN tests.
	 */
	private static File root;

	/** The application's own encryption for the USER_DEFINED spec. */
	public static class Reverse implements UserDefinedEncryption {
		/**
		 * Returns the input reversed, so "abc" becomes "cba", which the PluginFreeCtrl.encrypt
		 * assertion relies on.
		 */
		public String encrypt(String input) {
			return new StringBuilder(input).reverse().toString();
		}
	}

	/** The application's own translation of the collected data. */
	public static class Summary implements Translate {
		/**
		 * The object the library hands in; get casts it to PluginFreeDTO, so any other type throws
		 * ClassCastException.
		 */
		private final Object source;

		public Summary(Object source) {
			this.source = source;
		}

		/**
		 * Builds the text from the source's simple class name, giving "summary of PluginFreeDTO"
		 * for a plain DTO.
		 */
		public Object get() {
			return "summary of " + ((PluginFreeDTO) source).getClass().getSimpleName();
		}
	}

	@BeforeClass
	public static void configure() throws Exception {
		root = Files.createTempDirectory("pluginfree").toFile();
		// The log folder must exist before the configuration names it as log.file.path, so the
		// file logger has somewhere to write.
		new File(root, "log").mkdirs();
		// Keys and values alternate; the USER_DEFINED spec takes its class from
		// interoperate.with.certificate.key, and the PIN file is kept under
		// pinauth.resources.path.
		Mocks.config(root, "session.management.class", "SESSION_BY_SERIALIZED_MAP", "use.logger", "true", "use.logger.level", "INFO",
				"log.management.class", "LOG_BY_FILE", "log.file.path", new File(root, "log").getPath(), "dto.translate.use", "true",
				"dto.translate.class", Summary.class.getName(), "interoperate.with.certificate.spec", "USER_DEFINED",
				"interoperate.with.certificate.key", Reverse.class.getName(), "pinauth.service.class", PinAuthServiceFileImpl.class.getName(),
				"pinauth.resources.path", root.getPath());
	}

	@Test
	public void serializedMapSessionCarriesTheKeys() throws Exception {
		HttpSession http = Mocks.session();
		// With SESSION_BY_SERIALIZED_MAP configured, the factory must return the serialized-map
		// session, which generate then fills with the keys.
		PluginFreeSession session = PluginFreeSessionFactory.getInstance(PluginFree.makeSessionParameter(http));
		assertTrue(session instanceof PluginFreeSessionSerializedMapImpl);
		E2EClient client = E2EClient.fromKeyIssue(PluginFree.generate(session, "1700000000300"));
		assertEquals("31", PluginFree.decrypt(http, "1700000000300", client.result(), "aa", client.field("31")));
		// In this mode the keys are not kept under the BELNELOR_PLUGINFREE_SESSION_KEY attribute,
		// yet decrypt on the same HTTP session still finds them.
		assertNull(http.getAttribute("BELNELOR_PLUGINFREE_SESSION_KEY"));
	}

	@Test
	public void fileLoggerWritesLevelClassMethodAndMessage() throws Exception {
		LoggerFactory.getInstance().info("SomeClass", "someMethod()", "the message");
		// Reads the first file listed, so the directory is expected to hold the file the logger
		// has just written.
		File[] logs = new File(root, "log").listFiles();
		String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("[INFO]") && log.contains("[SomeClass]") && log.contains("[someMethod()]") && log.contains("the message"));
	}

	@Test
	public void translateClassAndUserDefinedEncryption() {
		// A request on a fresh session with no parameters; the configured Summary class supplies
		// the translation.
		assertEquals("summary of PluginFreeDTO", new PluginFree(Mocks.request(Mocks.session())).translate());
		assertEquals("cba", PluginFreeCtrl.encrypt("abc"));
	}

	@Test
	public void fileBackedPinService() {
		PinAuthService service = PinAuthServiceFactory.getInstance();
		assertTrue(service instanceof PinAuthServiceFileImpl);
		// save returns 1 for the stored record; auth then gives the user for the right PIN and
		// null for 0124.
		assertEquals(1, service.save("user9", "device9", "pin", "0123", "00ff"));
		assertTrue(PinAuthServiceFactory.getInstance().exists("user9", "device9"));
		assertEquals("user9", PinAuthServiceFactory.getInstance().auth("device9", "pin", "0123"));
		assertNull(PinAuthServiceFactory.getInstance().auth("device9", "pin", "0124"));
		// The record lives in pinauth.info.txt under the configured path, and each fresh
		// getInstance call must reach the same stored data until remove deletes it.
		assertTrue(new File(root, "pinauth.info.txt").exists());
		assertEquals(1, PinAuthServiceFactory.getInstance().remove("device9"));
		assertFalse(PinAuthServiceFactory.getInstance().exists("user9", "device9"));
	}
}
