/*
 * A RelativeLayout subclass that adds nothing to the two standard constructors, so it lays out its
 * children exactly like a RelativeLayout.
 */
package com.tg.transparent.repairing.view.loopview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Container of the play screen's rotary switch; the screen only shows or hides it.
 */
public class LoopRotarySwitchView extends RelativeLayout {

    public LoopRotarySwitchView(Context context) {
        super(context);
    }

    public LoopRotarySwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
