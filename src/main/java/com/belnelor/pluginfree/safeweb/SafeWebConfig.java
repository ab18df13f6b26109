/*
 * Keeps one process-wide set of safe-web settings, read from a properties file whose path comes
 * from PluginFreeConfig, and hands the policy, script and logger settings on to SafeWebManager.
 * getInstance creates the object on first use. At most about every ten seconds it then calls
 * checkLastModified, which reruns load when the properties file or the script file has a newer
 * modification time. load reads the file and then calls init, which turns the raw properties into
 * fields and drives SafeWebManager. The typed getters at the end read the same Properties object
 * at any time.
 */
package com.belnelor.pluginfree.safeweb;

import com.belnelor.pluginfree.modules.PluginFreeConfig;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SafeWebConfig implements Serializable {
	private static final long serialVersionUID = 882790122830040175L;

	/**
	 * The single shared object, created by getInstance and never reassigned, so a reload changes
	 * its fields in place.
	 */
	private static SafeWebConfig instance = null;
	
	/**
	 * Wall-clock times in milliseconds of the last modification check. The constructor sets only
	 * lastChecked, so lastScriptChecked is still 0 and the first getInstance call after creation
	 * always runs a check.
	 */
	private static long lastChecked = 0L;
	private static long lastScriptChecked = 0L;
	
	/**
	 * Modification times of the properties and script files as seen by the last load and init;
	 * checkLastModified compares the files against these.
	 */
	private long lastModified = 0L;
	private long lastScriptModified = 0L;
	
	/**
	 * Absolute path of the properties file, set only after a successful read; while it is null,
	 * the properties file is not checked for changes.
	 */
	private String propertiesPath = null;
	private Properties properties = null;
	
	private boolean safeWebDebugMode = false;
	private boolean useSafeWebUglify = true;
	
	private String safeWebPolicyPath = null;
	private String safeWebScript = null;
	private String safeWebDefaultPolicy = null;
	private Map<String, SafeWebLogger> safeWebLoggingMethods = null;
	
	private boolean useSafeWebFilter = false;
	private String safeWebFilterKey = null;
	private List<String> safeWebFilterValue = null;
	
	private String[] safeWebPolicyList = null;
		
	/**
	 * The method already locks the class, so the inner block takes the same lock again. Ten-second
	 * window example: with lastChecked at 100000, a call at 105000 gives 100000 < 95000, false,
	 * while a call at 111000 gives true and the files are checked.
	 */
	public static synchronized SafeWebConfig getInstance() {
		if( instance == null ) {
			synchronized(SafeWebConfig.class) {
				if( instance == null ) {
					instance = new SafeWebConfig();
				}
			}
		}
		
		if( lastChecked < (new Date()).getTime() - (10 * 1000) || lastScriptChecked < (new Date()).getTime() - (10 * 1000) ) {
			instance.checkLastModified();
		}
		
		return instance;
	}
	
	private SafeWebConfig() {
		load();
		
		lastChecked = (new Date()).getTime();
	}
	
	/**
	 * Reloads when either file is readable and newer than the timestamp taken at the last load.
	 * A file whose path was not set by an earlier load is not checked.
	 */
	private void checkLastModified() {		
		// Uses the paths stored by the last load and init, not PluginFreeConfig, so a new path
		// there takes effect only when load runs again.
		File file = (propertiesPath != null) ? new File(propertiesPath) : null;
		File script = (this.safeWebScript != null) ? new File(this.safeWebScript) : null;
		if( (file != null && file.exists() && file.canRead() && lastModified < file.lastModified()) ||
				(script != null && script.exists() && script.canRead() && lastScriptModified < script.lastModified()) ) {
			load();
		}
		
		// Both timestamps move forward whether or not a reload happened, so the next check waits
		// another ten seconds.
		lastChecked = (new Date()).getTime();
		lastScriptChecked = (new Date()).getTime();
	}
	
	/**
	 * A blank configured path returns at once. A missing or unreadable file returns before init,
	 * so earlier fields stay, although properties has already been replaced by an empty set.
	 */
	private void load() {
		String rootPath = System.getProperty("PLUGINFREE_WEBAPP_PATH");
		String propertiesPath = PluginFreeConfig.getInstance().getSafeWebPropertiesPath();
		
		if( !StringUtil.isBlank(propertiesPath) ) {
			FileInputStream stream = null;
			properties = new Properties();
			
			try {
				// %WEB-INF% becomes the WEB-INF folder under the PLUGINFREE_WEBAPP_PATH system
				// property, e.g. root /srv/app turns %WEB-INF%/safeweb.properties into
				// /srv/app/WEB-INF/safeweb.properties.
				propertiesPath = propertiesPath.replace("%WEB-INF%", rootPath + "/WEB-INF");
				
				File file = new File(propertiesPath);
				if( file.exists() && file.canRead() ) {
					System.out.println("belneLor Plugin Free Service, [" + propertiesPath + "] was found.");
					
					stream = new FileInputStream(propertiesPath);
					properties.load(stream);
					
					// Records the timestamp and absolute path that checkLastModified compares
					// against later.
					lastModified = file.lastModified();
					this.propertiesPath = file.getAbsolutePath();
				} 
				else {
					System.out.println("belneLor Plugin Free Service, [" + propertiesPath + "] to this file does not exist or does not have read permissions.");
					propertiesPath = "";
					return;
				}
			} 
			catch (FileNotFoundException e) {
				// After a caught read error, control still reaches init with whatever entries were
				// loaded.
				e.printStackTrace();
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				// Closes the stream on both the success and the exception paths; a failure to
				// close is ignored.
				if (stream != null) {
					try { stream.close(); }
					catch (Exception e) { }
				}
			}
			
		} else {
			return;
		}
		
		this.init();
	}

	/**
	 * Policies load only when safeweb.policy.path resolves to an existing directory and
	 * safeweb.policy.list is non-empty; otherwise safeWebScript is not set here either.
	 */
	private void init() {
		String rootPath = System.getProperty("PLUGINFREE_WEBAPP_PATH");
		
		// Boolean settings here accept only "true" in any case, while getBoolean also accepts t,
		// yes and y.
		this.safeWebDebugMode = "true".equalsIgnoreCase(getString("safeweb.debug.mode", "false").trim());
			
		this.safeWebPolicyPath = getString("safeweb.policy.path", "").trim();
		this.useSafeWebUglify = "true".equalsIgnoreCase(getString("safeweb.uglify.use", "true").trim());

		
		// The configured value is kept as written unless the resolved path is an existing
		// directory, in which case the resolved path replaces it.
		String tempPath = this.safeWebPolicyPath;
		tempPath = tempPath.replace("%WEB-INF%", rootPath + "/WEB-INF");
			
		File file = new File(tempPath);
		if( file.exists() && file.isDirectory() ) {
			this.safeWebPolicyPath = tempPath;
	
			this.safeWebPolicyList = getStringArray("safeweb.policy.list", ",");
		
			if (this.safeWebPolicyList != null && this.safeWebPolicyList.length > 0) {
				SafeWebManager manager = SafeWebManager.getInstance(file);
								
				String scriptTempPath = getString("safeweb.script.path", "").trim();
				scriptTempPath = scriptTempPath.replace("%WEB-INF%", rootPath + "/WEB-INF");
				
				this.safeWebScript = scriptTempPath;
				File script = new File(scriptTempPath);
				// File.lastModified gives 0 for a missing file, so a script created later counts
				// as newer on the next check.
				this.lastScriptModified = script.lastModified();
				
				manager.setSafeWebScript(scriptTempPath, this.useSafeWebUglify);
				
				// Codes are trimmed and blank ones skipped, e.g. "default,,bank " splits into
				// default, an empty string and "bank ", which loads default and bank.
				for(String code : this.safeWebPolicyList) {
					if (!StringUtil.isBlank(code) && !StringUtil.isBlank(code.trim())) {
						manager.loadPolicy(code.trim());
					}
				}
				
			} 
		}
		
		if(SafeWebManager.getInstance().size() == 0) {
			System.out.println("belneLor Plugin Free Service, At least one policy setting is required.");
		}
			
		this.safeWebDefaultPolicy = getString("safeweb.policy.default", "default").trim();
		
		// Each listed key names two more properties: for key file these are
		// safeweb.logging.file.class and safeweb.logging.file.params, both passed to
		// SafeWebManager.add, as empty strings when absent.
		String[] methodList = getStringArray("safeweb.logging.method", ",");
		if (methodList != null && methodList.length > 0) {
			this.safeWebLoggingMethods = new HashMap<String, SafeWebLogger>();
				
			for(String method : methodList) {
				if (!StringUtil.isBlank(method) && !StringUtil.isBlank(method.trim())) {
					String key = method.trim();
					String clazz = getString("safeweb.logging." + key + ".class", "").trim();
					String params = getString("safeweb.logging." + key + ".params", "").trim();
					SafeWebManager.add(clazz, params);
				}
			}
		}
		
		// The filter key and values are read only when the filter is enabled. Values are kept as
		// split, without trimming, so "a, b" gives "a" and " b".
		this.useSafeWebFilter = "true".equalsIgnoreCase(getString("safeweb.filter.enable", "false").trim());
		if( this.useSafeWebFilter ) {
			this.safeWebFilterKey = getString("safeweb.filter.key", "npsafeweb").trim();
			String[] safeWebFilterValueList = getStringArray("safeweb.filter.value", ",");
			if( safeWebFilterValueList != null && safeWebFilterValueList.length > 0 ) {
				this.safeWebFilterValue = new ArrayList<String>();
				for(String value : safeWebFilterValueList) {
					this.safeWebFilterValue.add(value);
				}
			}
		}
	}

	public boolean isSafeWebDebugMode() {
		return safeWebDebugMode;
	}

	public void setSafeWebDebugMode(boolean safeWebDebugMode) {
		this.safeWebDebugMode = safeWebDebugMode;
	}

	public String getSafeWebPolicyPath() {
		return safeWebPolicyPath;
	}

	public String getSafeWebDefaultPolicy() {
		return safeWebDefaultPolicy;
	}

	public Map<String, SafeWebLogger> getSafeWebLoggingMethods() {
		return safeWebLoggingMethods;
	}

	public String getSafeWebFilterKey() {
		return safeWebFilterKey;
	}

	public void setSafeWebFilterKey(String safeWebFilterKey) {
		this.safeWebFilterKey = safeWebFilterKey;
	}

	public List<String> getSafeWebFilterValue() {
		return safeWebFilterValue;
	}

	public void setSafeWebFilterValue(List<String> safeWebFilterValue) {
		this.safeWebFilterValue = safeWebFilterValue;
	}
	
	public void setSafeWebPolicyPath(String safeWebPolicyPath) {
		this.safeWebPolicyPath = safeWebPolicyPath;
	}

	public void setSafeWebDefaultPolicy(String safeWebDefaultPolicy) {
		this.safeWebDefaultPolicy = safeWebDefaultPolicy;
	}

	public void setSafeWebLoggingMethods(Map<String, SafeWebLogger> safeWebLoggingMethods) {
		this.safeWebLoggingMethods = safeWebLoggingMethods;
	}

	public boolean isUseSafeWebFilter() {
		return useSafeWebFilter;
	}

	public void setUseSafeWebFilter(boolean useSafeWebFilter) {
		this.useSafeWebFilter = useSafeWebFilter;
	}

	public boolean isUseSafeWebUglify() {
		return useSafeWebUglify;
	}

	public void setUseSafeWebUglify(boolean useSafeWebUglify) {
		this.useSafeWebUglify = useSafeWebUglify;
	}

	public String[] getSafeWebPolicyList() {
		return safeWebPolicyList;
	}

	public void setSafeWebPolicyList(String[] safeWebPolicyList) {
		this.safeWebPolicyList = safeWebPolicyList;
	}

	public String getSafeWebScript() {
		return safeWebScript;
	}

	public void setSafeWebScript(String safeWebScript) {
		this.safeWebScript = safeWebScript;
	}

	/**
	 * These read the current properties object directly, so they always reflect the latest load.
	 */
	public String getString(String name) {
		return properties.getProperty(name);
	}

	public String getString(String name, String def) {
		return properties.getProperty(name, def);
	}

	public boolean getBoolean(String name) {
		return this.getBoolean(name, false);
	}

	/**
	 * A present value is true only for true, t, yes or y after trimming, in any case; any other
	 * present value gives false, not def. E.g. " Yes " gives true, "no" gives false and a missing
	 * key gives def.
	 */
	public boolean getBoolean(String name, boolean def) {
		boolean ret = false;
		String val = properties.getProperty(name);
		if (val == null) {
			return def;
		}
			
		val = (val != null) ? val.trim() : val;

		if ( "true".equalsIgnoreCase(val) || "t".equalsIgnoreCase(val) || "yes".equalsIgnoreCase(val) || "y".equalsIgnoreCase(val)) {
			ret = true;
		}

		return ret;
	}

	public int getInteger(String name) {
		return this.getInteger(name, -1);
	}

	/**
	 * A missing key makes parseInt receive null and throw, so missing and malformed values both
	 * return def; " 5" also falls back because the value is not trimmed.
	 */
	public int getInteger(String name, int def) {
		int ret = def;			

		try {
			ret = Integer.parseInt(properties.getProperty(name));
		} catch (Exception e) { }

		return ret;
	}

	/**
	 * separator is a regular expression for String.split, and a missing or empty value gives null.
	 * Trailing empty pieces are dropped, e.g. "a,,b," with "," gives a, an empty string and b.
	 */
	public String[] getStringArray(String name, String separator) {
		String[] ret = null;
		String prop = properties.getProperty(name);

		if (prop == null || "".equals(prop)) {
			return null;
		}

		ret = prop.split(separator);

		return ret;
	}
}
