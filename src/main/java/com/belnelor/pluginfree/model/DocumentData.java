/*
 * Holds a snapshot of document properties read from a string-keyed map and turns it back into
 * text. The map constructor reads each field from the key of the same name and converts each value
 * through DeviceUtil into a String, Boolean or Integer. The setters can overwrite any field later.
 * toJson writes every String field as a quoted value passed through StringUtil.toJsonValue, and
 * writes the three Boolean and Integer fields unquoted, leaving them out when null. toString gives
 * a one-field-per-line dump that prints unset fields as the word null.
 */
package com.belnelor.pluginfree.model;

import com.belnelor.pluginfree.util.DeviceUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * Implements Serializable with a fixed serialVersionUID, and every field is a String, Boolean or
 * Integer, all of which are serializable themselves.
 */
public class DocumentData implements Serializable {
	 private static final long serialVersionUID = 4972265086363256830L;

    private String URL;
    private String documentURI;
    private String origin;
    private String compatMode;
    /**
     * characterSet and charset are separate fields read from separate keys, and nothing here
     * copies one into the other, so either can be null while the other is set.
     */
    private String characterSet;
    private String charset;
    private String inputEncoding;
    private String contentType;
    private String domain;
    private String referrer;
    private String title;
    private String lastModified;
    private String cookie;
    private String readyState;
    private String designMode;
    private String visibilityState;
    /**
     * Boolean and Integer fields are boxed so a missing value can stay null, and toJson drops them
     * in that case instead of writing a value.
     */
    private Boolean spellcheck;
    private String namespaceURI;
    private Integer childElementCount;
    private String baseURI;
    private Boolean isConnected;

    /**
     * This is the only constructor. A null or empty map leaves every field null, and toJson still
     * writes all the String keys for such an instance. Each key is read on its own, so an absent
     * key nulls just that field.
     */
    public DocumentData(Map<String, Object> map) {
        if (map != null && map.size() > 0) {
        	// Each value is converted by DeviceUtil.toString rather than cast, so the field holds
        	// whatever that conversion returns for the stored object.
        	this.URL = DeviceUtil.toString(map.get("URL"));
            this.documentURI = DeviceUtil.toString(map.get("documentURI"));
            this.origin = DeviceUtil.toString(map.get("origin"));
            this.compatMode = DeviceUtil.toString(map.get("compatMode"));
            this.characterSet = DeviceUtil.toString(map.get("characterSet"));
            this.charset = DeviceUtil.toString(map.get("charset"));
            this.inputEncoding = DeviceUtil.toString(map.get("inputEncoding"));
            this.contentType = DeviceUtil.toString(map.get("contentType"));
            this.domain = DeviceUtil.toString(map.get("domain"));
            this.title = DeviceUtil.toString(map.get("title"));
            this.referrer = DeviceUtil.toString(map.get("referrer"));
            this.cookie = DeviceUtil.toString(map.get("cookie"));
            this.lastModified = DeviceUtil.toString(map.get("lastModified"));
            this.readyState = DeviceUtil.toString(map.get("readyState"));
            this.designMode = DeviceUtil.toString(map.get("designMode"));
            this.visibilityState = DeviceUtil.toString(map.get("visibilityState"));
            // spellcheck and isConnected go through DeviceUtil.toBoolean and childElementCount
            // through DeviceUtil.toInteger, and whether these return null decides whether toJson
            // later writes those keys.
            this.spellcheck = DeviceUtil.toBoolean(map.get("spellcheck"));
            this.namespaceURI = DeviceUtil.toString(map.get("namespaceURI"));
            this.childElementCount = DeviceUtil.toInteger(map.get("childElementCount"));
            this.baseURI = DeviceUtil.toString(map.get("baseURI"));
            this.isConnected = DeviceUtil.toBoolean(map.get("isConnected"));
        }
    }
    
    public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public String getDocumentURI() {
		return documentURI;
	}

	public void setDocumentURI(String documentURI) {
		this.documentURI = documentURI;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getCompatMode() {
		return compatMode;
	}

	public void setCompatMode(String compatMode) {
		this.compatMode = compatMode;
	}

	public String getCharacterSet() {
		return characterSet;
	}

	public void setCharacterSet(String characterSet) {
		this.characterSet = characterSet;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public String getInputEncoding() {
		return inputEncoding;
	}

	public void setInputEncoding(String inputEncoding) {
		this.inputEncoding = inputEncoding;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getReferrer() {
		return referrer;
	}

	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public String getReadyState() {
		return readyState;
	}

	public void setReadyState(String readyState) {
		this.readyState = readyState;
	}

	public String getDesignMode() {
		return designMode;
	}

	public void setDesignMode(String designMode) {
		this.designMode = designMode;
	}

	public String getVisibilityState() {
		return visibilityState;
	}

	public void setVisibilityState(String visibilityState) {
		this.visibilityState = visibilityState;
	}

	public Boolean getSpellcheck() {
		return spellcheck;
	}

	public void setSpellcheck(Boolean spellcheck) {
		this.spellcheck = spellcheck;
	}

	public String getNamespaceURI() {
		return namespaceURI;
	}

	public void setNamespaceURI(String namespaceURI) {
		this.namespaceURI = namespaceURI;
	}

	public Integer getChildElementCount() {
		return childElementCount;
	}

	public void setChildElementCount(Integer childElementCount) {
		this.childElementCount = childElementCount;
	}
	
	public String getBaseURI() {
		return baseURI;
	}

	public void setBaseURI(String baseURI) {
		this.baseURI = baseURI;
	}

	public Boolean getIsConnected() {
		return isConnected;
	}

	public void setIsConnected(Boolean isConnected) {
		this.isConnected = isConnected;
	}

	/**
	 * Builds the JSON text by hand in a fixed key order, URL first and isConnected last. The first
	 * pair has no leading comma and every later pair starts with one, so a field placed before URL
	 * would need the comma moved. The quotes around String values are added here, and only their
	 * contents come from StringUtil.toJsonValue.
	 */
	public String toJson() {
        StringBuilder builder = new StringBuilder();
        
        builder.append("{");
        builder.append("\"URL\" : \"" + StringUtil.toJsonValue(URL) + "\"");
        builder.append(", \"documentURI\" : \"" + StringUtil.toJsonValue(documentURI) + "\"");
        builder.append(", \"origin\" : \"" + StringUtil.toJsonValue(origin) + "\"");
        builder.append(", \"compatMode\" : \"" + StringUtil.toJsonValue(compatMode) + "\"");
        builder.append(", \"characterSet\" : \"" + StringUtil.toJsonValue(characterSet) + "\"");
        builder.append(", \"charset\" : \"" + StringUtil.toJsonValue(charset) + "\"");
        builder.append(", \"inputEncoding\" : \"" + StringUtil.toJsonValue(inputEncoding) + "\"");
        builder.append(", \"contentType\" : \"" + StringUtil.toJsonValue(contentType) + "\"");
        builder.append(", \"domain\" : \"" + StringUtil.toJsonValue(domain) + "\"");
        builder.append(", \"referrer\" : \"" + StringUtil.toJsonValue(referrer) + "\"");
        builder.append(", \"title\" : \"" + StringUtil.toJsonValue(title) + "\"");
        builder.append(", \"lastModified\" : \"" + StringUtil.toJsonValue(lastModified) + "\"");
        builder.append(", \"cookie\" : \"" + StringUtil.toJsonValue(cookie) + "\"");
        builder.append(", \"readyState\" : \"" + StringUtil.toJsonValue(readyState) + "\"");
        builder.append(", \"designMode\" : \"" + StringUtil.toJsonValue(designMode) + "\"");
        builder.append(", \"visibilityState\" : \"" + StringUtil.toJsonValue(visibilityState) + "\"");

        // Written as a bare literal, so spellcheck = true gives , "spellcheck" : true. When it is
        // null the whole pair is skipped, so readers must treat the key as optional.
        if (spellcheck != null) {
        	builder.append(", \"spellcheck\" : " + spellcheck + "");
        }
        builder.append(", \"namespaceURI\" : \"" + StringUtil.toJsonValue(namespaceURI) + "\"");
        // The count follows the same rule: 3 becomes , "childElementCount" : 3 with no quotes, and
        // a null count leaves the key out.
        if (childElementCount != null) {
        	builder.append(", \"childElementCount\" : " + childElementCount + "");
        }
        builder.append(", \"baseURI\" : \"" + StringUtil.toJsonValue(baseURI) + "\"");
        // isConnected also follows this rule and is the last pair, so when it is null the object
        // ends with baseURI.
        if (isConnected != null) {
        	builder.append(", \"isConnected\" : " + isConnected + "");
        }

        builder.append("}");

        return builder.toString();
    }
    
	/**
	 * Lists fields in a different order from toJson, with title before referrer and lastModified
	 * after designMode. Every line, the closing brace included, ends in a newline.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DocumentData {").append("\n");
		builder.append("URL=" + URL).append("\n");
		builder.append(", documentURI=" + documentURI).append("\n");
		builder.append(", origin=" + origin).append("\n");
		builder.append(", compatMode=" + compatMode).append("\n");
		builder.append(", characterSet=" + characterSet).append("\n");
		builder.append(", charset=" + charset).append("\n");
		builder.append(", inputEncoding=" + inputEncoding).append("\n");
		builder.append(", contentType=" + contentType).append("\n");
		builder.append(", domain=" + domain).append("\n");
		builder.append(", title=" + title).append("\n");
		builder.append(", referrer=" + referrer).append("\n");
		builder.append(", cookie=" + cookie).append("\n");
		builder.append(", readyState=" + readyState).append("\n");
		builder.append(", designMode=" + designMode).append("\n");
        builder.append(", lastModified=" + lastModified).append("\n");
        builder.append(", visibilityState=" + visibilityState).append("\n");
        builder.append(", spellcheck=" + spellcheck).append("\n");
        builder.append(", namespaceURI=" + namespaceURI).append("\n");
        builder.append(", childElementCount=" + childElementCount).append("\n");
        builder.append(", baseURI=" + baseURI).append("\n");
        builder.append(", isConnected=" + isConnected).append("\n");
		builder.append("}").append("\n");
		return builder.toString();
	}
    
}
