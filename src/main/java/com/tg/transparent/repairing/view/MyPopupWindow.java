/*
 * A PopupWindow built from a content view and fixed size, with no behaviour beyond the platform
 * class.
 */
package com.tg.transparent.repairing.view;

import android.view.View;
import android.widget.PopupWindow;

/**
 * PopupWindow used for the main screen's drop-down menu.
 */
public class MyPopupWindow extends PopupWindow {

    public MyPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
