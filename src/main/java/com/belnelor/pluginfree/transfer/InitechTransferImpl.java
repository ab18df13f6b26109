/*
 * Works in one of two modes, chosen by the constructor argument that init stores. Given an HTTP
 * request, get(name) validates a keypad field and builds the same tagged envelope of session key,
 * UI type, keypad key and encrypted blocks. Given a String, that string is treated as an envelope
 * that also carries a hex private key: get() parses its fields, rebuilds an RSA private key,
 * decrypts each 96-character block and maps the result through the matching keypad layout back to
 * the typed input. findValue extracts each tagged value. The two modes share no state beyond the
 * fields set in init.
 */
package com.belnelor.pluginfree.transfer;

import com.belnelor.keypad.modules.KeyPadCodeFactory;
import com.belnelor.keypad.modules.KeySecurity;
import com.belnelor.keypad.modules.KeySecurityAlpha;
import com.belnelor.keypad.modules.KeySecurityNumber;
import com.belnelor.pluginfree.PluginFree;
import com.belnelor.pluginfree.PluginFreeException;
import com.belnelor.pluginfree.PluginFreeSession;
import com.belnelor.pluginfree.keymanager.KeypadKeyCtrl;
import com.belnelor.pluginfree.modules.PluginFreeCtrl;
import com.belnelor.pluginfree.modules.PluginFreeDecrypt;
import com.belnelor.pluginfree.session.PluginFreeSessionFactory;
import com.belnelor.pluginfree.util.StringUtil;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.servlet.http.HttpServletRequest;

public class InitechTransferImpl extends AbstractTransfer {
	
	private PluginFreeSession session = null;
	private String telegram = null;
    
    public InitechTransferImpl(Object object) throws PluginFreeException {
		super();
		init(object);
    }
	
	@Override
	public void init(Object object) throws PluginFreeException {
		if(object == null)
			throw new PluginFreeException("INIT_ERROR", "초기화를 위한 객체 인자값이 없습니다.");
		
		if(object instanceof HttpServletRequest)
		{
			//setting request
			setRequest((HttpServletRequest) object);
			
            session = PluginFreeSessionFactory.getInstance(request, PluginFree.makeSessionParameter(request));
        }
        else if(object instanceof String)
        {
			// In string mode the request and session stay null, so get skips the request branch
			// and goes straight to parsing this text.
			telegram = (String) object;
        }
		else
			throw new PluginFreeException("OBJECT_ERROR", "초기화를 위한 객체 인자값이 없습니다.");
	}

	@Deprecated
	@Override
	public String getKey() throws PluginFreeException {
		return null;
	}
	
	@Deprecated
	@Override
	public void setKey(String cipherKey) throws PluginFreeException {}
	
	public String get() throws PluginFreeException {
		if(telegram == null)  //미사용 시
			throw new PluginFreeException("STATE_ERROR", "정상적으로 초기화가 완료되지 않았습니다. 초기화를 먼저 진행하십시오.");
		
		// The placeholder name is never read, because with no request get goes straight to parsing
		// the stored text.
		return get("_DUMMY_");
	}

	@Override
	public String get(String name) throws PluginFreeException {
		if(request == null && telegram == null)
			throw new PluginFreeException("STATE_ERROR", "정상적으로 초기화가 완료되지 않았습니다. 초기화를 먼저 진행하십시오.");

		try
		{
			if(request != null)
			{
				String uniqueId = request.getParameter("__E2E_UNIQUE__");

		    String npvKey = request.getParameter("__E2E_KEYPAD__");
		    
				String keypadInfo = request.getParameter("__KI_" + name);
				String useYnValue = null; 
				String hashValue = null;
				String[] infos = null;
				String uuid = null;
				String uiType = null;
				if(!StringUtil.isBlank(keypadInfo))
				{
					try
					{
						infos = PluginFreeCtrl.parseKeypadInfo(keypadInfo);
						useYnValue = request.getParameter(infos[5]);
						hashValue = request.getParameter("__KH_" + infos[0]);
						
						String tempInputNames[] = infos[3].split(",");
						uiType = infos[1];
						uuid = KeyPadCodeFactory.makeUuid(tempInputNames, infos[4]);
					}
					catch (Exception ee) {}
				}
				
				String sessionkey = null;
				
				boolean isKeypad = (!StringUtil.isBlank(npvKey)) ? true : false;
				// Unlike the flag check, a missing keypad key does not throw here; it is checked
				// only when the envelope is written below.
				if(uniqueId == null || "".equals(uniqueId))
					throw new PluginFreeException("STATE_ERROR", "클라이언트 식별값이 없습니다.");                    
		
					if(!"Y".equals(useYnValue)) 
						throw new PluginFreeException("STATE_ERROR", "키패드를 사용중이지 않은 필드입니다.");

					KeypadKeyCtrl keypadKeyCtrl = new KeypadKeyCtrl(session, uniqueId, uuid, false);
        	sessionkey = keypadKeyCtrl.randomKey();
				
				if (StringUtil.isBlank(sessionkey)) {
					throw new PluginFreeException("STATE_ERROR", "세션에 키패드 키값이 없습니다.");
				}
				if (StringUtil.isBlank(hashValue)) {
					throw new PluginFreeException("STATE_ERROR", " 키패드 입력값이 없습니다.");
				}
				if ("k".equals(uiType)) {
					throw new PluginFreeException("STATE_ERROR", "복호화 가능한 키패드가 아닙니다.(예, 한글키패드)");
				}
				
				int length = 0;  
				final int KEYPAD_ENCTYPT_BLOCK_SIZE = 96;
				if(hashValue.length() > 0 && (hashValue.length() % KEYPAD_ENCTYPT_BLOCK_SIZE) == 0)
				{
					length = hashValue.length()/KEYPAD_ENCTYPT_BLOCK_SIZE;

					StringBuilder builder = new StringBuilder();
					// If no keypad key was sent, nothing is appended and an empty string is
					// returned instead of an envelope.
					if(isKeypad) {
						builder.append("_NOSExt_KEY_");

						builder.append("SESSION_KEY:" + sessionkey + ";");
						builder.append("UI_TYPE:" + uiType + ";");
						builder.append("ENC_KEY:" + npvKey + ";");
						
						builder.append("_/NOSExt_KEY_");
						
						builder.append("_NOSExt_ENC_");
						builder.append("PAD: ;");
						builder.append("ALIGN:L;ORI_DT:;");
						builder.append("FIELD_LEN:" + length + ";");
						builder.append("ENC_DT:" + hashValue + ";");
						builder.append("_/NOSExt_ENC_");
					}
					return builder.toString();
				}
				throw new PluginFreeException("STATE_ERROR", "올바로 암호화된 값이 아닙니다.");
			}
			else if(telegram == null)  //미사용 시
				return null;
			else if(StringUtil.isBlank(telegram))
				return null;
			
			// All nine markers must appear somewhere in the text before any value is extracted.
			if( telegram.indexOf("_NOSExt_KEY_") < 0 || telegram.indexOf("_/NOSExt_KEY_") < 0  //예외처리
							|| telegram.indexOf("_NOSExt_ENC_") < 0   || telegram.indexOf("_/NOSExt_ENC_") < 0 
							|| telegram.indexOf("SESSION_KEY") < 0 || telegram.indexOf("UI_TYPE") < 0 || telegram.indexOf("PRI_KEY") < 0 
							|| telegram.indexOf("ENC_KEY") < 0 || telegram.indexOf("ENC_DT") < 0  )
				throw new PluginFreeException("DECRYPT_EXCEPTION", "올바로 암호화된 값이 아닙니다.");

			// findValue takes the text between the character after the tag and the next ";",
			// trimmed; a blank result for any field returns null below.
			String sessionkey = findValue(telegram, "SESSION_KEY", ";");
			String uiType = findValue(telegram, "UI_TYPE", ";");
			String pristr = findValue(telegram, "PRI_KEY", ";");
			String keystr = findValue(telegram, "ENC_KEY", ";");
			String hashvalue = findValue(telegram, "ENC_DT", ";");
			
			if(StringUtil.isBlank(sessionkey) || StringUtil.isBlank(uiType) || StringUtil.isBlank(pristr) || StringUtil.isBlank(keystr) || StringUtil.isBlank(hashvalue) )
				return null;

			//복호화용 Key정보 셋업
			PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(StringUtil.hexDecode(pristr));
			// PRI_KEY is hex-decoded into PKCS#8 bytes and read as an RSA private key; ENC_KEY is
			// hex-decoded for the decryptor.
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PrivateKey privateKey = keyFactory.generatePrivate(privateKeySpec);  
			byte[] npvKeyBytes = StringUtil.hexDecode(keystr.trim());

			PluginFreeDecrypt npvDecoder = null;
			if(npvKeyBytes != null) {
				npvDecoder = new PluginFreeDecrypt(privateKey, npvKeyBytes);
			}
			
			if(npvDecoder == null) {
				return null;
			}
			
			
			//키패드 정보 (버츄얼 세션키, 버츄얼키패드 버튼정보 텍스트)를 셋업함.
			KeySecurity kp = null;  
			// "k" yields null, "b" selects the alphabetic layout and any other type the numeric
			// one; each layout is seeded with the session key before makeSecureStrings, so it
			// matches the keypad the client showed.
			if ("k".equals(uiType)) {	//한글 키입력시 미지원
				return null;
			} else if ("b".equals(uiType)){
				kp = new KeySecurityAlpha();
				kp.setRandom(sessionkey);
				kp.makeSecureStrings();
			} else {
				kp = new KeySecurityNumber();
				kp.setRandom(sessionkey);
				kp.makeSecureStrings();
			}

			//수신받은 키패드 값을 복호화함.
			final int KEYPAD_ENCTYPT_BLOCK_SIZE = 96;
			if(hashvalue.length() > 0 && (hashvalue.length() % KEYPAD_ENCTYPT_BLOCK_SIZE) == 0)
			{
				int length = hashvalue.length()/KEYPAD_ENCTYPT_BLOCK_SIZE;
				
				StringBuilder builder = new StringBuilder();
				// Each 96-character slice is decrypted on its own and the results joined; for
				// example 192 characters gives slices [0,96) and [96,192).
				for(int idx = 0; idx < length; idx++)
				{
					builder.append(npvDecoder.decryptKeypad(hashvalue.substring(idx*KEYPAD_ENCTYPT_BLOCK_SIZE, (idx+1)*KEYPAD_ENCTYPT_BLOCK_SIZE)));
				}
				hashvalue = builder.toString();
			}
			else
				throw new PluginFreeException("DECRYPT_EXCEPTION", "올바로 암호화된 값이 아닙니다.");

			if(StringUtil.isBlank(hashvalue))
				throw new PluginFreeException("DECRYPT_EXCEPTION", "올바로 암호화된 값이 아닙니다.");

			// The decrypted block output is mapped through the seeded layout to produce the
			// characters the user entered.
			return kp.makeInputString(hashvalue);
		}
		catch (PluginFreeException e) {
			throw e;
		}
		catch (Exception e) {
			return null;
		}
	}
	
	
	//암호화 메시지 내 값 추출 함수
	private String findValue(String str, String key, String endstr) {
		// The +1 skips the one separator after the tag; for "UI_TYPE:n;" starting at 0, start is 8
		// and end is 9, giving "n". An empty value makes start equal end and returns null.
		int start = str.indexOf(key)+key.length()+1;
		int end = str.indexOf(endstr, start);
		
		if ( start < end ) {
			return telegram.substring(start, end).trim();
		} 
		else return null;
	}
	
}
