/*
 * Callback for a tap on a swipe menu button, handed the menu that was built for that row.
 */
package com.tg.transparent.repairing.view.swipemenu.interfaces;

import com.tg.transparent.repairing.view.swipemenu.bean.SwipeMenu;

/**
 * position is the adapter row, index the menu item's place in the menu.
 */
public interface OnMenuItemClickListener {

    void onMenuItemClick(int position, SwipeMenu menu, int index);
}
