/*
 * Produces numeric tokens that depend on the minute, uses them to set and check a login marker in
 * the HTTP session, and encrypts or decrypts strings with ARIA or Rijndael chosen by a selector
 * string. Each token overload first reduces a Calendar to the minute. otpnum(int, Calendar) salts
 * that millisecond timestamp by hashing it and picking bytes, seeds SHA1PRNG with the result and
 * draws the digits. match compares a given token with the current minute's token. login stores an
 * 8-digit token followed by a formatted timestamp, then later rebuilds the token from the parsed
 * timestamp. cipher does not use the token code.
 */
package com.belnelor.pluginfree.util;

import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.common.cipher.wrapper.ARIAWrapper;
import com.belnelor.common.cipher.wrapper.RijndaelWrapper;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class ToolUtil {
	private static final String SESSION_LOGIN_KEY 		= "NOS-TOOL-LOGIN";
		
	/**
	 * Option codes for login; any other value falls through and returns true without touching the
	 * session.
	 */
	public static final int SET_LOGIN = 1;
	public static final int CLEAR_LOGIN = 2;
	public static final int IS_LOGIN = 3;
		
	/**
	 * OTP Token 정보가 현재 시간 기준으로 생성된 값과 일치하는지 확인함.
	 */
	public static boolean match(String otp) {
		return match(otp, 6);
	}
	
	/**
	 * Only the current minute's token is accepted, so a token from the previous minute fails once
	 * the clock passes the minute boundary. A null result from otpnum also yields false.
	 */
	public static boolean match(String otp, int tokenSize) {
		if (StringUtil.isBlank(otp)) {
			return false;
		}
		
		if(otp.equals(otpnum(tokenSize)))
		{
			return true;
		}

		return false;
	}
		
	/**
	 * OTP Token 정보를 생성하여 리턴함.
	 */
	public static String otpnum() {
		return otpnum(6);
	}
	
	/**
	 * OTP Token 정보를 생성하여 리턴함.
	 */
	public static String otpnum(int tokenSize) {		
		Calendar calendar = Calendar.getInstance();		
		calendar.setTime(new Date());
		
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		return otpnum(tokenSize, calendar);
	}
	
	/**
	 * MM is 1-based. MM=3 becomes Calendar month 2 (MARCH), because Calendar months start at 0.
	 */
	public static String otpnum(int tokenSize, int yyyy, int MM, int dd, int HH, int mm) {		
		Calendar calendar = Calendar.getInstance();
		
		calendar.set(Calendar.YEAR, yyyy);
		calendar.set(Calendar.MONTH, MM-1);
		calendar.set(Calendar.DAY_OF_MONTH, dd);
		calendar.set(Calendar.HOUR_OF_DAY, HH);
		calendar.set(Calendar.MINUTE, mm);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		return otpnum(tokenSize, calendar);
	}
	
	public static String otpnum(int tokenSize, Calendar calendar) {		
		// A size outside 4..10 returns null, and so does a missing SHA1PRNG provider.
		if (tokenSize < 4 || tokenSize > 10) return null;
		
		SecureRandom rand = null;  
		try {  
			rand = SecureRandom.getInstance("SHA1PRNG");  
		} catch (NoSuchAlgorithmException ignored) {
		}
		
		if (rand == null) return null;
		
		// Truncating again makes a Calendar passed with seconds set (as login does) give the same
		// seed as a minute-truncated one. This also changes the caller's Calendar.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		// seeding with the salted minute timestamp makes the token depend only on the minute
		long seed = calendar.getTimeInMillis();
		
		seed = salt(seed);
		
		rand.setSeed(seed);		
		
		// number with exactly tokenSize digits
        long range = (long) (9 * Math.pow(10, tokenSize - 1));
        // For tokenSize 6, range is 900000 and the draw falls in 0..899999. Adding 100000 gives
        // 100000..999999, always six digits. The modulo never changes the draw, since the draw is
        // below 10^n. Above Integer.MAX_VALUE (tokenSize 10, range 9e9), nextDouble scaling
        // replaces nextInt.
        long random = (long) (((range > Integer.MAX_VALUE ? (long) (rand.nextDouble() * range) : rand.nextInt((int) range)) % Math.pow(10, tokenSize)) + Math.pow(10, tokenSize - 1));
		
		Long result = Long.valueOf(random);
		
		return result.toString();
	}
	
	public static boolean login(int option, HttpSession session) {		
		// A missing map is created here, but it is only stored back for SET_LOGIN and CLEAR_LOGIN.
		Map<String, String> loginData = (Map<String, String>)session.getAttribute("BELNELOR_PLUGINFREE_SESSION_KEY");
		
		if (loginData == null) {
			loginData = new HashMap<String, String>();
		}
		
		// The stored value is an 8-char token followed by this 17-char timestamp. IS_LOGIN splits
		// it at index 8.
		SimpleDateFormat sdf = new SimpleDateFormat("SSSyyyyddMMmmHHss");
		
		if (SET_LOGIN == option) {
			Date dt = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dt);
			
			// An 8-digit token always lies in 10000000..99999999, so the prefix is exactly 8
			// chars.
			String data = otpnum(8, calendar) + sdf.format(dt);
			
			loginData.put(SESSION_LOGIN_KEY, data);
			
			session.setAttribute("BELNELOR_PLUGINFREE_SESSION_KEY", loginData);
			
		} else if (CLEAR_LOGIN == option) {
			// Storing null instead of removing the entry makes IS_LOGIN see a blank value and
			// return false.
			loginData.put(SESSION_LOGIN_KEY, null);
			
			session.setAttribute("BELNELOR_PLUGINFREE_SESSION_KEY", loginData);
		} else if (IS_LOGIN == option) {
			String data = loginData.get(SESSION_LOGIN_KEY);
			
			if (StringUtil.isBlank(data) || data.length() < 8) {
				return false;
			}
			
			Date date = null;
			
			try {
				// The token is rebuilt for the stored minute, so the check passes whenever prefix
				// and timestamp still agree, whatever time has passed since.
				date = sdf.parse(data.substring(8));
			}
			catch (ParseException e) {
				return false;
			}
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			
			return data.substring(0, 8).equals(otpnum(8, calendar));
		}
		
		// SET_LOGIN, CLEAR_LOGIN and unknown options all report true.
		return true;
	}
	
	/**
	 * 암호화/복호화를 처리함.
	 */
	public static String cipher(String NPIDX, String NPKEY, String NPIV, String DATA, String MODE, String NPALG, boolean useDefaultIv, boolean useIv) throws InvalidKeyException, Exception {
		String npdata = DATA;
		
		byte[] keyData = null;
		byte[] ivData = null;
		
		// Named selectors take fixed EncryptUtil key bytes. The empty selector uses hex NPKEY. Any
		// other selector leaves keyData null, and the aes selectors ignore it.
		if ("nos".equals(NPIDX) || "fw".equals(NPIDX) || "fm".equals(NPIDX) || "fds".equals(NPIDX) || "key".equals(NPIDX) || "".equals(NPIDX)) {
			if ("nos".equals(NPIDX))
				keyData = EncryptUtil.KEY_BYTES_NOS;
			else if ("fw".equals(NPIDX))
				keyData = EncryptUtil.KEY_BYTES_NPN_WINDOWS;
			else if ("fm".equals(NPIDX))
				keyData = EncryptUtil.KEY_BYTES_NPN_MULTI;
			else if ("fds".equals(NPIDX))
				keyData = EncryptUtil.KEY_BYTES_NPF;
			else if ("key".equals(NPIDX))
				keyData = EncryptUtil.KEY_BYTES_NPK;
			else if (NPKEY != null && !"".equals(NPKEY))
				keyData = StringUtil.hexDecode(NPKEY);
		}
		
		// FOR ENCRYPT
		if ("e".equals(MODE)) { 
			if ("nos".equals(NPIDX) || "fw".equals(NPIDX) || "fm".equals(NPIDX) || "fds".equals(NPIDX) || "key".equals(NPIDX) || "".equals(NPIDX)) {
				if (keyData == null) {
					npdata = "암호화키값이 없습니다.";
				}
				else {
					// An empty NPIV uses the ARIA default IV only when useDefaultIv is set.
					// Otherwise the method returns a message instead of ciphertext.
					if ("".equals(NPIV)) {
						if (useDefaultIv) {
							ivData = ARIAWrapper.getDefaultIV();
						}
						else {
							npdata = "IV 값이 필요합니다.";
							return npdata;
						}
					}
					else {
						ivData = StringUtil.hexDecode(NPIV);
					}
					
					// getBytes uses the platform default charset, and the decrypt branch's new
					// String(data) does the same.
					byte[] data = ARIAWrapper.encrypt(keyData, ivData, DATA.getBytes());
					
					if (data == null) {
						npdata = "암호화에 실패하였습니다.";
					}
					else {
						// Prefixing the hex IV lets decrypt read it back as the first 32 hex chars
						// (16 bytes).
						if (useIv) {
							npdata = StringUtil.hexEncode(ivData) + StringUtil.hexEncode(data);
						}
						else {
							npdata = StringUtil.hexEncode(data);
						}
					}
				}
			}
			else if ("aes128".equals(NPIDX) || "aes256".equals(NPIDX)) {
				String key_hex_str = "";
				
				if ("aes128".equals(NPIDX)) {
					// A fresh random key is made on each call and returned as the hex prefix of
					// the output, so the result carries its own key.
					key_hex_str = CipherUtil.getSecureRandom(16);
				}
				else if ("aes256".equals(NPIDX)) {
					key_hex_str = CipherUtil.getSecureRandom(32);
				}
				
				byte[] data = RijndaelWrapper.encrypt(1, StringUtil.hexDecode(key_hex_str), null, DATA.getBytes());
			
				npdata = key_hex_str + StringUtil.hexEncode(data);
			}
		} // FOR DECRYPT
		else if ("d".equals(MODE)) {
			if ("nos".equals(NPIDX) || "fw".equals(NPIDX) || "fm".equals(NPIDX) || "fds".equals(NPIDX) || "key".equals(NPIDX) || "".equals(NPIDX)) {
				if (keyData == null) {
					npdata = "복호화키값이 없습니다.";
				}
				else {
					// Data shorter than 32 chars keeps the NPIV passed in.
					if (useIv && DATA.length() >= 32) {
						NPIV = DATA.substring(0, 32);
						DATA = DATA.substring(32);
					}
					
					if ("".equals(NPIV)) {
						if (useDefaultIv) {
							ivData = ARIAWrapper.getDefaultIV();
						}
						else {
							npdata = "IV 값이 필요합니다.";
							return npdata;
						}
					}
					else {
						ivData = StringUtil.hexDecode(NPIV);
					}
					
					// A null result becomes a message string rather than an exception, as in
					// encryption.
					byte[] data = ARIAWrapper.decrypt(keyData, ivData, StringUtil.hexDecode(DATA));
					
					if (data == null) {
						npdata = "복호화에 실패하였습니다.";
					}
					else {
						npdata = new String(data);
					}
				}
			}
			else if ("aes128".equals(NPIDX) || "aes256".equals(NPIDX)) {
				// the data is led by the hex key the encrypt branch made
				int keyLength = "aes128".equals(NPIDX) ? 32 : 64;
				
				// 32 or 64 hex chars give a 16- or 32-byte key. Mode 1 and a null IV match the
				// encrypt call.
				byte[] data = RijndaelWrapper.decrypt(1, StringUtil.hexDecode(DATA.substring(0, keyLength)), null, StringUtil.hexDecode(DATA.substring(keyLength)));
				
				npdata = new String(data);
			}
		}
		
		// An unknown MODE or selector returns DATA unchanged.
		return npdata;
	}
	
	private static int index(byte no, int len, int offset) {
		// Maps a byte, read unsigned, into offset..offset+len-1. With no=-1, len 24 and offset 8:
		// 255%24=15, which gives 23.
		return ((no & 0xff) % len) + offset;
	}

	private static byte byteAt(byte[] key, int index) {
		 // Uses key[index] to choose a position from 8 to length-1. For a 32-byte SHA-256 digest
		 // that range is 8..31.
		 return key[index(key[index], key.length - 8, 8)];
	}

	private static byte[] getlong(byte[] key) {
		 byte[] ret = new byte[8];
		 int len = ret.length;
		 for (int i = 0; i < len; i++) {
		     ret[i] = byteAt(key, i);
		 }

		 return ret;
	}

	private static long salt(long key) {
		// The seed is MD5-hashed with a prefix, the result is SHA-256-hashed, and eight picked
		// digest bytes form an unsigned number. longValue keeps its low 64 bits, so the seed is
		// negative when the first picked byte has its high bit set.
		String hash = StringUtil.sha256(StringUtil.md5("NOS_OTP_" + key));
		
		byte[] keyBytes = new byte[0];
		try {
			keyBytes = StringUtil.hexDecode(hash);
		}
		catch (Exception ignored) { }
		BigInteger res = new BigInteger(1, getlong(keyBytes));

		return res.longValue();
	}
}
