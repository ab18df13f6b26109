/*
 * Holds everything gathered about one client device and request: IP addresses and host values,
 * session details, nested browser, plugin and location models, lists of headers, plugins and MIME
 * types, and two boolean flags. Callers fill it through setters and the add methods. It is then
 * read back through getters, written out as JSON by toJson, or as sectioned text by toString.
 * Identity rests on uuid alone, through equals and hashCode. The three lists start as empty
 * ArrayLists, and the setters may replace them with any list or with null.
 */
package com.belnelor.pluginfree;

import com.belnelor.pluginfree.model.AgentData;
import com.belnelor.pluginfree.model.AppletData;
import com.belnelor.pluginfree.model.BrowserLocation;
import com.belnelor.pluginfree.model.DisplayData;
import com.belnelor.pluginfree.model.DocumentData;
import com.belnelor.pluginfree.model.FlashData;
import com.belnelor.pluginfree.model.LocationData;
import com.belnelor.pluginfree.model.MimeTypeData;
import com.belnelor.pluginfree.model.NavigatorData;
import com.belnelor.pluginfree.model.PluginData;
import com.belnelor.pluginfree.model.RequestHeader;
import com.belnelor.pluginfree.model.SilverlightData;
import com.belnelor.pluginfree.model.TraceData;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 무설치단말정보수집 데이터 모델
 */
public class PluginFreeDeviceDTO implements Serializable {
    /**
     * Fixed serialization version for Serializable, so a stream written by one build of this class
     * can be read by another build as long as this value is unchanged.
     */
    private static final long serialVersionUID = -7398429920067048125L;

    /**
     * 수집키
     */
    private String uuid;
    
    /**
     * Site User ID(웹사이트 로그인 ID)
     */
    private String suid;

    /**
     * 로컬 IP 
     */
    private String natIp;
    
    /**
     * 전달받은 Client IP
     */
    private String clientIp;
    
    /**
     * HTTP Request Remote IP
     */
    private String remoteIp;
    
    /**
     * HTTP Request Remote Host
     */
    private String remoteHost;
    
    /**
     * HTTP Request Remote Port
     */
    private Integer remotePort;
    
    /**
     * Proxy IP 주소
     */
    private String proxyIp;
    
    /**
     * Proxy Host
     */
    private String proxyHost;
    
    /**
     * HTTP Request Host (HTTP 요청 호스트명)
     */
    private String requestHost;

    /**
     * HTTP User-Agent 파싱 모델
     */
    private AgentData agentData;
    
    /**
     * 자바스크립트 NavigatorData 관련 모델
     */
    private NavigatorData navigatorData;
    
    /**
     * 자바스크립트 Document 관련 정보
     */
    private DocumentData documentData;
    
    /**
     * 자바스크립트 DisplayData 관련 모델
     */
    private DisplayData displayData;
    
    /**
     * 자바 애플릿 정보
     */
    private AppletData appletData;
    
    /**
     * 어도비 플래쉬 정보
     */
    private FlashData flashData;
    
    /**
     * Microsoft Silverlight
     */
    private SilverlightData silverlightData;
    
    /**
     * W3C 표준 HTML5 Geo Location 모델
     */
    private BrowserLocation browserLocation;
    
    /**
     * 아이피 기반 위치 정보 (Maxmind Geo Location DB)
     */
    private LocationData locationData;
    
    /**
     * 아이피 백트레이스 정보
     */
    private TraceData traceData;
    
    /**
     * 세션 아이디
     */
    private String sessionId;
    
    /**
     * 세션 신규여부
     */
    private boolean sessionIsNew;
    
    /**
     * 세션 생성시간
     */
    private Date sessionCreateStamp;
    
    /**
     * 세션 최근수정시간
     */
    private Date sessionLastAccessStamp;
    
    /**
     * Http Header 정보
     */
    private List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
    
    /**
     * 자바스크립트 Plugin 목록 정보
     */
    private List<PluginData> plugins = new ArrayList<PluginData>();
    
    /**
     * 자바스크립트 MimeType 목록 정보
     */
    private List<MimeTypeData> mimeTypes = new ArrayList<MimeTypeData>();
    
    /**
     * Exchange 요청 여부
     */
    private boolean exchange = false;
    
    /**
     * 간접접속 여부
     */
    private boolean indirect = false;
    

	/**
	 * 기본 생성자
	 */
	public PluginFreeDeviceDTO() {
    }
    
    public String getUuid() {
        return uuid;
    }
    
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    
    public String getRemoteHost() {
        return remoteHost;
    }
    
    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }
    
    public Integer getRemotePort() {
        return remotePort;
    }
    
    public void setRemotePort(Integer remotePort) {
        this.remotePort = remotePort;
    }
    
    public String getRequestHost() {
        return requestHost;
    }
    
    public void setRequestHost(String requestHost) {
        this.requestHost = requestHost;
    }
    
    /**
     * Hands back the stored list itself rather than a copy, so adding to or clearing the returned
     * list changes this object's headers directly.
     */
    public List<RequestHeader> getRequestHeaders() {
        return requestHeaders;
    }
    
    /**
     * Stores the caller's list reference as given; a null here makes toJson and toString skip the
     * header section, because both check for null before reading the list.
     */
    public void setRequestHeaders(List<RequestHeader> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }
    
    /**
     * Wraps the pair in a new RequestHeader and appends it with no null or duplicate check, so the
     * same name can appear many times. This requires requestHeaders to be non-null: after
     * setRequestHeaders(null), this call throws NullPointerException.
     */
    public void addRequestHeader(String name, String value) {
    	requestHeaders.add(new RequestHeader(name, value));
    }

    
    /**
     * Null entries are dropped silently, so the plugins list never gains a null through this
     * method, which lets toJson call toJson on each element without a check.
     */
    public void addPlugin(PluginData pData) {
    	if(pData != null) {
    		plugins.add(pData);
    	}
    }
    
    /**
     * Same rule as addPlugin: a null argument is ignored and the list is left unchanged.
     */
    public void addMimeType(MimeTypeData mtData) {
    	if(mtData != null) {
    		mimeTypes.add(mtData);
    	}
    }
    
    /**
     * Returns the live list, so edits through it affect what toJson and toString later print.
     */
    public List<PluginData> getPlugins() {
        return plugins;
    }
    
    public void setPlugins(List<PluginData> plugins) {
        this.plugins = plugins;
    }
    
    public NavigatorData getNavigatorData() {
        return navigatorData;
    }
    
    public void setNavigatorData(NavigatorData navigatorData) {
        this.navigatorData = navigatorData;
    }
    
    public DisplayData getDisplayData() {
        return displayData;
    }
    
    public void setDisplayData(DisplayData displayData) {
        this.displayData = displayData;
    }
    
    public AppletData getAppletData() {
        return appletData;
    }
    
    public void setAppletData(AppletData javaData) {
        this.appletData = javaData;
    }

    public FlashData getFlashData() {
        return flashData;
    }

    public void setFlashData(FlashData flashData) {
        this.flashData = flashData;
    }
    
    public SilverlightData getSilverlightData() {
        return silverlightData;
    }
    
    public void setSilverlightData(SilverlightData silverlightData) {
        this.silverlightData = silverlightData;
    }

    public LocationData getLocationData() {
        return locationData;
    }

    public void setLocationData(LocationData maxMindLocation) {
        this.locationData = maxMindLocation;
    }
    
    public TraceData getTraceData() {
        return traceData;
    }
    
    public void setTraceData(TraceData traceData) {
        this.traceData = traceData;
    }
    
    public BrowserLocation getBrowserLocation() {
        return browserLocation;
    }

    public void setBrowserLocation(BrowserLocation browserLocation) {
        this.browserLocation = browserLocation;
    }
    
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Reports the flag exactly as last set through setSessionIsNew; a fresh instance holds false,
	 * the boolean default.
	 */
	public boolean isSessionIsNew() {
		return sessionIsNew;
	}

	public void setSessionIsNew(boolean sessionIsNew) {
		this.sessionIsNew = sessionIsNew;
	}

	public Date getSessionCreateStamp() {
		return sessionCreateStamp;
	}

	public void setSessionCreateStamp(Date sessionCreateStamp) {
		this.sessionCreateStamp = sessionCreateStamp;
	}

	public Date getSessionLastAccessStamp() {
		return sessionLastAccessStamp;
	}

	public void setSessionLastAccessStamp(Date sessionLastAccessStamp) {
		this.sessionLastAccessStamp = sessionLastAccessStamp;
	}

	public DocumentData getDocumentData() {
		return documentData;
	}

	public void setDocumentData(DocumentData documentData) {
		this.documentData = documentData;
	}

	public List<MimeTypeData> getMimeTypes() {
		return mimeTypes;
	}

	public void setMimeTypes(List<MimeTypeData> mimeTypes) {
		this.mimeTypes = mimeTypes;
	}

	public void setExchange(boolean exchange) {
		this.exchange = exchange;
	}

	public boolean isExchange() {
		return exchange;
	}

	public AgentData getAgentData() {
		return agentData;
	}

	public void setAgentData(AgentData agentData) {
		this.agentData = agentData;
	}

	public boolean isIndirect() {
		return indirect;
	}

	public void setIndirect(boolean indirect) {
		this.indirect = indirect;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public String getRemoteIp() {
		return remoteIp;
	}

	public void setRemoteIp(String remoteIp) {
		this.remoteIp = remoteIp;
	}

	public String getNatIp() {
		return natIp;
	}

	public void setNatIp(String natIp) {
		this.natIp = natIp;
	}

	public String getProxyIp() {
		return proxyIp;
	}

	public void setProxyIp(String proxyIp) {
		this.proxyIp = proxyIp;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public String getSuid() {
		return suid;
	}

	public void setSuid(String suid) {
		this.suid = suid;
	}

	/**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	
	/**
	 * Two instances are equal when they are of exactly the same class and have equal uuid values,
	 * whatever their other fields hold.
	 */
	@Override
	public boolean equals(Object obj) {
		// A null argument is never equal, and this check comes before obj.getClass() so that call
		// cannot run on null.
		if (obj == null) {
			return false;
		}
		// Comparing getClass() instead of using instanceof means a subclass instance never equals
		// a PluginFreeDeviceDTO, even with the same uuid.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final PluginFreeDeviceDTO other = (PluginFreeDeviceDTO) obj;
		// Two null uuids count as equal. A null uuid against a non-null one does not. Otherwise
		// String.equals decides.
		if ((this.uuid == null) ? (other.uuid != null) : !this.uuid.equals(other.uuid)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Built only from uuid, matching equals, so instances that are equal always share a hash code.
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		// A worked example: with a null uuid the result is 59 * 7 + 0 = 413, and every instance
		// with a null uuid hashes to 413.
		hash = 59 * hash + (this.uuid != null ? this.uuid.hashCode() : 0);
		return hash;
	}
	
	/**
	 * Builds the JSON text by hand in a fixed key order. uuid is written first, with no leading
	 * comma, so every later entry starts with ", ". Scalar fields are always written. Nested
	 * models and lists are written only when present, and absent ones leave their key out
	 * entirely. traceData is printed by toString but has no entry here.
	 */
	public String toJson() {
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		// String values go through StringUtil.toJsonValue and are then wrapped in double quotes,
		// so each comes out as a JSON string.
		builder.append("\"uuid\" : \"" + StringUtil.toJsonValue(this.uuid) + "\"");
		builder.append(", \"suid\" : \"" + StringUtil.toJsonValue(this.suid) + "\"");
		builder.append(", \"natIp\" : \"" + StringUtil.toJsonValue(this.natIp) + "\"");
		builder.append(", \"clientIp\" : \"" + StringUtil.toJsonValue(this.clientIp) + "\"");
		builder.append(", \"remoteIp\" : \"" + StringUtil.toJsonValue(this.remoteIp) + "\"");
		builder.append(", \"remoteHost\" : \"" + StringUtil.toJsonValue(this.remoteHost) + "\"");
		// The port is concatenated without quotes, so a number prints as a JSON number. A null
		// Integer becomes the text null, which reads as JSON null.
		builder.append(", \"remotePort\" : " + this.remotePort + "");
		builder.append(", \"proxyIp\" : \"" + StringUtil.toJsonValue(this.proxyIp) + "\"");
		builder.append(", \"proxyHost\" : \"" + StringUtil.toJsonValue(this.proxyHost) + "\"");
		builder.append(", \"requestHost\" : \"" + StringUtil.toJsonValue(this.requestHost) + "\"");
		// Each nested model's own toJson output is inserted unquoted, so it must already be a
		// complete JSON value such as an object.
		if(this.agentData != null) {
			builder.append(", \"agentData\" : " + this.agentData.toJson() + "");
		}
		if(this.navigatorData != null) {
			builder.append(", \"navigatorData\" : " + this.navigatorData.toJson() + "");
		}
		if(this.documentData != null) {
			builder.append(", \"documentData\" : " + this.documentData.toJson() + "");
		}
        if(this.displayData != null) {
        	builder.append(", \"displayData\" : " + this.displayData.toJson() + "");
		}
		if(this.appletData != null) {
			builder.append(", \"appletData\" : " + this.appletData.toJson() + "");
		}		
		if(this.flashData != null) {
			builder.append(", \"flashData\" : " + this.flashData.toJson() + "");
		}		
		if(this.silverlightData != null) {
			builder.append(", \"silverlightData\" : " + this.silverlightData.toJson() + "");
		}		
		if(this.browserLocation != null) {
			builder.append(", \"browserLocation\" : " + this.browserLocation.toJson() + "");
		}
		if(this.locationData != null) {
			builder.append(", \"locationData\" : " + this.locationData.toJson() + "");
		}
		// Unlike the nested models, sessionId is always written, even when it has never been set.
		builder.append(", \"sessionId\" : \"" + StringUtil.toJsonValue(this.sessionId) + "\"");
		// Boolean values concatenate as true or false, which are valid JSON literals, so they need
		// no quotes.
		builder.append(", \"sessionIsNew\" : " + this.sessionIsNew + "");
		// The date is turned into text with Date.toString() and quoted. The key is left out when
		// no date was set.
		if(this.sessionCreateStamp != null) {
			builder.append(", \"sessionCreateStamp\" : \"" + StringUtil.toJsonValue(this.sessionCreateStamp.toString()) + "\"");
		}
		if(this.sessionLastAccessStamp != null) {
			builder.append(", \"sessionLastAccessStamp\" : \"" + StringUtil.toJsonValue(this.sessionLastAccessStamp.toString()) + "\"");
		}
		// The array is written only when the list is non-null and non-empty, so an empty list
		// produces no requestHeaders key rather than an empty array.
		if(this.requestHeaders != null && this.requestHeaders.size() > 0) {
			builder.append(", \"requestHeaders\" : [");
			for(int i = 0; i < this.requestHeaders.size(); i++) {
				RequestHeader rhObj = this.requestHeaders.get(i);
				// The separator goes before every element except the first. With three headers a,
				// b and c this gives "a, b, c", with no trailing comma.
				if(i > 0) {
					builder.append(", ");
				}
				builder.append("" + rhObj.toJson() + "");
			}
			builder.append("]");
		}
		if(this.plugins != null && this.plugins.size() > 0) {
			builder.append(", \"plugins\" : [");
			for(int i = 0; i < this.plugins.size(); i++) {
				PluginData pObj = this.plugins.get(i);
				if(i > 0) {
					builder.append(", ");
				}
				builder.append("" + pObj.toJson() + "");
			}
			builder.append("]");
		}
		if(this.mimeTypes != null && this.mimeTypes.size() > 0) {
			builder.append(", \"mimeTypes\" : [");
			for(int i = 0; i < this.mimeTypes.size(); i++) {
				MimeTypeData mtObj = this.mimeTypes.get(i);
				if(i > 0) {
					builder.append(", ");
				}
				builder.append("" + mtObj.toJson() + "");
			}
			builder.append("]");
		}
		// These two flags are written last and unconditionally; when never set, both print as
		// false, their initial values.
		builder.append(", \"exchange\" : " + this.exchange + "");
		builder.append(", \"indirect\" : " + this.indirect + "");
		builder.append("}");
		
		return builder.toString();
    }
	
	/**
	 * Produces multi-line text for reading. It starts with a header block of every scalar field,
	 * where unset values print as null. One titled section follows for each nested model that is
	 * present, in a fixed order that differs from toJson. Then come bracketed sections for each
	 * non-empty list.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("------- 무설치단말정보수집 정보 -------\n");
		builder.append("uuid : " + this.uuid).append("\n");
		builder.append("suid : " + this.suid).append("\n");
		builder.append("natIp : " + this.natIp).append("\n");
		builder.append("clientIp : " + this.clientIp).append("\n");
		builder.append("remoteIp : " + this.remoteIp).append("\n");
		builder.append("remoteHost : " + this.remoteHost).append("\n");
		builder.append("remotePort : " + this.remotePort).append("\n");
		builder.append("proxyIp : " + this.proxyIp).append("\n");
		builder.append("proxyHost : " + this.proxyHost).append("\n");
		builder.append("requestHost : " + this.requestHost).append("\n");
		builder.append("sessionId : " + this.sessionId).append("\n");
		builder.append("sessionIsNew : " + this.sessionIsNew).append("\n");
		builder.append("sessionCreateStamp : " + this.sessionCreateStamp).append("\n");
		builder.append("sessionLastAccessStamp : " + this.sessionLastAccessStamp).append("\n");
		builder.append("exchange : " + this.exchange).append("\n");
		builder.append("indirect : " + this.indirect).append("\n");
		builder.append("\n");
		
		// Trace data appears only in this text form, and only when it is non-null.
		if(this.traceData != null) {
			builder.append("------- 무설치단말정보수집 IP Trace 정보 -------\n");
			builder.append(""+ this.traceData.toString());
			builder.append("\n");	
		}
		
		if(this.navigatorData != null) {
			builder.append("------- 무설치단말정보수집 브라우저 정보 -------\n");
			builder.append(""+this.navigatorData.toString());
			builder.append("\n");	
		}
		if(this.agentData != null) {
			builder.append("------- 무설치단말정보수집 에이전트 정보 -------\n");
			builder.append(""+this.agentData.toString());
			builder.append("\n");	
		}

		if(this.documentData != null) {
			builder.append("------- 무설치단말정보수집 문서 정보 -------\n");
			builder.append(""+this.documentData.toString());
			builder.append("\n");	
		}

		if(this.displayData != null) {
			builder.append("------- 무설치단말정보수집 출력화면 정보 -------\n");
			builder.append(""+this.displayData.toString());
			builder.append("\n");	
		}

		if(this.locationData != null) {
			builder.append("------- 무설치단말정보수집 위치 정보 -------\n");
			builder.append(""+ this.locationData.toString());
			builder.append("\n");	
		}
	
		if(this.browserLocation != null) {
			builder.append("------- 무설치단말정보수집 브라우저 위치 정보 -------\n");
			builder.append(""+ this.browserLocation.toString());
			builder.append("\n");	
		}

		if(this.flashData != null) {
			builder.append("------- 무설치단말정보수집  Adobe Flash 정보 -------\n");
			builder.append(""+ this.flashData.toString());
			builder.append("\n");	
		}

		if(this.silverlightData != null) {
			builder.append("------- 무설치단말정보수집 MS Silverlight정보 -------\n");
			builder.append(""+ this.silverlightData.toString());
			builder.append("\n");	
		}
		
		if(this.appletData != null) {
			builder.append("------- 무설치단말정보수집 Java Applet 정보 -------\n");
			builder.append(""+ this.appletData.toString());
			builder.append("\n");	
		}
		
		// Each list section opens with "[\n\t", so the first entry's tab comes from that opening
		// string. Each later entry adds its own tab when idx > 0, so every entry line is indented
		// by exactly one tab.
		if(this.requestHeaders != null && this.requestHeaders.size() > 0) {
			builder.append("------- 무설치단말정보수집 Http Header 정보 -------\n");
			builder.append("[\n\t");
			int idx = 0;
			for(RequestHeader data : this.requestHeaders) {
				if(idx > 0) {
					builder.append("\t");
				}
				builder.append(data.toString());
				builder.append("\n");
				idx++;
			}
			builder.append("]");
			builder.append("\n");
		}
		
		if(this.plugins != null && this.plugins.size() > 0) {
			builder.append("------- 무설치단말정보수집 Plugins 정보 -------\n");
			builder.append("[\n\t");
			int idx = 0;
			for(PluginData data : this.plugins) {
				if(idx > 0) {
					builder.append("\t");
				}
				builder.append(data.toString());
				builder.append("\n");
				idx++;
			}
			builder.append("]");
			builder.append("\n");
		}
		
		if(this.mimeTypes != null && this.mimeTypes.size() > 0) {
			builder.append("------- 무설치단말정보수집 Mime-Type 정보 -------\n");
			builder.append("[\n\t");
			int idx = 0;
			for(MimeTypeData data : this.mimeTypes) {
				if(idx > 0) {
					builder.append("\t");
				}
				builder.append(data.toString());
				builder.append("\n");
				idx++;
			}
			builder.append("]");
			builder.append("\n");
		}
		
		builder.append("}");
		
		return builder.toString();
    }
	
}
