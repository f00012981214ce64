/*
 * Callback handed a SwipeMenu to fill, with addMenuItem as the shown way to add buttons.
 */
package com.tg.transparent.repairing.view.swipemenu.interfaces;

import com.tg.transparent.repairing.view.swipemenu.bean.SwipeMenu;

/**
 * Fills the menu shown for a swiped row.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
