// Stand-in for MPAndroidChart 3.x (not served): ViewPortHandler. Not the real library.
package com.github.mikephil.charting.utils;

/**
 * Only a parameter type of IValueFormatter here; it carries nothing.
 */
public class ViewPortHandler {
}
