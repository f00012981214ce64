// Stand-in for the chart library's YAxis: the value axis; a set min or max fixes the drawn range.
package com.github.mikephil.charting.components;

public class YAxis {
    private Float min;
    private Float max;

    public Float getAxisMinValue() {
        return min;
    }

    public void setAxisMinValue(float min) {
        this.min = min;
    }

    public void resetAxisMinValue() {
        min = null;
    }

    public Float getAxisMaxValue() {
        return max;
    }

    public void setAxisMaxValue(float max) {
        this.max = max;
    }

    public void resetAxisMaxValue() {
        max = null;
    }

    /**
     * Ignored: the line stub draws no axis line, labels or grid, whatever these setters ask.
     */
    public void setStartAtZero(boolean startAtZero) {
    }

    public void setEnabled(boolean enabled) {
    }

    public void setDrawAxisLine(boolean draw) {
    }

    public void setDrawLabels(boolean draw) {
    }

    public void setDrawGridLines(boolean draw) {
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }
}
