// Stand-in for MPAndroidChart 3.x (not served): PieChart. Not the real library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

/**
 * Draws its data set as plain coloured slices, each sweeping its share of the value sum, with the
 * hole on top when enabled. Texts, legend, animation and touch are not drawn or handled.
 */
public class PieChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Legend legend = new Legend();
    private PieData data;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private int holeColor = Color.WHITE;
    private float rotationAngle = 270f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
    }

    public void animateY(int durationMillis) {
    }

    /**
     * Ignored in this stub, which draws no value text; MPAndroidChart shows slice values as
     * percentages of the sum when this is on.
     */
    public void setUsePercentValues(boolean enabled) {
    }

    public void setEntryLabelColor(int color) {
    }

    public void setEntryLabelTextSize(float size) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    /**
     * @param percent of the pie radius
     */
    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
    }

    /**
     * Centre text settings are ignored in this stub, so nothing is written in the hole;
     * MPAndroidChart draws this text at the centre.
     */
    public void setCenterText(CharSequence text) {
    }

    public void setCenterTextSize(float size) {
    }

    public void setCenterTextColor(int color) {
    }

    /**
     * Ignored in this stub, which draws no translucent ring around the hole as MPAndroidChart
     * does.
     */
    public void setTransparentCircleRadius(float percent) {
    }

    /**
     * @param angle where the first slice starts, in degrees clockwise from 3 o'clock
     */
    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }

        PieDataSet dataSet = data.getDataSet();
        float sum = 0f;
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            sum += dataSet.getEntryForIndex(i).getValue();
        }
        if (sum <= 0f) {
            return;
        }

        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f;
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        float angle = rotationAngle;
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            float sweep = 360f * dataSet.getEntryForIndex(i).getValue() / sum;
            paint.setColor(dataSet.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }

        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(centerX, centerY, radius * holeRadius / 100f, paint);
        }
    }
}
