/*
 * Pairs an index with a delta for one axis of a KeyPadSourceRect. The delta-only constructor
 * leaves index at -1, and toJson writes the two values under the keys i and d.
 */
package com.belnelor.keypad.model;

public class KeyPadSourceCoord {
    private int index = -1;
    private int delta = 0;
    
    public KeyPadSourceCoord( int index, int delta ) {
        this.index = index;
        this.delta = delta;
    }
    
    public KeyPadSourceCoord( int delta ) {
        this.delta = delta;
    }
    
    public int index() {
        return index;
    }
    
    public int delta() {
        return delta;
    }
    
    public String toJson() {
        return String.format("{\"i\" : %d, \"d\" : %d}", index, delta);
    }
}
