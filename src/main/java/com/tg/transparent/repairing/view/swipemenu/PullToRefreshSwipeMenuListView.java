/*
 * Puts a header bar and a footer bar around the list and reads touches before the list does. A
 * downward drag at the top opens the header by half the drag; released past refreshHeight, it
 * stays open and calls onRefresh until stopRefresh. A footer click, or coming to rest at the end,
 * calls onLoadMore until stopLoadMore, and refreshing and loading keep these two from overlapping.
 * A left swipe on a data row asks the SwipeMenuCreator for a SwipeMenu and shows one button per
 * item in a PopupWindow over the row's right end.
 */
package com.tg.transparent.repairing.view.swipemenu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tg.transparent.repairing.view.pulltorefresh.interfaces.IXListViewListener;
import com.tg.transparent.repairing.view.swipemenu.bean.SwipeMenu;
import com.tg.transparent.repairing.view.swipemenu.bean.SwipeMenuItem;
import com.tg.transparent.repairing.view.swipemenu.interfaces.OnMenuItemClickListener;
import com.tg.transparent.repairing.view.swipemenu.interfaces.SwipeMenuCreator;

/**
 * ListView with a pull-down refresh header (always list position 0) and a load-more footer. A
 * left swipe on a row opens that row's menu, built by the SwipeMenuCreator, at the row's right
 * end; a tap on a menu button calls the OnMenuItemClickListener with the adapter row.
 */
public class PullToRefreshSwipeMenuListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * The header grows by half of the finger's travel.
     */
    private static final float PULL_RATIO = 0.5f;

    private TextView headerView;
    private TextView footerView;
    /**
     * Second line of the header text, set by setRefreshTime.
     */
    private String headerText = "";
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing;
    private boolean loading;
    /**
     * Header height, 60 dp, at or above which a release starts a refresh.
     */
    private int refreshHeight;
    private int footerHeight;
    /**
     * 8 dp movement threshold: a pull needs more than this, a menu swipe more than four times
     * this.
     */
    private int touchSlop;
    private float downX;
    private float downY;
    /**
     * True once this gesture has opened the header, so the up event ends the pull instead of being
     * taken as a swipe or click.
     */
    private boolean pulling;
    private IXListViewListener listViewListener;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    /**
     * The open menu, or null; a new touch closes it, so at most one is open.
     */
    private PopupWindow menuWindow;

    public PullToRefreshSwipeMenuListView(Context context) {
        this(context, null);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = MenuUtils.dp2px(60, context);
        touchSlop = MenuUtils.dp2px(8, context);
        headerView = newBar(context);
        // The header starts collapsed; it is the first header, so it is list position 0.
        setHeaderHeight(0);
        addHeaderView(headerView);
        footerView = newBar(context);
        footerView.setText("查看更多");
        footerHeight = MenuUtils.dp2px(48, context);
        footerView.setHeight(footerHeight);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Added as not selectable, so the list does not treat it as an item; its own click
        // listener still works.
        addFooterView(footerView, null, false);
        setOnScrollListener(this);
    }

    private static TextView newBar(Context context) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(Color.GRAY);
        return bar;
    }

    private void setHeaderHeight(int height) {
        headerView.setHeight(height);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Disabling collapses the footer to zero height instead of removing it, and startLoadMore
        // then does nothing.
        footerView.setHeight(enable ? footerHeight : 0);
    }

    public void setXListViewListener(IXListViewListener listener) {
        listViewListener = listener;
    }

    public void setRefreshTime(String time) {
        headerText = "最后更新：" + time;
    }

    public void stopRefresh() {
        refreshing = false;
        // Collapses the header; until this is called, refreshing blocks any new pull and any
        // load-more.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footerView.setText("查看更多");
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void closeSwipeMenu() {
        if (menuWindow != null) {
            menuWindow.dismiss();
            menuWindow = null;
        }
    }

    private void startLoadMore() {
        // One load at a time and none during a refresh; without a listener nothing happens.
        if (pullLoadEnable && !loading && !refreshing && listViewListener != null) {
            loading = true;
            footerView.setText("正在加载...");
            listViewListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads when scrolling stops with the last position, the footer, visible; the
        // first-position check skips lists that show everything from the top.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
                && getFirstVisiblePosition() > 0) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pulling = false;
                // Any new touch closes an open swipe menu.
                closeSwipeMenu();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // A pull needs the header position visible, no refresh running, and a downward
                // move past the slop; 150 px down gives a 75 px header.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && dy > touchSlop) {
                    pulling = true;
                    int height = (int) (dy * PULL_RATIO);
                    setHeaderHeight(height);
                    // The prompt changes once the header reaches refreshHeight, showing that a
                    // release will refresh.
                    headerView.setText((height >= refreshHeight ? "松开刷新" : "下拉刷新") + "\n" + headerText);
                    // Consuming the move keeps the list from scrolling while the header is pulled.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pulling) {
                    pulling = false;
                    // Uses the header's laid-out height; with no listener a pull always collapses.
                    if (headerView.getHeight() >= refreshHeight && listViewListener != null) {
                        refreshing = true;
                        setHeaderHeight(refreshHeight);
                        headerView.setText("正在刷新...\n" + headerText);
                        listViewListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    // The list is sent a cancel, so the pull's up event does not click a row.
                    cancel(ev);
                    return true;
                }
                float dx = ev.getX() - downX;
                // A menu opens only for a left swipe longer than four slops (32 dp) that is more
                // horizontal than vertical, measured from down to up; the row used is the one
                // under the down point.
                if (menuCreator != null && -dx > touchSlop * 4 && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    openMenu(pointToPosition((int) downX, (int) downY));
                    cancel(ev);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Ends the gesture in the list, so the swipe or pull is not taken as a click. */
    private void cancel(MotionEvent ev) {
        // The copy leaves the caller's event unchanged and is recycled after use.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void openMenu(int listPosition) {
        // Turns the list position into an adapter row by subtracting the header count.
        final int position = listPosition - getHeaderViewsCount();
        // Ignores headers, footers and empty space; the list's getAdapter also counts headers and
        // footers, so they are subtracted to get the number of data rows.
        if (listPosition == INVALID_POSITION || position < 0 || position >= getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
            return;
        }
        // Only visible rows are children, so the child index is the list position minus the first
        // visible position.
        View row = getChildAt(listPosition - getFirstVisiblePosition());
        final SwipeMenu menu = new SwipeMenu();
        // A new menu is built for every open, so the creator may give different items each time.
        menuCreator.create(menu);
        LinearLayout menuLayout = new LinearLayout(getContext());
        int menuWidth = 0;
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            LinearLayout button = new LinearLayout(getContext());
            button.setOrientation(LinearLayout.VERTICAL);
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.getBackground());
            if (item.getIcon() != 0) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(item.getIcon());
                button.addView(icon);
            }
            if (item.getTitle() != null) {
                TextView title = new TextView(getContext());
                title.setText(item.getTitle());
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                title.setTextColor(item.getTitleColor());
                button.addView(title);
            }
            // The click callback captures the adapter row and this item's index.
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemClickListener != null) {
                        menuItemClickListener.onMenuItemClick(position, menu, index);
                    }
                    closeSwipeMenu();
                }
            });
            // Each button takes the item's width and the row's height; the widths add up to the
            // popup's width.
            menuLayout.addView(button, new LinearLayout.LayoutParams(item.getWidth(), row.getHeight()));
            menuWidth += item.getWidth();
        }
        menuWindow = new PopupWindow(menuLayout, menuWidth, row.getHeight());
        menuWindow.setOutsideTouchable(true);
        // Showing as a drop-down places the popup below the row; the minus-row-height offset moves
        // it up onto the row, and the x offset puts it at the right end: a 1080 px row with a 300
        // px menu gives 780.
        menuWindow.showAsDropDown(row, row.getWidth() - menuWidth, -row.getHeight());
    }
}
