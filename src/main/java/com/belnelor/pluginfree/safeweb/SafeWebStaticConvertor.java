/*
 * Converts static HTML and JSP pages offline. staticConvertor reads one file, or each file
 * directly inside a directory, and passes every page through SafeWebFilter via makeSafeWebBlock.
 * The results are kept in convertMap under their file names, and convert writes them into the
 * target directory. asisPath, tobePath and convertMap are instance state set by staticConvertor,
 * so convert writes nothing unless that call has filled them. Failures are printed to the console,
 * not thrown.
 */
package com.belnelor.pluginfree.safeweb;

import com.belnelor.pluginfree.modules.PluginFreeConfig;
import com.belnelor.pluginfree.modules.PluginFreeProperties;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SafeWebStaticConvertor {
	private PluginFreeConfig config = null;
	private static final String[] extensions = new String[] { "html", "jsp" };
	private String asisPath = "";
	private String tobePath = "";
	private String charSet = "utf-8";
	private Map<String, String> convertMap = new HashMap<String, String>();

	/**
	 * Configuration is loaded only on the first call per instance; later calls keep the first
	 * config even if the paths differ.
	 */
	public void init(String rootPath, String propertiesPath){
		if(this.config == null){
			PluginFreeProperties properties = PluginFreeProperties.getInstance("belnelor.properties", rootPath, propertiesPath);
			this.config = PluginFreeConfig.getInstance(properties);
		}
	}
	
	public void staticConvertor(String asis, String tobe) {
		asisPath = asis;
		tobePath = tobe;
		charSet = "utf-8";
		convertMap.clear();
		if (StringUtil.isBlank(asisPath)) {
			System.out.println("asis path is not found.");
			return;
		}
		if (StringUtil.isBlank(tobePath)) {
			System.out.println("tobe path is not found.");
			return;
		}

		try {
			File dir = new File(asisPath);
			
			// A missing source path is created as a directory and the call ends without converting
			// anything.
			if (!dir.exists()) {
				dir.mkdirs();
				return;
			} else {
				if (dir.canRead()) {
					File f = new File(dir.getAbsolutePath());
					String script = "";
					if (f.isDirectory()) {

						File[] fs = f.listFiles();

						// Only direct children are examined, with no recursion. Entries whose
						// lowercased extension is not html or jsp are logged and skipped.
						for (int i = 0; i < fs.length; i++) {
							String extension = getExtension(fs[i].getName());
							if (!arrayIn(extensions, extension)) {
								System.out.println("array not in : " +fs[i].getName());
								continue;
							} else {
								System.out.println("ASIS file name [" + fs[i].getName() + "]");
								script = makeSafeWebBlock(readFile(fs[i].getAbsolutePath()));
								// Each entry is the page as SafeWeb rewrites it. Entries
								// are cleared at the start of each call, so only this call's
								// files are written.
								convertMap.put(fs[i].getName(), script);
							}
						}
					} else {
						System.out.println("ASIS file name [" + f.getName() + "]");
						String extension = getExtension(f.getName());
						if (arrayIn(extensions, extension)) {
							script = makeSafeWebBlock(readFile(f.getAbsolutePath()));
							convertMap.put(f.getName(), script);
						}
					}
					// Reached for both the directory and the single-file case. If nothing
					// qualified, convert only prints a message.
					convert();
				} else {
					System.out.println("("+ dir.getAbsolutePath()+ ") does not have read permissions.");
					return;
				}
			}
		} catch (Exception e) {
			System.out.println("============================ SafeWebConvertor error");
			e.printStackTrace();
		}
	}
	
	public void convert() {
		if(convertMap.isEmpty()){
			System.out.println("this file does not exist.");
			return;
		}
		OutputStreamWriter ow = null;

		try {
			File file;
			FileOutputStream fileStream;
			
			Iterator<String> keys = convertMap.keySet().iterator();
			File dir = new File(tobePath);
			
			// Each page is written under its original name in tobePath, replacing any existing
			// file. An IOException on one file ends the loop, so later entries are not written.
			while (keys.hasNext()) {
				String key = keys.next();
				String value = convertMap.get(key);
				System.out.println("convert ... " + key);
				file = new File(dir, key);
				fileStream = new FileOutputStream(file);
				ow = new OutputStreamWriter(fileStream, charSet);
				ow.write(value);
				ow.flush();
				ow.close();
				System.out.println("convert ... " + key + " ... done");
			}
			
		} catch (IOException io) {
			System.out.println("====================== convert error 1");
			io.printStackTrace();
		} finally {
			// Closes the writer still open when the loop was left by an exception; after a normal
			// finish it closes the last writer a second time.
			try {
				if (ow != null) {
					ow.close();
				}
			} catch (IOException io) {
				System.out.println("====================== convert error 2");
				io.printStackTrace();
			}
		}
	}

	public String makeSafeWebBlock(String html) {

		// getBytes() and toString() use the platform default charset, while readFile decoded with
		// charSet. Pages round-trip unchanged only when those match.
		SafeWebFilter swFilter = new SafeWebFilter(html, html, html);
		ByteArrayOutputStream temp = swFilter.doFilter(html.getBytes());

		return temp.toString();
	}

	public String readFile(String filePath) {

		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();

		try {
			FileInputStream fis = new FileInputStream(filePath);
			br = new BufferedReader(new InputStreamReader(fis, charSet));
			String read = null;
			// readLine strips line endings, and CRLF is appended after every line including the
			// last, so output always uses CRLF and ends with one.
			while ((read = br.readLine()) != null) {
				sb.append(read + "\r\n");
			}
		} catch (IOException io) {
			// On a read error, the text read so far (possibly empty) is returned instead of
			// failing.
			System.out.println("====================== readFile error");
			System.out.println(io.getMessage());
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
			}
		}

		return sb.toString();
	}

	public String getExtension(String fileName) {
		String ext = null;
		int i = fileName.lastIndexOf('.');

		// For example, "index.JSP" gives "jsp", while ".htaccess" (dot at index 0) and "file."
		// (dot last) give null.
		if (i > 0 && i < fileName.length() - 1) {
			ext = fileName.substring(i + 1).toLowerCase();
		}
		return ext;
	}

	public boolean arrayIn(String[] arr, String s) {
		if (arr == null)
			return false;
		for (int i = 0; i < arr.length; i++) {
			// A null s never matches, because equals(null) is false, so files without an extension
			// are skipped.
			if (arr[i].equals(s))
				return true;
		}
		return false;
	}
}
