/*
 * Tests the SafeWeb page protector against a configuration written into a temporary web root. The
 * root holds a properties file listing two policies built from the same rules, and a script
 * template encrypted with KEY_NPF. The filter rewrites HTML that carries the marker comment, and
 * the manager picks a policy by URL. The rule maker collects hashed IDs for page scripts, the
 * static convertor rewrites files on disk, and the loggers append to a file under the root. Setup
 * must finish before any test, since Mocks.config points the library at that root.
 */
package com.belnelor.pluginfree.safeweb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnelor.pluginfree.Mocks;
import com.belnelor.pluginfree.util.EncryptUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SafeWeb with its own configuration: a default policy for every page and a shop policy.
 */
public class SafeWebTest {

	/**
	 * PAGE holds one inline and one external script, the marker comment, and a password field of
	 * the kind the input rules list.
	 */
	private static final String PAGE = "<html><head><script>var total = 1;</script><script src=\"/pay.js\"></script></head><body>"
			+ "<!-- NPPFS SAFE WEB --><form action=\"/pay\"><input type=\"password\" name=\"pw\"></form></body></html>";

	private static File root;

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@BeforeClass
	public static void configure() throws Exception {
		root = Files.createTempDirectory("pluginfree").toFile();
		File safeweb = new File(root, "WEB-INF/safeweb");
		// Paths start with %WEB-INF% under the configured root; the file logger's folder and name
		// give root/logs/safeweb.log, which the last test reads back.
		write(new File(safeweb, "safeweb.properties"), "safeweb.policy.path=%WEB-INF%/safeweb/policy\nsafeweb.policy.list=default,shop\n"
				+ "safeweb.script.path=%WEB-INF%/safeweb/safeweb.js\nsafeweb.uglify.use=false\n"
				+ "safeweb.logging.method=file\nsafeweb.logging.file.class=FILE\nsafeweb.logging.file.params=logs,safeweb.log,100000\n");
		// policy.types sets the order of the types, which the first test expects to find in the
		// script's d list as script, then input.
		String types = "div.bypass.id=bypass\ndiv.dynamic.id=dynamic\npolicy.types=script,input\nscript.action=LOGGING\nscript.method=HASH_CHANGED\n"
				+ "input.action=ALERT\ninput.method=FIXED_CHANGED\ninput.list.type=password\ninput.list.e2efield=on\n";
		write(new File(safeweb, "policy/default.properties"), "policy.uri=www.default.example/*\n" + types);
		// Only shop sets policy.mode=R, which the rule maker test sees rendered as MODE 1.
		write(new File(safeweb, "policy/shop.properties"), "policy.uri=www.shop.example/*\npolicy.mode=R\n" + types);
		// The template is stored in the KEY_NPF encrypted form that EncryptUtil.decrypt(File,
		// File) accepts; its ###...### placeholders are filled per page, for example the policy
		// types go into d and the policy JSON into p.
		write(new File(safeweb, "safeweb.js"), EncryptUtil.encrypt(EncryptUtil.KEY_TYPE.KEY_NPF,
				"var sw = {r : \"###RANDOM###\", f : \"###E2E_FIELD_NAME###\", d : [###DIAGONSE###], p : ###POLICY###};###EVAL######DISABLE_DEBUGGER###", false, true));
		Mocks.config(root, "use.safeweb", "true", "safeweb.properties.path", "%WEB-INF%/safeweb/safeweb.properties");
	}

	@Test
	public void markedPageGetsItsRulesAndTheScript() {
		// The host matches shop's policy.uri, so the shop rules apply; doFilter returns a stream
		// of the rewritten bytes.
		String page = new SafeWebFilter("UTF-8", "/order", "http://www.shop.example/order").doFilter(PAGE.getBytes(StandardCharsets.UTF_8)).toString();
		// Script IDs are SHA-256 of script_ plus the script's position in the page from 1, so
		// PAGE's two scripts get script_1 and script_2.
		String scriptId = StringUtil.sha256("script_1");
		assertTrue(page, page.contains("id=\"" + scriptId + "\""));
		assertTrue(page, page.contains("var SAFEWEB_POLICY = {"));
		assertTrue(page, page.contains(scriptId) && page.contains(StringUtil.sha256("script_2")));
		assertTrue(page, page.contains("d : [\"script\",\"input\"]"));
		assertTrue(page, page.contains("var swCtrl"));
		// the policy goes into the script as it is, with the backslash of its escaped slash
		String script = page.substring(page.indexOf("var sw = {"));
		assertTrue(script, script.contains("www.shop.example\\/*"));
	}

	@Test
	public void unmarkedPagesAndOtherBodiesPassUnchanged() {
		byte[] unmarked = "<html><body><script>x()</script></body></html>".getBytes(StandardCharsets.UTF_8);
		// A page without the marker comes back byte for byte, and so does a non-text body given a
		// null charset.
		assertArrayEquals(unmarked, new SafeWebFilter("UTF-8", "/a", "http://a.example/a").doFilter(unmarked).toByteArray());
		byte[] binary = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2 };
		assertArrayEquals(binary, new SafeWebFilter(null, "/a.png", "http://a.example/a.png").doFilter(binary).toByteArray());
	}

	@Test
	public void policyMatchesItsAddresses() {
		SafeWebPolicy shop = SafeWebManager.getInstance().loadPolicy("shop");
		assertTrue(shop.matches("https://www.shop.example/pay"));
		assertTrue(shop.matches("www.shop.example/"));
		assertFalse(shop.matches("http://www.other.example/pay"));
		assertEquals("shop", SafeWebManager.getInstance().get("http://www.shop.example/cart").getCode());
		// The default policy's URI does not match this host, so get falls back to it when no
		// listed policy matches.
		assertEquals("default", SafeWebManager.getInstance().get("http://www.other.example/").getCode());
	}

	@Test
	public void ruleMakerCollectsThePageRules() {
		SafeWebRuleMaker maker = new SafeWebRuleMaker(SafeWebManager.getInstance().loadPolicy("shop"));
		// make returns the collected rules as text and keeps the rewritten page, which
		// getSafeWebHtml reads.
		String rules = maker.make(PAGE);
		assertTrue(rules, rules.contains(StringUtil.sha256("/pay.js")) || rules.contains("pay.js"));
		assertTrue(maker.getSafeWebHtml().contains(StringUtil.sha256("script_1")));
		// A policy loaded afresh carries none of the page's script IDs.
		assertFalse(SafeWebManager.getInstance().loadPolicy("shop").toJson().contains(StringUtil.sha256("script_1")));
		// toString prints the policy JSON with two-space indents and the slash in the URI escaped.
		assertTrue(maker.toString(), maker.toString().startsWith("{\n  \"URI\" : [\n    \"www.shop.example\\/*\"\n  ],\n  \"MODE\" : 1"));
		// A page with nothing to protect yields an empty string, not an empty JSON object.
		assertEquals("", new SafeWebRuleMaker(SafeWebManager.getInstance().loadPolicy("shop")).make("<html></html>"));
	}

	@Test
	public void staticConvertorWritesProtectedPages() throws Exception {
		File asis = new File(root, "asis");
		File tobe = new File(root, "tobe");
		tobe.mkdirs();
		write(new File(asis, "order.html"), PAGE);
		write(new File(asis, "notes.txt"), "not a page");
		// Only HTML pages are written to tobe, so notes.txt gets no copy.
		new SafeWebStaticConvertor().staticConvertor(asis.getPath(), tobe.getPath());
		String converted = new String(Files.readAllBytes(new File(tobe, "order.html").toPath()), StandardCharsets.UTF_8);
		assertTrue(converted, converted.contains("var SAFEWEB_POLICY = ") && converted.contains("var sw = {r : "));
		// Splitting on the field's name counts its occurrences, proving the conversion writes the
		// password input once.
		assertEquals(converted, 1, converted.split("name=\"pw\"", -1).length - 1);
		assertFalse(new File(tobe, "notes.txt").exists());
	}

	@Test
	public void violationReportIsWritten() throws Exception {
		// getLoggers holds the loggers built from safeweb.logging.method, which here names the
		// file logger.
		for (SafeWebLogger logger : SafeWebManager.getLoggers()) {
			logger.write("violation: script hash changed");
		}
		String log = new String(Files.readAllBytes(new File(root, "logs/safeweb.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("violation: script hash changed"));
	}
}
