/*
 * Draws its picture through a matrix with two parts: baseMatrix fits the drawable inside the view,
 * centered, and zoomMatrix adds the user's zoom and pan on top, in view pixels. Touch events go to
 * a pinch detector and, while no pinch runs, to a gesture detector for drag and taps. Every change
 * to zoomMatrix ends in apply, which joins both parts, pulls the picture back against the view
 * edges and sets the result. A new drawable resets the zoom; a layout change only refits the base.
 */
package com.tg.transparent.repairing.view.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its picture to the view and zooms it by pinching (1x to 4x) or by a double
 * tap (1x or 2x); a zoomed picture is moved by dragging.
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan; identity means the plain fitted picture, and its x scale is what getScale
     * reports.
     */
    private Matrix zoomMatrix = new Matrix();
    private Matrix drawMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Clamps the factor so the total stays within 1x to 4x: at 3x a factor of 2 would
                // give 6x, so it becomes 4/3 and lands on exactly 4x; at 1.2x a factor of 0.5
                // becomes 1/1.2 and lands on 1x.
                float scale = getScale() * factor;
                if (scale > MAX_SCALE) {
                    factor = MAX_SCALE / getScale();
                } else if (scale < 1f) {
                    factor = 1f / getScale();
                }
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are old minus new position, so they are negated to make the
                // picture follow the finger; apply then undoes any move that opens a gap at an
                // edge.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between the two states: any zoom above 1x returns to the fitted picture,
                // and otherwise the picture zooms to 2x around the tap point.
                if (getScale() > 1f) {
                    zoomMatrix.reset();
                } else {
                    zoomMatrix.postScale(2f, 2f, e.getX(), e.getY());
                }
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    private float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // zoomMatrix is still null if the ImageView constructor calls this, because field
        // initializers run only after super returns.
        if (zoomMatrix != null) {
            zoomMatrix.reset();
            fit();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Refits on every layout so the base follows size changes; zoomMatrix is kept, so an
        // existing zoom stays on top of the new base.
        fit();
        return changed;
    }

    private void fit() {
        Drawable d = getDrawable();
        // Before the first layout the width is 0 and the fit would scale the picture to nothing,
        // so fitting waits for setFrame.
        if (d == null || getWidth() == 0) {
            return;
        }
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        apply();
    }

    /** Keeps the zoomed picture covering the view where it can, then draws it. */
    private void apply() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        // The shift also goes into zoomMatrix, so the correction carries into the next gesture
        // instead of starting from a stale position.
        float dx = edgeShift(rect.left, rect.right, getWidth());
        float dy = edgeShift(rect.top, rect.bottom, getHeight());
        zoomMatrix.postTranslate(dx, dy);
        drawMatrix.postTranslate(dx, dy);
        setImageMatrix(drawMatrix);
    }

    /**
     * Returns how far to move one axis. A picture no wider than size is centered: with size 1000,
     * start 100 and end 700 the result is (1000-600)/2-100 = 100, which moves it to 200..800. A
     * larger picture is pushed so its start is not past 0 and its end not short of size; otherwise
     * the result is 0.
     */
    private static float edgeShift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pinch detector sees every event, while the gesture detector is skipped during a
        // pinch so the fingers do not also pan.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // A zoomed picture keeps the drag, so a ViewPager around it does not page.
        getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
        return true;
    }
}
