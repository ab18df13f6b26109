/*
 * Holds one MIME type entry and an optional nested plugin, built from a map and written back as
 * JSON or text. The map constructor creates a PluginData from the nested plugins map, and
 * PluginData in turn builds MimeTypeData entries, so the two classes parse each other's nested
 * maps.
 */
package com.belnelor.pluginfree.model;

import com.belnelor.pluginfree.util.DeviceUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.Serializable;
import java.util.Map;

public class MimeTypeData implements Serializable {
	 private static final long serialVersionUID = 2491115503494372387L;

    private String type;
    private String suffixes;
    private String description;
    private Boolean pluginEnabled;
    private PluginData plugins;
    
    public MimeTypeData(Map<String, Object> map) {
        if (map != null && map.size() > 0) {
            this.type = DeviceUtil.toString(map.get("type"));
            this.suffixes = DeviceUtil.toString(map.get("suffixes"));
            this.description = DeviceUtil.toString(map.get("description"));
            this.pluginEnabled = DeviceUtil.toBoolean(map.get("pluginEnabled"));
            
            // A PluginData is made even when the plugins key is absent, since PluginData accepts a
            // null map and leaves its fields null. A value that is not a Map fails the cast with
            // ClassCastException.
            this.plugins = new PluginData((Map<String, Object>) map.get("plugins"));
        }
    }

    /**
     * Leaves every field null, including plugins.
     */
    public MimeTypeData() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSuffixes() {
		return suffixes;
	}

	public void setSuffixes(String suffixes) {
		this.suffixes = suffixes;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Boolean getPluginEnabled() {
		return pluginEnabled;
	}

	public void setPluginEnabled(Boolean pluginEnabled) {
		this.pluginEnabled = pluginEnabled;
	}

	public PluginData getPlugins() {
		return plugins;
	}

	public void setPlugins(PluginData plugins) {
		this.plugins = plugins;
	}

	public String toJson() {
        StringBuilder builder = new StringBuilder();

        builder.append("{");
        builder.append("\"type\" : \"" + StringUtil.toJsonValue(type) + "\"");
        if (!StringUtil.isBlank(suffixes)) {
        	builder.append(", \"suffixes\" : \"" + StringUtil.toJsonValue(suffixes) + "\"");
        }
        if (!StringUtil.isBlank(description)) {
        	builder.append(", \"description\" : \"" + StringUtil.toJsonValue(description) + "\"");
        }
        // pluginEnabled is always written unquoted, so a null value becomes the JSON literal null
        // rather than being skipped.
        builder.append(", \"pluginEnabled\" : " + pluginEnabled + "");
        
        // The name check keeps out the empty PluginData the constructor creates when no plugins
        // map is given, so a plugin without a name is never written.
        if (plugins != null && !StringUtil.isBlank(plugins.getName())) {
            builder.append(", \"plugins\" : " + plugins.toJson() + "");
        }
        builder.append("}");


        return builder.toString();
    }
    
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append( "MimeTypeData {" );
        builder.append( "type=" + type );
        builder.append( ", suffixes=" + suffixes );
        builder.append( ", description=" + description );
        builder.append( ", pluginEnabled=" + pluginEnabled );
        if( plugins != null ) {
	        builder.append( ", plugins=" + plugins.toString() );
        }

        builder.append( "}" );

        return builder.toString();
    }
    
}
