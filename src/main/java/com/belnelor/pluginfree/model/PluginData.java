/*
 * Holds one plugin's name, version, description and filename, plus the MIME type entries read from
 * its map, and writes them as JSON or text. The constructor turns each element of the mimeTypes
 * list into a MimeTypeData, whose own constructor builds a nested PluginData, so nested maps are
 * parsed recursively in both directions.
 */
package com.belnelor.pluginfree.model;

import com.belnelor.pluginfree.util.DeviceUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PluginData implements Serializable {
	 private static final long serialVersionUID = 656002261126293457L;

    private String name;
    private String version;
    private String description;
    private String filename;
    
    /**
     * Stays null unless the map has a List under mimeTypes. No getter or setter exposes it, so
     * only the constructor fills it.
     */
    private List<MimeTypeData> mimetypes; 

    public PluginData(Map<String, Object> map) {
        if (map != null && map.size() > 0) {
            this.name = DeviceUtil.toString(map.get("name"));
            this.version = DeviceUtil.toString(map.get("version"));
            this.filename = DeviceUtil.toString(map.get("filename"));
            this.description = DeviceUtil.toString(map.get("description"));
            
            // Read from the key mimeTypes, while toJson writes the list under mimetypes, so the
            // output key does not match the input key.
            Object mimeTypes = map.get("mimeTypes");
            if (mimeTypes != null && mimeTypes instanceof List) {
            	mimetypes = new ArrayList<MimeTypeData>();
            	List<Object> mimeTypeList = (List<Object>)mimeTypes;
            	for (Object obj : mimeTypeList) {
            		// Each element is cast to Map. A null element gives a MimeTypeData with all
            		// fields null, and any other non-Map element throws ClassCastException out of
            		// this constructor.
            		mimetypes.add(new MimeTypeData((Map)obj));
            	}
            }
        }
    }

    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
	

    public String toJson() {
        StringBuilder builder = new StringBuilder();

        builder.append("{");
        builder.append("\"name\" : \"" + StringUtil.toJsonValue(name) + "\"");
        if (!StringUtil.isBlank(version)) {
        	builder.append(", \"version\" : \"" + StringUtil.toJsonValue(version) + "\"");
        }
        if (!StringUtil.isBlank(description)) {
        	builder.append(", \"description\" : \"" + StringUtil.toJsonValue(description) + "\"");
        }
        if (!StringUtil.isBlank(filename)) {
        	builder.append(", \"filename\" : \"" + StringUtil.toJsonValue(filename) + "\"");
        }
        
        // An empty or absent list leaves the key out entirely instead of writing an empty array.
        if (mimetypes != null && mimetypes.size() > 0) {
            builder.append(", \"mimetypes\" : [");
            int i = 0;
            for (MimeTypeData mimetype : mimetypes) {
                if(mimetype == null){
                    continue;
                }

                // i counts entries already written, not list positions, so the comma rule holds
                // when null entries are skipped: a list of a, null, b gives [a, b] without a
                // doubled comma.
                if(i > 0){
                    builder.append(", ");
                }

                builder.append("" + mimetype.toJson() + "");

                i++;
            }

            builder.append("]");
        }
        builder.append("}");


        return builder.toString();
    }
    
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("PluginData {");
        builder.append("name=" + name);
        builder.append(", version=" + version);
        builder.append(", description=" + description);
        builder.append(", filename=" + filename);
        
        if (mimetypes != null && mimetypes.size() > 0) {
            builder.append(", mimeTypes=[");

            int idx = 0;
            for (MimeTypeData data : mimetypes) {
                if (idx > 0) {
                    builder.append(", ");
                }
                builder.append(data.toString());
                idx++;
            }
            builder.append("]");
        }
        builder.append("}");

        return builder.toString();
    }
    
}
