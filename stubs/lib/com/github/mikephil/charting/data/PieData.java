// Stand-in for MPAndroidChart 3.x (not served): PieData. Not the real library.
package com.github.mikephil.charting.data;

/**
 * The single data set of a PieChart.
 */
public class PieData {

    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
