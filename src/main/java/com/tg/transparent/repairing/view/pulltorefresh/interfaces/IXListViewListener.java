/*
 * Callbacks from the list; it stays in its refreshing or loading state until its stopRefresh or
 * stopLoadMore is called.
 */
package com.tg.transparent.repairing.view.pulltorefresh.interfaces;

/**
 * Called by PullToRefreshSwipeMenuListView when the user pulls the header or reaches the footer.
 */
public interface IXListViewListener {

    void onRefresh();

    void onLoadMore();
}
