/*
 * Takes one keypad-protected form field from an HTTP request and wraps its still-encrypted value
 * in a tagged text envelope, without decrypting it. The constructor calls init, which stores the
 * request and resolves the session that get later hands to KeypadKeyCtrl, so get works only after
 * a successful init. get reads the client id, the keypad key and the field's info parameters, and
 * rejects the field if any needed piece is missing or malformed. It then writes a key section and
 * an encrypted-data section into one string.
 */
package com.belnelor.pluginfree.transfer;

import com.belnelor.keypad.modules.KeyPadCodeFactory;
import com.belnelor.pluginfree.PluginFree;
import com.belnelor.pluginfree.PluginFreeException;
import com.belnelor.pluginfree.PluginFreeSession;
import com.belnelor.pluginfree.keymanager.KeypadKeyCtrl;
import com.belnelor.pluginfree.modules.PluginFreeConfig;
import com.belnelor.pluginfree.modules.PluginFreeCtrl;
import com.belnelor.pluginfree.session.PluginFreeSessionFactory;
import com.belnelor.pluginfree.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

public class InitechSendTransferImpl extends AbstractTransfer {
	
	private PluginFreeSession session = null;
    
    public InitechSendTransferImpl(Object object) throws PluginFreeException {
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
			
			// The session is built from the request and parameters derived from it; get passes it
			// to KeypadKeyCtrl to look up the stored random key.
			session = PluginFreeSessionFactory.getInstance(request, PluginFree.makeSessionParameter(request));
		}
		else
			throw new PluginFreeException("OBJECT_ERROR", "초기화를 위한 객체 인자값이 없습니다.");
	}

	@Deprecated
	@Override
	public String getKey() throws PluginFreeException {
		// Keys come from the session in get, so this accessor returns null and setKey ignores its
		// argument.
		return null;
	}
	
	@Deprecated
	@Override
	public void setKey(String cipherKey) throws PluginFreeException {}
	

	@Override
	public String get(String name) throws PluginFreeException {
		if(request == null)
			throw new PluginFreeException("STATE_ERROR", "정상적으로 초기화가 완료되지 않았습니다. 초기화를 먼저 진행하십시오.");

		try
		{
			String uniqueId = request.getParameter("__E2E_UNIQUE__");
			if(uniqueId == null || "".equals(uniqueId))
				throw new PluginFreeException("STATE_ERROR", "클라이언트 식별값이 없습니다.");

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
					// Fields used from the parsed info are [0] the hash parameter suffix, [1] the
					// UI type, [3] comma-separated input names, [4] passed with them to makeUuid,
					// and [5] the name of the flag parameter; any failure is swallowed, leaving
					// nulls that the checks below reject.
					infos = PluginFreeCtrl.parseKeypadInfo(keypadInfo);
					useYnValue = request.getParameter(infos[5]);
					hashValue = request.getParameter("__KH_" + infos[0]);
					
					String tempInputNames[] = infos[3].split(",");
					uiType = infos[1];
					uuid = KeyPadCodeFactory.makeUuid(tempInputNames, infos[4]);
				}
				catch (Exception ee) {}
			}

			String postfix = (uniqueId != null && !"".equals(uniqueId)) ? ("_" + uniqueId) : "";
			if(PluginFreeConfig.getInstance().isUseStaticKey())
				postfix = "";
			
			String sessionkey = null;
			
			boolean isKeypad = (!StringUtil.isBlank(npvKey)) ? true : false;
            // The request must carry a non-blank keypad key and the field's flag must be exactly
            // "Y"; otherwise the field is refused.
            if(!(isKeypad && "Y".equals(useYnValue))) 
                throw new PluginFreeException("STATE_ERROR", "키패드를 사용중이지 않은 필드입니다.");

            // The random key is looked up by client id and uuid; a blank result means the session
            // holds no key for this keypad.
            KeypadKeyCtrl keypadKeyCtrl = new KeypadKeyCtrl(session, uniqueId, uuid, false);
            sessionkey = keypadKeyCtrl.randomKey();
			
			if (StringUtil.isBlank(sessionkey)) {
				throw new PluginFreeException("STATE_ERROR", "세션에 키패드 키값이 없습니다.");
			}
			if (StringUtil.isBlank(hashValue)) {
				throw new PluginFreeException("STATE_ERROR", " 키패드 입력값이 없습니다.");
			}
			// UI type "k" is refused here because it cannot be decrypted later.
			if ("k".equals(uiType)) {
				throw new PluginFreeException("STATE_ERROR", "복호화 가능한 키패드가 아닙니다.(예, 한글키패드)");
			}
			
			int length = 0;  
			final int KEYPAD_ENCTYPT_BLOCK_SIZE = 96;
			// The value must be a non-empty whole number of 96-character blocks; for example 288
			// characters gives FIELD_LEN 3, while 200 characters is rejected.
			if(hashValue.length() <= 0 || (hashValue.length() % KEYPAD_ENCTYPT_BLOCK_SIZE) != 0)
				throw new PluginFreeException("STATE_ERROR", "올바로 암호화된 값이 아닙니다.");
			
			length = hashValue.length()/KEYPAD_ENCTYPT_BLOCK_SIZE;

			StringBuilder builder = new StringBuilder();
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
				
			return builder.toString();
		}
		catch (PluginFreeException e) {
			throw e;
		}
		catch (Exception e) {
			return null;
		}
	}
	
}
