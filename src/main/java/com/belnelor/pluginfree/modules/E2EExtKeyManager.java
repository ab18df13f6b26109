/*
 * Keeps a shared map from code names to RSA public keys, built from a properties file whose path
 * comes from PluginFreeConfig. getInstance creates the single instance on first use, which loads
 * the file right away. Later calls check the file's modification time, at most once every 10
 * seconds, and reload it when it is newer. load reads the file and hands it to init, which builds
 * a fresh map and swaps it in whole, so get sees either the old map or the new one.
 */
package com.belnelor.pluginfree.modules;

import com.belnelor.pluginfree.util.PKIUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class E2EExtKeyManager implements Serializable {

	private static final long serialVersionUID = 882790122830040175L;
	
	private static E2EExtKeyManager instance= null;
	/**
	 * Static and shared by all callers; it throttles how often getInstance asks the file for its
	 * modification time.
	 */
	private static long lastChecked = 0;
	/**
	 * Modification time of the file at its last successful read; checkLastModified reloads only
	 * when the file on disk is newer.
	 */
	private long lastModified = 0;
	private String propertiesPath = null;
	
	/**
	 * Never changed in place after it is published; init assigns a whole new map, and volatile
	 * makes that swap visible to reader threads.
	 */
	private volatile Map<String, PublicKey> keyset = null;

	/**
	 * 싱글톤 인스턴스 리턴
	 */
	public static synchronized E2EExtKeyManager getInstance() {
		if(instance == null) {
			synchronized(E2EExtKeyManager.class){
				if(instance == null)
					instance = new E2EExtKeyManager();
			}
		}
		
		// Example: if the last check was at 100000 ms, a call at 105000 skips the check and a call
		// at 110001 runs it.
		if( lastChecked < new Date().getTime() - 10000 ) {
			instance.checkLastModified();
		}
		
		return instance;
	}
	

	/**
	 * 설정 파일의 변경시간을 확인하여 변경된 경우 reload 한다.
	 */
	private void checkLastModified() {
		
		if( propertiesPath != null ) {
			File f = new File( propertiesPath );
			// If the file is later removed or made unreadable, no reload happens and the current
			// keys stay in use.
			if( f.exists() && f.canRead() ) {
				if( this.lastModified < f.lastModified() ) {
					load();
				}
			}
		}
		
		// Updated even when no path is known yet, so the 10-second throttle still applies.
		lastChecked = (new Date()).getTime();
	}
	
	/**
	 * 싱글톤pattern 이므로 생성자를 private 한다. 
	 */
	private E2EExtKeyManager() {
		keyset = new HashMap<String, PublicKey>();
		load();
		lastChecked = (new Date()).getTime();
	}

	private void load() {
		
		String webappPath =  System.getProperty( "PLUGINFREE_WEBAPP_PATH" );
		// This local shadows the field, so the field is set only by a successful read below; until
		// then, checkLastModified has no path to check.
		String propertiesPath = PluginFreeConfig.getInstance().getE2EExtPropertiesPath();
		
		if( StringUtil.isBlank(propertiesPath) ) {
			return;
		}
		
		Properties properties= new Properties();
		FileInputStream fin = null;
		try {
			
			propertiesPath = propertiesPath.replace("%WEB-INF%", webappPath + "/WEB-INF");
			
			File f = new File( propertiesPath );
			if( !(f.exists() && f.canRead()) ) {
				System.out.println("belneLor Plugin Free Service, ["
						+ propertiesPath + "] to this file does not exist or does not have read permissions.");
				
				propertiesPath = "";
				
				// Returning here skips init, so any keys already loaded stay in use.
				return;
			}
			
			System.out.println("belneLor Plugin Free Service, ["
					+ propertiesPath + "] was found.");
			
			fin = new FileInputStream( propertiesPath );
			properties.load(fin);
			
			this.lastModified = f.lastModified();
			this.propertiesPath = f.getAbsolutePath();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if(fin != null) try {fin.close();} catch (Exception e) {/*ignore*/}
		}

		// Runs even after a read error, with whatever was loaded; if key.list is missing or blank,
		// init returns and the current map is kept.
		init(properties);
	}
	
	public PublicKey get( String code ) {
	    // Returns null for an unknown code or when no key has loaded.
	    return keyset.get(code);
	}
	
	/**
	 * key 를 초기화 한다.
	 */
	private void init( Properties properties ) {
		String webappPath =  System.getProperty( "PLUGINFREE_WEBAPP_PATH" );
		String list = properties.getProperty("key.list");
		if( StringUtil.isBlank(list) ) 	return;
		
		// Codes are not trimmed, so "a, b" looks up " b.public.key", with a leading space.
		String[] keylist = list.split(",");
		if(keylist==null || keylist.length==0) return;
		Map<String, PublicKey> newKeyset = new HashMap<String, PublicKey>();

		for (String code : keylist) {
			String encodedkey = properties.getProperty(code + ".public.key");
			String pemkeypath = properties.getProperty(code + ".public.key.path");

			if (StringUtil.isBlank(encodedkey)
					&& StringUtil.isBlank(pemkeypath)) {

				System.out.println("belneLor Plugin Free Service, Can not find the Public Key for ["
						+ code + "]");

				continue;
			}

			PublicKey publicKey = null;

			//
			// 설정 파일에 저장되어 있는 PublicKey를 읽어 들인다.
			//
			if (!StringUtil.isBlank(encodedkey)) {
				try {
					X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(
							StringUtil.hexDecode(encodedkey));

					KeyFactory keyFact = KeyFactory.getInstance("RSA");
					publicKey = keyFact.generatePublic(pubKeySpec);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (publicKey != null) {
					newKeyset.put(code, publicKey);

					try {
						System.out.println("belneLor Plugin Free Service, Public Key for [" + code + "]");
						System.out.println(PKIUtil.writePublicKey(publicKey));
					} catch (Exception e) {
						// ignore.
					}

					continue;
				}
			}

			//
			// PEM 파일로 저장되어 있는 PublicKey를 읽어 들인다.
			//
			if (!StringUtil.isBlank(pemkeypath)) {
				pemkeypath = pemkeypath.replace("%WEB-INF%",
						webappPath + "/WEB-INF");
				try {
					publicKey = PKIUtil.loadPublicKey(pemkeypath);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (publicKey != null) {
					newKeyset.put(code, publicKey);

					try {
						System.out.println("belneLor Plugin Free Service, Public Key for [" + code + "]");
						System.out.println(PKIUtil.writePublicKey(publicKey));
					} catch (Exception e) {
						// ignore.
					}

					continue;
				}
			}

			System.out.println("belneLor Plugin Free Service, Can not find the Public Key for ["
					+ code + "]");
		} 
		// The new map holds only codes whose key was resolved, so a code that now fails is dropped
		// rather than keeping its old key.
		keyset = newKeyset;
	}
	

}
