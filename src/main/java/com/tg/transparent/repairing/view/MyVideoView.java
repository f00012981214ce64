/*
 * Lets the caller fix the video view's measured size, overriding VideoView's own sizing whenever
 * both stored dimensions are positive.
 */
package com.tg.transparent.repairing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView whose size is set by the caller with setMeasure once the video's size is known.
 */
public class MyVideoView extends VideoView {

    private int measureWidth;
    private int measureHeight;

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect on the next measure pass; it does not request a layout itself.
     */
    public void setMeasure(int width, int height) {
        this.measureWidth = width;
        this.measureHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until setMeasure is called the VideoView sizes itself as usual.
        if (measureWidth > 0 && measureHeight > 0) {
            // Both values must be positive; a zero or negative one returns control to VideoView's
            // own sizing.
            setMeasuredDimension(measureWidth, measureHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
