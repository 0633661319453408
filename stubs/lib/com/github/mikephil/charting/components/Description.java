// Stand-in for MPAndroidChart 3.x (not served): Description. Not the real library.
package com.github.mikephil.charting.components;

/**
 * The chart description text, not drawn by this stand-in.
 */
public class Description extends ComponentBase {
}
