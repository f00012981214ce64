/*
 * Reads the window's translucent-status and translucent-navigation flags once, in the constructor.
 * For each flag that is set, it adds a hidden View to the decor view, sized to the system's bar
 * height and pinned to the top or bottom edge. Later calls only show, hide or colour those views,
 * and every method skips a bar that got no view. The flags must be set on the window before the
 * constructor runs.
 */
package com.tg.transparent.repairing.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the translucent status and navigation bars by laying a view of the bar's size over the
 * window's edge. A bar that the window does not make translucent is left alone.
 */
public class SystemBarTintManager {

    private final View statusBarView;
    private final View navigationBarView;

    public SystemBarTintManager(Activity activity) {
        Window window = activity.getWindow();
        ViewGroup decor = (ViewGroup) window.getDecorView();
        int flags = window.getAttributes().flags;
        statusBarView = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
                ? addBar(activity, decor, "status_bar_height", Gravity.TOP) : null;
        navigationBarView = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0
                ? addBar(activity, decor, "navigation_bar_height", Gravity.BOTTOM) : null;
    }

    private static View addBar(Activity activity, ViewGroup decor, String dimen, int gravity) {
        Resources res = activity.getResources();
        // Looks up the framework's own dimension by name; if it is absent, id is 0 and the bar
        // gets height 0.
        int id = res.getIdentifier(dimen, "dimen", "android");
        View bar = new View(activity);
        // FrameLayout params, because the decor view is a FrameLayout; the gravity pins the bar to
        // its edge.
        bar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                id > 0 ? res.getDimensionPixelSize(id) : 0, gravity));
        // Stays hidden until setStatusBarTintEnabled or setNavigationBarTintEnabled shows it.
        bar.setVisibility(View.GONE);
        decor.addView(bar);
        return bar;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (statusBarView != null) {
            statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        if (navigationBarView != null) {
            navigationBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * One colour is applied to both bars.
     */
    public void setTintColor(int color) {
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(color);
        }
        if (navigationBarView != null) {
            navigationBarView.setBackgroundColor(color);
        }
    }
}
