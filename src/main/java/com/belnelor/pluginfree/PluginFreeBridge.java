/*
 * Server-side entry points for a virtual keypad. The methods hand out key material from
 * KeyManager, turn JSON into keypad settings, render keypad images as hex PNG, decrypt keypad
 * input, build and encrypt replacement tables, and pass request fields to PluginFreeCtrl. Several
 * methods take a keypadInfo string that is decrypted with EncryptUtil KEY_NPF and split on '|':
 * field 1 is the UI type, 3 the comma-separated input names, 4 an id and 6 the theme.
 * getReplacement runs decrypt and then maps the result through a table from makeTable. Most
 * failures are caught and returned as null, "" or "{}" instead of being thrown.
 */
package com.belnelor.pluginfree;

import com.belnelor.common.cipher.Cipher;
import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.common.cipher.pad.Padding;
import com.belnelor.common.cipher.wrapper.ARIAWrapper;
import com.belnelor.common.json.JSONObject;
import com.belnelor.common.json.JSONParser;
import com.belnelor.keypad.KeypadReplacement;
import com.belnelor.keypad.model.KeyPadSetting;
import com.belnelor.keypad.modules.ImageSynthesizer;
import com.belnelor.keypad.modules.KeyPadCodeFactory;
import com.belnelor.keypad.modules.KeySecurity;
import com.belnelor.keypad.modules.KeySecurityAlpha;
import com.belnelor.keypad.modules.KeySecurityNumber;
import com.belnelor.pluginfree.keymanager.KeyManager;
import com.belnelor.pluginfree.modules.PluginFreeConfig;
import com.belnelor.pluginfree.modules.PluginFreeCtrl;
import com.belnelor.pluginfree.modules.PluginFreeDecrypt;
import com.belnelor.pluginfree.modules.PluginFreeKeyPad;
import com.belnelor.pluginfree.modules.PluginFreeProperties;
import com.belnelor.pluginfree.util.EncryptUtil;
import com.belnelor.pluginfree.util.PKIUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

/******************************************************************************
 * PluginFree 가상키패드 보안 관리 Bridge
 ******************************************************************************/
public class PluginFreeBridge {
	
	/** 가상키패드 키 값 암호화 단위 크기 */
    private static final int KEYPAD_ENCTYPT_BLOCK_SIZE = 96;
    
	/**
	 * Set by init and by getPluginfreeConfig; no other method here reads it.
	 */
	PluginFreeConfig pluginfreeConfig = null;
	
	/**
	 * Loads the config from belnelor.properties under the given paths and prints it to stdout,
	 * replacing any config loaded earlier.
	 */
	public void init(String rootPath, String propertiesPath) {
		
		PluginFreeProperties properties = PluginFreeProperties.getInstance("belnelor.properties", rootPath, propertiesPath);
		pluginfreeConfig = PluginFreeConfig.getInstance(properties);
		System.out.print(pluginfreeConfig.toString());
	}
	
	/**
	 * Builds the config the same way init does, stores it in pluginfreeConfig and returns it
	 * without printing.
	 */
	public PluginFreeConfig getPluginfreeConfig(String rootPath, String propertiesPath) {
		PluginFreeProperties properties = PluginFreeProperties.getInstance("belnelor.properties", rootPath, propertiesPath);
		pluginfreeConfig = PluginFreeConfig.getInstance(properties);
		return pluginfreeConfig;
	}
	
	/**
	 * Holds the key strings for a reply. It is a non-static inner class, so each instance is tied
	 * to a PluginFreeBridge, and only key() and pem() create one.
	 */
	public class KeySet {
		private String randomKey;
		private String privateKey;
		private String publicKey;
		private String secureKey;
		
		public String getRandomKey() {
			return randomKey;
		}

		public void setRandomKey(String randomKey) {
			this.randomKey = randomKey;
		}

		public String getPrivateKey() {
			return privateKey;
		}

		public void setPrivateKey(String privateKey) {
			this.privateKey = privateKey;
		}

		public String getPublicKey() {
			return publicKey;
		}

		public void setPublicKey(String publicKey) {
			this.publicKey = publicKey;
		}

		public String getSecureKey() {
			return secureKey;
		}

		public void setSecureKey(String secureKey) {
			this.secureKey = secureKey;
		}
	}
	
	/**
	 * Fills every KeySet field from the KeyManager singleton. The secure key is a fresh random
	 * seed followed by EncryptUtil's encryption of the hex random key, "\n " and the public key
	 * PEM under that seed. Any exception gives null.
	 */
	public KeySet key() 
	{
		KeySet keyVo = new KeySet();
		
		try 
		{
			String privateKey = PKIUtil.writePrivateKey(KeyManager.getInstance().privateKey());
			String publicKeyPem = PKIUtil.writePublicKey(KeyManager.getInstance().publicKey());
			String randomKey = StringUtil.hexEncode(KeyManager.getInstance().randomKey());
			
			keyVo.setPrivateKey(privateKey);
			keyVo.setPublicKey(publicKeyPem);
			keyVo.setRandomKey(randomKey);
			
			String retval = randomKey + "\n " + publicKeyPem;
			
			String ivSeed = CipherUtil.getSecureRandom(16);
            
            keyVo.setSecureKey(ivSeed + EncryptUtil.encrypt(ivSeed, retval));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
		
		return keyVo;
	}
	
	/**
	 * Unlike key(), this leaves randomKey unset and returns the public key PEM with all line
	 * breaks removed.
	 */
	public KeySet pem() 
	{
		KeySet keyVo = new KeySet();
		
		try 
		{
			String privateKey = PKIUtil.writePrivateKey(KeyManager.getInstance().privateKey());
			String publicKeyPem = PKIUtil.writePublicKey(KeyManager.getInstance().publicKey());

			publicKeyPem = publicKeyPem.replace("\r\n", "");
			publicKeyPem = publicKeyPem.replace("\r", "");
			publicKeyPem = publicKeyPem.replace("\n", "");
			
			// The random value is hex-decoded into the AES key and also written in clear at the
			// front of secureKey, so a reader splits secureKey into the key and the hex
			// ciphertext.
			String secureKey = CipherUtil.getSecureRandom(32);

	        Cipher cipher = Cipher.getInstance(Cipher.AES_CIPHER, Cipher.ECB, Padding.ZERO);
	        cipher.init(Cipher.ENCRYPT, StringUtil.hexDecode(secureKey));
	        byte[] encryptBytes = cipher.doFinal(publicKeyPem.getBytes());

			keyVo.setPrivateKey(privateKey);
			keyVo.setPublicKey(publicKeyPem);
			keyVo.setSecureKey(secureKey + StringUtil.hexEncode(encryptBytes));
		} 
		catch (Exception e) 
		{
		}
		
		return keyVo;
	}
	
    
    /**
     * Returns null for blank input or on any failure, for example when a JSON value is not a
     * String and the cast at the put fails.
     */
    public KeyPadSetting parseSetting(String params) 
    {
        try 
        {
            if (StringUtil.isBlank(params)) 
            {
                return null;
            }

            JSONParser parser = new JSONParser();
            JSONObject requestJson = (JSONObject) parser.parse(params);
            
            Map<String, String> map = new HashMap<String, String>();
            Iterator<String> keySet = requestJson.keySet().iterator();
            
            while(keySet.hasNext()) 
            {
            	String key = keySet.next();
            	map.put(key, (String)requestJson.get(key));
            }
            
            // The flat string map is what PluginFreeKeyPad.parseSetting reads.
            return PluginFreeKeyPad.parseSetting(map);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    public String getCode(KeyPadSetting setting, PluginFreeSession session) 
    {
        return PluginFreeKeyPad.getCode(setting, session);
    }
    
    public String image(String keypadInfo, String pi, String in, String keypadVersion, PluginFreeSession session) 
    {
        return image(keypadInfo, pi, in, keypadVersion, null, session);
    }
    
    /**
     * Hex-encodes a PNG of the keypad or keyboard picked from the decrypted keypadInfo. keypadInfo
     * needs at least seven '|' fields, since infos[6] is read.
     */
    public String image(String keypadInfo, String pi, String in, String keypadVersion, String coordsInfo, PluginFreeSession session) 
    {
        byte[] imageBytes = null;

        try 
        {
            String plain = EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NPF, keypadInfo, true);
            String[] infos = plain.split("[|]");
            String uiType = infos[1];
            String themeId = infos[6];
            // Only "p" selects the keypad layout. Any other UI type, including "k" and "b", is
            // drawn as a keyboard.
            boolean isKeyPad = "p".equals(uiType) ? true : false;
            // The preview image is used only when pi is exactly "Y".
            boolean usePreviewImg = StringUtil.n2b(pi, "N").equals("Y") ? true : false;
            String inputName = StringUtil.n2b(in, "");
            
            BufferedImage bi = null;
            
            if (isKeyPad) 
            {
                bi = ImageSynthesizer.synthesize(ImageSynthesizer.TYPE.KEYPAD, themeId, usePreviewImg, inputName, keypadVersion, coordsInfo, session);
            } 
            else 
            {
            	bi = ImageSynthesizer.synthesize(ImageSynthesizer.TYPE.KEYBOARD, themeId, usePreviewImg, inputName, keypadVersion, coordsInfo, session);
            }
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(bi, "png", baos);
            baos.flush();
            imageBytes = baos.toByteArray();
            baos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // On failure the method still returns a string, the hex of an empty array, not null.
            imageBytes = new byte[0];
        }

        return StringUtil.hexEncode(imageBytes);
    }
	
	/**
	 * pristr is the hex of a PKCS#8 RSA private key. clientKey is required: when it is blank the
	 * method returns null. The optional serverKey picks the three-argument PluginFreeDecrypt
	 * constructor instead of the two-argument one.
	 */
	public PluginFreeDecrypt decryptor(
			String pristr,
			String serverKey,
			String clientKey
			)
	{
		PluginFreeDecrypt ret = null;
		try 
		{
			PKCS8EncodedKeySpec privKeySpec1 = new PKCS8EncodedKeySpec(StringUtil.hexDecode(pristr));
			KeyFactory keyFact2 = KeyFactory.getInstance("RSA");
			PrivateKey privateKey = keyFact2.generatePrivate(privKeySpec1);
			
			if (privateKey == null) {
				return null;
			}
			
			byte[] serverKeyBytes = null;
			if (!StringUtil.isBlank(serverKey)) {
				serverKeyBytes = StringUtil.hexDecode(serverKey);
			}
			byte[] clientKeyBytes = null;
			if (!StringUtil.isBlank(clientKey)) {
				clientKeyBytes = StringUtil.hexDecode(clientKey);
			}

			if (privateKey != null && clientKeyBytes != null) {
    			if (serverKeyBytes != null) {
    				ret = new PluginFreeDecrypt(privateKey, serverKeyBytes, clientKeyBytes);
    			} else {
    				ret = new PluginFreeDecrypt(privateKey, clientKeyBytes);
    			}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Returns the decrypted keypadInfo fields with field 4 replaced by the id that
	 * KeyPadCodeFactory.makeUuid builds from the input names and the old field 4.
	 */
	public String[] keypadInfo(String keypadInfo)
	{
		String[] infos = null;
		
		try 
		{
            String plain = EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NPF, keypadInfo, true);
            // If decryption fails, infos stays null. If the split has fewer than five fields, the
            // index below throws and the unmodified split array is returned.
            infos = plain.split("[|]");
            
            String[] tempInputNames = infos[3].split(",");

            String uuid = KeyPadCodeFactory.makeUuid(tempInputNames, infos[4]);
            
            infos[4] = uuid;
		} 
		catch (Exception e)
		{
		}

		return infos;
	}
	
	/**
	 * Decrypts keypad input. hashvalue is a run of 96-character blocks, each passed through
	 * PluginFreeDecrypt.decryptKeypad. The joined result is then mapped through a KeySecurity
	 * seeded with sessionkey. Any exception, including a null hashvalue, yields null.
	 */
	public String decrypt(String pristr, String clientKey, String keypadInfo, String sessionkey, String hashvalue)
	{
		String ret = null;
		
		try 
		{
			PKCS8EncodedKeySpec privKeySpec1 = new PKCS8EncodedKeySpec(StringUtil.hexDecode(pristr));
			KeyFactory keyFact2 = KeyFactory.getInstance("RSA");
			PrivateKey privateKey = keyFact2.generatePrivate(privKeySpec1);
			
			if (privateKey == null) {
				return null;
			}
			
			if (StringUtil.isBlank(clientKey)) {
				return null;
			}
			byte[] clientKeyBytes = StringUtil.hexDecode(clientKey);

			if (privateKey == null || clientKeyBytes == null) return null;
		
    		PluginFreeDecrypt decryptor = new PluginFreeDecrypt(privateKey, clientKeyBytes);

            String plain = EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NPF, keypadInfo, true);
	        String[] infos = plain.split("[|]");
	        String uiType = infos[1];
	        
	        KeySecurity kp = null;
	        // For the "k" UI type, hashvalue is returned unchanged before any key check on it or
	        // length check.
	        if("k".equals(uiType))
	        {
	        	return hashvalue;
	        }
	        else if("b".equals(uiType))
	        {
	        	// "b" selects the alphabetic security table. Any other type falls back to the
	        	// numeric one. Both are seeded with sessionkey before makeSecureStrings.
	        	kp = new KeySecurityAlpha();
	        	kp.setRandom(sessionkey);
	        	kp.makeSecureStrings();
	        }
	        else
	        {
	        	kp = new KeySecurityNumber();
	        	kp.setRandom(sessionkey);
	        	kp.makeSecureStrings();
	        }	        
	        
	        if (hashvalue.length() <= 0) {
		    	return ret;
		    }
		    // The length must be a whole number of blocks. For example, 192 characters gives two
		    // slices, [0,96) and [96,192), while 100 characters returns null.
		    if (hashvalue.length() % KEYPAD_ENCTYPT_BLOCK_SIZE != 0) {
		    	return ret;
		    }
		    
		    int length = hashvalue.length() / KEYPAD_ENCTYPT_BLOCK_SIZE;
		    StringBuilder builder = new StringBuilder();
		    
		    for (int idx=0; idx < length; idx++) {
		    	builder.append(decryptor.decryptKeypad(hashvalue.substring(idx * KEYPAD_ENCTYPT_BLOCK_SIZE, (idx + 1) * KEYPAD_ENCTYPT_BLOCK_SIZE)));
		    }

		    hashvalue = builder.toString();
		    
		    if (!StringUtil.isBlank(hashvalue)) {
		    	// If every block decrypts to a blank result, ret stays null.
		    	ret = kp.makeInputString(hashvalue);
		    }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ret;
	}
	
	/**
	 * Hex of a new table from KeypadReplacement.initTable. The hex is later passed back as the
	 * table argument of getTable or getReplacement.
	 */
	public String makeTable()
	{
		return StringUtil.hexEncode(KeypadReplacement.initTable());
	}
	
	/**
	 * Encrypts a hex table with ARIA under a fresh key and IV. CipherUtil.makekey turns the random
	 * bytes into the cipher key. The result is key hex, then IV hex, then ciphertext hex, all in
	 * one string. It is null on any exception.
	 */
	public String getTable(String uuid, String table)
	{
		String encryptTable = null;
		
		try
		{
            String keybytes = CipherUtil.getSecureRandom(32);
            String ivbytes = CipherUtil.getSecureRandom(16);
                        
            byte[] enckeybytes = CipherUtil.makekey(StringUtil.hexDecode(keybytes));
            byte[] encryptbytes = ARIAWrapper.encrypt(enckeybytes, StringUtil.hexDecode(ivbytes), StringUtil.hexDecode(table));

            encryptTable = keybytes + ivbytes + StringUtil.hexEncode(encryptbytes);			
		}
		catch(Exception e)
		{
		}
		return encryptTable;
	}	
	
	/**
	 * Returns "" when decryption yields nothing or the table is not valid hex. If an exception is
	 * thrown partway, "" is returned rather than the characters mapped so far.
	 */
	public String getReplacement(String pristr, String clientKey, String keypadInfo, String sessionkey, String hashvalue, String table) throws PluginFreeException
	{
		StringBuffer buffer = new StringBuffer();
		try 
		{
		    String value = null;
		    byte[] replaceTable = null;

		    // Keypad input and table are obtained first. A null result from either one leads to
		    // the "" return below.
		    value = decrypt(pristr, clientKey, keypadInfo, sessionkey, hashvalue);
		    replaceTable = StringUtil.hexDecode(table);
		    

		    if(replaceTable == null || value == null || value.length() == 0)
		    {
		    	return "";
		    }
		    
		    int i;
		    for(i=0;i < value.length();i++)
		    {
		    	char temp = value.charAt(i);

		    	// The (byte) cast keeps only the low eight bits of each character, so the
		    	// character '1' (0x31) is looked up as byte 0x31, and the mapped byte is widened
		    	// back to a char.
		    	char re = (char)KeypadReplacement.replaceKey(replaceTable, (byte)temp);
		    	buffer.append(re);
		    }
		}
		catch(Exception e)
		{
			return "";
		}  
		return buffer.toString();
	}

	/**
	 * Returns null when the input is blank or has no i_request_json object, and "{}" on any
	 * exception. Otherwise it returns the JSON of the DTO built by PluginFreeCtrl.
	 */
	public String fds(String jsonParams) {
		
		String ret = "{}";
		
		try 
		{
			if (StringUtil.isBlank(jsonParams)) {
				return null;
			}
			
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(jsonParams);
            JSONObject requestJson = jsonObject.containsKey("i_request_json") ? (JSONObject) jsonObject.get("i_request_json") : null;
            
            if (requestJson == null) {
            	return null;
            }
            
            Hashtable<String, String> table = new Hashtable<String, String>();
            Iterator<String> keySet = requestJson.keySet().iterator();
            
            while(keySet.hasNext()) 
            {
            	String key = keySet.next();
            	// Hashtable rejects null values, so a JSON null here throws and the method returns
            	// "{}".
            	table.put(key, (String)requestJson.get(key));
            }
            
            String readyKey = (String)jsonObject.get("i_ready_key");
            
            String proxyClientIp = (String)jsonObject.get("i_proxy_client_ip");
            String wlPloxyClientIp = (String)jsonObject.get("i_wl_proxy_client_ip");
            String xForwardedFor = (String)jsonObject.get("i_x_forwarded_for");
            String remoteAddr = (String)jsonObject.get("i_remote_addr");
            // These five top-level fields are put after the request entries, so they replace any
            // same-named keys taken from i_request_json.
            table.put("i_proxy_client_ip", StringUtil.n2b(proxyClientIp));
            table.put("i_wl_proxy_client_ip", StringUtil.n2b(wlPloxyClientIp));
            table.put("i_x_forwarded_for", StringUtil.n2b(xForwardedFor));
            table.put("i_remote_addr", StringUtil.n2b(remoteAddr));
            table.put("i_ready_key", StringUtil.n2b(readyKey));
            
            PluginFreeCtrl ctrl = new PluginFreeCtrl();
            // init must run before get, since get builds the DTO from the table passed to init.
            ctrl.init(table);
            PluginFreeDTO dto = ctrl.get();

            ret = dto.toJson();
        } 
        catch (Exception e) 
        {
            ret = "{}";
        }
		
		return ret;
	}

	
}
