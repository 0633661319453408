// Stand-in for MPAndroidChart 3.x (not served): ComponentBase. Not the real library.
package com.github.mikephil.charting.components;

/**
 * A chart part such as an axis or the legend. This stand-in draws none of them, so its settings
 * are accepted and ignored.
 */
public abstract class ComponentBase {

    public void setEnabled(boolean enabled) {
    }

    public void setTextSize(float size) {
    }

    public void setTextColor(int color) {
    }
}
