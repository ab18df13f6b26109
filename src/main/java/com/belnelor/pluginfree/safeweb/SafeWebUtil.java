/*
 * Static helpers shared by the SafeWeb code: text normalisation for comparisons, SHA-256 hashing,
 * lookups in nested policy maps that tolerate missing keys, list merges that drop duplicates, and
 * appending text to a file in the temp directory.
 */
package com.belnelor.pluginfree.safeweb;

import com.belnelor.pluginfree.util.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SafeWebUtil {

	static String clearWhitespaceAndLower(String param) {
		// Lowercasing first means that an uppercase X is also replaced by clearWhitespace.
		return clearWhitespace(param.toLowerCase());
	}

	static String clearWhitespace(String param) {

		String match = "[^(\uac00-\ud7a3\u3131-\u314e\u314f-\u3163a-zA-Z0-9)]";
		// Removes whitespace, quotes, + & ? ; and brackets, turns each x into "no", then drops
		// anything that is not Hangul, an ASCII letter or a digit. For example, "eval(x);" becomes
		// "evalno".
		return param.replaceAll("(\\s+|'|\"|\\+|&|\\?|\r|\n|\t|;)", "").replace("(", "").replace(")", "")
				.replace("{", "").replace("}", "").replace("x", "no").replaceAll(match, "");
	}

	static String hash(String src) {
		return StringUtil.sha256(src);
	}

	static Map<String, Object> findMap(Map<String, Object> map, String name) {
		Map<String,Object> ret = null;

		// An absent or null entry yields a new empty map that is not stored back, so changes to it
		// are not reflected in the source map.
		if (map.containsKey(name) && map.get(name) != null) {
			ret = (Map<String, Object>) map.get(name);
		} else {
			ret = new HashMap<String,Object>();
		}
		return ret;
	}

	static List<String> findList(Map<String, Object> map, String name) {
		List<String> ret = null;

		if (map.containsKey(name) && map.get(name) != null) {
			ret = (List<String>) map.get(name);
		} else {
			ret = new ArrayList<String>();
		}
		return ret; 
	}

	static List<String> append(List<String> items, String[] typeValue) {

		// Mutates and returns the same list. Trimmed, non-blank values are added once each; for
		// example, ["a"] merged with [" a", "b ", " "] gives ["a", "b"].
		for (String item : typeValue) {
			if(StringUtil.isBlank(item) || StringUtil.isBlank(item.trim())) {
				continue;
			}
			
			if (!items.contains(item.trim())) {
				items.add(item.trim());
			}	
		}
		return items;
	}

	static <T> String[] listToArray(List<T> list) {
		String[] array = new String[list.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = list.get(i).toString();
		}
		
		return array;
	}
	
	public static File write(String filename, String contents)
	{
		// Opens the file in append mode, so repeated calls with the same name add to it. The File
		// is returned even when writing failed.
		File file = new File(System.getProperty("java.io.tmpdir"), filename);
		
		BufferedWriter bWriter = null;
		try {
			bWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
			bWriter.write(contents);
			bWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bWriter != null) {
					bWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
			
		return file;
	}
}
