/*
 * Builds one process-wide settings object from a properties source and exposes the values through
 * getters. The no-argument getInstance finds the properties file through two system properties,
 * and getInstance(properties) creates, initializes and publishes the single instance under the
 * class lock. init reads each key with a default and turns flags and paths into normal form. It
 * also checks a remote health endpoint when country codes are on, and passes settings to the
 * keypad, PIN-auth, key-manager and other initializers in a fixed order. toString then builds a
 * readable status summary from the state that init left behind.
 */
package com.belnelor.pluginfree.modules;

import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.keypad.model.KeyPadPolicy;
import com.belnelor.keypad.modules.KeyPadInitializer;
import com.belnelor.pluginfree.keymanager.KeyManager;
import com.belnelor.pluginfree.pinauth.PinAuthInitializer;
import com.belnelor.pluginfree.safeweb.SafeWebConfig;
import com.belnelor.pluginfree.util.EncryptUtil;
import com.belnelor.pluginfree.util.HttpClientUtil;
import com.belnelor.pluginfree.util.PKIUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

/**
 * belneLor Plugin Free Service
 * 국가정보 접속 여부 확인 함수
 * 키패드 프로퍼티 속성 받기 함수
 * 
 */

public class PluginFreeConfig implements Serializable
{

	private static final long		serialVersionUID	= -6823832022922447681L;

	/**
	 * Assigned only after init returns, so a fully set-up instance is what gets published. Being
	 * volatile lets the check outside the lock in getInstance(properties) see that finished
	 * instance without taking the lock.
	 */
	private static volatile PluginFreeConfig	config				= null;

	/**
	 * The instance being built by the thread that holds the class lock, until its init returns.
	 */
	private static PluginFreeConfig	building			= null;

	/**
	 * Synchronized on the class, so other threads wait here while a build runs. The lock is
	 * re-entrant, so a call on the building thread from inside init gets past the lock and
	 * receives the instance held in building, instead of starting a second build. When
	 * PLUGINFREE_PROPERTIES_PATH is blank, nothing is built and the method returns config as it
	 * stands, which is null if no build has happened yet.
	 */
	public static synchronized PluginFreeConfig getInstance()
	{
		if (config != null)
		{
			return config;
		}
		if (building != null)
		{
			return building;
		}
		String rootPath = System.getProperty("PLUGINFREE_WEBAPP_PATH");
		String propertiesPath = System.getProperty("PLUGINFREE_PROPERTIES_PATH");
		if (!StringUtil.isBlank(propertiesPath))
		{
			// The file name is fixed, while the root path and the properties directory come from
			// system properties. rootPath is passed on even when that property is unset.
			PluginFreeProperties properties = PluginFreeProperties.getInstance("belnelor.properties", rootPath, propertiesPath);
			config = getInstance(properties);
		}
		return config;
	}

	/**
	 * Double-checked locking: the first null test skips the lock once config is published, and the
	 * second test inside the lock stops two threads that both saw null from building twice.
	 */
	public static PluginFreeConfig getInstance(PluginFreeProperties properties)
	{
		if (config == null)
		{
			synchronized (PluginFreeConfig.class)
			{
				if (config == null)
				{
					// Only the thread that holds the lock can see building as non-null here, so
					// this branch serves nested calls that happen during init.
					if (building != null)
					{
						return building;
					}
					PluginFreeConfig created = new PluginFreeConfig();
					// building is set before init runs, because init passes this object on (for
					// example to KeyManager) before it is published as config.
					building = created;
					created.init(properties);
					config = created;
					building = null;
				}
			}
		}
		return config;
	}

	/**
	 * Replaced in every build by a SHA-1 of a random UUID, so each built instance gets its own id.
	 */
	private String				instanceId				= "";

	private String				remoteAddressType		= "DEFAULT";

	private String				natIpScribeMode			= "DEFAULT";

	private String				hddSerialScribeMode		= "DEFAULT";

	private boolean				useKeypad				= false;

	private String				resourcesPath			= null;

	private boolean				verifyMode				= false;

	private boolean				intelligentVerity		= false;

	private boolean				useParameterValues		= false;

	private boolean				useParameterNames		= false;

	private boolean				useCipherBlock;

	private boolean				multiCipherBlock;

	/**
	 * Stays 0 when cipher.block.max.size is absent, and toString prints a size line only for
	 * values above 0.
	 */
	private int					cipherBlockMaxSize;

	private boolean				useCountryCode;

	private String				countryCodeUrl;

	private String				keystorePassword;

	private int					countryCodeTimeout;

	/**
	 * Outcome of the country-code check: "OK", "ERROR" or "EXCEPTION", or null when the check is
	 * skipped. toString reads it to explain why the feature is off.
	 */
	private String				response;

	private String				sessionManagerClass;

	private String				encodingCharSet			= "";

	private String				interoperateKey			= "";

	private String				interoperateSpec		= "";

	private String				ipcUrl					= "";

	private boolean				useLocation				= false;

	private String				locationUrl				= "";

	private boolean				useStaticKey			= false;
	private byte[]				staticServerKey;
	private PublicKey			staticPublicKey;
	private PrivateKey			staticPrivateKey;
	private String[]			staticKeypadKey;

	private boolean				useBuiltinKey			= false;
	private String				builtinKeyPath;

	/**
	 * These defaults stay in place unless use.builtin.key is true, because init reads the
	 * builtin.* keys only in that case.
	 */
	private int					builtinRSAKeySize		= 1024;
	private int					builtinEncryptionKeySize	= 1024;
	private int					builtinKeypadKeySize	= 1024;
	private int					builtinKeyTimeout		= 600000;

	private boolean				useFdsTranslate			= false;
	private String				fdsTranslateClass;

	private boolean				useE2EExt				= false;
	private String				e2eExtPropertiesPath	= null;

	private boolean				useSafeWeb				= false;
	private String				safeWebPropertiesPath	= null;

	private String				pinServiceClass			= null;

	private boolean				usePinAuth				= false;
	private String				defaultPinAuthTheme		= "default";
	private String				pinAuthResourcePath;

	private boolean				useLog					= false;
	/**
	 * Ranges from 0 (FATAL) to 5 (TRACE). It is set only when logging is on and otherwise keeps
	 * the int default of 0.
	 */
	private int					logLevel;
	private String				logManagerClass;
	private String				logFilePath;
	private int					logFileSize;

	private void init(PluginFreeProperties properties)
	{
		instanceId = StringUtil.sha1(UUID.randomUUID().toString());
		
		// Flags here and below are on only for a case-insensitive "true" after trimming. " TRUE "
		// enables the flag, while "yes" or "1" leave it off.
		useLog = "true".equalsIgnoreCase(properties.getString("use.logger", "false").trim());
		if (useLog)
		{
			// The level is uppercased and trimmed before matching, so "warn" becomes "WARN" and
			// maps to 2. An unknown name such as "verbose" falls back to 4, the same as DEBUG.
			String tmpLogLevel = properties.getString("use.logger.level", "debug").toUpperCase().trim();
			if (tmpLogLevel == "TRACE" || tmpLogLevel.equals("TRACE"))
				logLevel = 5;
			else if (tmpLogLevel == "DEBUG" || tmpLogLevel.equals("DEBUG"))
				logLevel = 4;
			else if (tmpLogLevel == "INFO" || tmpLogLevel.equals("INFO"))
				logLevel = 3;
			else if (tmpLogLevel == "WARN" || tmpLogLevel.equals("WARN"))
				logLevel = 2;
			else if (tmpLogLevel == "ERROR" || tmpLogLevel.equals("ERROR"))
				logLevel = 1;
			else if (tmpLogLevel == "FATAL" || tmpLogLevel.equals("FATAL"))
				logLevel = 0;
			else
				logLevel = 4;
			logManagerClass = properties.getString("log.management.class", "com.belnelor.pluginfree.logger.LoggerDefaultImpl").trim();
			logFilePath = properties.getString("log.file.path", "/WEB-INF/log").trim();
			// Paths are resolved in two steps: a %WEB-INF% token is replaced by the root path plus
			// "/WEB-INF", and any path not found on disk gets the root path added in front. For
			// example, the default "/WEB-INF/log" with root "/srv/app" becomes
			// "/srv/app/WEB-INF/log" when "/WEB-INF/log" does not exist.
			if (logFilePath.indexOf("%WEB-INF%") >= 0)
			{
				logFilePath = logFilePath.replace("%WEB-INF%", properties.getRootPath() + "/WEB-INF");
			}
			if (!new File(logFilePath).exists())
			{
				logFilePath = properties.getRootPath() + logFilePath;
			}
			// The default is 1024*1024*5 = 5,242,880.
			logFileSize = properties.getInteger("log.file.size", 1024*1024*5);
		}
		
		remoteAddressType = properties.getString("remote.address.type", "DEFAULT");
		natIpScribeMode = properties.getString("natip.scribe.mode", "DEFAULT");
		hddSerialScribeMode = properties.getString("hddserial.scribe.mode", "DEFAULT");

		sessionManagerClass = properties.getString("session.management.class", "com.belnelor.pluginfree.session.PluginFreeSessionDefaultImpl");

		verifyMode = "true".equalsIgnoreCase(properties.getString("verify.mode", "false").trim());
		intelligentVerity = "true".equalsIgnoreCase(properties.getString("use.intelligent.verify", "false").trim());

		useParameterValues = "true".equalsIgnoreCase(properties.getString("use.parameter.values", "false").trim());
		useParameterNames = "true".equalsIgnoreCase(properties.getString("use.parameter.names", "false").trim());
		encodingCharSet = properties.getString("encoding.charset", "").trim();

		useCipherBlock = "true".equalsIgnoreCase(properties.getString("cipher.block.use", "false").trim());
		// Multi mode needs exactly "multi", compared without case. Any other value, including a
		// missing key, gives single mode.
		multiCipherBlock = "multi".equalsIgnoreCase(properties.getString("cipher.block.policy", "single").trim());
		cipherBlockMaxSize = properties.getInteger("cipher.block.max.size", 0);

		useCountryCode = "true".equalsIgnoreCase(properties.getString("country.code.use", "false").trim());
		countryCodeUrl = properties.getString("country.code.url", "").trim();
		keystorePassword = properties.getString("jre.keystore.password", "changeit");
		countryCodeTimeout = properties.getInteger("country.code.timeout", 3000);
		interoperateSpec = properties.getString("interoperate.with.certificate.spec", "ARIA256/CBC/PKCS5Padding");
		interoperateKey = properties.getString("interoperate.with.certificate.key", "");
		ipcUrl = properties.getString("ipchecker.url", "http://ipc.vendor.example/nppfs.message.jsp").trim();
		useLocation = "true".equalsIgnoreCase(properties.getString("location.info.use", "false").trim());
		locationUrl = properties.getString("location.info.url", "http://ipc.vendor.example/nppfs.location.jsp").trim();

		// The check sends an encrypted "health" payload built with 16 fresh random bytes, then
		// decrypts the reply body. Anything other than "OK", and any exception including a
		// timeout, turns the feature off and records why in response. The client uses its own
		// fixed 5000 value; countryCodeTimeout is only stored for its getter.
		if (useCountryCode)
		{
			String url = countryCodeUrl;
			try
			{
				HttpClientUtil client = new HttpClientUtil(5000);
				client.call(url, "ip=" + EncryptUtil.encrypt(EncryptUtil.KEY_TYPE.KEY_NPF, CipherUtil.getSecureRandom(16), "health", true));
				String body = client.getResponseBody();
				response = EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NPF, body, true);
				if (!"OK".equals(response))
				{
					response = "ERROR";
					useCountryCode = false;
				}
			}
			catch (SocketTimeoutException e)
			{
				response = "EXCEPTION";
				useCountryCode = false;
			}
			catch (Exception e)
			{
				response = "EXCEPTION";
				useCountryCode = false;
			}
		}

		useFdsTranslate = "true".equalsIgnoreCase(properties.getString("dto.translate.use", "false").trim());
		fdsTranslateClass = properties.getString("dto.translate.class", "com.belnelor.pluginfree.translate.DefaultTranslateImpl").trim();
		useLocation = "true".equalsIgnoreCase(properties.getString("location.info.use", "false").trim());

		useKeypad = "true".equalsIgnoreCase(properties.getString("keypad.use", "false").trim());
		// The keypad path is resolved with the same token-then-root rule as the log path. The
		// policy is set on the KeyPadInitializer singleton before its init(resourcesPath) call, so
		// init runs with these settings.
		if (useKeypad)
		{
			resourcesPath = properties.getString("keypad.resources.path", "/WEB-INF/resources").trim();
			if (resourcesPath.indexOf("%WEB-INF%") >= 0)
			{
				resourcesPath = resourcesPath.replace("%WEB-INF%", properties.getRootPath() + "/WEB-INF");
			}
			if (!new File(resourcesPath).exists())
			{
				resourcesPath = properties.getRootPath() + resourcesPath;
			}
			KeyPadPolicy policy = new KeyPadPolicy();
			policy.setUsePlainText("true".equalsIgnoreCase(properties.getString("keypad.use.plain.text", "false").trim()));
			policy.setDisableMessage("true".equalsIgnoreCase(properties.getString("keypad.disable.message", "false").trim()));
			policy.setDefaultTheme(properties.getString("keypad.default.theme", "default").trim());
			policy.setDefaultEnter(properties.getString("keypad.policy.enter", "SUBMIT").trim());
			policy.setPreview("true".equalsIgnoreCase(properties.getString("keypad.preview.use", "true").trim()));
			policy.setFocusMode(properties.getString("keypad.focus.mode", "default").trim());
			policy.setUseAria("true".equalsIgnoreCase(properties.getString("keypad.use.aria", "false").trim()));
			policy.setUseDummyChar("true".equalsIgnoreCase(properties.getString("keypad.use.dummy.char", "true").trim()));
			policy.setUseDummyBlank("true".equalsIgnoreCase(properties.getString("keypad.use.dummy.blank", "false").trim()));
			policy.setDummyBlankButtonValue(properties.getString("keypad.use.dummy.blank.button.value", "").trim());
			policy.setDummyBlankFiledValue(properties.getString("keypad.use.dummy.blank.field.value", "").trim());
			String ppx = properties.getString("keypad.policy.position.x", "default").trim();
			String ppy = properties.getString("keypad.policy.position.y", "default").trim();
			int ppdx = properties.getInteger("keypad.policy.position.delta.x", 0);
			int ppdy = properties.getInteger("keypad.policy.position.delta.y", 0);

			// The comparisons are case-sensitive, so "Left" or "TOP" fall back to "default". The
			// delta values are passed on without checks.
			if (!"default".equals(ppx) && !"left".equals(ppx) && !"right".equals(ppx) && !"center".equals(ppx))
				ppx = "default";
			if (!"default".equals(ppy) && !"auto".equals(ppy) && !"top".equals(ppy) && !"bottom".equals(ppy) && !"middle".equals(ppy))
				ppy = "default";
			policy.setPositionPolicy(ppx, ppy, ppdx, ppdy);
			policy.setResize("true".equalsIgnoreCase(properties.getString("keypad.resize", "false").trim()));
			policy.setResizePercent(properties.getString("keypad.resize.percent", "90").trim());

			boolean useTouchEvent = "true".equalsIgnoreCase(properties.getString("keypad.display.touch", "false").trim());
			String touchEventColor = properties.getString("keypad.display.touch.color", "#888888");
			int touchEventTimeout = properties.getInteger("keypad.display.touch.timeout", 1000);
			int touchEventOpacity = properties.getInteger("keypad.display.touch.opacity", 50);
			// Opacity outside 0..100 is reset to 50. For example, 150 becomes 50, while 0 and 100
			// are kept.
			if (touchEventOpacity < 0 || touchEventOpacity > 100)
				touchEventOpacity = 50;
			String touchEventMode = properties.getString("keypad.display.touch.mode", "default");
			policy.setTouchEvent(useTouchEvent, touchEventColor, touchEventTimeout, touchEventOpacity, touchEventMode);

			KeyPadInitializer keypad = KeyPadInitializer.getInstance();
			keypad.setPolicy(policy);
			keypad.init(resourcesPath);
		}
		
		usePinAuth = "true".equalsIgnoreCase(properties.getString("pinauth.use", "false").trim());
		
		// PIN-auth resources are resolved and PinAuthInitializer.init is called whether or not
		// pinauth.use is true. This local resourcesPath hides the field of the same name, so the
		// field keeps the keypad path for toString.
		String resourcesPath = properties.getString("pinauth.resources.path", "/WEB-INF/resources/pinauth").trim();
		if (resourcesPath.indexOf("%WEB-INF%") >= 0)
		{
			resourcesPath = resourcesPath.replace("%WEB-INF%", properties.getRootPath() + "/WEB-INF");
		}
		if (!new File(resourcesPath).exists())
		{
			resourcesPath = properties.getRootPath() + resourcesPath;
		}
		pinAuthResourcePath = resourcesPath;
		PinAuthInitializer inst = PinAuthInitializer.getInstance();
		inst.init(resourcesPath);

		defaultPinAuthTheme = properties.getString("pinauth.default.theme", "default").trim();
		pinServiceClass = properties.getString("pinauth.service.class", "com.belnelor.pluginfree.pinauth.PinAuthServiceDefaultImpl").trim();

		useE2EExt = "true".equalsIgnoreCase(properties.getString("use.e2eext", "false").trim());
		// The path is stored on this instance before E2EExtKeyManager.getInstance() runs, so it is
		// already set during that call.
		if (useE2EExt)
		{
			e2eExtPropertiesPath = properties.getString("e2eext.properties.path", "").trim();
			E2EExtKeyManager.getInstance();
		}

		useStaticKey = "true".equalsIgnoreCase(properties.getString("use.static.key", "false").trim());
		// Decoding problems are handled separately. A bad server key only leaves staticServerKey
		// null, while in the second block the RSA public key (X.509, from hex) is built before the
		// private key (PKCS#8). If the private key fails, the public key is kept, the private key
		// stays null, and a message is printed.
		if (useStaticKey)
		{
			try
			{
				staticServerKey = StringUtil.hexDecode(properties.getString("static.server.key", "").trim());
			}
			catch (Exception e)
			{
			}
			staticKeypadKey = properties.getStringArray("static.private.key", ",");
			try
			{
				byte[] bytes1 = StringUtil.hexDecode(properties.getString("static.public.key", "").trim());
				X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(bytes1);
				KeyFactory keyFact1 = KeyFactory.getInstance("RSA");
				staticPublicKey = keyFact1.generatePublic(pubKeySpec);
				byte[] bytes2 = StringUtil.hexDecode(properties.getString("static.private.key", "").trim());
				PKCS8EncodedKeySpec priKeySpec = new PKCS8EncodedKeySpec(bytes2);
				KeyFactory keyFact2 = KeyFactory.getInstance("RSA");
				staticPrivateKey = keyFact2.generatePrivate(priKeySpec);
			}
			catch (Exception e)
			{
				System.out.println("belneLor Plugin Free Service, 지정한 공개키값이 올바르지 않은 공개키/개인키 규격입니다. 정상적인 값으로 호출하십시오.");
			}
		}

		useBuiltinKey = "true".equalsIgnoreCase(properties.getString("use.builtin.key", "false").trim());
		if (useBuiltinKey)
		{
			builtinKeyPath = properties.getString("builtin.key.path", "").trim();
			builtinKeyTimeout = properties.getInteger("builtin.key.timeout", 600000);
			builtinRSAKeySize = properties.getInteger("builtin.rsa.key.size", 1024);
			builtinEncryptionKeySize = properties.getInteger("builtin.random.key.size", 1024);
			builtinKeypadKeySize = properties.getInteger("builtin.keypad.key.size", 1024);
		}
		// Called after the static and built-in key settings are read, and given this object even
		// though config is not yet published. An exception is printed and init goes on, so the
		// later SafeWeb settings are still read.
		try
		{
			KeyManager.getInstance(this);
		}
		catch (Exception e)
		{
			System.out.println("belneLor Plugin Free Service, An error(Exception) occurred while initializing the KeyManager.");
		}

		useSafeWeb = "true".equalsIgnoreCase(properties.getString("use.safeweb", "false").trim());
		// Same pattern as the E2E block: the path is stored before SafeWebConfig.getInstance() is
		// called.
		if (useSafeWeb)
		{
			safeWebPropertiesPath = properties.getString("safeweb.properties.path", "").trim();
			SafeWebConfig.getInstance();
		}
	}

	public boolean getVerifyMode()
	{
		return verifyMode;
	}

	public boolean isIntelligentVerity()
	{
		return intelligentVerity;
	}

	public boolean getUseParameterValues()
	{
		return useParameterValues;
	}

	public boolean getUseParameterNames()
	{
		return useParameterNames;
	}

	public String getEncodingCharSet()
	{
		return encodingCharSet;
	}

	public String getRemoteAddressType()
	{
		return remoteAddressType;
	}

	public String getNatIpScribeMode()
	{
		return natIpScribeMode;
	}

	public String getHddSerialScribeMode()
	{
		return hddSerialScribeMode;
	}

	public boolean isUseKeypad()
	{
		return useKeypad;
	}

	public boolean isUseCipherBlock()
	{
		return useCipherBlock;
	}

	public boolean isMultiCipherBlock()
	{
		return multiCipherBlock;
	}

	public int getCipherBlockMaxSize()
	{
		return cipherBlockMaxSize;
	}

	public boolean isUseCountryCode()
	{
		return useCountryCode;
	}

	public String getCountryCodeUrl()
	{
		return countryCodeUrl;
	}

	public int getCountryCodeTimeout()
	{
		return countryCodeTimeout;
	}

	public String getKeystorePassword()
	{
		return keystorePassword;
	}

	public String getSessionManagerClass()
	{
		return sessionManagerClass;
	}

	public boolean isUseStaticKey()
	{
		return useStaticKey;
	}

	public byte[] getStaticServerKey()
	{
		return staticServerKey;
	}

	public PublicKey getStaticPublicKey()
	{
		return staticPublicKey;
	}

	public PrivateKey getStaticPrivateKey()
	{
		return staticPrivateKey;
	}

	public String[] getStaticKeypadKey()
	{
		return staticKeypadKey;
	}

	public boolean isUseBuiltinKey()
	{
		return useBuiltinKey;
	}

	public String getBuiltinKeyPath()
	{
		return builtinKeyPath;
	}

	@Override
	public String toString()
	{
		// Builds a multi-line status report from the state left by init and makes no outside calls
		// except to KeyManager and KeyPadInitializer.
		StringBuffer buffer = new StringBuffer();
		// The public key is shown only when built-in keys are off. If getting or formatting it
		// fails, the section is left out.
		if (!useBuiltinKey)
		{
			try
			{
				buffer.append("belneLor Plugin Free Service, Public Key. \n" + PKIUtil.writePublicKey(KeyManager.getInstance().publicKey()) + "");
			}
			catch (Exception e)
			{
			}
		}
		if (useCountryCode)
		{
			if ("OK".equals(response))
			{
				buffer.append("belneLor Plugin Free Service, Use Country Code\n");
				buffer.append("	Use Country Code Site : " + countryCodeUrl + "\n");
			}
			else
			{
				buffer.append("belneLor Plugin Free Service, Country Code Disabled\n");
				buffer.append("	Use Country Code Site : " + countryCodeUrl + "\n");
				buffer.append("belneLor Plugin Free Service, The value of the response from the server is invalid." + "(" + countryCodeUrl + ")" + ". Disable to Country Code Function." + "\n");
			}
		}
		else
		{
			buffer.append("belneLor Plugin Free Service, Disabled Country Code\n");
			buffer.append("	Use Country Code Site : " + countryCodeUrl + "\n");
			if ("ERROR".equals(response))
			{
				buffer.append("	Reason : The value of the response from the server is invalid. Disable to Country Code Function." + "\n");
			}
			else if ("EXCEPTION".equals(response))
			{
				buffer.append("	Reason : Can not connected to Site. Disable to Country Code Function." + "\n");
			}
		}
		if (useCipherBlock)
		{
			buffer.append("belneLor Plugin Free Service, Use Cipher Block with " + (multiCipherBlock ? "Multi" : "Single") + " Mode.\n");
			// Shown only for a positive size, since 0 is the value used when the key is absent.
			if (cipherBlockMaxSize > 0)
			{
				buffer.append("belneLor Plugin Free Service, Cipher Block Max Size is " + cipherBlockMaxSize + " bytes.\n");
			}
		}
		if (useKeypad)
		{
			buffer.append("belneLor Plugin Free Service, Use KeyPad\n");
			buffer.append("	KeyPad Resources Path : " + resourcesPath + "\n");
			// Adds the keypad initializer's own summary after the path line.
			buffer.append(KeyPadInitializer.getInstance().toString());
		}
		else
		{
			buffer.append("belneLor Plugin Free Service, KeyPad Disabled." + "\n");
		}
		return buffer.toString();
	}

	public String getInteroperateSpec()
	{
		return interoperateSpec;
	}

	public String getInteroperateKey()
	{
		return interoperateKey;
	}

	public String getIpcUrl()
	{
		return ipcUrl;
	}

	public boolean isUseLocation()
	{
		return useLocation;
	}

	public String getLocationUrl()
	{
		return locationUrl;
	}

	public boolean isUseFdsTranslate()
	{
		return useFdsTranslate;
	}

	public String getFdsTranslateClass()
	{
		return fdsTranslateClass;
	}

	public boolean isUseE2EExt()
	{
		return useE2EExt;
	}

	public String getE2EExtPropertiesPath()
	{
		return e2eExtPropertiesPath;
	}

	public boolean isUseSafeWeb()
	{
		return useSafeWeb;
	}

	public String getSafeWebPropertiesPath()
	{
		return safeWebPropertiesPath;
	}

	public String getPinServiceClass()
	{
		return pinServiceClass;
	}
	
	/**
	 * Overwrites the flag read from pinauth.use after construction. PIN-auth resources were
	 * already initialized in init either way, and this write takes no lock.
	 */
	public void isUsePinAuth(boolean usePinAuth)
	{
		this.usePinAuth = usePinAuth;
	}
	
	public boolean isUsePinAuth()
	{
		return usePinAuth;
	}

	public String getDefaultPinAuthTheme()
	{
		return defaultPinAuthTheme;
	}
	
	public String getPinAuthResourcePath()
	{
		return pinAuthResourcePath;
	}

	/**
	 * Differs for each build because it comes from a random UUID, so it can tell apart instances
	 * from separate builds.
	 */
	public String getInstanceId()
	{
		return instanceId;
	}

	public String getLogManagerClass()
	{
		return logManagerClass;
	}

	public boolean isUseLog()
	{
		return useLog;
	}

	/**
	 * Meaningful only when isUseLog() is true. Otherwise it returns 0, the same number init gives
	 * to FATAL.
	 */
	public int getLogLevel()
	{
		return logLevel;
	}

	public String getLogFilePath()
	{
		return logFilePath;
	}
	
	public int getLogFileSize()
	{
		return logFileSize;
	}

	/**
	 * Returns 600000 unless use.builtin.key was true and builtin.key.timeout was set.
	 */
	public int getBuiltinKeyTimeout()
	{
		return builtinKeyTimeout;
	}

	public int getBuiltinRSAKeySize()
	{
		return builtinRSAKeySize;
	}

	public int getBuiltinEncryptionKeySize()
	{
		return builtinEncryptionKeySize;
	}

	public int getBuiltinKeypadKeySize()
	{
		return builtinKeypadKeySize;
	}
}
