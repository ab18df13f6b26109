/*
 * Builds a server-side profile of the calling browser from request headers, the servlet session
 * and an encrypted JSON payload sent by the client, and gives that browser a device identifier
 * that persists across sessions. The static exchange methods run parse, store the chosen
 * identifier pair in the plugin session, and return the whole profile AES-encrypted with a fresh
 * key prepended. getDevice later parses the request parameters again and flags whether a
 * verifiable exchange result is already in the session. The nested UuidGenerator creates and
 * checks identifiers whose SHA-1 ties them to a timestamped source string that embeds a hash of
 * browser and OS traits.
 */
package com.belnelor.pluginfree.modules;

import com.belnelor.common.cipher.Cipher;
import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.common.cipher.pad.Padding;
import com.belnelor.common.json.JSONObject;
import com.belnelor.common.json.JSONParser;
import com.belnelor.pluginfree.PluginFree;
import com.belnelor.pluginfree.PluginFreeDeviceDTO;
import com.belnelor.pluginfree.PluginFreeException;
import com.belnelor.pluginfree.PluginFreeSession;
import com.belnelor.pluginfree.keymanager.KeySessionCtrl;
import com.belnelor.pluginfree.model.AgentData;
import com.belnelor.pluginfree.model.AppletData;
import com.belnelor.pluginfree.model.BrowserLocation;
import com.belnelor.pluginfree.model.DisplayData;
import com.belnelor.pluginfree.model.DocumentData;
import com.belnelor.pluginfree.model.FlashData;
import com.belnelor.pluginfree.model.MimeTypeData;
import com.belnelor.pluginfree.model.NavigatorData;
import com.belnelor.pluginfree.model.PluginData;
import com.belnelor.pluginfree.model.SilverlightData;
import com.belnelor.pluginfree.model.TraceData;
import com.belnelor.pluginfree.session.PluginFreeSessionFactory;
import com.belnelor.pluginfree.useragent.Browser;
import com.belnelor.pluginfree.useragent.DeviceType;
import com.belnelor.pluginfree.useragent.OperatingSystem;
import com.belnelor.pluginfree.useragent.UserAgent;
import com.belnelor.pluginfree.useragent.Version;
import com.belnelor.pluginfree.util.DeviceUtil;
import com.belnelor.pluginfree.util.EncryptUtil;
import com.belnelor.pluginfree.util.LocationUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.net.InetAddress;
import java.security.PrivateKey;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PluginFreeDevice {

	/**
	 * Holds a device id, a per-session id and the source strings they hash. The constructor only
	 * validates, and it commits fields stage by stage: after a failure the device id stays null,
	 * the timestamp stays -1 and the session source stays empty.
	 */
	private static class UuidGenerator {
        private String deviceUuid = null;
        private String deviceSource = null;
        /**
         * Stays -1 unless the device source passes validation; parse uses -1 to mean that no
         * baseline identifier has been accepted yet.
         */
        private long timestamp = -1;
        
        private String sessionUuid = null;
        private String sessionSource = "";
        
        /**
         * Mints a new device source with the current time and a random UUID. It then derives the
         * session source and passes everything through the constructor, which checks the values it
         * was just given.
         */
        public static UuidGenerator getInstance(PluginFreeDeviceDTO device, String sessionid) {
        	String deviceSource = makeSource(device);
            String deviceUuid = StringUtil.sha1(deviceSource);
            String sessionSource = makeSessionSource(deviceSource, sessionid);
            String sessionUuid = StringUtil.sha1(sessionSource);
            return new UuidGenerator(device, deviceUuid, deviceSource, sessionUuid, sessionid);
        }
        
        /**
         * Keeps an already accepted device id and source and only derives the session id for the
         * given servlet session id.
         */
        public static UuidGenerator getInstance(PluginFreeDeviceDTO device, String deviceUuid, String deviceSource, String sessionid) {
            String sessionSource = makeSessionSource(deviceSource, sessionid);
            String sessionUuid = StringUtil.sha1(sessionSource);
            return new UuidGenerator(device, deviceUuid, deviceSource, sessionUuid, sessionid);
        }

        /**
         * Checks run in a fixed order and the first failure throws a bare Exception, which is
         * printed and swallowed. Callers must therefore test getDeviceUuid or getSessionUuid for
         * blank instead of expecting an error.
         */
        public UuidGenerator(PluginFreeDeviceDTO device, String deviceUuid, String source, String sessionUuid, String sessionid) {
            try {
	            if (StringUtil.isBlank(deviceUuid) || StringUtil.isBlank(source)) throw new Exception();
	            
	            String plain1 = source;
	            // Sixty characters is the minimum that the substrings below need: a 6-character
	            // prefix, 13 timestamp digits, a separator and a 40-character hash.
	            if (StringUtil.isBlank(plain1) || plain1.length() < 60) throw new Exception();
	            
	            // Reads the 13 characters after the "V0001|" prefix as epoch milliseconds; a value
	            // that is not numeric throws NumberFormatException.
	            long timestamp = Long.parseLong(plain1.substring(6, 19));
	            if (timestamp <= 0) throw new Exception();
	            
	            // The client-supplied uuid must equal SHA-1 of the decrypted source, so a uuid
	            // cannot be paired with an arbitrary source.
	            if (!deviceUuid.equals(StringUtil.sha1(plain1))) throw new Exception(); 
	            
	            String hash1 = "";
	            // Both branches give the same value, because makeHash delegates to makeHashV1.
	            if (plain1.startsWith("V0001")) {
	                hash1 = makeHashV1(device);
	            } else {
	                hash1 = makeHash(device);
	            }
	            // Characters 20 to 59 hold the trait hash taken when the source was minted.
	            // Comparing it with a fresh hash of this request's traits rejects the id whenever
	            // the browser, OS or navigator fields have changed.
	            String deviceHash1 = plain1.substring(20, 60); 
	            if (!deviceHash1.equals(hash1)) throw new Exception();
	            
	            // The device part is committed before the session checks, so an id that is valid
	            // but comes from another servlet session still keeps its device uuid and
	            // timestamp.
	            this.deviceUuid = deviceUuid;
	            this.deviceSource = plain1;
	            this.timestamp = timestamp;

	            if (StringUtil.isBlank(sessionUuid) || StringUtil.isBlank(sessionid)) throw new Exception();

	            // The session source is rebuilt from the source and the current session id, not
	            // taken from the client, so a suid only matches when the session id is the same.
	            // Because plain2 starts with plain1, the prefix and hash checks below repeat the
	            // earlier ones.
	            String plain2 = makeSessionSource(plain1, sessionid);
	            if (StringUtil.isBlank(plain2) || plain2.length() < 60) throw new Exception();
	            
	            if (!sessionUuid.equals(StringUtil.sha1(plain2))) throw new Exception(); 

	            String hash2 = "";
	            if (plain2.startsWith("V0001")) {
	                hash2 = makeHashV1(device);
	            } else {
	                hash2 = makeHash(device);
	            }
	            String deviceHash2 = plain2.substring(20, 60); 
	            if (!deviceHash2.equals(hash2)) throw new Exception();
	            
	            this.sessionUuid = sessionUuid;
	            this.sessionSource = plain2;
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }

        /**
         * Format: "V0001|", epoch millis, "|", the 40-character trait hash, "|", then a random
         * UUID. With a 13-digit timestamp this gives 6+13+1+40+1+36 = 97 characters, which fits
         * the constructor's offsets.
         */
        public static String makeSource(PluginFreeDeviceDTO device) {
            Timestamp stamp = new Timestamp(System.currentTimeMillis());
            
            StringBuilder builder = new StringBuilder();
            builder.append("V0001").append("|");
            builder.append(Long.toString(stamp.getTime())).append("|");
            builder.append(makeHashV1(device)).append("|");
            builder.append(UUID.randomUUID().toString());
            
            return builder.toString();
        }
        
        /**
         * Appends the session id straight after the source with no separator.
         */
        public static String makeSessionSource(String source, String sessionid) {
            StringBuilder builder = new StringBuilder();
        	builder.append(source);
        	builder.append(sessionid);
            
            return builder.toString();
        }
        
        public static String makeHash(PluginFreeDeviceDTO device) {
            return makeHashV1(device);
        }
        
        /**
         * Concatenates seven user-agent fields and four navigator fields with no separators and
         * returns the SHA-1 of the result. A null device returns an empty string, which never
         * matches a 40-character stored hash. A missing agent or navigator section just
         * contributes nothing.
         */
        public static String makeHashV1(PluginFreeDeviceDTO device) {
            if (device == null) return "";

            StringBuilder builder = new StringBuilder();
            
            AgentData agent = device.getAgentData();
            if (agent != null) {
                builder.append(StringUtil.n2b(agent.getBrowserType()));
                builder.append(StringUtil.n2b(agent.getBrowserName()));
                builder.append(StringUtil.n2b(agent.getBrowserManufacturer()));
                builder.append(StringUtil.n2b(agent.getOsName()));
                builder.append(StringUtil.n2b(agent.getOsManufacturer()));
                builder.append(StringUtil.n2b(agent.getOsGroup()));
                builder.append(StringUtil.n2b(agent.getDeviceType()));
            }

            NavigatorData nav = device.getNavigatorData();
            if (nav != null) {
                builder.append(StringUtil.n2b(nav.getAppName()));
                builder.append(StringUtil.n2b(nav.getVendor()));
                builder.append(StringUtil.n2b(nav.getCpuClass()));
                builder.append(StringUtil.n2b(nav.getOscpu()));
            }
            
            return  StringUtil.sha1(builder.toString());
        }

		public String getDeviceUuid() {
			return deviceUuid;
		}

		public String getSessionUuid() {
			return sessionUuid;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public String getSessionSource() {
			return sessionSource;
		}

		public String getDeviceSource() {
			return deviceSource;
		}
        
    }

    
    public static final String DEVICE_COOKIE_NAME = "deviceId";
    /**
     * Ten years in seconds: 60*60*24*365*10 = 315,360,000, which fits in an int.
     */
    public static final int DEVICE_COOKIE_MAX_AGE_SECONDS = 60 * 60 * 24 * 365 * 10;

    /**
     * The request and session are read by parse, and device is the DTO that parse fills in and
     * getDevice returns.
     */
    HttpServletRequest request =  null;
    HttpSession session =  null;
    PluginFreeDeviceDTO device =  null;

    /**
     * Private: instances are only created by the static exchange and getDevice methods.
     */
    private PluginFreeDevice(HttpServletRequest request, HttpSession session) {
    	this.device = new PluginFreeDeviceDTO();
    	this.request = request;
    	this.session = session;
    }

    /**
     * Resolves the plugin session from the request and delegates to the main parse.
     */
    @SuppressWarnings("unchecked")
	private Map<String, Object> parse(String uniqueId, String clientKey, String data, HttpServletRequest request) throws PluginFreeException {
    	return parse(uniqueId, clientKey, data, PluginFreeSessionFactory.getInstance(PluginFree.makeSessionParameter(request)));
    }
    
    /**
     * Same as above but resolves the plugin session from the HttpSession, which is the overload
     * that exchange and getDevice use.
     */
    @SuppressWarnings("unchecked")
	private Map<String, Object> parse(String uniqueId, String clientKey, String data, HttpSession session) throws PluginFreeException {
    	return parse(uniqueId, clientKey, data, PluginFreeSessionFactory.getInstance(PluginFree.makeSessionParameter(session)));
    }
    
    /**
     * Fills the DTO from headers first, so those fields are set even when the payload is missing
     * or fails. It then decrypts the payload, copies the known sections into the DTO, picks or
     * mints the device id and returns the parsed map with a single re-encrypted deviceId entry.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> parse(String uniqueId, String clientKey, String data, PluginFreeSession sess) throws PluginFreeException {
		// One exception object collects a code and a message and is thrown as soon as a check
		// fails.
		PluginFreeException plugin_exception = new PluginFreeException();
        String requestHost = request.getHeader("Host");
        device.setRequestHost(requestHost);
        
		// Each header further down is read only while the current candidate is blank, private or
		// "unknown". For example, a private X-Forwarded-For value causes True-Client-IP to be
		// tried next.
		String xForwardedFor = request.getHeader("X-Forwarded-For");
		if (StringUtil.isBlank(xForwardedFor) || DeviceUtil.isPrivateIp(xForwardedFor) || "unknown".equalsIgnoreCase(xForwardedFor)) {
			xForwardedFor = request.getHeader("True-Client-IP");
		}
		if (StringUtil.isBlank(xForwardedFor) || DeviceUtil.isPrivateIp(xForwardedFor) || "unknown".equalsIgnoreCase(xForwardedFor)) {
			xForwardedFor = request.getHeader("Proxy-Client-IP");
		}
		if (StringUtil.isBlank(xForwardedFor) || DeviceUtil.isPrivateIp(xForwardedFor) || "unknown".equalsIgnoreCase(xForwardedFor)) {
			xForwardedFor = request.getHeader("WL-Proxy-Client-IP");
		}
		if (StringUtil.isBlank(xForwardedFor) || DeviceUtil.isPrivateIp(xForwardedFor) || "unknown".equalsIgnoreCase(xForwardedFor)) {
			xForwardedFor = request.getHeader("HTTP_CLIENT_IP");
		}
		if (StringUtil.isBlank(xForwardedFor) || DeviceUtil.isPrivateIp(xForwardedFor) || "unknown".equalsIgnoreCase(xForwardedFor)) {
			xForwardedFor = request.getHeader("HTTP_X_FORWARDED_FOR");
		}
		
		String remoteIp = request.getRemoteAddr();
		String proxyIp = "";
		
		// When a public client address is found, the servlet's own remote address becomes the
		// proxy address and the header value becomes the remote address.
		if (StringUtil.isBlank(xForwardedFor) == false && !DeviceUtil.isPrivateIp(xForwardedFor)) {
			proxyIp = remoteIp;
			remoteIp = xForwardedFor;
			
			InetAddress proxyIpAddr = DeviceUtil.ipFromProxyString(proxyIp);
			if (proxyIpAddr != null) {
				String proxyIpStr = proxyIpAddr.getHostAddress();
				device.setProxyIp(proxyIpStr);
				
	            // Reverse DNS lookups are only done for public proxy addresses; private ones only
	            // have their address recorded.
	            if (DeviceUtil.isPrivateIp(proxyIpAddr) == false) {
		            String proxyHost = DeviceUtil.ipToHostName(proxyIpStr);
		            device.setProxyHost(proxyHost);
	            }
			}
		}
		// Set to indirect unconditionally here; getDevice clears it when the client-reported IP
		// equals the remote IP.
		device.setIndirect(true);
		
		// NatIp starts as the remote address and is replaced below if the payload carries
		// decryptable trace data.
		device.setNatIp(remoteIp);
		device.setRemoteIp(remoteIp);
		if (DeviceUtil.isPrivateIp(remoteIp) == false) {
            String remoteHost = DeviceUtil.ipToHostName(remoteIp);
            device.setRemoteHost(remoteHost);
		}
		device.setRemotePort(request.getRemotePort());
		
		device.setSessionId(session.getId());
		device.setSessionIsNew(session.isNew());
		device.setSessionCreateStamp(new Date(session.getCreationTime()));
		device.setSessionLastAccessStamp(new Date(session.getLastAccessedTime()));
		
        String useragent = request.getHeader("User-Agent");
        device.setAgentData(parseAgentData(useragent));
		
        // Records every header. In the Cookie header, the first value of each of the three named
        // cookies is replaced with "..." before it is stored.
        Enumeration<String> httpNames = request.getHeaderNames();
        while (httpNames.hasMoreElements()) {
            String name = httpNames.nextElement();
            String value = request.getHeader(name);
            if (name.equalsIgnoreCase("Cookie")) {
                value = value.replaceFirst("JSESSIONID=[0-9a-zA-Z]+", "JSESSIONID=...");
                value = value.replaceFirst("__npFdsDeviceId=[%0-9a-zA-Z]+", "__npFdsDeviceId=...");
                value = value.replaceFirst("__npFdsDeviceCDS=[%0-9a-zA-Z]+", "__npFdsDeviceCDS=...");
            }
            device.addRequestHeader(name, value);
        }
		
    	Map<String, Object> deviceinfo = null;
        
		try{
			// Returns null before any decryption when an input is blank. exchange then ends in its
			// catch and returns an empty string, while getDevice still gets the header-derived
			// data.
			if (StringUtil.isBlank(uniqueId) || StringUtil.isBlank(clientKey) || StringUtil.isBlank(data)) return null;
			
			String postfix = "_" + uniqueId;

			// 2. 디바이스 정보
			// uniqueId 로 sessionkey 를 찾아 비대칭키 복호화
			if (uniqueId == null || "".equals(uniqueId)) {
				plugin_exception.add("E0002", "클라이언트 식별값이 없습니다.");
				throw plugin_exception;
			}
			
			// Looks up the server private key kept in the plugin session under this client's
			// uniqueId.
			KeySessionCtrl ctrl = new KeySessionCtrl(sess, uniqueId, false);
			PrivateKey privKey = ctrl.privateKey();
			
			// 2.3 디바이스 데이터 대칭키 복호화
			// 넘어온 데이터값을 복호화한다.
			if (StringUtil.isBlank(clientKey) && StringUtil.isBlank(clientKey)) {
				// 클라이언트 암호화키값이 없으면 에러처리.
				plugin_exception.add("E0004", "클라이언트 암호화키값이 없습니다.");
				throw plugin_exception;
			}
			
			// hex string 을 byte array 로 변환.
			PluginFreeDecrypt parserDecoder = null;
			// clientKey arrives as hex; a decoding failure is reported as E0007.
			byte[] npkKeypadKeyBytes = null;
			try {
				npkKeypadKeyBytes = StringUtil.hexDecode(clientKey);
			} catch(Exception e) {
				// 잘못된 npkey 값전달함.
				plugin_exception.add("E0007", "클라이언트 암호화키값이 올바르지 않습니다.");
				throw plugin_exception;
			}
			
			if(npkKeypadKeyBytes != null) {
				parserDecoder = new PluginFreeDecrypt(privKey, npkKeypadKeyBytes);
			}
			
			if(parserDecoder == null) {
				plugin_exception.add("E0009", "서버키값과 클라이언트 키값으로 복호화 객체를 생성할 수 없습니다.");
				throw plugin_exception;
			}
			
			// 디바이스정보 복호화
			String value = parserDecoder.decryptDevice(data);
			// The decrypted text is URI-decoded before JSON parsing.
			value = StringUtil.decodeURIComponent(value); 
			
			Object deviceObj = null;
			
			try {
				// A parse failure is printed and rethrown, and the outer catch turns it into
				// E0019.
				deviceObj = new JSONParser().parse(value);
	        } catch(Exception e) {
	            e.printStackTrace();
	            throw e;
	        }
			
			// JSON that is not an object becomes an empty map, so the code below still mints a new
			// identifier.
			if(deviceObj!=null && deviceObj instanceof Map) {
				deviceinfo = (Map<String,Object>)deviceObj;
			} else {
				deviceinfo = new HashMap<String,Object>();
			}
			
            String finalUuid = "", finalSource = "", finalSessionUuid = "", finalSessionSource = "";
            long lastTimestamp = -1;
			// Dispatches on each top-level key. Every cast here is unchecked, so a value of the
			// wrong shape throws ClassCastException and ends as E0019.
			if(deviceinfo!=null && deviceinfo.size()>0) {
				Iterator<String> iter = deviceinfo.keySet().iterator();
				while(iter.hasNext()) {
					String key = iter.next();
					
					Object obj = deviceinfo.get(key);
					if(obj == null) continue;
					
					if("navigator".equals(key)) {
						// Geolocation is nested inside the navigator section rather than sent as
						// its own key.
						Map<String,Object> map2 = (Map<String,Object>)obj;
						if(map2!=null && map2.size()>0) {
							device.setNavigatorData(new NavigatorData(map2));
							if(map2.get("geolocation")!=null) {
								device.setBrowserLocation(new BrowserLocation((Map<String,Object>)map2.get("geolocation")));
							}
						}
					} else if("document".equals(key)) {
						if(obj instanceof Map) {
							device.setDocumentData(new DocumentData((Map<String,Object>)obj));
						}
					} else if("plugins".equals(key)) {
						if(obj instanceof List) {
							List<Object> list2 = (List<Object>)obj;
							for(Object o2 : list2) {
								// Each list element must be a map; other values fail the cast.
								device.addPlugin(new PluginData((Map<String,Object>)o2));
							}
						}
					} else if("mimeTypes".equals(key)) {
						if(obj instanceof List) {
							List<Object> list2 = (List<Object>)obj;
							for(Object o2 : list2) {
								device.addMimeType(new MimeTypeData((Map<String,Object>)o2));
							}
						}
					} else if("display".equals(key)) {
						if(obj instanceof Map) {
							device.setDisplayData(new DisplayData((Map<String,Object>)obj));
						}
					} else if("flash".equals(key)) {
						// Unlike the sections next to it, flash is cast without an instanceof
						// check.
						device.setFlashData(new FlashData((Map<String,Object>)obj));
					} else if("applet".equals(key)) {
						if(obj instanceof Map) {
							device.setAppletData(new AppletData((Map<String,Object>)obj));
						}
					} else if("silverlight".equals(key)) {
						if(obj instanceof Map) {
							device.setSilverlightData(new SilverlightData((Map<String,Object>)obj));
						}
					} else if("clientIp".equals(key)) {
						if(obj instanceof String) {
							// The client IP arrives as an encrypted trace record. Once decrypted
							// and parsed, its client IP replaces NatIp, and that value feeds the
							// geolocation lookup in getDevice.
							String decryptTraceData = EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NPF, (String)obj, true);
							TraceData traceData = TraceData.parse(decryptTraceData);
							
							if (traceData != null) {
								device.setTraceData(traceData);
								device.setClientIp(traceData.getClientIp());
								device.setNatIp(traceData.getClientIp());
							}
						}
					} else if("deviceId".equals(key)) {
					}
				}
				
				// The primary deviceId is handled after the loop. It is validated against the
				// current traits and session id, and when its device part is valid its timestamp
				// becomes the baseline for the candidates below.
				Object obj = deviceinfo.get("deviceId");
				if (deviceinfo.containsKey("deviceId") && obj != null && obj instanceof Map) {
					Map<String, String> map2 = (Map<String, String>)obj;
					
					String deviceUuid = map2.get("uuid");
					String deviceSource = map2.get("source");
					String sessionUuid = map2.get("suid");
					
                    String source = EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NPF, deviceSource, true);
					
					UuidGenerator ug = new UuidGenerator(device, deviceUuid, source, sessionUuid, session.getId());
			        // Written even when validation failed, in which case the DTO gets null values.
			        device.setUuid(ug.getDeviceUuid());
			        device.setSuid(ug.getSessionUuid());
			        if (StringUtil.isBlank(ug.getDeviceUuid()) == false) {
			            lastTimestamp = ug.getTimestamp();
			            finalUuid = ug.getDeviceUuid();
			            finalSource = ug.getDeviceSource();
			            finalSessionUuid = ug.getSessionUuid();
			            finalSessionSource = ug.getSessionSource();
			        }
				}
			}
			
			// Extra candidates under deviceIds replace the current choice only when there is no
			// baseline yet or their timestamp is strictly older, so the oldest valid id wins in
			// any order. Example: baseline 1000 with candidates 950 then 900 leads to 950 and then
			// 900; with 900 first, 950 is skipped.
			Object obj = deviceinfo.get("deviceIds");
			if (obj != null && obj instanceof Map) {
				Map<String, Object> map2 = (Map<String, Object>)obj;
				
				Iterator<String> iter2 = map2.keySet().iterator();
				while (iter2.hasNext()) {
					String key2 = iter2.next();
					Object objPair = map2.get(key2);
                    if (objPair == null || objPair instanceof Map == false) {
                        continue;
                    }
                    
                    Map<String, String> map3 = (Map<String, String>) objPair;
                    String uuid = map3.get("uuid");
                    String source = map3.get("source");
                    String suid = map3.get("suid");
                    
                    if (StringUtil.isBlank(uuid) || StringUtil.isBlank(source)) {
                        continue;
                    }
                    
                    String source1 = EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NPF, source, true);
	                UuidGenerator ug = new UuidGenerator(device, uuid, source1, suid, session.getId());
	                if (StringUtil.isBlank(ug.getDeviceUuid())) {
	                    continue;
	                }
	                long timestamp = ug.getTimestamp();
	                if (lastTimestamp >= 0 && timestamp >= lastTimestamp) {
	                    continue;
	                }
	                
	                device.setUuid(ug.getDeviceUuid());
	                device.setSuid(ug.getSessionUuid());
	                lastTimestamp = timestamp;
                    finalUuid = ug.getDeviceUuid();
                    finalSource = ug.getDeviceSource();
                    finalSessionUuid = ug.getSessionUuid();
                    finalSessionSource = ug.getSessionSource();
				}
				
				// Removed so that the response map carries only the single chosen deviceId.
				deviceinfo.remove("deviceIds");
			}
			
			// No valid id was accepted, so a new device source and id are minted for this session.
			if (StringUtil.isBlank(finalUuid) || StringUtil.isBlank(finalSource)) {
		        UuidGenerator ug = UuidGenerator.getInstance(device, session.getId());
		        finalUuid = ug.getDeviceUuid();
		        finalSource = ug.getDeviceSource();
                finalSessionUuid = ug.getSessionUuid();
                finalSessionSource = ug.getSessionSource();
			}
			
			// The device id is valid but its session part did not verify, for example under a new
			// servlet session, so a suid is derived for the current session id.
			if (StringUtil.isBlank(finalSessionUuid) || StringUtil.isBlank(finalSessionSource)) {
		        UuidGenerator ug = UuidGenerator.getInstance(device, finalUuid, finalSource, session.getId());
                finalSessionUuid = ug.getSessionUuid();
                finalSessionSource = ug.getSessionSource();
			}
			
            // The source is re-encrypted with a new random value from CipherUtil, so the stored
            // ciphertext can differ between calls while the plaintext stays the same.
            finalSource = EncryptUtil.encrypt(EncryptUtil.KEY_TYPE.KEY_NPF, CipherUtil.getSecureRandom(16), finalSource, true);
			Map<String, String> deviceId = new HashMap<String, String>();
            deviceId.put("uuid", finalUuid);
            deviceId.put("source", finalSource);
            deviceId.put("suid", finalSessionUuid);
            // Overwrites whatever deviceId entry the client sent with the server's chosen triple.
            deviceinfo.put("deviceId", deviceId);
		} catch(PluginFreeException e){
			throw e;
		} catch(Exception e){
			e.printStackTrace();
			plugin_exception.add("E0019", "암호화된 입력값의 규격이 올바르지 않습니다.");
			throw plugin_exception;
		}
		
		return deviceinfo;
    }
    
	/**
	 * Uses the request's own session and a plugin session built from the request.
	 */
	public static String exchange(HttpServletRequest request, String uniqueId, String clientKey, String data) {
	    return exchange(request, request.getSession(), PluginFreeSessionFactory.getInstance(PluginFree.makeSessionParameter(request)), uniqueId, clientKey, data); 
    }
	
	public static String exchange(HttpServletRequest request, HttpSession session, String uniqueId, String clientKey, String data) {
	    return exchange(request, session, PluginFreeSessionFactory.getInstance(PluginFree.makeSessionParameter(request)), uniqueId, clientKey, data); 
    }
	
    /**
     * The private key is looked up through a plugin session built from the HttpSession, while the
     * exchange result is stored in sess. Every failure, including a null map from parse, ends in
     * the empty catch and returns an empty string.
     */
    @SuppressWarnings("unchecked")
	public static String exchange(HttpServletRequest request, HttpSession session, PluginFreeSession sess, String uniqueId, String clientKey, String data) {
        String out = "";

        try {
            // parsing
            Map<String, Object> deviceinfo = new PluginFreeDevice(request, session).parse(uniqueId, clientKey, data, session);
            
            Object obj = deviceinfo.get("deviceId");
            
            String uuid = "", source = "";
            if (obj != null && obj instanceof Map) {
                Map<String, String> map2 = (Map<String, String>)obj;
                uuid = map2.get("uuid");
                source = map2.get("source");
                
                // Stores uuid and encrypted source concatenated with no separator. getDevice
                // splits them at 40 characters, the length of the hex SHA-1 uuid.
                Map<String, String> map = (Map<String,String>) sess.get("BELNELOR_PLUGINFREE_SESSION_KEY");
    			if(map == null) {
    				map = new HashMap<String, String>();
    			}
            	map.put("BELNELOR_PLUGINFREE_EXCHANGE_KEY", uuid + source);
            	sess.set("BELNELOR_PLUGINFREE_SESSION_KEY", map);
            }
            
            // to string
            String ret = JSONObject.toJSONString(deviceinfo);
            
            // The random key is hex, decoded for the cipher, and sent in the clear ahead of the
            // hex ciphertext, so the receiver splits it off to decrypt.
            String secureKey = CipherUtil.getSecureRandom(32);
            // ECB mode with zero padding: after decryption the receiver may see trailing zero
            // bytes, which it has to strip.
            Cipher cipher = Cipher.getInstance(Cipher.AES_CIPHER, Cipher.ECB, Padding.ZERO);
            cipher.init(Cipher.ENCRYPT, StringUtil.hexDecode(secureKey));
            // getBytes uses the platform default charset.
            byte[] encryptBytes = cipher.doFinal(ret.getBytes());
            out = secureKey + StringUtil.hexEncode(encryptBytes);
        } catch (Exception e) {
        }

        return out;
    }

	/**
	 * Checks the stored exchange result, then parses the f_uuid, f_key and f_data request
	 * parameters into a fresh DTO and adds the exchange flag, the indirect flag and location data.
	 */
	@SuppressWarnings("unchecked")
	public static PluginFreeDeviceDTO getDevice(HttpServletRequest request, HttpServletResponse response, HttpSession session, PluginFreeSession sess) throws PluginFreeException {
        // 세션에 저장된 exchange 결과 검증
        boolean exchange = false;
        Map<String, String> map = (Map<String,String>) sess.get("BELNELOR_PLUGINFREE_SESSION_KEY");
		if(map != null) {
			String exchangeResult = map.get("BELNELOR_PLUGINFREE_EXCHANGE_KEY");

            // The first 40 characters are the uuid and the rest is the encrypted source. The flag
            // is only set when SHA-1 of the decrypted source equals that uuid; any decryption
            // error just leaves it false.
            if (StringUtil.isBlank(exchangeResult) == false && exchangeResult.length() >= 40) {
                String uuid = exchangeResult.substring(0, 40);
                String source = exchangeResult.substring(40);
                
                try {
                    String plain = EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NPF, source, true);
                    if (StringUtil.isBlank(plain) == false && plain.length() >= 7) {
                        if (uuid.equals(StringUtil.sha1(plain))) {
                            exchange = true;
                        }
                    }
                } catch (Exception e) {;}
            }
		}
		
        String uuid = request.getParameter("f_uuid");
        String rsares = request.getParameter("f_key");
        String data = request.getParameter("f_data");

        // 2, 디바이스 정보
        // uniqueId 로 sessionkey 를 찾아 비대칭키 복호화
        PluginFreeDevice deviceCtrl = new PluginFreeDevice(request, session);
        // The returned map is discarded; only the DTO fields that parse fills in are used.
        deviceCtrl.parse(uuid, rsares, data, session);
        PluginFreeDeviceDTO device = deviceCtrl.getDevice();
        device.setExchange(exchange);
        

        // This is either the remote address or the trace client IP, depending on what parse found.
        String ipForGeolocation = device.getNatIp();
        
        // clientIp 가 remoteIp 와 같으면 직접 접속으로 표시
        if(StringUtil.isBlank(device.getClientIp())==false && device.getClientIp().equals(device.getRemoteIp())) {
			// Marked as a direct connection only when the client-reported IP equals the address
			// the server saw.
			device.setIndirect(false);
		}
        
        device.setLocationData(LocationUtil.loadLocation(ipForGeolocation));
        
        return device;
    }
    
    private PluginFreeDeviceDTO getDevice() {
		return this.device;
	}
    
	/**
	 * Returns the IPC URL from the configuration singleton.
	 */
	public static String getIpcAddress() {
		PluginFreeConfig config = PluginFreeConfig.getInstance();
		return config.getIpcUrl();
	}

	/**
	 * Copies the parsed browser, OS and device-type names into an AgentData, and these feed
	 * makeHashV1. The version fields are left unset when the parser reports no version; the other
	 * lookups are called without null checks.
	 */
	private static AgentData parseAgentData(String useragent) {
        AgentData data = new AgentData();
        
        UserAgent agent = UserAgent.parseUserAgentString(useragent);

        Browser browser = agent.getBrowser();
        data.setBrowserType(browser.getBrowserType().getName());
        data.setBrowserName(browser.getName());
        data.setBrowserRenderingEngine(browser.getRenderingEngine().getName());
        
        Version version = agent.getBrowserVersion();
        if (version != null) {
	        data.setBrowserVersion(version.getVersion());
	        data.setBrowserMajorVersion(version.getMajorVersion());
	        data.setBrowserMinorVersion(version.getMinorVersion());
        }
        
        data.setBrowserManufacturer(browser.getManufacturer().getName());
        
        OperatingSystem os = agent.getOperatingSystem();
        data.setOsName(os.getName());
        data.setOsManufacturer(os.getManufacturer().getName());
        
        OperatingSystem group = os.getGroup();
        data.setOsGroup(group.getName());
        
        DeviceType deviceType = os.getDeviceType();
        data.setDeviceType(deviceType.getName());
        
        return data;
	}

	/**
	 * Returns the value of the first cookie whose name matches, or null when the array is null or
	 * nothing matches.
	 */
	private static String getCookie(final Cookie[] cookies, final String name) {
        if (cookies == null) return null;
        
        for (final Cookie cookie : cookies) {
            if (name.equals(cookie.getName())) {
                return cookie.getValue();
            }
        }
        
        return null;
    }
}
