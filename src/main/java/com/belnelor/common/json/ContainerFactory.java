package com.belnelor.common.json;

import java.util.List;
import java.util.Map;

/**
 * Either method may return null, and the raw Map and List types are untyped.
 */
public interface ContainerFactory
{
	/**
	 * @return A Map instance to store JSON object, or null if you want to use org.json.simple.JSONObject.
	 */
	public Map createObjectContainer();
	
	/**
	 * @return A List instance to store JSON array, or null if you want to use org.json.simple.JSONArray.
	 */
	public List creatArrayContainer();
}
