// Stand-in for the chart library's LineChart: draws each series as a line through its points, values above, x labels below.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends Chart<LineData> {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setNoDataTextDescription(String text) {
    }

    /**
     * Grid background, borders, dragging, scaling and pinch zoom are ignored here; the
     * MPAndroidChart line chart draws or enables them, while this stub draws no grid or border and
     * takes no touch.
     */
    public void setDrawGridBackground(boolean draw) {
    }

    public void setDrawBorders(boolean draw) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setScale(boolean scaled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) return;
        float text = dp(10), pad = dp(12);
        float left = pad, top = pad + text, width = getWidth() - 2 * pad, height = getHeight() - top - pad - text;
        List<String> xVals = data.getXVals();
        float step = width / Math.max(1, xVals.size() - 1);
        float min = axisLeft.getAxisMinValue() != null ? axisLeft.getAxisMinValue() : 0;
        // With no maximum set, the range ends at exactly the largest value, without the extra
        // space that MPAndroidChart leaves above the top value by default.
        float max = axisLeft.getAxisMaxValue() != null ? axisLeft.getAxisMaxValue() : data.getYMax();
        if (max <= min) max = min + 1;
        paint.setTextSize(text);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.DKGRAY);
        for (int i = 0; i < xVals.size(); i++) canvas.drawText(xVals.get(i), left + i * step, getHeight() - pad, paint);
        for (int s = 0; s < data.getDataSets().size(); s++) {
            ILineDataSet set = data.getDataSets().get(s);
            float px = 0, py = 0;
            for (int i = 0; i < set.getEntries().size(); i++) {
                Entry e = set.getEntries().get(i);
                float x = left + e.getXIndex() * step, y = top + height - (e.getVal() - min) / (max - min) * height;
                paint.setColor(set.getColor());
                paint.setStrokeWidth(dp(set.getLineWidth()));
                if (i > 0) canvas.drawLine(px, py, x, y, paint);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, dp(set.getCircleSize()), paint);
                String label = set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(e.getVal(), e, s, null) : String.valueOf(e.getVal());
                canvas.drawText(label, x, y - dp(set.getCircleSize()) - dp(2), paint);
                px = x;
                py = y;
            }
        }
    }
}
