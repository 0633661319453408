// Stand-in for MPAndroidChart 3.x (not served): Entry. Not the real library.
package com.github.mikephil.charting.data;

/**
 * One chart value at position x.
 */
public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
