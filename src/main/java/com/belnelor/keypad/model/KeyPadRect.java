package com.belnelor.keypad.model;

import java.io.Serializable;

/**
 * A rectangle given by its corners (x1, y1) and (x2, y2).
 */
public class KeyPadRect implements Serializable {
    private static final long serialVersionUID = 4310716203650153628L;

    private final int x1;
    private final int y1;
    private final int x2;
    private final int y2;

    public KeyPadRect(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public int x() {
        return x1;
    }

    public int y() {
        return y1;
    }

    public int x1() {
        return x1;
    }

    public int y1() {
        return y1;
    }

    public int width() {
        return x2 - x1;
    }

    public int height() {
        return y2 - y1;
    }

    /**
     * The rectangle in the theme's sprite sheet.
     */
    public String toJson() {
        return String.format("{\"x1\" : %d, \"y1\" : %d, \"x2\" : %d, \"y2\" : %d}", x1, y1, x2, y2);
    }

    /**
     * The position and size in the composed image.
     */
    public String toCoordJson() {
        return String.format("{\"x\" : %d, \"y\" : %d, \"w\" : %d, \"h\" : %d}", x1, y1, width(), height());
    }
}
