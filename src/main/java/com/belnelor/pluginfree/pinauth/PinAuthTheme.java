/*
 * Holds the layout values for one keypad theme: the grid's columns and rows (3 by 3 unless set),
 * the pattern margin and radius, CSS and a language pack.
 */
package com.belnelor.pluginfree.pinauth;

import java.util.Map;

public class PinAuthTheme {
	
	private String id = null;
	
	private int cols = 3;
	
	private int rows = 3;
	
	private int patternMargin = 15;
	
	private int patternRadius = 25;
	
	private String css = null;
	
	private Map<String, String> languagePack = null;
	
	public void setId(String id) {
		// Spaces, dots and double quotes are stripped, so "my.theme 1" becomes "mytheme1"; null
		// stays null.
		this.id = (id != null)?id.replace(" ", "").replace(".", "").replace("\"", ""):null;
	}
	
	public String id() {
		return this.id;
	}
	
	public void setCols(int cols) {
		this.cols = cols;
	}
	
	/**
	 * PinAuthSetting.initialize multiplies cols() by rows() to get the key count, so the default
	 * gives 9.
	 */
	public int cols() {
		return this.cols;
	}
	
	public void setRows(int rows) {
		this.rows = rows;
	}
	
	public int rows() {
		return this.rows;
	}

	public int getPatternMargin() {
		return this.patternMargin;
	}

	public void setPatternMargin(int patternMargin) {
		this.patternMargin = patternMargin;
	}

	public int getPatternRadius() {
		return this.patternRadius;
	}

	public void setPatternRadius(int patternRadius) {
		this.patternRadius = patternRadius;
	}
	
	public void setCss(String css) {
		this.css = css;
	}
	
	public String getCss() {
		return this.css;
	}
	
	public void setLanguagePack(Map<String, String> languagePack) {
		this.languagePack = languagePack;
	}
	
	public Map<String, String> getLanguagePack() {
		return this.languagePack;
	}
}
