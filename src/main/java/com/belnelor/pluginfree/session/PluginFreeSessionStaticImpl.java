package com.belnelor.pluginfree.session;

import com.belnelor.pluginfree.PluginFreeSession;
import com.belnelor.pluginfree.keymanager.KeyManager;
import com.belnelor.pluginfree.util.PKIUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/***************************************************************
 * I/O Session : java.util.map<br>
 * <br> 
 * 부팅시 단 한번만 초기화 하기 위한 Static 세션객체 구현
 * 
 * servlet container 기동시 keystring, privatekey, publickey등을 제작하여
 * 개별 사용자 세션 생성시 단 한번만 생성처리 되도록 할 때 구현
 **************************************************************/
public class PluginFreeSessionStaticImpl implements PluginFreeSession {
	/**
	 * A static map built once per class loader. It holds only BELNELOR_PLUGINFREE_SESSION_KEY,
	 * whose value is a Map<String, String> with the hex random key and PKIUtil string forms of the
	 * private and public keys.
	 */
	private static volatile Map<String, Object> session = null;

	/**
	 * 초기화
	 */
	private static Map<String, Object> init() throws Exception {
		if (session == null) {
			synchronized (PluginFreeSessionStaticImpl.class) {
				if (session == null) {
					Map<String, Object> built = new HashMap<String, Object>();
					
					// Keys come from KeyManager once, on first construction. Every later instance
					// reuses the same values.
					byte[] secureKey = KeyManager.getInstance().randomKey();
					String privateKey = PKIUtil.writePrivateKey(KeyManager.getInstance().privateKey()); 
					String publicKey = PKIUtil.writePublicKey(KeyManager.getInstance().publicKey());
					Map<String, String> map = new HashMap<String, String>();
					
					map.put("BELNELOR_PLUGINFREE_RANDOM_KEY", StringUtil.hexEncode(secureKey));
					map.put("PLUGINFREE_SESSION_PRIVATE_KEY", privateKey);
					map.put("PLUGINFREE_SESSION_PUBLIC_KEY", publicKey);
					
					//static data 
					built.put("BELNELOR_PLUGINFREE_SESSION_KEY", map);
					session = built;
				}
			}
		}
		return session;
	}

	/**
	 * Any exception from key generation in init propagates out of the first construction.
	 */
	public PluginFreeSessionStaticImpl(Object object) throws Exception {
		if(object instanceof HttpSession || object instanceof HttpServletRequest){
		}
		session = init();
	}

	public PluginFreeSessionStaticImpl() throws Exception {
		this(null);
	}

	/**
	 * 세션에 Object 셋팅 (지원하지 않음)
	 */
	public void set(String key, Object object) {
	}

	/**
	 * 세션에서 Object 획득
	 */
	public Object get(String key) {
		// Returns the nested key map for BELNELOR_PLUGINFREE_SESSION_KEY and null for any other
		// key. set and remove leave the map unchanged.
		return session.get(key);
	}

	/**
	 * 세션에서 Object 삭제 (지원하지 않음)
	 */
	public void remove(String key) {
	}

	/**
	 * 보유한 세션 키 List
	 */
	public String[] keys() {
		Set<String> set = session.keySet();
		return set.toArray(new String[set.size()]);
	}
}
