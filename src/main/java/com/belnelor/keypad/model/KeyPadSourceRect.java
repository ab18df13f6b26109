/*
 * Describes a source rectangle by two corners, with each axis value held as a KeyPadSourceCoord of
 * index and delta. Every constructor also copies the four deltas into int fields, so deltaX1() and
 * x1().delta() return the same number. toJson nests the JSON of each coordinate.
 */
package com.belnelor.keypad.model;

public class KeyPadSourceRect {

    KeyPadSourceCoord x1 = null;
    KeyPadSourceCoord y1 = null;

    KeyPadSourceCoord x2 = null;
    KeyPadSourceCoord y2 = null;
    
    int deltaX1 = 0;
    int deltaY1 = 0;
    int deltaX2 = 0;
    int deltaY2 = 0;

    public KeyPadSourceRect() {
        // Every index is -1 and every delta is 0.
        this(-1, -1);
    }

    /**
     * Both corners share the same indexes and every delta is 0: (3, 5) gives x1 and x2 index 3 and
     * y1 and y2 index 5.
     */
    public KeyPadSourceRect(int xi, int yi) {
        x1 = new KeyPadSourceCoord(xi, 0);
        y1 = new KeyPadSourceCoord(yi, 0);
        x2 = new KeyPadSourceCoord(xi, 0);
        y2 = new KeyPadSourceCoord(yi, 0);
        
        deltaX1 = new KeyPadSourceCoord(xi, 0).delta();
        deltaY1 = new KeyPadSourceCoord(yi, 0).delta();
        deltaX2 = new KeyPadSourceCoord(xi, 0).delta();
        deltaY2 = new KeyPadSourceCoord(yi, 0).delta();
    }

    /**
     * The first corner gets index -1 and delta 0; a null argument throws NullPointerException when
     * its delta is read.
     */
    public KeyPadSourceRect(KeyPadSourceCoord x2, KeyPadSourceCoord y2) {
        x1 = new KeyPadSourceCoord(-1, 0);
        y1 = new KeyPadSourceCoord(-1, 0);
        this.x2 = x2;
        this.y2 = y2;
        
        deltaX1 = new KeyPadSourceCoord(-1, 0).delta();
        deltaY1 = new KeyPadSourceCoord(-1, 0).delta();
        deltaX2 = x2.delta();
        deltaY2 = y2.delta();
        
    }
    
    /**
     * Example: (3, 5, 2, -1) gives x2 index 3 with delta 5 and y2 index 2 with delta -1; the first
     * corner is index -1 with delta 0.
     */
    public KeyPadSourceRect(int x, int dx, int y, int dy) {
        x1 = new KeyPadSourceCoord(-1, 0);
        y1 = new KeyPadSourceCoord(-1, 0);
        x2 = new KeyPadSourceCoord(x, dx);
        y2 = new KeyPadSourceCoord(y, dy);
        
        deltaX1 = new KeyPadSourceCoord(-1, 0).delta();
        deltaY1 = new KeyPadSourceCoord(-1, 0).delta();
        deltaX2 = new KeyPadSourceCoord(x, dx).delta();
        deltaY2 = new KeyPadSourceCoord(y, dy).delta();
    }
    
    public KeyPadSourceRect(KeyPadSourceCoord x1, KeyPadSourceCoord y1, KeyPadSourceCoord x2, KeyPadSourceCoord y2 ) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        
        deltaX1 = x1.delta();
        deltaY1 = y1.delta();
        deltaX2 = x2.delta();
        deltaY2 = y2.delta();
    }
    
    public int deltaX1() {
        return deltaX1;
    }
    
    public int deltaX2() {
        return deltaX2;
    }
    
    public int deltaY1() {
        return deltaY1;
    }
    
    public int deltaY2() {
        return deltaY2;
    }
    
    public KeyPadSourceCoord x1() {
        return x1;
    }
    
    public KeyPadSourceCoord x2() {
        return x2;
    }
    
    public KeyPadSourceCoord y1() {
        return y1;
    }
    
    public KeyPadSourceCoord y2() {
        return y2;
    }
    
    /**
     * For (3, 5, 2, -1) this gives {"x1" : {"i" : -1, "d" : 0}, "y1" : {"i" : -1, "d" : 0}, "x2" :
     * {"i" : 3, "d" : 5}, "y2" : {"i" : 2, "d" : -1}}.
     */
    public String toJson() {
        return String.format("{\"x1\" : %s, \"y1\" : %s, \"x2\" : %s, \"y2\" : %s}", x1.toJson(), y1.toJson(), x2.toJson(), y2.toJson());
    }
}
