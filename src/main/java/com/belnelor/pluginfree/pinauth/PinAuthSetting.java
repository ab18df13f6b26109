/*
 * Holds the settings for one PIN keypad: form and input names, theme, language, and two random
 * values that the constructor makes with KeySecurity.getSecureRandom. initialize() must run after
 * the theme and names are set, because it derives the unique id, the key count and the key mapper,
 * and later setters do not refresh them. makeInfoParameter() packs these values into one encrypted
 * string.
 */
package com.belnelor.pluginfree.pinauth;

import com.belnelor.keypad.modules.KeySecurity;
import com.belnelor.pluginfree.modules.PluginFreeConfig;
import com.belnelor.pluginfree.util.EncryptUtil;

import java.io.Serializable;

public class PinAuthSetting implements Serializable {

    private static final long serialVersionUID = 9064386780787712852L;

    private String formName = null;

    private String[] inputNames = null;

    /**
     * Replaced in initialize by the theme's cols times rows; 9 matches the 3 by 3 default of
     * PinAuthTheme.
     */
    private int size = 9;

    private PinAuthTheme theme = null;

    private String languageType = "KO";

    private String randomKey = null;

    private String nsKeypad = null;

    private String uniqueId = "";

    private boolean useAria = false;

    private String[] mapper = null;

    public PinAuthSetting() {
        this.randomKey = KeySecurity.getSecureRandom(256);
        this.nsKeypad = KeySecurity.getSecureRandom(6);
    }

    public void initialize() {
        this.uniqueId = PinAuthCtrl.makeUuid(this.inputNames, this.formName);
        // Needs setTheme to resolve some theme, since cols() and rows() are read next.
        if (this.theme == null) {
            this.setTheme("default");
        }
        this.size = this.theme.cols() * this.theme.rows();
        // The mapper is built from the size, randomKey and nsKeypad as they are now; a later
        // setNsKeypad does not rebuild it.
        this.mapper = PinAuthCtrl.makeMapper(this.size, this.randomKey, this.nsKeypad);
    }

    public void setTheme(String key) {
        PinAuthTheme theme = null;
        // "default" resolves to the theme id from configuration; an unknown id falls back to the
        // theme named "default", and if that is missing too the current theme is kept.
        if ("default".equals(key)) {
            theme = PinAuthInitializer.getInstance().theme(PluginFreeConfig.getInstance().getDefaultPinAuthTheme());
        } else {
            theme = PinAuthInitializer.getInstance().theme(key);
        }
        if (theme == null) theme = PinAuthInitializer.getInstance().theme("default");
        if (theme != null) this.theme = theme;
    }

    public void setFormName(String formname) {
        this.formName = formname;
    }

    public void setInputNames(String[] inputnames) {
        this.inputNames = inputnames;
    }

    public void setLanguageType(String type) {
        // Anything other than exactly "EN", including null or "en", gives "KO".
        this.languageType = "KO";
        if ("EN".equals(type)) {
            this.languageType = "EN";
        }
    }

    public String getFormName() {
        return formName;
    }

    public String[] getInputNames() {
        return inputNames;
    }

    public String getLanguageType() {
        return languageType;
    }

    public String getRandomKey() {
        return randomKey;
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

    public String makeInfoParameter() {
        String ret = null;
        StringBuilder inputs = new StringBuilder();
        // inputNames must already be set, since it is read here without a null check.
        int length = this.inputNames.length;
        for (int idx = 0; idx < length; idx++) {
            String name = this.inputNames[idx];
            if (idx > 0) inputs.append(",");
            inputs.append(name);
        }
        // For example, nsKeypad X, inputs {"pin1","pin2"}, form "f" and size 9 give
        // "X|pin1,pin2|f|9" before encryption.
        String plain = this.getNsKeypad() + "|" + inputs.toString() + "|" + this.getFormName() + "|" + this.size;
        try {
            // A failure in encryption is swallowed, and the method then returns null.
            ret = EncryptUtil.encrypt(EncryptUtil.KEY_TYPE.KEY_NPF, plain, false, true);
        } catch (Exception e) {
            // ignore
        }
        return ret;
    }

    public void setUseAria(boolean useAria) {
        this.useAria = useAria;
    }

    public boolean isUseAria() {
        return useAria;
    }

    public String[] getMapper() {
        return mapper;
    }

    public PinAuthTheme getTheme() {
        return theme;
    }

}
