/*
 * Extends the keypad layout info with the extra buttons a keyboard theme uses: lower, upper,
 * special, shift, text, space and enter. It also holds a separate ThemeKeypadInfo for its number
 * layout. Every slot starts null and is filled only through its setter, so code that reads a
 * button must allow for a theme that never set it.
 */
package com.belnelor.keypad.model;

public class ThemeKeyboardInfo extends ThemeKeypadInfo {

    private KeyPadButton lowerButton = null;
    private KeyPadButton upperButton = null;
    private KeyPadButton specialButton = null;
    private KeyPadButton shiftButton = null;
    private KeyPadButton textButton = null;
    private KeyPadButton spaceButton = null;
    private KeyPadButton enterButton = null;
    /**
     * Nested number layout held as a separate object, apart from the keypad fields this class
     * inherits.
     */
    private ThemeKeypadInfo numberInfo = null;
    
    public KeyPadButton getLowerButton() {
        return lowerButton;
    }
    
    public void setLowerButton(KeyPadButton lowerButton) {
        this.lowerButton = lowerButton;
    }
    
    public KeyPadButton getUpperButton() {
        return upperButton;
    }
    
    public void setUpperButton(KeyPadButton upperButton) {
        this.upperButton = upperButton;
    }
    
    public KeyPadButton getSpecialButton() {
        return specialButton;
    }
    
    public void setSpecialButton(KeyPadButton specialButton) {
        this.specialButton = specialButton;
    }
    
    public KeyPadButton getShiftButton() {
        return shiftButton;
    }
    
    public void setShiftButton(KeyPadButton shiftButton) {
        this.shiftButton = shiftButton;
    }
    
    public KeyPadButton getEnterButton() {
        return enterButton;
    }
    
    public void setEnterButton(KeyPadButton enterButton) {
        this.enterButton = enterButton;
    }
    
    public KeyPadButton getSpaceButton() {
        return spaceButton;
    }

    public void setSpaceButton(KeyPadButton spaceButton) {
        this.spaceButton = spaceButton;
    }
    
    public KeyPadButton getTextButton() {
        return textButton;
    }
    
    public void setTextButton(KeyPadButton textButton) {
        this.textButton = textButton;
    }
    
    public ThemeKeypadInfo getNumberInfo() {
        return numberInfo;
    }
    
    public void setNumberInfo(ThemeKeypadInfo numberInfo) {
        // Stored as given; this does not merge anything into the inherited fields.
        this.numberInfo = numberInfo;
    }
}
