// Stand-in for the chart library's ViewPortHandler: passed to formatters, holds nothing.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
