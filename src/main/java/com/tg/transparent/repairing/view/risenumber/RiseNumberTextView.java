/*
 * Animates the text from 0 to a number set with withNumber over duration milliseconds, using a
 * ValueAnimator that rewrites the text on each frame. The setters return this, so calls chain
 * before start.
 */
package com.tg.transparent.repairing.view.risenumber;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * TextView that counts up from 0 to the given number; floats are shown with two decimals.
 */
public class RiseNumberTextView extends TextView {

    private float number;
    private boolean isInt;
    private long duration = 1000;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView withNumber(int number) {
        this.number = number;
        this.isInt = true;
        return this;
    }

    public RiseNumberTextView withNumber(float number) {
        this.number = number;
        this.isInt = false;
        return this;
    }

    public RiseNumberTextView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void start() {
        // Counts from 0 toward the number, so a negative number counts down.
        ValueAnimator animator = ValueAnimator.ofFloat(0, number);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // An int target is shown rounded, so halfway to 7 the text reads 4 (3.5 rounded);
                // a float is shown with two decimals in the default locale.
                setText(isInt ? String.valueOf(Math.round(value)) : String.format(Locale.getDefault(), "%.2f", value));
            }
        });
        animator.start();
    }
}
