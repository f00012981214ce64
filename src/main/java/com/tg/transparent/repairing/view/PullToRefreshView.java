/*
 * Places a scrollable child, an AdapterView or ScrollView, between an inflated header and footer,
 * and turns drags at that child's edges into refresh requests. The header is added in the
 * constructor with a top margin of -headerHeight, so it sits hidden above the content; the footer
 * is added after inflation, so it is the last child. onInterceptTouchEvent claims a drag of at
 * least 20 px once isPullAllowed finds the child at its top or bottom edge and records the
 * direction. onTouchEvent then shifts the header's top margin by 30% of each step, and on release
 * either starts a refresh or snaps the margin back. A refresh holds the REFRESHING state, which
 * blocks new pulls, until the caller invokes onHeaderRefreshComplete or onFooterRefreshComplete.
 */
package com.tg.transparent.repairing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.utils.ToolUtils;

public class PullToRefreshView extends LinearLayout {
	/**
	 * PULL_UP and PULL_TO_REFRESH are values of pullDirection; the other three are header and
	 * footer states. pullDirection starts at 0, which equals PULL_UP.
	 */
	private static final int PULL_UP = 0;
	private static final int TAP_TO_REFRESH = 2;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	private View header;
	private View footer;
	private ImageView headerArrow;
	private ImageView footerArrow;
	private TextView lastUpdateText;
	private TextView lastLoginText;
	private TextView headerTipText;
	private TextView footerTipText;
	private ProgressBar headerProgress;
	private ProgressBar footerProgress;
	private TextView headerLoadingText;
	private TextView footerLoadingText;
	private AdapterView<?> adapterView;
	private ScrollView scrollView;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	/**
	 * Raw screen Y of the last handled touch, set on ACTION_DOWN during interception and after
	 * each move in onTouchEvent.
	 */
	private int lastTouchY;
	private int pullDirection;
	private int headerState;
	private int headerHeight;
	private int footerState;
	private int footerHeight;
	private RotateAnimation rotateUp;
	private RotateAnimation rotateDown;
	private LayoutInflater inflater;
	private Context context;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initAnimations();
	}

	public PullToRefreshView(Context context) {
		super(context);
		this.context = context;
		initAnimations();
	}

	private void initAnimations() {
		rotateUp = new RotateAnimation(0.0F, -180.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		rotateUp.setInterpolator(new LinearInterpolator());
		rotateUp.setDuration(250L);
		rotateUp.setFillAfter(true);
		rotateDown = new RotateAnimation(-180.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		rotateDown.setInterpolator(new LinearInterpolator());
		rotateDown.setDuration(250L);
		rotateDown.setFillAfter(true);
		inflater = LayoutInflater.from(getContext());
		// The header is created here, before any XML children are attached, so it becomes child 0.
		initHeader();
	}

	private void initHeader() {
		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		headerArrow = ((ImageView) header.findViewById(R.id.ptrf_iv_image));
		headerProgress = ((ProgressBar) header
				.findViewById(R.id.ptrf_pb_progress));
		headerLoadingText = ((TextView) header.findViewById(R.id.ptrf_tv_loading));

		headerTipText = ((TextView) header.findViewById(R.id.ptrf_tv_tip));
		lastUpdateText = ((TextView) header
				.findViewById(R.id.ptrf_tv_lastest_update_count));
		lastLoginText = ((TextView) header.findViewById(R.id.ptrf_tv_last_login_time));

		// Measured by hand because the header has not been laid out yet and its height is needed
		// for the hiding margin.
		measureChild(header);
		headerHeight = header.getMeasuredHeight();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);
		// A negative margin equal to its height places the header fully above the visible area.
		layoutParams.topMargin = (-headerHeight);
		addView(header, layoutParams);
	}

	private void initFooter() {
		footer = inflater.inflate(R.layout.pull_to_refresh_footer, this, false);
		footerArrow = ((ImageView) footer.findViewById(R.id.pull_to_load_image));
		footerProgress = ((ProgressBar) footer
				.findViewById(R.id.pull_to_load_progress));
		footerLoadingText = ((TextView) footer
				.findViewById(R.id.text));
		footerTipText = ((TextView) footer.findViewById(R.id.ptrf_tv_tip));

		measureChild(footer);
		footerHeight = footer.getMeasuredHeight();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, footerHeight);
		addView(footer, layoutParams);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the XML children are attached, so the footer is added after them and the scan
		// below sees header, content, footer.
		initFooter();
		findScrollableChild();
	}

	public void setFooterVisible(boolean isVisible) {
		if (null != footer) {
			footer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	public void setHeaderVisible(boolean isVisible) {
		if (null != header) {
			header.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	private void findScrollableChild() {
		int count = getChildCount();
		// Header and footer account for two children, so fewer than three means no content child.
		// The loop stops before the last child, the footer; if several children match, the last of
		// each type is kept.
		if (count < 3) {
			throw new IllegalArgumentException(
					"this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
		}
		View view;
		for (int i = 0; i < count - 1; ++i) {
			view = getChildAt(i);
			if (view instanceof AdapterView) {
				adapterView = (AdapterView<?>) view;
			}
			if (view instanceof ScrollView) {
				scrollView = (ScrollView) view;
			}
		}
		if ((adapterView == null) && (scrollView == null)) {
			throw new IllegalArgumentException(
					"must contain a AdapterView or ScrollView in this layout!");
		}
	}

	private void measureChild(View child) {
		ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A zero parent spec is UNSPECIFIED, so the child is measured with no width limit and only
		// its height is read. A positive fixed height is measured exactly; otherwise the child
		// takes its natural height.
		int width = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
		int height = layoutParams.height;

		if (height > 0) {
			height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else {
			height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(width, height);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		// For example, a down at 500 and a move to 525 give 25, past the 20 px threshold.
		// lastTouchY stays at the down point here, so the first move that onTouchEvent handles is
		// measured from there.
		int y = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int i = y - lastTouchY;
			if ((Math.abs(i) >= 20) && (isPullAllowed(i))) {
				result = true;
			}
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			
			// A move reaches the header or footer only when a listener for that direction has been
			// set.
			int difference = y - lastTouchY;
			
			if (pullDirection == PULL_TO_REFRESH) {
				if (headerListener != null) {
					updateHeaderState(difference);
				}
			} else if (pullDirection == PULL_UP) {
				if (footerListener != null) {
					updateFooterState(difference);
				}
			}

			lastTouchY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release uses the header margin: with headerHeight 100 and footerHeight 60, a pull
			// down refreshes once the margin reaches 0, about 334 px of finger travel. A pull up
			// refreshes at -160 or lower, about 200 px.
			int topMargin = getHeaderTopMargin();
			if (pullDirection == PULL_TO_REFRESH) {
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-headerHeight);
				}
			} else if (pullDirection == PULL_UP) {
				if (Math.abs(topMargin) >= headerHeight + footerHeight) {
					startFooterRefreshing();
				} else {
					setHeaderTopMargin(-headerHeight);
				}
			}
			break;

		}
		return false;
	}

	/**
	 * Both directions are refused while either refresh runs. Every true return also sets
	 * pullDirection, which onTouchEvent depends on.
	 */
	private boolean isPullAllowed(int difference) {
		if ((headerState == REFRESHING) || (footerState == REFRESHING)) {
			return false;
		}

		if (adapterView != null) {
			if (difference > 0) {

				// An empty adapter has no first child, so no pull starts.
				View child = adapterView.getChildAt(0);
				if (child == null) {
					return false;
				}

				if ((adapterView.getFirstVisiblePosition() == 0)
						&& (child.getTop() == 0)) {
					pullDirection = PULL_TO_REFRESH;
					return true;
				}

				// Allows up to 8 px between the first child's top and the list's top padding, so a
				// padded list still counts as scrolled to the top.
				int top = child.getTop();
				int padding = adapterView.getPaddingTop();
				if ((adapterView.getFirstVisiblePosition() == 0)
						&& (Math.abs(top - padding) <= 8)) {
					pullDirection = PULL_TO_REFRESH;
					return true;
				}

			} else if (difference < 0) {

				View view = adapterView.getChildAt(adapterView.getChildCount() - 1);
				if (view == null) {
					return false;
				}
				// A pull up needs the last item to be visible, with its bottom within this
				// layout's height.
				if ((view.getBottom() <= getHeight())
						&& (adapterView.getLastVisiblePosition() == adapterView
								.getCount() - 1)) {
					pullDirection = PULL_UP;
					return true;
				}
			}

		}

		if (scrollView != null) {
			// The top edge is scrollY 0; the bottom edge is reached when the content's measured
			// height no longer exceeds the visible height plus the scroll offset.
			View child = scrollView.getChildAt(0);
			if ((difference > 0) && (scrollView.getScrollY() == 0)) {
				pullDirection = PULL_TO_REFRESH;
				return true;
			}
			if ((difference < 0)
					&& (child.getMeasuredHeight() <= getHeight()
							+ scrollView.getScrollY())) {
				pullDirection = PULL_UP;
				return true;
			}
		}

		return false;
	}

	private void updateHeaderState(int step) {
		int topMargin = computeTopMargin(step);
		// The time and device labels are rewritten on every move step.
		String time = context.getString(R.string.lastest_update, ToolUtils.getNowTime());
		lastUpdateText.setText(time);
		lastLoginText.setText(context.getString(R.string.last_login, ToolUtils.getNowTime(), ToolUtils.getPhoneName()));
		// A margin at or above 0 means the header is fully shown, and the state switches to
		// release once. A margin between -headerHeight and 0 shows the pull prompt.
		if ((topMargin >= 0) && (headerState != RELEASE_TO_REFRESH)) {
			headerTipText.setVisibility(View.VISIBLE);
			headerTipText.setText(R.string.header_release_refresh);
			headerArrow.setImageResource(R.drawable.arrow_up);
			headerState = RELEASE_TO_REFRESH;
		} else if ((topMargin < 0) && (topMargin > -headerHeight)) {
			headerTipText.setVisibility(View.VISIBLE);
			headerTipText.setText(R.string.header_pull_release);
			headerArrow.setImageResource(R.drawable.arrow_down);
			headerState = TAP_TO_REFRESH;
		}
	}

	private void updateFooterState(int step) {
		int topMargin = computeTopMargin(step);
		// The footer is fully exposed once the header margin reaches -(headerHeight +
		// footerHeight) or beyond.
		if ((Math.abs(topMargin) >= headerHeight + footerHeight)
				&& (footerState != RELEASE_TO_REFRESH)) {
			footerTipText.setVisibility(View.VISIBLE);
			footerTipText.setText(context.getString(R.string.footer_release_label));
			footerArrow.setVisibility(View.VISIBLE);
			footerArrow.setImageResource(R.drawable.arrow_down);
			footerState = RELEASE_TO_REFRESH;
		} else if (Math.abs(topMargin) < headerHeight + footerHeight) {
			footerTipText.setVisibility(View.VISIBLE);
			footerTipText.setText(context.getString(R.string.footer_pull_label));
			footerArrow.setVisibility(View.VISIBLE);
			footerArrow.setImageResource(R.drawable.arrow_up);
			footerState = TAP_TO_REFRESH;
		}
	}

	private int computeTopMargin(int step) {
		LinearLayout.LayoutParams head = (LinearLayout.LayoutParams) header
				.getLayoutParams();
		// Each step moves the margin by 30% of the finger travel, truncated to int: a 20 px step
		// moves a margin of -100 to -94.
		float temp = step * 0.3F;
		int result = 0;

		// When the finger reverses, each direction stops at the resting margin -headerHeight
		// instead of crossing into the other direction's range. The header cannot reappear during
		// a pull up, and the content cannot rise during a pull down.
		if ((step > 0) && (pullDirection == PULL_UP)
				&& (Math.abs(head.topMargin) <= headerHeight)) {
			result = head.topMargin;
		} else if ((step < 0) && (pullDirection == PULL_TO_REFRESH)
				&& (Math.abs(head.topMargin) >= headerHeight)) {
			result = head.topMargin;
		} else {
			head.topMargin = ((int) (head.topMargin + temp));
			header.setLayoutParams(head);
			invalidate();
			result = head.topMargin;
		}
		return result;
	}

	/**
	 * Public, so callers can show the refreshing header without a drag. Margin 0 exposes the whole
	 * header, and the listener is called only after the progress views are shown.
	 */
	public void headerRefreshing() {
		headerState = REFRESHING;
		setHeaderTopMargin(0);
		headerArrow.setVisibility(View.GONE);
		headerTipText.setVisibility(View.GONE);
		headerArrow.clearAnimation();
		headerArrow.setImageDrawable(null);
		headerProgress.setVisibility(View.VISIBLE);
		headerLoadingText.setVisibility(View.VISIBLE);
		if (headerListener != null)
			headerListener.onHeaderRefresh(this);
	}

	private void startFooterRefreshing() {
		footerState = REFRESHING;
		// A margin of -(headerHeight + footerHeight) shifts the content up by exactly the footer
		// height, keeping the footer on screen while loading.
		int topMargin = -(headerHeight + footerHeight);
		setHeaderTopMargin(topMargin);
		footerArrow.setVisibility(View.GONE);
		footerTipText.setVisibility(View.GONE);
		footerArrow.clearAnimation();
		footerArrow.setImageDrawable(null);
		footerProgress.setVisibility(View.VISIBLE);
		footerLoadingText.setVisibility(View.VISIBLE);
		if (footerListener != null) {
			footerListener.onFooterRefresh(this);
		}
	}

	/**
	 * The header's top margin is the only position this class changes; setLayoutParams requests a
	 * new layout with it.
	 */
	private void setHeaderTopMargin(int topMargin) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) header
				.getLayoutParams();
		params.topMargin = topMargin;
		header.setLayoutParams(params);
		invalidate();
	}

	/**
	 * Restores the hidden header and resets the state to TAP_TO_REFRESH, so isPullAllowed accepts
	 * pulls again; always returns true.
	 */
	public boolean onHeaderRefreshComplete() {
		setHeaderTopMargin(-headerHeight);
		headerArrow.setVisibility(View.VISIBLE);
		headerTipText.setVisibility(View.GONE);
		headerArrow.setImageResource(R.drawable.arrow_up);
		headerProgress.setVisibility(View.GONE);
		headerLoadingText.setVisibility(View.GONE);
		headerState = TAP_TO_REFRESH;
		return true;
	}

	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		onHeaderRefreshComplete();
	}

	/**
	 * Returning the margin to -headerHeight takes the footer back out of view; clearing REFRESHING
	 * re-enables pulls.
	 */
	public boolean onFooterRefreshComplete() {
		setHeaderTopMargin(-headerHeight);
		footerArrow.setVisibility(View.GONE);
		footerTipText.setVisibility(View.GONE);
		footerArrow.setImageResource(R.drawable.arrow_up);
		footerProgress.setVisibility(View.GONE);
		footerLoadingText.setVisibility(View.GONE);
		footerState = TAP_TO_REFRESH;
		return true;
	}

	private int getHeaderTopMargin() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) header
				.getLayoutParams();
		return params.topMargin;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public static abstract interface OnFooterRefreshListener {
		public abstract void onFooterRefresh(PullToRefreshView view);
	}

	public static abstract interface OnHeaderRefreshListener {
		public abstract void onHeaderRefresh(PullToRefreshView view);
	}

}
