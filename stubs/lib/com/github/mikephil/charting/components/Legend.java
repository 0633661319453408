// Stand-in for MPAndroidChart 3.x (not served): Legend. Not the real library.
package com.github.mikephil.charting.components;

/**
 * The chart legend, not drawn by this stand-in.
 */
public class Legend extends ComponentBase {

    public void setWordWrapEnabled(boolean enabled) {
    }
}
