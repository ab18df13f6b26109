/*
 * Holds keypad display and input settings in a serializable bean, each field starting from a
 * default. Theme, enter action, focus, position, resize, touch feedback and the plain-text,
 * message, synthesizer and dummy-key options are read and replaced through plain accessors,
 * without validation. The position and touch settings are each replaced as a group by a single
 * method. setResizePercent is the only setter that parses its input, and it keeps the previous
 * value when parsing fails.
 */
package com.belnelor.keypad.model;

import java.io.Serializable;

public class KeyPadPolicy implements Serializable {

	/**
	 * The fixed serialVersionUID lets serialized policies be read back as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = -3669014456603876983L;

	/**
	 * default: css theme name
	 */
	private String defaultTheme = "default";
	
	/**
	 * default: enter behavior name
	 */
	private String defaultEnter = "SUBMIT";
	
	/**
	 * default: HTML Popup Mode
	 */
	private boolean preview = false;
	
	/**
	 * default: use default focus
	 */
	private String focusMode = "defaut";
	
	/**
	 * default: use default position aligin type(none)
	 */
	private String positionTypeX = "default";
	
	/**
	 * default: use default position aligin type(none)
	 */
	private String positionTypeY = "default";
	
	/**
	 * default: use default position aligin value(0px)
	 */
	private int positionPixelX = 0;
	
	/**
	 * default: use default position aligin value(0px)
	 */
	private int positionPixelY = 0;
	
	/**
	 * default: 창 크기를 조절할 수 없음
	 */
	private boolean resize = false;
	
	/**
	 * default: 창 크기를 조절할 수 없음으로 픽셀 설정 불가
	 */
	private int resizePercent = 90;
	
	/**
	 * default: touch event 사용 여부
	 */
	private boolean useTouchEvent = false;
	
	/**
	 * default: 모바일 버튼 클릭 색상
	 */
	private String touchEventColor = null;
	
	/**
	 * default: 모바일 버튼 클릭 시 유지 시간(ms)
	 */
	private int touchEventTimeout = 0;
	
	/**
	 * default: 모바일 버튼 클릭 시 투명도 값
	 */
	private int touchEventOpacity = 0;
	
	/**
	 * default: 모바일 버튼 클릭 시 효과 - 설정안되어있음
	 */
	private String touchEventMode = null;

	/**
	 * These fields have no comments of their own. Their defaults are plain text off, messages not
	 * disabled, synthesizer mode 1, useAria off, dummy characters and dummy blanks on, and both
	 * dummy blank values null until set.
	 */
	private boolean usePlainText = false;

	private boolean disableMessage = false;

	private int synthesizerMode = 1;
	
	private boolean useAria = false;
	
	private boolean useDummyChar = true;
	
	private boolean useDummyBlank = true;
	
	private String dummyBlankButtonValue;
	
	private String dummyBlankFiledValue;
	

	public String getDefaultTheme() {
		return defaultTheme;
	}

	public void setDefaultTheme(String theme) {
		this.defaultTheme = theme;
	}

	public String getDefaultEnter() {
		return defaultEnter;
	}

	public void setDefaultEnter(String defaultEnter) {
		this.defaultEnter = defaultEnter;
	}
	
	public void setPreview(boolean preview) {
		this.preview = preview;
	}
	
	public boolean getPreview() {
		return this.preview;
	}
	
	/**
	 * Replaces all four position fields at once with no checks on the type strings or pixel
	 * values. A caller changing one axis must pass the current values of the other.
	 */
	public void setPositionPolicy(String ppx, String ppy, int ppdx, int ppdy) {
		this.positionTypeX = ppx;
		this.positionTypeY = ppy;
		this.positionPixelX = ppdx;
		this.positionPixelY = ppdy;
	}
	
	public String getPositionTypeX() {
		return this.positionTypeX;
	}
	
	public String getPositionTypeY() {
		return this.positionTypeY;
	}

	public int getPositionPixelX() {
		return this.positionPixelX;
	}
	
	public int getPositionPixelY() {
		return this.positionPixelY;
	}

	public String getFocusMode() {
		return focusMode;
	}

	public void setFocusMode(String focusMode) {
		this.focusMode = focusMode;
	}
	
	public boolean isResize() {
		return this.resize;
	}
	
	public void setResize(boolean resize) {
		this.resize = resize;
	}

	public int getResizePercent() {
		return resizePercent;
	}

	/**
	 * A null or non-numeric string such as "90%" makes Integer.parseInt throw. The exception is
	 * swallowed, so the previous percent, 90 by default, is kept.
	 */
	public void setResizePercent(String percent) {
		try
		{
			this.resizePercent = Integer.parseInt(percent);
		}
		catch(Exception e)
		{
			;
		}
	}

	/**
	 * Replaces all five touch fields together. The color and mode may be passed as null, which
	 * matches their defaults.
	 */
	public void setTouchEvent(boolean useTouchEvent, String touchEventColor, int touchEventTimeout, int touchEventOpacity, String touchEventMode)
	{
		this.useTouchEvent = useTouchEvent;
		this.touchEventColor = touchEventColor;
		this.touchEventTimeout = touchEventTimeout;
		this.touchEventOpacity = touchEventOpacity;
		this.touchEventMode = touchEventMode;
	}
	public boolean isUseTouchEvent() {
		return this.useTouchEvent;
	}
	public String getTouchEventColor() {
		return this.touchEventColor;
	}
	public int getTouchEventTimeout() {
		return this.touchEventTimeout;
	}
	public int getTouchEventOpacity() {
		return this.touchEventOpacity;
	}
	public String getTouchEventMode()
	{
		return this.touchEventMode;
	}

	public void setUsePlainText(boolean usePlainText) {
		this.usePlainText = usePlainText;
	}

	public boolean isUsePlainText() {
		return usePlainText;
	}

	public void setDisableMessage(boolean disableMessage) {
		this.disableMessage = disableMessage;
	}

	public boolean getDisableMessage() {
		return this.disableMessage;
	}
	
	/**
	 * Any int is stored as given, without a range check; the default is 1.
	 */
	public void setSynthesizerMode(int mode) {
		this.synthesizerMode = mode;
	}

	public int getSynthesizerMode() {
		return this.synthesizerMode;
	}
	
	public void setUseAria(boolean useAria) {
		this.useAria = useAria;
	}

	public boolean isUseAria() {
		return this.useAria;
	}
	
	public boolean isUseDummyChar() {
		return useDummyChar;
	}
	
	public void setUseDummyChar(boolean useDummyChar) {
		this.useDummyChar = useDummyChar;
	}
	
	public boolean isUseDummyBlank() {
		return useDummyBlank;
	}

	public void setUseDummyBlank(boolean useDummyBlank) {
		this.useDummyBlank = useDummyBlank;
	}

	public String getDummyBlankButtonValue() {
		return this.dummyBlankButtonValue;
	}

	public void setDummyBlankButtonValue(String dummyBlankButtonValue) {
		this.dummyBlankButtonValue = dummyBlankButtonValue;
	}

	public String getDummyBlankFiledValue() {
		return dummyBlankFiledValue;
	}

	public void setDummyBlankFiledValue(String dummyBlankFiledValue) {
		this.dummyBlankFiledValue = dummyBlankFiledValue;
	}

}
