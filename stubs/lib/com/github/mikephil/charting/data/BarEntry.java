// Stand-in for MPAndroidChart 3.x (not served): BarEntry. Not the real library.
package com.github.mikephil.charting.data;

/**
 * One bar: its height y at position x.
 */
public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
