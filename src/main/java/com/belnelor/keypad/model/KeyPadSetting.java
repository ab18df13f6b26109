/*
 * Holds the settings of one on-screen keypad and turns them into the request URL for the keypad
 * image endpoint. The constructor picks a KeySecurityNumber for uiType "p" and a KeySecurityAlpha
 * otherwise, seeds it with the random string and draws the nsKeypad namespace. Setters then fill
 * in the form, input, toggle, theme and layout fields. getKeypadInfoParameter packs the namespace,
 * types, input names, form name, use-Y/N input and theme id into one encrypted value, and
 * makeImagePath wraps that value with the endpoint path and display flags. uniqueId and useYnInput
 * are computed when their setters run, so inputNames and nsKeypad must be in place before
 * setFormName and setInputUseYN are called.
 */
package com.belnelor.keypad.model;

import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.common.json.JSONObject;
import com.belnelor.keypad.modules.KeyPadCodeFactory;
import com.belnelor.keypad.modules.KeyPadInitializer;
import com.belnelor.keypad.modules.KeySecurity;
import com.belnelor.keypad.modules.KeySecurityAlpha;
import com.belnelor.keypad.modules.KeySecurityNumber;
import com.belnelor.pluginfree.util.EncryptUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.Serializable;
import java.util.Map;

public class KeyPadSetting implements Serializable {
    private static final long serialVersionUID = 9064386780787712852L;

    /**
     * Key generator chosen by the constructor; every secure-string and character lookup in this
     * class delegates to it.
     */
    private KeySecurity kps = null;
    private KeyPadTheme theme = null;

    /**
     * These three defaults are always overwritten by the constructor arguments.
     */
    private String uiType = "p";
    private String actionType = "p";
    private String showType = "l";
    private String formName = null;
    private String inputNames[] = null;
    private String inputImageNames[] = null;
    /**
     * The constructor replaces this with eleven "0" entries; setInputLength stores the caller's
     * array as given.
     */
    private String inputLength[] = null;
    private String themeId = null;
    private String nextInput = "";

    /**
     * Use-Y/N mode; "f" and "t" route the value through a hidden field named "__KU_" plus nsKeypad
     * (see setInputUseYN).
     */
    private String useYnType = "f";
    private String useYnInput = null;
    private String useYnValue = null;
    private boolean useYnToggleActive = false;
    private String useYnToggle = "";
    private String useYnToggleOnPath = null;
    private String useYnToggleOffPath = null;

    private int deltaX = 0;
    private int deltaY = 0;

    private String checkFunction = null;

    private String languageType = "KO";

    private String keypadDivisionName = null;

    private String randomKey = null;

    private String displayType = "SHOW";

    /**
     * Drawn once per instance in the constructor; it names the hidden use-Y/N field and is the
     * first field of the encrypted keypad parameter.
     */
    private String nsKeypad = null;

    /**
     * Recomputed only by setFormName and setInputImageNames.
     */
    private String uniqueId = "";
    
    private boolean ajaxMode = true;
    
    /**
     * Base of the image URL; if a '?' already appears after its first character, makeImagePath
     * joins its parameters with & instead of ?.
     */
    private String imagePath = "/pluginfree/jsp/nppfs.keypad.jsp";
    
    private int browserWidth = 0;
    
    private int browserHeight = 0;
    
    private String inputRange = "";

    private String usePreview = "";
    
    private String positionTypeX = "default";
    
    private String positionTypeY = "default";
    
    /**
     * Stored by setKeyPadVersion, but makeImagePath does not read it and takes the version from
     * its own argument.
     */
    private String keypadVersion;

    private boolean useAria = false;

    private boolean useMapping = false;

    public KeyPadSetting(String random, String uitype, String actiontype, String showtype) throws Exception {
        uiType = uitype;
        actionType = actiontype;
        showType = showtype;

        inputLength = new String[] { "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0" };
        if ("p".equals(uitype)) {
            kps = new KeySecurityNumber();
        } else {
            kps = new KeySecurityAlpha();
        }

        // The seed must be set before makeSecureStrings builds the key strings from it; randomKey
        // keeps a copy for getRandomKey.
        kps.setRandom(random);
        randomKey = random;

        kps.makeSecureStrings();

        nsKeypad = KeySecurity.getSecureRandom(6);
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public void setKeyPadDivision(String type) {
        keypadDivisionName = type;
    }

    public void setAjaxMode(String type) {
        // Only the exact string "TRUE" turns Ajax mode on; "true" or null turn it off.
        ajaxMode = "TRUE".equals(type);
    }

    public void setCheckFunction(String function) {
        checkFunction = function;
    }

    public void setFormName(String formname) {
        formName = formname;
        // uniqueId is built from the current inputNames and formName, so a later setInputNames
        // call does not refresh it.
        uniqueId = makeUniqueId();
    }

    public void setInputNames(String[] inputnames) {
        inputNames = inputnames;
    }
    
    public void setInputImageNames(String[] inputimgnames) {
        inputImageNames = inputimgnames;
        // Recomputes uniqueId from inputNames and formName; the image names are not part of it.
        uniqueId = makeUniqueId();
    }

    public void setInputLength(String[] _inputLength) {
        this.inputLength = _inputLength;
    }

    public void setNextInput(String nextinput) {
        nextInput = nextinput;
    }

    public void setInputUseYN(String type, String usetoggleinputname) {
        // Both short overloads pass "Y", so the null default in the three-argument form applies
        // only when a caller passes null directly.
        setInputUseYN(type, usetoggleinputname, "Y");
    }

    public void setInputUseYN(String type) {
        setInputUseYN(type, null, "Y");
    }

    public void setInputUseYN(String type, String usetoggleinputname, String usetoggleinputvalue) {
        String inputNameCut = usetoggleinputname;

        if ("t".equals(type)) {
            // 토글 input 변수 저장
            useYnToggle = usetoggleinputname;
        }

        // Example: type "f" with nsKeypad "a1b2c3" gives useYnInput "__KU_a1b2c3" and drops the
        // passed name. nsKeypad is read at call time, so a later setNsKeypad does not change
        // useYnInput.
        if ("f".equals(type) || "t".equals(type)) {
            // 폼 히든태그 , 토글 방식인 경우 nsKeypad 변수로 저장
            inputNameCut = "__KU_" + getNsKeypad();
        }

        // For "c" or "r" a null value becomes "Y"; for any other type a null value is stored as
        // null.
        if (usetoggleinputvalue == null) {
            if ("c".equals(type) || "r".equals(type)) {
                // 값이 null 인경우 기본값 Y
                usetoggleinputvalue = "Y";
            }
        }

        // Any type other than "f" and "t" keeps the caller's input name unchanged.
        useYnType = type;
        useYnInput = inputNameCut;
        useYnValue = usetoggleinputvalue;
    }

    public void setInputToggle(String toggleinput) {
        useYnToggle = toggleinput;
    }

    public void setInputUseYnToggle(boolean enable, String onimgsrc, String offimgsrc) {
        useYnToggleActive = enable;
        useYnToggleOnPath = onimgsrc;
        useYnToggleOffPath = offimgsrc;
    }

    public void setPosition(int dX, int dY) {
        deltaX = dX;
        deltaY = dY;
    }

    public void setLanguageType(String language) {
        // Matching is exact and case-sensitive: "en" falls back to KO, and a null argument throws
        // NullPointerException.
        if (language.equals("EN")) {
            languageType = "EN";
        } else if (language.equals("JP")) {
            languageType = "JP";
        } else if (language.equals("CH")) {
            languageType = "CH";
        } else if (language.equals("KOARIA")) {
            languageType = "KOARIA";
        } else {
            // 기본값은 KO 한국어
            languageType = "KO";
        }
    }

    public void setImagePath(String path) {
        imagePath = path;
    }
    
    public void setTheme(String keyname) {
        // themeId keeps the requested name even when the lookup falls back to "default", so the
        // encrypted keypad parameter carries that name while theme holds the default.
        themeId = keyname;
        KeyPadTheme theme = KeyPadInitializer.getInstance().theme(keyname);

        if (theme != null) {
            setTheme(theme);
        } else {
            // 디폴트
            setTheme(KeyPadInitializer.getInstance().theme("default"));
        }

    }

    private String makeUniqueId() {
        return KeyPadCodeFactory.makeUuid(inputNames, formName);
    }

    private void setTheme(KeyPadTheme theme) {
        this.theme = theme;
    }

    public String getUiType() {
        return uiType;
    }

    public String getActionType() {
        return actionType;
    }

    public String getShowType() {
        return showType;
    }

    public String getFormName() {
        return formName;
    }

    public String[] getInputNames() {
        return inputNames;
    }

    public String[] getInputImageNames() {
        return inputImageNames;
    }

    public String[] getInputLength() {
        return inputLength;
    }

    public String getNextInput() {
        return nextInput;
    }

    public String getUseYnType() {
        return useYnType;
    }

    public String getUseYnInput() {
        return useYnInput;
    }

    public String getUseYnValue() {
        return useYnValue;
    }

    public boolean isUseYnToggleActive() {
        return useYnToggleActive;
    }

    public String getUseYnToggle() {
        return useYnToggle;
    }

    public String getUseYnToggleOnPath() {
        return useYnToggleOnPath;
    }

    public String getUseYnToggleOffPath() {
        return useYnToggleOffPath;
    }

    public KeyPadTheme getTheme() {
        return theme;
    }

    public int getDeltaX() {
        return deltaX;
    }

    public int getDeltaY() {
        return deltaY;
    }

    public String getCheckFunction() {
        return checkFunction;
    }

    public String getLanguageType() {
        return languageType;
    }

    public KeySecurity getKps() {
        return kps;
    }

    public String getRandomKey() {
        return randomKey;
    }

    public void setRandomKey(String randomKey) {
        this.randomKey = randomKey;
        // randomKey is assigned before re-seeding, so it changes even if setRandom or
        // makeSecureStrings throws; any exception is ignored here.
        try {
            kps.setRandom(randomKey);
            kps.makeSecureStrings();
        } catch (Exception e) {
        }
    }

    public String getKeypadDivisionName() {
        return keypadDivisionName;
    }

    public String getNsKeypad() {
        return nsKeypad;
    }

    public void setNsKeypad(String nsKeypad) {
        this.nsKeypad = nsKeypad;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getImagePath() {
        return imagePath;
    }
    
    public String getDisplayType() {
        return displayType;
    }
    
    public String makeSecureString(int idx) {
        // The position first goes through kps.getNumberAt, so idx selects a key slot and the
        // secure string is built for the number placed in that slot.
        return kps.makeSecureString(kps.getNumberAt(idx));
    }

    private String getThemeId() {
        return themeId;
    }

    public String makeSecureString(int row, int column) {
        return kps.makeSecureString(row, column);
    }
    
    public char getChracterAt(int row, int column) {
        return kps.getChracterAt(row, column);
    }
    
    public boolean isAjaxMode() {
        return ajaxMode;
    }
    
    public String makeImagePath() {
        // The overload chain defaults to index 0, an empty version, an empty image name and no
        // coordinates.
        return makeImagePath(0);
    }
    
    public String makeImagePath(int keyPadIndex) {
        return makeImagePath(keyPadIndex, "", "");
    }

    public String makeImagePath(int keyPadIndex, String keypadVersion ) {
        return makeImagePath(keyPadIndex, keypadVersion, "");
    }
    
    public String makeImagePath(int keyPadIndex, String keypadVersion, String keypadImgName ) {
        return makeImagePath(keyPadIndex, keypadVersion, keypadImgName, null);
    }
    
    public String makeImagePath(int keyPadIndex, String keypadVersion, String keypadImgName, Map<String, Object> coordsInfo ) {
        StringBuilder sb = new StringBuilder();
        sb.append(imagePath);

        // Example: the default path has no '?', so the URL starts
        // "/pluginfree/jsp/nppfs.keypad.jsp?m=i&k=".
        if (imagePath.indexOf("?") > 0) {
            sb.append("&m=i");
        } else {
            sb.append("?m=i");
        }

        sb.append("&k=" + getKeypadInfoParameter());
        // pi is "Y" only for index 1; 0, 2 and negative indexes all give "N".
        if (keyPadIndex == 1) {
            sb.append("&pi=Y");
        } else {
            sb.append("&pi=N");
        }
        
        // Values are appended as given; a null name or version is written as the text "null" by
        // string concatenation.
        sb.append("&in=" + keypadImgName);
        sb.append("&kv=" + keypadVersion);

        // ci is added only when a coordinate map is passed; if encoding fails,
        // getCoordsInfoParameter returns "" and the URL ends with "&ci=".
        if ( coordsInfo != null ) {
            sb.append("&ci=" + getCoordsInfoParameter(coordsInfo));
        }
        return sb.toString();
    }

    public int getBrowserWidth() {
        return browserWidth;
    }

    public void setBrowserWidth(int browserWidth) {
        this.browserWidth = browserWidth;
    }

    public int getBrowserHeight() {
        return browserHeight;
    }

    public void setBrowserHeight(int browserHeight) {
        this.browserHeight = browserHeight;
    }

    public void setInputRange(String inputRange) {
        // A non-blank range is kept only if it contains "lower", "upper" or "special" as a
        // substring: "lower,special" is kept and "number" becomes "". Values that
        // StringUtil.isBlank accepts are stored unchanged.
        if ( StringUtil.isBlank(inputRange) == false ) {
            if ( inputRange.indexOf("lower") < 0 && inputRange.indexOf("upper") < 0 && inputRange.indexOf("special") < 0 ) {
                inputRange = "";
            }
        } 
        
        this.inputRange = inputRange;
    }

    public String getInputRange() {
        return this.inputRange;
    }

    public String getKeypadInfoParameter() {
        String k = null;
        StringBuilder sb = new StringBuilder();

        // inputNames must be set before this runs, or this line throws NullPointerException.
        int length = inputNames.length;

        // Joins the names with commas: {"pw", "pw2"} gives "pw,pw2".
        for ( int idx = 0; idx < length; idx++ ) {
            String str = inputNames[idx];

            if ( idx > 0 ) {
                sb.append(",");
            }

            sb.append(str);
        }

        // Seven pipe-separated fields in a fixed order, e.g.
        // "a1b2c3|p|p|pw|f1|__KU_a1b2c3|default"; unset fields such as formName appear as "null".
        String param = getNsKeypad() + "|" + getUiType() + "|" + getActionType() + "|" +
                sb.toString() + "|" + getFormName() + "|" + getUseYnInput() + "|" + getThemeId();

        try {
            // If encryption throws, the exception is dropped and null is returned, which
            // makeImagePath then writes as "&k=null".
            k = EncryptUtil.encrypt(EncryptUtil.KEY_TYPE.KEY_NPF, param, false, true);
        } catch (Exception e) {
        }

        return k;
    }

    /**
     * Static, so it reads no instance state and can encode coordinates for any caller.
     */
    public static String getCoordsInfoParameter( Map<String, Object> coordsInfo ) {
        String ci = "";
        try {
            String json = JSONObject.toJSONString(coordsInfo);
            // A fresh IV is drawn on each call and placed in front of the ciphertext in ci; any
            // exception along the way leaves ci as "".
            String iv = CipherUtil.getSecureRandom(16);
            String enc = EncryptUtil.encrypt(iv, json);
            ci = iv + enc;
        } catch ( Exception e ) {
        }

        return ci;
    }

    public void setUsePreview(String usePreview) {
        this.usePreview = usePreview;
    }

    public String getUsePreview() {
        return usePreview;
    }

    public void setPositionTypeX(String positionType) {
        positionTypeX = positionType;
    }

    public String getPositionTypeX() {
        return positionTypeX;
    }

    public void setPositionTypeY(String positionType) {
        positionTypeY = positionType;
    }

    public String getPositionTypeY() {
        return positionTypeY;
    }

    public void setKeyPadVersion(String version) {
        keypadVersion = version;
    }

    public String getKeyPadVersion() {
        return keypadVersion;
    }

    public void setUseAria( boolean useAria ) {
        this.useAria = useAria;
    }

    public boolean isUseAria() {
        return this.useAria;
    }

    public boolean isUseMapping() {
        return useMapping;
    }

    public void setUseMapping(boolean useMapping) {
        this.useMapping = useMapping;
    }

}
