/*
 * Shows three animated counters for the current user (store count, camera count and camera online
 * rate) above an OrganizeFragment placed in a container. A fetch starts one second after onCreate
 * and again on each pull-down. StoreStatusThread runs the HTTP call on the shared thread pool and
 * posts the raw reply as message 3 to handler, which parses it on the main thread and closes the
 * refresh header. A search result that carries a "favoriteList" extra triggers
 * organizeFragment.notiyf().
 */
package com.tg.transparent.repairing.activity.store;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.OrganizeFragment;
import com.tg.transparent.repairing.activity.TabFragment;
import com.tg.transparent.repairing.json.storestatus.StoreStatusRoot;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.DefaultThreadPool;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.PullToRefreshView;
import com.tg.transparent.repairing.view.risenumber.RiseNumberTextView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

public class CameraFragment extends TabFragment implements
        PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    private RiseNumberTextView storeCountView;
    private RiseNumberTextView monitoryPointView;
    private RiseNumberTextView onlineRateView;
    LinearLayout organizeContainer;
    OrganizeFragment organizeFragment;
    PullToRefreshView pullToRefreshView;


    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Message 3 carries the reply string from StoreStatusThread, which may be null or
                // empty. parseStoreStatusData handles that case, and the header is closed
                // afterwards on every path.
                case 3: {
                    String json = (String) msg.obj;
                    parseStoreStatusData(json);
                    pullToRefreshView.onHeaderRefreshComplete();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reply is applied to views bound in onCreateView, so those views must exist by the
        // time message 3 arrives.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                getStoreStatus();
            }
        }, 1000);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_page, null);
        storeCountView = (RiseNumberTextView) view.findViewById(R.id.tv_store_count);
        pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.ptrv_store_status);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        // Only header refresh is used: there is no footer listener and the footer is hidden, so
        // onFooterRefresh is never driven from here.
        pullToRefreshView.setOnFooterRefreshListener(null);
        pullToRefreshView.setFooterVisible(false);
        monitoryPointView = (RiseNumberTextView) view.findViewById(R.id.tv_monitory_point);
        onlineRateView = (RiseNumberTextView) view.findViewById(R.id.tv_online_rate);
        TextView textView = (TextView) view.findViewById(R.id.tv_favorite);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        TextView recentTextView = (TextView) view.findViewById(R.id.tv_recent);
        recentTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RecentActivity.class);
                startActivity(intent);
            }
        });

        TextView searchStoreView = (TextView) view.findViewById(R.id.tv_search_store);
        searchStoreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchStoreActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        organizeContainer = (LinearLayout) view.findViewById(R.id.ll_organize_container);
        // Created with (0, 0) and added through the activity's FragmentManager, replacing whatever
        // is in the container each time the view is built.
        organizeFragment = OrganizeFragment.newInstance(0, 0);
        getActivity().getFragmentManager().beginTransaction().replace(R.id.ll_organize_container, organizeFragment).commit();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // Only request code 0 with a non-null "favoriteList" string extra reaches notiyf. A
            // cancelled result or one without that extra is ignored.
            if (data != null && data.getStringExtra("favoriteList") != null) {
                organizeFragment.notiyf();
            }
        }
    }

    public void getStoreStatus() {
        // getId is called directly, so a current user must exist here. The id is copied into the
        // thread when the thread is built.
        long userId = TgApplication.getCurrentUser().getId();
        DefaultThreadPool.getInstance().execute(new StoreStatusThread(userId));
    }

    public void parseStoreStatusData(String json) {
        LogUtil.i("json------- " + json);
        // TextUtils.isEmpty is true for both null and "", so either reply shows the get_fail tip
        // and leaves the counters unchanged.
        if (TextUtils.isEmpty(json)) {
            ToolUtils.showTip(getActivity(), R.string.get_fail);
            return;
        }

        Gson gson = new Gson();

        int offliceCount = 0;
        int onlineCount = 0;
        int storeCount = 0;
        StoreStatusRoot storeRoot;
        // A JsonParseException becomes null, so malformed JSON and a JSON null literal both end at
        // the data_exception tip.
        try {
            storeRoot = gson.fromJson(json, StoreStatusRoot.class);
        } catch (JsonParseException e) {
            storeRoot = null;
        }
        if (storeRoot == null) {
            ToolUtils.showTip(getActivity(), R.string.data_exception);
            return;
        }

        // Missing datas leaves all three counts at 0, so every counter animates to 0 and the rate
        // takes the zero branch below.
        if (storeRoot.getDatas() != null) {
            offliceCount = storeRoot.getDatas().getOfflineCameraCount();
            onlineCount = storeRoot.getDatas().getOnlineCameraCount();
            storeCount = storeRoot.getDatas().getStoreCount();
        }

        monitoryPointView.withNumber(onlineCount + offliceCount);
        monitoryPointView.setDuration(1000);
        monitoryPointView.start();

        // With no cameras the rate is set to 0 directly, since 0f/0 would give NaN.
        if ((onlineCount + offliceCount) == 0) {
            onlineRateView.withNumber(0);
        } else {
            // The 100f forces float division. For example, 2 online and 1 offline give 100f*2/3 ≈
            // 66.67 where integer math would give 66, and 3 online with 1 offline give 75.0.
            onlineRateView.withNumber(100f * onlineCount / (onlineCount + offliceCount));
        }

        onlineRateView.setDuration(1000);
        onlineRateView.start();

        storeCountView.withNumber(storeCount);
        storeCountView.setDuration(1000);
        storeCountView.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        getStoreStatus();
        // Closes the header after 5000 ms even if message 3 has not arrived yet. If the reply
        // already came, the header is closed a second time.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                pullToRefreshView.onHeaderRefreshComplete();
            }
        }, 5000);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {

    }


    /**
     * Submitted to DefaultThreadPool rather than started on its own. run blocks on the HTTP call
     * and sends the result string, unchecked, as obj of message 3.
     */
    class StoreStatusThread extends Thread {
        long userId;

        StoreStatusThread(long userId) {
            this.userId = userId;
        }

        public void run() {
            super.run();
            String result = HttpUtil.getStoreStatus(userId);
            handler.obtainMessage(3, result).sendToTarget();
        }
    }

}
