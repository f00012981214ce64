/*
 * Hosts a ViewPager with two OwnDataFragment pages: the first built with TYPE_CHECK_OWN, the
 * second with TYPE_CHECK_ALL. Selecting a page, the first post after layout and loadData all go
 * through showPage. showPage loads stats for the page shown, resumes its clock and pauses the
 * other page's clock. The adapter keeps ownFragment, allFragment and the fragments list pointing
 * at the instances the pager uses. The car listener set on this fragment is handed to whichever
 * page is shown.
 */
package com.tg.transparent.repairing.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.view.PullToRefreshView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ReceptionistFragment extends Fragment {

    private ViewPager viewPager;
    /**
     * Page order: index 0 is ownFragment and index 1 is allFragment; getCount returns the list's
     * size.
     */
    private List<Fragment> fragments=new ArrayList<>();
    private FragmentPagerAdapter pagerAdapter;
    private OwnDataFragment ownFragment,allFragment;
    private OwnDataFragment.OnGetCarListener carListener;
    private PullToRefreshView refreshView;
    /**
     * Last page passed to showPage, reloaded by loadData.
     */
    private int currentPage=0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_receptionist,container,false);

        viewPager=(ViewPager)v.findViewById(R.id.id_viewpager);
        initFragments();
        // Uses the child fragment manager, so the pages are registered with this fragment.
        pagerAdapter=new FragmentTabAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.d("onPageSelected");
                showPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // onPageSelected does not fire for the initial item, so page 0 is loaded explicitly, once
        // the pager has made its pages.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                showPage(0);
            }
        });
        return v;
    }

    /**
     * Entry point for pull-to-refresh: reloads the current page and lets it end the given header
     * when its result arrives.
     */
    public void loadData(PullToRefreshView refreshView){
        this.refreshView =refreshView;
        showPage(currentPage);
    }

    private void showPage(int pos){
        currentPage=pos;
        if(pos==0){
            // Null when loadData runs before onCreateView has built the pages.
            if(ownFragment!=null) {
                ownFragment.getRepairTaskAnalysisStat(refreshView, OwnDataFragment.TYPE_CHECK_OWN);
                ownFragment.resumeTimer();
                // The listener is set after the request starts, but only handleResult reads it, on
                // the main thread, after this method returns.
                ownFragment.setOnGetCarListener(carListener);
            }
            if(allFragment!=null){
                allFragment.pauseTimer();
            }
        }else if(pos==1){
            if(allFragment!=null){
                allFragment.getRepairTaskAnalysisStat(refreshView, OwnDataFragment.TYPE_CHECK_ALL);
                allFragment.resumeTimer();
                allFragment.setOnGetCarListener(carListener);
            }
            if(ownFragment!=null){
                ownFragment.pauseTimer();
            }
        }
    }

    private void initFragments() {
        // The fields outlive a destroyed view, so a repeated onCreateView does not add the pages
        // to the list twice.
        if(ownFragment==null){

            ownFragment=new OwnDataFragment(OwnDataFragment.TYPE_CHECK_OWN);
            fragments.add(ownFragment);
        }
        if(allFragment==null){

            allFragment=new OwnDataFragment(OwnDataFragment.TYPE_CHECK_ALL);
            fragments.add(allFragment);
        }
    }

    class FragmentTabAdapter extends FragmentPagerAdapter {

        public FragmentTabAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment the child manager already holds under the pager's tag,
            // for example after recreation. The fields and list are pointed at it so that showPage
            // drives the page actually displayed.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                ownFragment = (OwnDataFragment) f;
            } else if (position == 1) {
                allFragment = (OwnDataFragment) f;
            }
            fragments.set(position, f);
            return f;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    /**
     * Takes effect on the next showPage, which hands it to the page shown.
     */
    public void setOnGetCarListener(OwnDataFragment.OnGetCarListener listener){
        carListener=listener;
    }
}
