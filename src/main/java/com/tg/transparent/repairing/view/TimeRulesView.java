/*
 * Draws a ruler with labels itemSpacing apart, with the view's centre line marking the current
 * position. Every drawing step maps a ratio to an x through toX, so blocks, labels and ticks all
 * move with the position. A drag changes the position by the distance moved divided by the ruler's
 * full width, clamped to 0..1, and reports it through the listener; the setters replace their data
 * and redraw.
 */
package com.tg.transparent.repairing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tg.transparent.repairing.db.BlockRatio;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal time ruler. Its labels are evenly spaced, and a position is a ratio from 0 (first
 * label) to 1 (last label), drawn under the centre line. Recorded segments are given as ratio
 * blocks. Dragging moves the ruler: onWheelItemChanged follows the drag and onWheelItemSelected
 * gives the position where it was let go.
 */
public class TimeRulesView extends View {

    /** Short ticks between two labels, e.g. one every 10 minutes between hour labels. */
    private static final int SUB_TICKS = 6;

    /**
     * The first label sits at ratio 0 and the last at ratio 1.
     */
    private List<String> items = new ArrayList<String>();
    private List<BlockRatio> blocks = new ArrayList<BlockRatio>();
    /**
     * Ratio under the centre line; dragging keeps it within 0 to 1, while selectIndex stores
     * whatever it is given.
     */
    private float position;
    /**
     * Distance between two labels, 60 dp.
     */
    private float itemSpacing;
    private float lastX;
    /**
     * Whether the current gesture has moved, so a plain tap reports no selection.
     */
    private boolean dragged;
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint blockPaint = new Paint();
    private Paint centerPaint = new Paint();
    private OnWheelItemSelectedListener listener;

    public TimeRulesView(Context context) {
        this(context, null);
    }

    public TimeRulesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemSpacing = 60 * density;
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        blockPaint.setColor(Color.argb(0x99, 0x33, 0x99, 0xFF));
        centerPaint.setColor(Color.RED);
        centerPaint.setStrokeWidth(2 * density);
    }

    public void setItems(List<String> items) {
        this.items = items;
        invalidate();
    }

    public void selectIndex(float position) {
        this.position = position;
        invalidate();
    }

    public void setBetweenPositionMore(List<BlockRatio> blocks) {
        this.blocks = blocks;
        invalidate();
    }

    /** Removes the recorded segments. */
    public void resetTimeRules() {
        blocks = new ArrayList<BlockRatio>();
        invalidate();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    private float totalWidth() {
        // Full ruler width in pixels: 25 labels at 60 dp give 24 x 60 dp. With zero or one label
        // it is one spacing, so dividing by it never divides by zero.
        return Math.max(items.size() - 1, 1) * itemSpacing;
    }

    /** The x of a ratio on screen. */
    private float toX(float ratio) {
        // With a width of 400, position 0.5 and totalWidth 1000, ratio 0.5 lands at x 200 and
        // ratio 0.6 at x 300.
        return getWidth() / 2f + (ratio - position) * totalWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        for (BlockRatio block : blocks) {
            // Blocks fill the lower two thirds of the height and are drawn first, so ticks and
            // labels appear on top of them.
            canvas.drawRect(toX(block.getBlockStart()), h / 3f, toX(block.getBlockEnd()), h, blockPaint);
        }
        canvas.drawLine(0, h - 1, getWidth(), h - 1, linePaint);
        float subSpacing = itemSpacing / SUB_TICKS;
        for (int i = 0; i < items.size(); i++) {
            // Label i sits at ratio i/(n-1); a single label sits at ratio 0.
            float x = toX(items.size() > 1 ? (float) i / (items.size() - 1) : 0);
            // Labels more than one spacing off screen are skipped; the margin still draws the sub
            // ticks of a label just past the left edge.
            if (x < -itemSpacing || x > getWidth() + itemSpacing) {
                continue;
            }
            canvas.drawLine(x, h / 2f, x, h, linePaint);
            canvas.drawText(items.get(i), x, h / 2f - textPaint.getTextSize() / 2, textPaint);
            // The last label gets no sub ticks, since no label follows it.
            for (int j = 1; j < SUB_TICKS && i < items.size() - 1; j++) {
                canvas.drawLine(x + j * subSpacing, h * 3 / 4f, x + j * subSpacing, h, linePaint);
            }
        }
        // The centre line is drawn last, so it stays on top of everything else.
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, h, centerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                dragged = false;
                // Keeps parent views such as a ScrollView from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag to the right moves to an earlier ratio: with totalWidth 1000, 50 px to
                // the right from 0.5 gives 0.45.
                position = Math.max(0, Math.min(1, position - (event.getX() - lastX) / totalWidth()));
                lastX = event.getX();
                dragged = true;
                invalidate();
                if (listener != null) {
                    listener.onWheelItemChanged(this, position);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged && listener != null) {
                    listener.onWheelItemSelected(this, position);
                }
                break;
        }
        // Always consumes the event, so the view receives the whole gesture.
        return true;
    }

    public interface OnWheelItemSelectedListener {

        void onWheelItemSelected(TimeRulesView view, float position);

        void onWheelItemChanged(TimeRulesView view, float position);
    }
}
