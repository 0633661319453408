// Stand-in for MPAndroidChart 3.x (not served): YAxis. Not the real library.
package com.github.mikephil.charting.components;

/**
 * A y axis, not drawn by this stand-in.
 */
public class YAxis extends ComponentBase {
}
