/*
 * Holds how one menu button looks: title text, icon resource, background, title color and size,
 * and width. A menu view reads these plain values back through the getters.
 */
package com.tg.transparent.repairing.view.swipemenu.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu. Icon 0 means no icon; the title size is in sp.
 */
public class SwipeMenuItem {

    /**
     * Used only to resolve title resource IDs in setTitle, so it must not be null when that is
     * called.
     */
    private Context context;
    private int id;
    private String title;
    private int icon;
    private Drawable background;
    private int titleColor;
    private int titleSize;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Takes a string resource ID, not text; the string is looked up at once, so a later locale
     * change does not update the stored title.
     */
    public void setTitle(int resId) {
        this.title = context.getString(resId);
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
