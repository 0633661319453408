// Stand-in for MPAndroidChart 3.x (not served): XAxis. Not the real library.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

/**
 * The x axis, not drawn by this stand-in.
 */
public class XAxis extends ComponentBase {

    public void setValueFormatter(IndexAxisValueFormatter formatter) {
    }
}
