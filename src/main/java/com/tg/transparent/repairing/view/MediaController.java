/*
 * Adds two accessors to the platform MediaController: whether it is showing, and its SeekBar,
 * which is found by searching the controller's own view tree each time it is asked for.
 */
package com.tg.transparent.repairing.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

/**
 * The platform MediaController, with access to its progress bar.
 */
public class MediaController extends android.widget.MediaController {

    public MediaController(Context context) {
        super(context);
    }

    public boolean isShow() {
        return isShowing();
    }

    /** The progress bar of the controller's view, null before setAnchorView. */
    public SeekBar getSeekBar() {
        return findSeekBar(this);
    }

    /**
     * Depth-first search in child order; returns the first SeekBar found, or null when the tree
     * holds none.
     */
    private static SeekBar findSeekBar(View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SeekBar bar = findSeekBar(group.getChildAt(i));
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }
}
