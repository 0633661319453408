// Stand-in for MPAndroidChart 3.x (not served): IndexAxisValueFormatter. Not the real library.
package com.github.mikephil.charting.formatter;

import java.util.Collection;

/**
 * Axis labels by index. This stand-in draws no axis text, so the labels are not kept.
 */
public class IndexAxisValueFormatter {

    public IndexAxisValueFormatter(Collection<String> values) {
    }
}
