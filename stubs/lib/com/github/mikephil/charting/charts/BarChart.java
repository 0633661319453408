// Stand-in for MPAndroidChart 3.x (not served): BarChart. Not the real library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Draws every entry as a plain rectangle in its data set's colour, centred on its x, as wide as
 * the bar width and as tall as its share of the largest value. The x range spans all bars across
 * the view. Axes, texts, legend, animation and touch are not drawn or handled.
 */
public class BarChart extends View {

    private final Paint paint = new Paint();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private BarData data;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    /**
     * Pinch and double-tap zoom settings are ignored in this stub, which handles no touch; in
     * MPAndroidChart they turn those zoom gestures on or off.
     */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /**
     * Ignored in this stub, so bars show at full height at once; MPAndroidChart animates them up
     * from zero over the given milliseconds.
     */
    public void animateY(int durationMillis) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }

        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = 0f;
        for (IBarDataSet dataSet : data.getDataSets()) {
            for (int i = 0; i < dataSet.getEntryCount(); i++) {
                BarEntry entry = dataSet.getEntryForIndex(i);
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                maxY = Math.max(maxY, entry.getY());
            }
        }
        if (maxY <= 0f) {
            return;
        }

        float barWidth = data.getBarWidth();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float scaleX = width / (maxX - minX + barWidth);
        float bottom = getPaddingTop() + height;

        for (IBarDataSet dataSet : data.getDataSets()) {
            paint.setColor(dataSet.getColor());
            for (int i = 0; i < dataSet.getEntryCount(); i++) {
                BarEntry entry = dataSet.getEntryForIndex(i);
                float left = getPaddingLeft() + (entry.getX() - minX) * scaleX;
                float top = bottom - height * entry.getY() / maxY;
                canvas.drawRect(left, top, left + barWidth * scaleX, bottom, paint);
            }
        }
    }
}
