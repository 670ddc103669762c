// Stand-in for the chart library's axis (a renderer's part): keeps the label formatter and scale the app sets.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Line and label drawing settings are accepted and dropped: nothing is drawn. */
public abstract class AxisBase extends ComponentBase {

    private ValueFormatter valueFormatter;
    private float granularity;
    private int labelCount;
    private float axisLineWidth;
    private float axisMinimum;

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawLabels(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setSpaceMin(float space) {
    }

    public void setSpaceMax(float space) {
    }

    public ValueFormatter getValueFormatter() {
        // Null until one is set, while MPAndroidChart's getter creates a default formatter.
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setLabelCount(int labelCount) {
        // Stored as given; MPAndroidChart clamps the count to between 2 and 25.
        this.labelCount = labelCount;
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    public void setAxisLineWidth(float axisLineWidth) {
        this.axisLineWidth = axisLineWidth;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float axisMinimum) {
        this.axisMinimum = axisMinimum;
    }
}
