/*
 * Holds the colors, feature flags, layout info and image data of one keypad theme, as returned by
 * KeyPadInitializer.theme and stored on KeyPadSetting. The four color getters turn a null into an
 * empty string, while getPreviewBorder returns its field as it is. imageCoords and cutImages look
 * up single entries by key in maps that must first be supplied through their setters. Keypad
 * layout and keyboard layout are held apart, in a ThemeKeypadInfo and a ThemeKeyboardInfo.
 */
package com.belnelor.keypad.model;

import java.awt.Image;
import java.util.Map;

public class KeyPadTheme {
    private String id = null;
    private String name = null;
    /**
     * Only the focus colors have non-empty defaults; the default colors start as "" and stay ""
     * until set.
     */
    private String focusColor = "#ffcc00";
    private String defaultColor = "";
    private String focusTextColor = "#000000";
    private String defaultTextColor = "";
    private String previewBorder = "1px solid #888888";
    /**
     * The text line starts enabled; shift, caps lock, button text and tab index start disabled.
     */
    private boolean enableTextLine = true;
    private boolean enableShift = false;
    private boolean enableCapsLock = false;
    private boolean enableButtonText = false;
    private boolean enableTabIndex = false;
    
    private ThemeKeypadInfo kpdInfo = null;
    /**
     * ThemeKeyboardInfo extends ThemeKeypadInfo, so the keyboard info carries the keypad fields
     * plus its own buttons.
     */
    private ThemeKeyboardInfo kbdInfo = null;
    
    /**
     * Both maps stay null until their setters run.
     */
    private Map<String, KeyPadRect> imageCoords;
    private Map<String, Image> cutImages;
    
    private Map<String, Map<String, String>> buttonText = null;
    private String themeVersion = null;
    
    public String id() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getFocusColor() {
        // Returning "" for null means string concatenation never writes the text "null" into a
        // color value.
        return (focusColor == null) ? "" : focusColor;
    }
    
    public void setFocusColor(String focusColor) {
        this.focusColor = focusColor;
    }
    
    public String getDefaultColor() {
        return (defaultColor == null) ? "" : defaultColor;
    }
    
    public void setDefaultColor(String defaultColor) {
        this.defaultColor = defaultColor;
    }
    
    public String getFocusTextColor() {
        return (focusTextColor == null) ? "" : focusTextColor;
    }
    
    public void setFocusTextColor(String focusTextColor) {
        this.focusTextColor = focusTextColor;
    }
    
    public String getDefaultTextColor() {
        return (defaultTextColor == null) ? "" : defaultTextColor;
    }
    
    public void setDefaultTextColor(String defaultTextColor) {
        this.defaultTextColor = defaultTextColor;
    }
    
    public void setPreviewBorder(String previewBorder) {
        this.previewBorder = previewBorder;
    }
    
    public String getPreviewBorder() {
        // Unlike the color getters, this returns null if null was set.
        return previewBorder;
    }
    
    public void setEnableShift(boolean enable) {
        this.enableShift = enable;
    }
    
    public boolean isEnableShift() {
        return enableShift;
    }
    
    public void setEnableTextLine(boolean enable) {
        this.enableTextLine = enable;
    }
    
    public boolean isEnableTextLine() {
        return enableTextLine;
    }
    
    public ThemeKeypadInfo getKeyPadInfo() {
        return kpdInfo;
    }
    
    public void setKeyPadInfo(ThemeKeypadInfo info) {
        this.kpdInfo = info;
    }
    
    public ThemeKeyboardInfo getKeyboardInfo() {
        return kbdInfo;
    }
    
    public void setKeyboardInfo(ThemeKeyboardInfo info) {
        this.kbdInfo = info;
    }
    
    public void setImageCoords(Map<String, KeyPadRect> imageCoords) {
        this.imageCoords = imageCoords;
    }
    
    public KeyPadRect imageCoords(String key) {
        // Throws NullPointerException if setImageCoords was never called; returns null for a key
        // not in the map.
        return imageCoords.get(key);
    }
    
    public void setEnableCapsLock(boolean enable) {
        this.enableCapsLock = enable;
    }
    
    public boolean isEnableCapsLock() {
        return enableCapsLock;
    }
    
    public void setCutImages(Map<String, Image> cutImages) {
        this.cutImages = cutImages;
    }
    
    public Image cutImages(String key) {
        // Throws NullPointerException if setCutImages was never called; returns null for a key not
        // in the map.
        return cutImages.get(key);
    }
    
    public void setThemeVersion(String value) {
        themeVersion = value;
    }
    
    public String getThemeVersion() {
        return themeVersion;
    }

    public boolean isEnableButtonText() {
        return enableButtonText;
    }

    public void setEnableButtonText(boolean enableButtonText) {
        this.enableButtonText = enableButtonText;
    }

    public Map<String, Map<String, String>> getButtonText() {
        // Null until setButtonText is called; the map is returned as it was stored.
        return buttonText;
    }

    public void setButtonText(Map<String, Map<String, String>> buttonText) {
        this.buttonText = buttonText;
    }

    public boolean isEnableTabIndex() {
        return enableTabIndex;
    }

    public void setEnableTabIndex(boolean enableTabIndex) {
        this.enableTabIndex = enableTabIndex;
    }
}
