package com.belnelor.keypad.model;

import java.io.Serializable;

/**
 * A pair of numbers, read as a point (x, y) or as a size (width, height).
 */
public class KeyPadPoint implements Serializable {
    private static final long serialVersionUID = -2417958131386614935L;

    private final int x;
    private final int y;

    public KeyPadPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public int width() {
        return x;
    }

    public int height() {
        return y;
    }
}
