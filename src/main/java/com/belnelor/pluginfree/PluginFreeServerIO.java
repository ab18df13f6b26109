/*
 * Routes one servlet request to a handler chosen by the "p" parameter, and for several handlers by
 * a second "m" parameter, then writes a script, plain string, PNG image or nothing to the
 * response. Each handler first calls setContentType, which adds a charset only when an encoding
 * other than "NONE" was configured, and setCache, which marks the reply as uncacheable. The work
 * itself goes to PluginFree, PluginFreeKeyPad, PinAuthCtrl, PluginFreeDevice and PluginFreeCtrl.
 * Most handlers swallow exceptions and still write their result, so a failure usually shows up as
 * an empty body. The servlet builds one instance per request, holding that request and response.
 */
package com.belnelor.pluginfree;

import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.pluginfree.modules.PluginFreeCtrl;
import com.belnelor.pluginfree.modules.PluginFreeDevice;
import com.belnelor.pluginfree.modules.PluginFreeKeyPad;
import com.belnelor.pluginfree.pinauth.PinAuthCtrl;
import com.belnelor.pluginfree.util.EncryptUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.SecureRandom;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PluginFreeServerIO {
	private HttpServletRequest request = null;
	private HttpServletResponse response = null;
	/**
	 * "NONE" is a marker meaning the container's default content type and charset are left
	 * untouched.
	 */
	private String encoding = "NONE";
	
	public PluginFreeServerIO(HttpServletRequest request, HttpServletResponse response) {
		this(request, response, "NONE");
	}
	
	public PluginFreeServerIO(HttpServletRequest request, HttpServletResponse response, String encoding) {
		this.request = request;
		this.response = response;
		this.encoding = encoding;
	}
	
	/**
	 * If "p" is missing or unknown, nothing is written. "s" is tested twice: p=s with any "m"
	 * other than "e" serves the script, while p=s&m=e fails the first test and reaches jspSession,
	 * which ends the session.
	 */
	public void io() throws IOException {
		String mode = StringUtil.n2b(request.getParameter("p"), "");
		
		if("s".equals(mode) && !"e".equals(request.getParameter("m"))) {
			this.jspScript(request, response);
		} else if("i".equals(mode)) {
			this.jspIpChecker(request, response);
		} else if("a".equals(mode)) {
			this.jspAddress(request, response);
		} else if("k".equals(mode)) {
			this.jspKey(request, response);
		} else if("r".equals(mode)) {
			this.jspReady(request, response);
		} else if("m".equals(mode)) {
			this.jspRemove(request, response);
		} else if("p".equals(mode)) {
			this.jspKeypad(request, response);
		} else if("s".equals(mode)) {
			this.jspSession(request, response);
		} else if("e".equals(mode)) {
			this.jspSsm(request, response);
		} else if("d".equals(mode)) {
			this.jspDevice(request, response);
		} else if("n".equals(mode)) {
			this.jspRandom(request, response);
		} else if("u".equals(mode)) {
			this.jspPinAuth(request, response);
		} else if("c".equals(mode)) {
			this.jspCrypto(request, response);
		}
	}

	private void setContentType(HttpServletResponse response) {
		this.setContentType(response, "text/plain");
	}
	
	/**
	 * When encoding is "NONE", neither call runs, so the contentType argument is dropped; for
	 * example, jspIpChecker's "text/html" takes effect only when a charset is configured.
	 */
	private void setContentType(HttpServletResponse response, String contentType) {
		if(!"NONE".equals(encoding)) {
			response.setCharacterEncoding(this.encoding);
			response.setContentType(contentType + "; charset=" + this.encoding);
		}
	}
	
	/**
	 * HTTP/1.1 clients get no-cache and older protocols get no-store. An Expires date of 0 (the
	 * epoch) makes the reply already expired for caches that only read Expires.
	 */
	private void setCache(HttpServletRequest request, HttpServletResponse response) {
		if("HTTP/1.1".equals(request.getProtocol())) {
			response.setHeader("Cache-Control", "no-cache");
		} else {
			response.setHeader("Cache-Control", "no-store");
		}
		
		response.setDateHeader("Expires", 0);
	}
	
	private void jspScript(HttpServletRequest request, HttpServletResponse response) throws IOException {
		this.setContentType(response, "text/javascript");
		this.setCache(request, response);
		
		String userAgent = request.getHeader("User-Agent");
		// With no User-Agent header, or an empty one, the generated script uses the browser's own
		// navigator.userAgent expression. Otherwise the header, with its double quotes removed, is
		// wrapped in quotes as a string literal; for example, Mo"z becomes "Moz".
		userAgent = (userAgent == null || "".equals(userAgent) ? "navigator.userAgent" : "\"" + userAgent.replaceAll("\"", "") + "\""); 
		
		StringBuilder builder = new StringBuilder();
		builder.append("/*\n");
		builder.append(" ***************************************************************************\n");
		builder.append(" * belneLor Online Security V1.0\n");
		builder.append(" *\n");
		builder.append(" * For more information on this product, please see\n");
		builder.append(" * http://www.samplesoft.example / http://www.security.example\n");
		builder.append(" *\n");
		builder.append(" * Copyright (c) Sample Soft Co.,Ltd  All Rights Reserved.\n");
		builder.append(" *\n");
		builder.append(" * 본 코드에 대한 모든 권한은 (주)샘플소프트에게 있으며 동의없이 사용/배포/가공할 수 없습니다.\n");
		builder.append(" *\n");
		builder.append(" ***************************************************************************\n");
		builder.append(" */\n");
		// The only executable statement in the generated script defines the global variable nua.
		builder.append("var nua = " + userAgent + ";\n");
		
		PrintWriter out = response.getWriter();
		out.print(builder.toString());
	}
	
	private void jspIpChecker(HttpServletRequest request, HttpServletResponse response) throws IOException {
		this.setContentType(response, "text/html");
		this.setCache(request, response);
		
		PrintWriter out = response.getWriter();
		out.print(request.getRemoteAddr());
	}
	
	private void jspAddress(HttpServletRequest request, HttpServletResponse response) throws IOException {
		this.setContentType(response, "text/html");
		this.setCache(request, response);
		
		String res = "";
		String ip = request.getRemoteAddr();
		String iv = StringUtil.n2b(request.getParameter("z"), "");
		boolean doDefault = false;
		
		// A client-supplied "z" is used as the IV only when it is exactly 32 characters long; a
		// 31-character value or a missing one takes the random fallback below.
		if(StringUtil.isBlank(iv) || iv.length() != 32) {
			doDefault = true;
		} else {
			try {
				// The last argument is false here and true on the fallback path; EncryptUtil
				// decides what that flag changes.
				res = EncryptUtil.encrypt(EncryptUtil.KEY_TYPE.KEY_NPF, iv, ip, false);
			} catch (Exception e1) {
				doDefault = true;
			}
		}
		
		if(doDefault) {
			// This replaces the client's value with a fresh random IV. If this encryption also
			// fails, res keeps its earlier value, which is "" unless the first encryption
			// succeeded.
			iv = CipherUtil.getSecureRandom(16);
			try {
				res = EncryptUtil.encrypt(EncryptUtil.KEY_TYPE.KEY_NPF, iv, ip, true);
			} catch (Exception e2) {
			}
		}
		
		PrintWriter out = response.getWriter();
		out.print(res);
	}
	
	private void jspKey(HttpServletRequest request, HttpServletResponse response) throws IOException {
		this.setContentType(response);
		this.setCache(request, response);
		
		String uniqueId = request.getParameter("id");
		// "id" is passed through as given, possibly null.
		String res = PluginFree.generate(request, uniqueId);
		
		PrintWriter out = response.getWriter();
		out.print(res);
	}
	
	/**
	 * Only sets headers; the body stays empty.
	 */
	private void jspReady(HttpServletRequest request, HttpServletResponse response) {
		this.setContentType(response);
		this.setCache(request, response);
		
		String uniqueId = request.getParameter("id");
		PluginFree.ready(request, uniqueId);
	}
	
	private void jspRemove(HttpServletRequest request, HttpServletResponse response) {
		this.setContentType(response);
		this.setCache(request, response);
		
		String uniqueId = request.getParameter("id");
		PluginFree.finalize(request, uniqueId);
	}
	
	/**
	 * io only calls this method when m is "e", so the check always passes from there. getSession()
	 * creates a session first if none exists, and that session is then invalidated at once.
	 */
	private void jspSession(HttpServletRequest request, HttpServletResponse response) {
		String mode = request.getParameter("m");
		
		if("e".equals(mode)) {
			request.getSession().invalidate();
		}
	}
	
	private void jspKeypad(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String mode = request.getParameter("m");
		mode = (mode == null ? "" : mode);
		
		PluginFreeKeyPad keypad = new PluginFreeKeyPad(request, response, request.getSession());
		String res = "";
		
		// The image branch writes binary output and returns before getWriter is called, because a
		// servlet response cannot use both getOutputStream and getWriter. Any failure is
		// swallowed, which can leave an empty or partial image.
		if("i".equals(mode)) {
			OutputStream os = null;
			
			try {
				BufferedImage bi = keypad.getImage();
				response.setContentType("image/png");
				
				os = response.getOutputStream();
				ImageIO.write(bi, "png", os);
				os.flush();
			} catch (Exception e) {
			} finally {
				if(os != null) {
					try { os.close(); } catch (Exception e1) { }
				}	
			}
			
			return;
		} else if("f".equals(mode)) {
			// Finalizing writes an empty body.
			keypad.finalize();
		} else if("p".equals(mode)) {
			this.setCache(request, response);
			res = keypad.getKey();
		} else if("e".equals(mode)) {
			this.setCache(request, response);
			
			try {
				res = keypad.getCode();
			} catch (Exception e) {
			}
		} else if("s".equals(mode)) {
			try {
				res = keypad.getRefresh();
			} catch (Exception e) {
			}
		} else if("t".equals(mode)) {
			this.setContentType(response);
			this.setCache(request, response);
			try {
				res = keypad.getTable();
			} catch (Exception e) {
			}
		} else if("r".equals(mode)) {
			this.setContentType(response);
			this.setCache(request, response);
			try {
				res = keypad.getReplacement();
			} catch (Exception e) {
			}
		} else if("c".equals(mode)) {
			this.setContentType(response);
			this.setCache(request, response);
			
			try {
				res = keypad.getEncryptReplacement();
			} catch (Exception e) {
			}
		} else if("d".equals(mode)) {
			this.setContentType(response);
			this.setCache(request, response);
			
			try {
				res = keypad.decode();
			} catch (Exception e) {
			}
		}
		
		// Every non-image mode ends here, so headers are set even for modes "f" and "s", which set
		// none earlier. Setting them again replaces the same values, so the repeat changes
		// nothing.
		this.setContentType(response);
		this.setCache(request, response);
		PrintWriter out = response.getWriter();
		out.print(res);		
	}
	
	/**
	 * Only m=p produces output; any other mode writes an empty body without cache or content-type
	 * headers.
	 */
	private void jspSsm(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String mode = request.getParameter("m");
		mode = (mode == null ? "" : mode);
		
		String res = "";
		
		if("p".equals(mode)) {
			this.setCache(request, response);
			this.setContentType(response);
			
			String uuid = StringUtil.n2b(request.getParameter("u"), "");
			res = PluginFree.pem(request, uuid);
		}
		
		PrintWriter out = response.getWriter();
		out.print(res);
	}
	
	/**
	 * The "p" mode matches jspSsm's, and "i" returns the address from PluginFreeDevice. A failed
	 * "e" exchange answers "{}" rather than the "" that unknown modes give.
	 */
	private void jspDevice(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String mode = request.getParameter("m");
		mode = (mode == null ? "" : mode);
		
		String res = "";
		
		if("p".equals(mode)) {
			this.setCache(request, response);
			this.setContentType(response);
			
			String uuid = StringUtil.n2b(request.getParameter("u"), "");
			res = PluginFree.pem(request, uuid);
		} else if("e".equals(mode)) {
			this.setCache(request, response);
			this.setContentType(response);
			
			String uuid   = StringUtil.n2b(request.getParameter("u"), "");
			String rsaresult = StringUtil.n2b(request.getParameter("r"), "");
			String data   = StringUtil.n2b(request.getParameter("d"), "");
			
			try {
				res = PluginFreeDevice.exchange(request, uuid, rsaresult, data);
			} catch (Exception e) { res = "{}"; }
		} else if("i".equals(mode)) {
			this.setCache(request, response);
			this.setContentType(response);
			
			res = PluginFreeDevice.getIpcAddress();
		}
		
		PrintWriter out = response.getWriter();
		out.print(res);
	}
	
	/**
	 * Writes 100 random integers between 0 and 255 as a JSON-style array, such as
	 * "[12,0,255,...]", using SecureRandom.
	 */
	private void jspRandom(HttpServletRequest request, HttpServletResponse response) throws IOException {
		this.setContentType(response);
		this.setCache(request, response);
		
		int arraySize = 100;
		SecureRandom rand = new SecureRandom();
		StringBuilder builder = new StringBuilder();
		String res = "";
		
		builder.append("[");
		
		for(int idx = 0; idx < arraySize; idx++) { 
			if(idx > 0) { builder.append(","); }
			builder.append(Math.abs(rand.nextInt(256)));
		}
		
		builder.append("]");
		res = builder.toString();
		
		PrintWriter out = response.getWriter();
        out.print(res);
	}
	
	/**
	 * A single PinAuthCtrl, built over the current session, serves every mode. An unknown mode
	 * writes an empty body.
	 */
	private void jspPinAuth(HttpServletRequest request, HttpServletResponse response) throws IOException {
		this.setContentType(response);
		this.setCache(request, response);
		
		String mode = request.getParameter("m");
	    mode = (mode == null ? "" : mode);
		
		PinAuthCtrl pinAuth = new PinAuthCtrl(request, response, request.getSession());
		String res = ""; 
		
		if("f".equals(mode)) {
			pinAuth.finalize();
		} else if("p".equals(mode)) {
			res = pinAuth.getKey();
		} else if("e".equals(mode)) {
			try {
				res = pinAuth.getCode();
			} catch (Exception e) {
				// Only this mode reports its failure, as a stack trace on standard error; the
				// other modes swallow exceptions silently.
				e.printStackTrace();
			}
		} else if("c".equals(mode)) {
			try {
				// This replaces the text/plain type from setContentType, and it applies even when
				// encoding is "NONE".
				response.setContentType("text/css");
				res = pinAuth.getCss();
			} catch (Exception e) {
			}
		} else if("x".equals(mode)) {
			try {
				res = pinAuth.exists();
			} catch (Exception e) {
			}
		} else if("s".equals(mode)) {
			try {
				res = pinAuth.save();
			} catch (Exception e) {
			}
		} else if("o".equals(mode)) {
			try {
				res = pinAuth.compare();
			} catch (Exception e) {
			}
		} else if("r".equals(mode)) {
			try {
				res = pinAuth.reset();
			} catch (Exception e) {
			}
		} else if("d".equals(mode)) {
			try {
				res = pinAuth.remove();
			} catch (Exception e) {
			}
		}
		
		PrintWriter out = response.getWriter();
        out.print(res);
	}

	private void jspCrypto(HttpServletRequest request, HttpServletResponse response) throws IOException {
		this.setContentType(response);
		this.setCache(request, response);
		
		String mode = request.getParameter("m");
	    mode = (mode == null ? "" : mode);
	    
	    // Only m=c writes a body. getWriter sits inside the try, so any failure leaves the body
	    // empty.
	    if("c".equals(mode)) {
	    	try {
		    	PrintWriter out = response.getWriter();
		    	out.print(PluginFreeCtrl.getEncryptResult(request, response));
	    	} catch (Exception e) {}
	    }
	}
}
