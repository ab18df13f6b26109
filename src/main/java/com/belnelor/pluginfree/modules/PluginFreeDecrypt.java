package com.belnelor.pluginfree.modules;

import com.belnelor.common.cipher.Cipher;
import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.common.cipher.pad.Padding;
import com.belnelor.common.cipher.wrapper.ARIAWrapper;
import com.belnelor.common.cipher.wrapper.RijndaelWrapper;
import com.belnelor.pluginfree.util.PKIUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.security.PrivateKey;

/**
 * 데이터를 복호화하기 위한 모듈이다.
 * 
 */
public class PluginFreeDecrypt {
	
	/**
	 * 데이터를 복호화하기 위해 사용되는 대칭키
	 */
	private byte[] keybytes = null;
	
	/**
	 * PluginFreeDecrypt를 생성한다.
	 * 
	 * @param privateKey   클라이언트 랜덤키를 복호화하기 위해 사용되는 개인키
	 * @param plainServerRandomKeyBytes   서버 랜덤키
	 * @param encodedClientRandomKeyBytes   암호화된 클라이언트 랜덤키
	 */
	public PluginFreeDecrypt(PrivateKey privateKey, byte[] plainServerRandomKeyBytes, byte[] encodedClientRandomKeyBytes) {
		super();
		try {
			byte[] saltBytes = PKIUtil.makeSalt(plainServerRandomKeyBytes);						
			
			Cipher cipher	= Cipher.getInstance(Cipher.RSA_CIPHER, Cipher.ECB, Padding.OAEP256);
			cipher.init(Cipher.DECRYPT, privateKey);
			byte[] clientRandomKeyBytes = cipher.doFinal(encodedClientRandomKeyBytes);
			
			byte[] encryptSourceKeyBytes = new byte[plainServerRandomKeyBytes.length + clientRandomKeyBytes.length];
			System.arraycopy(saltBytes, 0, encryptSourceKeyBytes, 0, saltBytes.length);
			System.arraycopy(clientRandomKeyBytes, 0, encryptSourceKeyBytes, plainServerRandomKeyBytes.length, clientRandomKeyBytes.length);
			
			keybytes = CipherUtil.makekey(encryptSourceKeyBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * PluginFreeDecrypt를 생성한다.
	 * 
	 * @param privateKey   클라이언트 랜덤키를 복호화하기 위해 사용되는 개인키
	 * @param encodedClientRandomKeyBytes   암호화된 클라이언트 랜덤키
	 */
	public PluginFreeDecrypt(PrivateKey privateKey, byte[] encodedClientRandomKeyBytes) {
		super();
		try {
			Cipher cipher = Cipher.getInstance(Cipher.RSA_CIPHER, Cipher.ECB, Padding.PKCS1);
			cipher.init(Cipher.DECRYPT, privateKey);
			byte[] clientRandomKeyBytes = cipher.doFinal(encodedClientRandomKeyBytes);
			
			keybytes = StringUtil.hexDecode(new String(clientRandomKeyBytes));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 데이터를 복호화한다.
	 * 
	 * @param src  복호화할 데이터
	 * @return  복호화된 데이터
	 */
	public String decrypt(String src) {
		return decrypt(src, null, true);
	}
	
	/**
	 * 데이터를 복호화한다.
	 * 
	 * @param src  복호화를 진행할 데이터
	 * @param kscModeFlag  KSC5601로 변환 여부
	 * @return  복호화된 데이터
	 */
	public String decrypt(String src, boolean kscModeFlag) {
		return decrypt(src, null, kscModeFlag);
	}
	
	/**
	 * 데이터를 복호화한다.
	 * 
	 * @param src  복호화를 진행할 데이터
	 * @param iv  hex 인코딩된 시작 벡터, null 또는 빈 문자열이면 기본 시작 벡터 사용
	 * @param kscModeFlag  KSC5601로 변환 여부
	 * @return  복호화된 데이터
	 */
	public String decrypt(String src, String iv, boolean kscModeFlag) {
		String ret = src;
		
		if(ret != null && !"".equals(ret)) {
			byte[] databytes = null;
			
			try {
				databytes = StringUtil.hexDecode(src);
			} catch (Exception e) {
				return null;
			}
			
			try {
				byte[] ivbytes = ARIAWrapper.getDefaultIV();
				
				if(iv != null && !"".equals(iv)) {
					ivbytes = StringUtil.hexDecode(iv);
				}
				
				ret = new String(ARIAWrapper.decrypt(keybytes, ivbytes, databytes));
				
				if(kscModeFlag) {
					try {
						ret = new String(ret.getBytes("KSC5601"), "UTF-16LE");
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				// ARIA 복호화에 실패하면 StringUtil.decrypt로 다시 복호화한다
				try {
					ret = StringUtil.decrypt("01", src);
					if(kscModeFlag) {
						try {
							ret = new String(ret.getBytes("KSC5601"), "UTF-16LE");
						} catch (Exception e1) {
						}
					}
				} catch (Exception e1) {
					return null;
				}
			}
		}

		return ret;
	}
	
	/**
	 * 데이터를 복호화한다.
	 * 
	 * @param src  복호화할 데이터
	 * @param iv  hex 인코딩된 시작 벡터, null 또는 빈 문자열이면 기본 시작 벡터 사용
     * @param kscModeFlag  KSC5601로 변환 여부
	 * @param mode 복호화 알고리즘 
	 * @return  복호화된 데이터
	 */
	public String decrypt(String src, String iv, boolean kscModeFlag, String mode) {
		if(!mode.equalsIgnoreCase("AES")) {
			return decrypt(src, iv, kscModeFlag);
		}
				
		String ret = src;		
		if(ret != null && !"".equals(ret)) {
			byte[] databytes = null;
			
			try {
				databytes = StringUtil.hexDecode(src);
			} catch (Exception e) {
				return null;
			}
			
			try {
				byte[] ivbytes = RijndaelWrapper.getDefaultIV();
				
				if(iv != null && !"".equals(iv)) {
					ivbytes = StringUtil.hexDecode(iv);
				}
				
				ret = new String(RijndaelWrapper.decrypt(2, keybytes, ivbytes, databytes, 6));
				
				if(kscModeFlag) {
					try {
						ret = new String(ret.getBytes("KSC5601"), "UTF-16LE");
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {	
				System.out.println("EXception 1");
				e.printStackTrace();
				// AES 복호화에 실패하면 StringUtil.decrypt로 다시 복호화한다
				try {
					ret = StringUtil.decrypt("01", src);
					if(kscModeFlag) {
						try {
							ret = new String(ret.getBytes("KSC5601"), "UTF-16LE");
						} catch (Exception e1) {
						}
					}
				} catch (Exception e1) {
					return null;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * 데이터를 복호화한다.
	 * 
	 * @param src  복호화할 데이터 
	 * @return  복호화된 데이터
	 */
	public String decryptKeypad(String src) {
		try {
			byte[] databytes = StringUtil.hexDecode(src);
			
			Cipher cipher = Cipher.getInstance(Cipher.AES_CIPHER, Cipher.ECB, Padding.ZERO);
			cipher.init(Cipher.DECRYPT, keybytes);
			
			byte[] plainBytes = cipher.doFinal(databytes);
			
			return new String(plainBytes).trim();
		} catch (Exception e) {
		}
		
		return null;
	}
	
	public String decryptKeypad(String src , String mode) {

		if(!mode.equalsIgnoreCase("AES")) {
			return decryptKeypad(src);
		}
		
		try {
			byte[] databytes = StringUtil.hexDecode(src);
			
			Cipher cipher = Cipher.getInstance(Cipher.AES_CIPHER, Cipher.CBC, Padding.PKCS5);
			cipher.init(Cipher.DECRYPT, keybytes);
			
			byte[] plainBytes = cipher.doFinal(databytes);
			
			return new String(plainBytes).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
		
	/**
	 * 데이터를 복호화한다.
	 * 
	 * @param src  복호화할 데이터 
	 * @return  복호화된 데이터
	 */
	public String decryptSubmit(String src) {
		return decryptKeypad(src);
	}
	
	/**
	 * 데이터를 복호화한다.
	 * 
	 * @param src  복호화할 데이터 
	 * @param mode 복호화 알고리즘 
	 * @return  복호화된 데이터
	 */
	public String decryptSubmit(String src , String mode) {
		return decryptKeypad(src, mode);
	}
	
	/**
	 * 데이터를 복호화한다.
	 * 
	 * @param src  복호화할 데이터 
	 * @return  복호화된 데이터
	 */
	public String decryptDevice(String src) {
		return decryptKeypad(src);
	}
	
	/**
	 * 데이터를 복호화한다.
	 * 
	 * @param src  복호화할 데이터 
	 * @param mode 복호화 알고리즘 
	 * @return  복호화된 데이터
	 */
	public String decryptDevice(String src , String mode) {
		return decryptKeypad(src, mode);
	}
}
