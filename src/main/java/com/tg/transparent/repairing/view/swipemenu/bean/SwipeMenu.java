/*
 * Keeps one swipe menu's items in insertion order; getMenuItems returns the live list itself, not
 * a copy.
 */
package com.tg.transparent.repairing.view.swipemenu.bean;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    private List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
