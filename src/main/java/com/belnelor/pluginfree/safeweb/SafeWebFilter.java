package com.belnelor.pluginfree.safeweb;

import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.pluginfree.modules.PluginFreeConfig;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Rewrites an HTML page that carries the SafeWeb marker: the page's own rules, the SafeWeb
 * script filled with the policy for its address, and the swCtrl functions go in at the marker.
 * Any other page, and any failure, passes unchanged.
 */
public class SafeWebFilter {

	private static final String SAFE_WEB_BLOCK = "<!-- NPPFS SAFE WEB -->";

	private String charset = null;
	private String uri = null;
	private String url = null;

	public SafeWebFilter(String charset, String uri, String url) {
		this.charset = charset;
		this.uri = uri;
		this.url = url;
	}

	public ByteArrayOutputStream doFilter(byte[] content) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] result = content;
		Charset cs = StandardCharsets.UTF_8;
		try {
			cs = Charset.forName(charset);
		} catch (Exception e) {
			// no charset, or not one: UTF-8
		}
		try {
			String html = new String(content, cs);
			if (PluginFreeConfig.getInstance().isUseSafeWeb() && html.indexOf(SAFE_WEB_BLOCK) >= 0) {
				// the policy whose patterns match the address, or the default one
				SafeWebPolicy policy = SafeWebManager.getInstance().get(url);
				SafeWebRuleMaker maker = new SafeWebRuleMaker(policy);
				String rules = maker.make(html);
				if (rules.length() > 0) {
					StringBuilder block = new StringBuilder(SAFE_WEB_BLOCK + "\n");
					block.append("<script type=\"text/javascript\">\n");
					block.append("var SAFEWEB_POLICY = " + rules + ";\n");
					block.append(SafeWebStatic.make(policy, CipherUtil.getSecureRandom(8)) + "\n");
					block.append("</script>\n");
					block.append(SafeWebStatic.getExternalFunction());
					result = maker.getSafeWebHtml().replace(SAFE_WEB_BLOCK, block.toString()).getBytes(cs);
				}
			}
		} catch (Exception e) {
			result = content;
		}
		out.write(result, 0, result.length);
		return out;
	}
}
