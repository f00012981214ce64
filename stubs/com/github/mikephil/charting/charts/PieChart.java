// Stand-in for the chart library's PieChart: draws coloured slices from the rotation angle, values on them, legend to the right.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends Chart<PieData> {
    private boolean usePercentValues;
    private float rotationAngle = 270;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    public void setRotationAngle(float rotationAngle) {
        this.rotationAngle = rotationAngle;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setHoleColor(int color) {
    }

    public void setHoleRadius(float radius) {
    }

    /**
     * Hole and transparent circle settings are ignored: this stub always draws a full pie, where
     * MPAndroidChart draws a hole in the centre by default.
     */
    public void setDrawHoleEnabled(boolean enabled) {
    }

    public void setTransparentCircleColor(int color) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    public void setTransparentCircleRadius(float radius) {
    }

    public void setDrawCenterText(boolean draw) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setDrawSliceText(boolean draw) {
    }

    /**
     * No animation here; MPAndroidChart animates the slices in over the given time.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
    }

    public void highlightValues(Object[] highlights) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) return;
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        List<Integer> colors = set.getColors();
        float total = 0;
        for (Entry e : entries) total += e.getVal();
        float pad = dp(8), size = Math.min(legend.isEnabled() ? getWidth() * 0.55f : getWidth(), getHeight()) - 2 * pad;
        RectF oval = new RectF(pad, (getHeight() - size) / 2, pad + size, (getHeight() + size) / 2);
        float radius = size / 2, angle = rotationAngle;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(data.getValueTextSize()));
        for (int i = 0; i < entries.size() && total > 0; i++) {
            Entry e = entries.get(i);
            float sweep = e.getVal() / total * 360;
            paint.setColor(colors.get(i % colors.size()));
            canvas.drawArc(oval, angle, sweep, true, paint);
            if (set.isDrawValuesEnabled() && sweep > 0) {
                float value = usePercentValues ? e.getVal() / total * 100 : e.getVal();
                double mid = Math.toRadians(angle + sweep / 2);
                paint.setColor(data.getValueTextColor());
                canvas.drawText(data.getValueFormatter() != null ? data.getValueFormatter().getFormattedValue(value, e, 0, null)
                        : String.valueOf(value), oval.centerX() + (float) Math.cos(mid) * radius * 0.65f,
                        oval.centerY() + (float) Math.sin(mid) * radius * 0.65f, paint);
            }
            angle += sweep;
        }
        if (!legend.isEnabled()) return;
        List<String> labels = data.getXVals();
        // The legend always sits to the right of the pie here, whatever position the Legend was
        // given.
        float text = dp(10), x = oval.right + pad * 2, y = (getHeight() - labels.size() * text * 1.6f) / 2;
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(text);
        for (int i = 0; i < labels.size(); i++, y += text * 1.6f) {
            paint.setColor(colors.get(i % colors.size()));
            canvas.drawCircle(x + text / 2, y + text / 2, text / 3, paint);
            paint.setColor(legend.getTextColor());
            canvas.drawText(labels.get(i), x + text * 1.5f, y + text * 0.85f, paint);
        }
    }
}
