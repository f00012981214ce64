/*
 * Launch screen that waits at least waiteTime milliseconds in a background task, then either opens
 * LoginActivity or shows a four-page image pager. The choice rests on isLaunched, which is copied
 * into the static lunchType so other classes can read how the app started. In guide mode the pages
 * are inflated once, a radio indicator is built with one button per image, and the last page swaps
 * the indicator for a button that opens LoginActivity and finishes this screen.
 */
package com.tg.transparent.repairing.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.utils.PreferencesHelper;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class GuideActivity2 extends BaseActivity {


	private TextView goToAppButton;

	private RadioGroup indicatorGroup;

	public static final int LUNCH_TYPE_GUIDE = 0;

	public static final int LUNCH_TYPE_MAIN = 1;

	/**
	 * Static, so it keeps the last launch mode across instances; it is written on the background
	 * thread inside LunchTypeTask.
	 */
	public static int lunchType = LUNCH_TYPE_GUIDE;

	private final int[] guideImageIds = new int[]{R.drawable.pic_guide_a,
			R.drawable.pic_guide_b, R.drawable.pic_guide_c,
			R.drawable.pic_guide_d};

	private List<View> guideViews;

	/**
	 * Minimum splash duration in milliseconds, enforced in LunchTypeTask.
	 */
	public static final int waiteTime = 1000;

	private PreferencesHelper preferencesHelper;

	private String account;

	private String password;

	private boolean isLaunched;

	private String versionName;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide2);
		preferencesHelper = new PreferencesHelper(this);
		versionName = ToolUtils.getVersionName(this);
		LogUtil.e("areadyLaunch = true, strAccount = " + account + ", strPsw = " + password);
		// The wait runs off the UI thread; the pager or login step follows in onPostExecute on the
		// main thread.
		new LunchTypeTask().execute();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initGuideViews() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Views are inflated only once; a second call keeps the existing list.
		if(null == guideViews) {
			guideViews = new ArrayList<View>();
			for(int holdId : guideImageIds) {
				// Inflated with no parent, because the pager adapter adds each view to its
				// container itself.
				View view = inflater.inflate(R.layout.view_guide_imageview, null);
				((ImageView) view.findViewById(R.id.image_view)).setImageResource(holdId);
				guideViews.add(view);
			}
		}
	}

	private void initGuidePager() {
		findViewById(R.id.rl_guide).setVisibility(View.VISIBLE);
		goToAppButton = (TextView) findViewById(R.id.tv_goto_app);
		indicatorGroup = (RadioGroup) findViewById(R.id.rg_guide);
		ViewPager guidePager = (ViewPager) findViewById(R.id.viewPager);
		guidePager.setAdapter(new GuidePagerAdapter(guideViews));
		guidePager.setOnPageChangeListener(pageChangeListener);
		indicatorGroup.removeAllViews();
		// One button per image, so the indicator index matches the page index used in
		// onPageSelected.
		for(int i = 0;i < guideImageIds.length;i++) {
			RadioButton rb = new RadioButton(this);
			rb.setButtonDrawable(R.drawable.radiobuttom_select);
			rb.setPadding(2, 2, 2, 2);
			indicatorGroup.addView(rb);
		}
		// The first button is checked by hand to match the pager's initial page 0.
		RadioButton rb = (RadioButton) indicatorGroup.getChildAt(0);
		rb.setChecked(true);

		goToAppButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(GuideActivity2.this,
						LoginActivity.class);
				startActivity(mainIntent);
				finish();
			}
		});

	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			((RadioButton)(indicatorGroup.getChildAt(position))).setChecked(true);
			// The last index is length - 1, which is 3 for four images: page 3 shows the button
			// and hides the indicator, and pages 0 to 2 do the reverse.
			if(position == (guideImageIds.length - 1)){//到达最后一张图片
				goToAppButton.setVisibility(View.VISIBLE);
				indicatorGroup.setVisibility(View.GONE);
			}else{
				goToAppButton.setVisibility(View.GONE);
				indicatorGroup.setVisibility(View.VISIBLE);
			}
		}
	};



	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class GuidePagerAdapter extends PagerAdapter {
		private List<View> views;
		GuidePagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so an identity check is
			// enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each position reuses one view instance, and destroyItem removes it so it can be
			// added again later.
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

	}

	private class LunchTypeTask extends AsyncTask<Void, Void, Integer> {


		@Override
		protected Integer doInBackground(Void... params) {
			// Only the mode decision is timed and the rest is slept: if it took 10 ms, the thread
			// sleeps 990 ms, so the splash lasts about one second.
			long startTime = System.currentTimeMillis();
			if(isLaunched)
				lunchType = LUNCH_TYPE_MAIN;
			else
				lunchType = LUNCH_TYPE_GUIDE;
			long usedTime = System.currentTimeMillis() - startTime;
			if(usedTime < waiteTime) {
				try {
					Thread.sleep(waiteTime - usedTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return lunchType;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			onLunchTypeLoaded(integer);
		}

		protected void onLunchTypeLoaded(Integer lunchType) {
			// Views are built before the pager because initGuidePager hands guideViews to the
			// adapter.
			if(lunchType == LUNCH_TYPE_GUIDE) {
				initGuideViews();
				initGuidePager();
			} else {
				Intent mainIntent = new Intent(GuideActivity2.this,
						LoginActivity.class);
				// Login and the guide button both open LoginActivity and finish, so back does not
				// return here.
				startActivity(mainIntent);
				finish();
			}
		}
	}
}
