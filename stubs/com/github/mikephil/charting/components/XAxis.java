// Stand-in for the chart library's XAxis: the line chart's label axis (labels are always drawn at the bottom).
package com.github.mikephil.charting.components;

public class XAxis {
    public enum XAxisPosition { BOTTOM }

    /**
     * Ignored; labels are always drawn at the bottom.
     */
    public void setPosition(XAxisPosition position) {
    }

    public void setDrawGridLines(boolean draw) {
    }

    public void setSpaceBetweenLabels(int space) {
    }

    public void setAvoidFirstLastClipping(boolean avoid) {
    }
}
