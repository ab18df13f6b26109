package com.belnelor.pluginfree.modules;

import com.belnelor.pluginfree.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * PluginFreeProperties를 실질적으로 읽어들이기 위한 모듈이다.<br>
 * 프로퍼티즈가 존재하는 경로를 찾아 프로퍼티를 로딩하고 그 값을 셋팅한다.
 * 
 */
public class PluginFreeProperties {
	
	/**
	 * 프로퍼티를 담당하는 클래스
	 */
	private Properties properties = null;
	
	/**
	 * 프로퍼티즈 파일이 존재하는 어플리케이션의 루트 경로
	 */
	private String rootPath = null;
	
	/**
	 * PluginFreeProperties 인스턴스를 생성한다.
	 */
	private PluginFreeProperties() {}
	
	/**
	 * PluginFreeProperties 인스턴스를 생성한다.
	 * 
	 * @param properties   초기화에 사용할 프로퍼티
	 * @return  생성된 PluginFreeProperties 인스턴스
	 */
	public static PluginFreeProperties getInstance(Properties properties) {
		PluginFreeProperties prop = new PluginFreeProperties();
		prop.init(properties);
		return prop;
	}
	
	/**
	 * PluginFreeProperties 인스턴스를 생성한다.
	 * 
	 * @param fileName   프로퍼티즈 파일 이름
	 * @param rootPath   루트 경로
	 * @return  생성된 PluginFreeProperties 인스턴스
	 */
	public static PluginFreeProperties getInstance(String fileName, String rootPath) {
		PluginFreeProperties prop = new PluginFreeProperties();
		prop.init(fileName, rootPath, null);
		return prop;
	}
	
	/**
	 * PluginFreeProperties 인스턴스를 생성한다.
	 * 
	 * @param fileName   프로퍼티즈 파일 이름
	 * @param rootPath   루트 경로
	 * @param propertiesPath   프로퍼티즈 파일의 경로
	 * @return  생성된 PluginFreeProperties 인스턴스
	 */
	public static PluginFreeProperties getInstance(String fileName, String rootPath, String propertiesPath) {
		PluginFreeProperties prop = new PluginFreeProperties();
		
		if(StringUtil.isBlank(propertiesPath)) {
			prop.init(fileName, rootPath, null);
		} else {
			prop.init(fileName, rootPath, propertiesPath);
		}
		
		return prop;
	}
	
	/**
	 * 설정 파일 존재 여부를 확인한다.
	 * 
	 * @param path   설정 파일의 상위 경로
	 * @param fileName    설정 파일의 이름
	 * @return  설정 파일이 존재하면 설정 파일 경로를, 없으면 null을 반환
	 */
	private String findPropertiesFile(String path, String fileName) {
		File dir = new File(path);
		
		if(dir.exists() && dir.canRead()) {
			File file = new File(dir.getAbsolutePath(), fileName);

			if(dir.exists() && file.canRead()) {
				return file.getAbsolutePath().replaceAll("%20", " ");
			}
		}
		
		return null;
	}
	
	/**
	 * 입력된 문자열이 null이거나 공백인지를 판단한다.
	 * 
	 * @param str   대상 문자열
	 * @return  대상 문자열이 null이거나 공백이면 true를, 아니면 false를 반환
	 */
	private boolean isNull(String str) {
		return (str == null || str.trim().length() == 0) ? true : false;
	}

	/**
	 * PluginFreeProperties 인스턴스를 초기화한다.
	 * 
	 * @param properties   초기화할 때 사용될 프로퍼티
	 */
	private void init(Properties properties) {
		this.properties = properties;
	}
	
	/**
	 * PluginFreeProperties 인스턴스를 초기화한다.
	 * 
	 * @param fileName   프로퍼티즈 파일 이름
	 * @param rootPath   루트 경로
	 * @param propertiesPath   프로퍼티즈 파일 경로
	 */
	private void init(String fileName, String rootPath, String propertiesPath) {
		FileInputStream stream = null;
		Properties prop = new Properties();
		// Without a file the empty properties stand, so the defaults apply.
		properties = prop;
		
		try {
			if(!StringUtil.isBlank(rootPath)) {
				if(rootPath.length() > 1 && (rootPath.endsWith("/") || rootPath.endsWith("\\"))) {
					rootPath = rootPath.substring(0, rootPath.length() - 1);
				}
				
				File file = new File(rootPath);
				
				if(file.exists() && file.canRead() && file.isDirectory()) {
					this.rootPath = rootPath;
				}
			}
			
			if(!isNull(propertiesPath)) {
				propertiesPath = propertiesPath.replace("%WEB-INF%", rootPath + "/WEB-INF");
				
				File file = new File(propertiesPath);
				
				if(file.exists() && file.canRead()) {
					System.out.println("belneLor Plugin Free Service, [" + propertiesPath + "] was found.");
					stream = new FileInputStream(propertiesPath);
					prop.load(stream);
					
					String mode = prop.getProperty("multi.application.mode");
					if(!"multi".equals(mode)) {
						if(rootPath != null) {
							System.setProperty("PLUGINFREE_WEBAPP_PATH", rootPath);
						}
						System.setProperty("PLUGINFREE_PROPERTIES_PATH", propertiesPath);
					}
					
					properties = prop;
				} else {
					System.out.println("belneLor Plugin Free Service, [" + propertiesPath + "] to this file does not exist or does not have read permissions.");
					propertiesPath = "";
				}
			}
			
			if(isNull(propertiesPath)) {
				String[] pathDirectories = {
					"."
					, "/WEB-INF"
					, "/WEB-INF/classes"
					, "/WEB-INF/lib"
					, "/WEB-INF/conf"
				};
				
				
				for(String path : pathDirectories) {
					if(!StringUtil.isBlank(rootPath)) {
						// Root Path가 설정된 경우
						String tempPath = rootPath + "/" + path;
						String path1 = findPropertiesFile(tempPath, fileName);
						
						if(path1 != null && !"".equals(path1)) {
							propertiesPath = path1;
							System.out.println("belneLor Plugin Free Service, [" + propertiesPath + "] was found.");
							stream = new FileInputStream(propertiesPath);
							prop.load(stream);
							
							String mode = prop.getProperty("multi.application.mode");
							if(!"multi".equals(mode)) {
								System.setProperty("PLUGINFREE_WEBAPP_PATH", rootPath);
								System.setProperty("PLUGINFREE_PROPERTIES_PATH", propertiesPath);
							}
							
							properties = prop;
							break;
						}
					} else {
						// Root Path가 설정되지 않은 경우
						String path2 = findPropertiesFile(path, fileName);

						if(path2 != null && !"".equals(path2)) {
							propertiesPath = path2;
							System.out.println("belneLor Plugin Free Service, [" + propertiesPath + "] was found.");
							stream = new FileInputStream(propertiesPath);
							prop.load(stream);
							
							String mode = prop.getProperty("multi.application.mode");
							if(!"multi".equals(mode)) {
								if(rootPath != null) {
									System.setProperty("PLUGINFREE_WEBAPP_PATH", rootPath);
								}
								System.setProperty("PLUGINFREE_PROPERTIES_PATH", propertiesPath);
							}
							
							properties = prop;
							break;
						}
					}
				}
			}
			
			if(isNull(propertiesPath)) {
				System.out.println("belneLor Plugin Free Service, Can not find the Properties File or does not have read permissions. Proceed with the default settings.");
			}
		} catch(FileNotFoundException e) {
			System.out.println("belneLor Plugin Free Service, [" + propertiesPath + "] to this file does not exist.");
		} catch(IOException e) {
			System.out.println("belneLor Plugin Free Service, [" + propertiesPath + "] to this file does not have read permissions.");
		} finally {
			try {
				if(stream != null) {
					stream.close();
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * PluginFreeProperties의 루트 경로를 반환한다.
	 * 
	 * @return  루트 경로
	 */
	public String getRootPath() {
		return rootPath;
	}
	
	/**
	 * PluginFreeProperties의 값을 반환한다.
	 * 
	 * @param name   PluginFreeProperties에서 값을 가져올 대상 키 값
	 * @return  지정된 키값에 해당하는 벨류 값
	 */
	public String getString(String name) {
		return properties.getProperty(name);
	}
	
	/**
	 * PluginFreeProperties의 값을 반환한다.
	 * 
	 * @param name   PluginFreeProperties에서 값을 가져올 대상 키 값
	 * @param def    지정된 키 값에 해당하는 벨류가 없을 때 반환할 기본 벨류
	 * @return  지정된 키 값에 해당하는 벨류 값, 없으면 기본 벨류 값
	 */
	public String getString(String name, String def) {
		return properties.getProperty(name, def);
	}
	
	/**
	 * PluginFreeProperties의 값을 반환한다.
	 * 
	 * @param name   PluginFreeProperties에서 값을 가져올 대상 키 값
	 * @return  지정된 키 값에 해당하는 벨류 중 Boolean으로 변환된 결과. 기본 벨류는 false.
	 */
	public boolean getBoolean(String name) {
		return getBoolean(name, false);
	}
	
	/**
	 * PluginFreeProperties의 값을 반환한다.
	 * 
	 * @param name   PluginFreeProperties에서 값을 가져올 대상 키 값
	 * @param def    지정된 키 값에 해당하는 벨류가 없을 때 반환할 기본 벨류
	 * @return  지정된 키 값에 해당하는 벨류 중 Boolean으로 변환된 결과. 기본 벨류는 def 파라미터로 지정한 값.
	 */
	public boolean getBoolean(String name, boolean def) {
		String val = properties.getProperty(name);
		if(val == null) {
			return def;
		}
		val = val != null ? val.trim() : val;
		return "true".equalsIgnoreCase(val) || "t".equalsIgnoreCase(val) || "yes".equalsIgnoreCase(val) || "y".equalsIgnoreCase(val);
	}
	
	/**
	 * PluginFreeProperties의 값을 반환한다.
	 * 
	 * @param name   PluginFreeProperties에서 값을 가져올 대상 키 값
	 * @return  지정된 키 값에 해당하는 벨류 중 int로 변환된 결과. 기본 벨류는 -1.
	 */
	public int getInteger(String name) {
		return getInteger(name, -1);
	}
	
	/**
	 * PluginFreeProperties의 값을 반환한다.
	 * 
	 * @param name   PluginFreeProperties에서 값을 가져올 대상 키 값
	 * @param def    지정된 키 값에 해당하는 벨류가 없을 때 반환할 기본 벨류
	 * @return  지정된 키 값에 해당하는 벨류 중 int로 변환된 값. 기본 벨류는 def로 지정한 값.
	 */
	public int getInteger(String name, int def) {
		int ret = def;
		
		try {
			ret = Integer.parseInt(properties.getProperty(name));
		} catch (Exception e) {
		}
		
		return ret;
	}
	
	public String[] getStringArray(String name, String separator) {
		String[] ret = null;
		String prop = properties.getProperty(name);
		if(prop != null && !"".equals(prop)) {
			ret = prop.split(separator);
		}
		return ret;
	}
}
