/*
 * Shows a paged, pull-to-refresh list of visit events for the current user, loaded from the server
 * ten rows at a time. Refresh and load-more both post to a main-thread Handler, set pageNum, and
 * call requestPage. requestPage either starts an EventListLoadTask or, when no further page is
 * expected, just stops the list's indicators. The task builds the request on a background thread.
 * When it finishes, the task stops the indicators, parses the JSON, and replaces (page 0) or
 * extends the shared events list that the adapter and item clicks read. handler and the views are
 * only set in onActivityCreated, so refresh calls depend on it having run.
 */
package com.tg.transparent.repairing.activity.find;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.adapter.EventListAdapter;
import com.tg.transparent.repairing.entity.EventType;
import com.tg.transparent.repairing.entity.UserInfo;
import com.tg.transparent.repairing.entity.VisitEvent;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.request.GetEventListRequest;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.RefreshTime;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.pulltorefresh.interfaces.IXListViewListener;
import com.tg.transparent.repairing.view.swipemenu.PullToRefreshSwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class EventListFragment extends Fragment implements IXListViewListener {
    private Context context;
    private View rootView;
    private EventListAdapter adapter;
    private PullToRefreshSwipeMenuListView listView;
    private View emptyView;
    private Handler handler;
    private LoadingDialog loadingDialog;
    /**
     * Rows gathered across all loaded pages; index i is shown at list position i+1 because
     * position 0 is the header.
     */
    private ArrayList<VisitEvent> events = new ArrayList<VisitEvent>();
    /**
     * Zero-based page index sent with the next request; load-more raises it and a failed page
     * rolls it back by one.
     */
    private int pageNum = 0;
    /**
     * True only when the last successful page came back full (exactly PAGE_COUNT rows); it gates
     * further load-more requests.
     */
    private boolean hasMore;
    /**
     * 1 asks for events where the current user is the handler, and any other value asks by the
     * user's account; it is also copied onto each parsed VisitEvent.
     */
    private int eventType;
    public static final int PAGE_COUNT = 10;

    public EventListFragment() {
    }

    /**
     * Keeps eventType in a field. It is saved in onSaveInstanceState and restored in onCreate when
     * the system recreates the fragment through the no-arg constructor.
     */
    @SuppressLint("ValidFragment")
    public EventListFragment(int eventType) {
        this.eventType = eventType;
    }

    /**
     * Both onAttach overloads store the host, so context is set whichever overload the platform
     * delivers.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on first creation, in which case eventType keeps the constructor's value.
        if (savedInstanceState != null) {
            eventType = savedInstanceState.getInt("eventType");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("eventType", eventType);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused when the view is recreated, so the list
        // and its loaded rows carry over.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.fragment_event_list, container, false);
        }
        // A reused view may still be attached to the previous container, and ViewGroup.addView
        // throws when a child already has a parent, so it is detached first.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here on the main thread, so the Runnables posted by refresh and load-more run on
        // the UI thread.
        handler = new Handler();
        initViews();
        // The first load shows the loading dialog; pull-to-refresh goes through onRefresh without
        // it.
        refreshListShowDialog();
    }

    private void initViews() {
        adapter = new EventListAdapter(context);
        listView = (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.img_list);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(onItemClickListener);
        emptyView = rootView.findViewById(R.id.view_empty);
        TextView tipView = (TextView) rootView.findViewById(R.id.tv_tip);
        tipView.setText(R.string.no_data_tip_1);
        // Tapping the empty-state tip reloads the first page with the dialog shown.
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshListShowDialog();
            }
        });
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position 0 is the list header
            if (position != 0) {
                Intent intent = new Intent(context, EventDetailActivity.class);
                // Shifted by one for the header: list position 3 maps to events.get(2).
                intent.putExtra("EXTRA_VISIT_EVENT", (Serializable) events.get(position - 1));
                ((Activity) context).startActivityForResult(intent, EventCenterActivity.REQUEST_DEAL_EVENT);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        reloadData();
    }

    @Override
    public void onLoadMore() {
        // A zero delay still defers the page change until the current callback has returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With nothing loaded yet, load-more fetches page 0 rather than skipping to page
                // 1; otherwise it asks for the next page, e.g. after pages 0 and 1 it requests 2.
                if (events.isEmpty()) {
                    pageNum = 0;
                } else {
                    pageNum++;
                }
                requestPage();
            }
        }, 0);
    }

    public void refreshListShowDialog() {
        showDialog(null);
        reloadData();
    }

    private void reloadData() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stores the refresh time that finishRefresh later reads back and shows on the
                // list.
                RefreshTime.setRefreshTime(context);
                pageNum = 0;
                requestPage();
            }
        }, 0);
    }

    private void requestPage() {
        // Page 0 always goes to the server; a later page is skipped when the previous page was
        // short, and the spinners are stopped with a tip instead.
        if (!hasMore && pageNum != 0) {
            ToolUtils.showTip(context, R.string.no_more_data);
            finishRefresh();
        } else {
            new EventListLoadTask().execute();
        }
    }

    /**
     * Both request paths reach this method, so the pull and load-more indicators and the dialog
     * are stopped however a request ends.
     */
    private void finishRefresh() {
        listView.setRefreshTime(RefreshTime.getRefreshTime(context));
        listView.stopRefresh();
        listView.stopLoadMore();
        dismissDialog();
    }

    public void showDialog(String message) {
        // The instance is kept so that dismissDialog can close it later.
        loadingDialog = LoadingDialog.getInstance(getActivity(), message);
        loadingDialog.show();
    }

    public void dismissDialog() {
        // Null until showDialog first runs; pull-to-refresh never opens a dialog, so the check
        // lets finishRefresh run in every case.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Runs sendRequest on a background thread, then handleResponse on the main thread with the raw
     * response string.
     */
    private class EventListLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            return sendRequest(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResponse(s);
        }

        protected String sendRequest(String[] strings) {
            GetEventListRequest request = new GetEventListRequest();
            // Type 1 sends the user id as handlerId, and any other type sends it as accountId; the
            // id not in use is sent as "0".
            if (eventType == 1) {
                request.handlerId = "" + TgApplication.getCurrentUser().getId();
                request.accountId = "0";
            } else {
                request.accountId = "" + TgApplication.getCurrentUser().getId();
                request.handlerId = "0";
            }

            // pageNum is read here on the background thread, after the main thread set it before
            // execute.
            request.pageNum = pageNum;
            request.pageSize = PAGE_COUNT;
            return HttpUtil.getEventList(request);
        }

        protected void handleResponse(String s) {
            super.onPostExecute(s);
            // Stops the indicators and the dialog before parsing, whatever the result turns out to
            // be.
            finishRefresh();
            parseResponse(s);
        }

        private void parseResponse(String s) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                // A result of 0 means success; any other value leads to the server's message being
                // shown as a tip.
                int result = jsonObject.optInt("result");
                String message = jsonObject.optString("message");
                if (result == 0) {
                    // Holds this page only; it shadows the field, which is therefore reached as
                    // EventListFragment.this.events.
                    List<VisitEvent> events = new ArrayList<>();
                    // getJSONArray throws when recordList is missing, which ends in the
                    // JSONException branch.
                    JSONArray array = jsonObject.getJSONArray("recordList");
                    for (int i = 0; i < array.length(); i++) {
                        VisitEvent planItem = new VisitEvent();
                        JSONObject item = array.getJSONObject(i);
                        planItem.id = item.optInt("id");
                        planItem.accountId = item.optInt("accountId");
                        planItem.accName = item.optString("accName");
                        planItem.content = item.optString("context");

                        // handlers is read with optString and parsed again, so it works whether
                        // the server sends a JSON array or a string holding one; a missing key
                        // gives an empty string, which JSONArray rejects with a JSONException.
                        JSONArray typesArray = new JSONArray(item.optString("handlers"));
                        for (int j = 0; j < typesArray.length(); j++) {
                            JSONObject object = typesArray.getJSONObject(j);
                            UserInfo userInfo = new UserInfo();
                            userInfo.setId(object.optInt("accountId"));
                            userInfo.setAccNickName(object.optString("accNickName"));
                            userInfo.setAccName(object.optString("accName"));
                            planItem.handlers.add(userInfo);
                        }

                        planItem.fileId = item.optString("fileId");
                        planItem.orgnId = item.optInt("orgnId");
                        planItem.orgnName = item.optString("orgnName");
                        planItem.fileUrl = item.optString("fileUrl");
                        planItem.fileName = item.optString("fileName");
                        planItem.videoUrl = item.optString("videoUrl");
                        planItem.imageUrl = item.optString("imageUrl");
                        planItem.remark = item.optString("remark");
                        planItem.status = item.optInt("status");

                        // types gets the same string-to-array handling as handlers.
                        JSONArray typeArray = new JSONArray(item.optString("types"));
                        for (int k = 0; k < typeArray.length(); k++) {
                            JSONObject object = typeArray.getJSONObject(k);
                            EventType eventType = new EventType();
                            eventType.id = object.optInt("typeId");
                            eventType.typeName = object.optString("typeName");
                            planItem.typeList.add(eventType);
                        }
                        planItem.createTime = item.optString("createTime");
                        // The inner loop's local eventType is out of scope here, so this copies
                        // the fragment's int field.
                        planItem.eventType = eventType;
                        planItem.viewType = item.optInt("recordType");
                        events.add(planItem);
                    }
                    // A full page means more may follow: 10 rows give true, while 7 give false and
                    // stop further load-more.
                    hasMore = events.size() != PAGE_COUNT ? false : true;

                    // 第一页
                    if (pageNum == 0) {
                        // Page 0 replaces the earlier rows, so a refresh does not duplicate them.
                        EventListFragment.this.events.clear();
                    }

                    EventListFragment.this.events.addAll(events);
                    adapter.setVisitPlanList(EventListFragment.this.events);
                    // The empty-state view and the list are always shown opposite each other,
                    // based on the combined list.
                    emptyView.setVisibility(EventListFragment.this.events.isEmpty() ? View.VISIBLE : View.GONE);
                    listView.setVisibility(EventListFragment.this.events.isEmpty() ? View.GONE : View.VISIBLE);
                } else {
                    // Undoes the increment from onLoadMore so the next load-more asks for the same
                    // page again, e.g. a failed page 2 resets to 1 and the retry raises it back to
                    // 2; page 0 never goes below zero.
                    if (pageNum > 0) {
                        pageNum--;
                    }
                    ToolUtils.showTip(context, message, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The same rollback as for a server-side error, followed by a generic network tip.
                if (pageNum > 0) {
                    pageNum--;
                }
                ToolUtils.showTip(context, R.string.network_exception);
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
