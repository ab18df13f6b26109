/*
 * Carries a set of client address strings between this code and JSON text. toJson writes all seven
 * fields as quoted strings, and the static parse reads the same seven keys back into a new
 * instance, so the two methods must keep their key names in step. Instances start empty and are
 * filled through setters, since no constructor takes values.
 */
package com.belnelor.pluginfree.model;

import com.belnelor.common.json.JSONParser;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.Serializable;
import java.util.Map;

public class TraceData implements Serializable {
	private static final long serialVersionUID = -6176845457284073399L;

	private String clientIp;
	private String proxyClientIp;
	private String wlProxyClientIp;
	private String xForwardedFor;
	private String trueClientIp;
	private String remoteAddr;
	
	/**
	 * clientIpCd sits apart from the address fields, but both toString and toJson write it second,
	 * right after clientIp.
	 */
	private String clientIpCd;

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public String getProxyClientIp() {
		return proxyClientIp;
	}

	public void setProxyClientIp(String proxyClientIp) {
		this.proxyClientIp = proxyClientIp;
	}

	public String getWlProxyClientIp() {
		return wlProxyClientIp;
	}

	public void setWlProxyClientIp(String wlProxyClientIp) {
		this.wlProxyClientIp = wlProxyClientIp;
	}

	public String getxForwardedFor() {
		return xForwardedFor;
	}

	public void setxForwardedFor(String xForwardedFor) {
		this.xForwardedFor = xForwardedFor;
	}

	public String getTrueClientIp() {
		return trueClientIp;
	}

	public void setTrueClientIp(String trueClientIp) {
		this.trueClientIp = trueClientIp;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}
	
	public String getClientIpCd() {
		return clientIpCd;
	}

	public void setClientIpCd(String clientIpCd) {
		this.clientIpCd = clientIpCd;
	}

	@Override
	public String toString() {
		// Each field goes on its own line, and string concatenation prints unset fields as null.
		StringBuilder builder = new StringBuilder();
		builder.append("TraceData {").append("\n");
		builder.append("clientIp=" + clientIp).append("\n");
		builder.append(", clientIpCd=" + clientIpCd).append("\n");
		builder.append(", proxyClientIp=" + proxyClientIp).append("\n");
		builder.append(", wlProxyClientIp=" + wlProxyClientIp).append("\n");
		builder.append(", xForwardedFor=" + xForwardedFor).append("\n");
		builder.append(", trueClientIp=" + trueClientIp).append("\n");
		builder.append(", remoteAddr=" + remoteAddr).append("\n");
		builder.append("}").append("\n");
		return builder.toString();
	}

	/**
	 * Every key is always present and every value is quoted, with only the contents passed through
	 * StringUtil.toJsonValue. Adding a field means adding it here and in parse.
	 */
	public String toJson() {
        StringBuilder builder = new StringBuilder();

        builder.append("{");
        builder.append("\"clientIp\" : \"" + StringUtil.toJsonValue(clientIp) + "\"");
        builder.append(", \"clientIpCd\" : \"" + StringUtil.toJsonValue(clientIpCd) + "\"");
        builder.append(", \"proxyClientIp\" : \"" + StringUtil.toJsonValue(proxyClientIp) + "\"");
        builder.append(", \"wlProxyClientIp\" : \"" + StringUtil.toJsonValue(wlProxyClientIp) + "\"");
        builder.append(", \"xForwardedFor\" : \"" + StringUtil.toJsonValue(xForwardedFor) + "\"");
        builder.append(", \"trueClientIp\" : \"" + StringUtil.toJsonValue(trueClientIp) + "\"");
        builder.append(", \"remoteAddr\" : \"" + StringUtil.toJsonValue(remoteAddr) + "\"");
        builder.append("}");


        return builder.toString();
    }
	
    /**
     * Returns null for blank input, when the parser yields null, or when parsing or any cast
     * throws. Every exception is swallowed, so callers get no error detail.
     */
    public static TraceData parse(String data) {
    	
    	// Blank input returns before any parser is created.
    	if (StringUtil.isBlank(data)) {
            return null;
        }
    	
    	TraceData trace = null;
    	try {
    		JSONParser jp = new JSONParser();
    		
    		// The cast assumes a JSON object at the top level. Any other non-null result that is
    		// not a Map throws ClassCastException, which the catch below turns into a null return.
    		Map<String, Object> json = (Map<String, Object>)jp.parse(data);
    		if (json == null) {
    			return null;
    		} else {
    			
    			// trace is assigned only after every field is read. If a value is not a String, the
    			// ClassCastException is swallowed and null is returned. Missing keys leave
    			// their fields null.
    			TraceData t = new TraceData();
    			t.setClientIp((String)json.get("clientIp"));
    			t.setClientIpCd((String)json.get("clientIpCd"));
    			t.setProxyClientIp((String)json.get("proxyClientIp"));
    			t.setWlProxyClientIp((String)json.get("wlProxyClientIp"));
    			t.setxForwardedFor((String)json.get("xForwardedFor"));
    			t.setTrueClientIp((String)json.get("trueClientIp"));
    			t.setRemoteAddr((String)json.get("remoteAddr"));
    			trace = t;
    		}
    	} catch(Exception e) {}
    	
    	return trace;
    }
}
