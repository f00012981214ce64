/*
 * Shows the current account's messages in a pull-to-refresh list, fetched 20 at a time. Every load
 * path ends in requestPage, which runs a FeedbackListTask: the first load in onCreateView, the
 * header pull, the footer pull, the load-more button and the adapter's refresh callback. The
 * task's onPostExecute parses the JSON reply into messageList, advances pageNum and updates the
 * adapter and the load-more button. pageNum and messageList are shared between the UI callbacks
 * and the task result, so pageNum must be reset to 1 before a reload for the list to be cleared.
 * When the fragment is hidden after a successful load, the current time is saved to preferences.
 */
package com.tg.transparent.repairing.activity.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.TabFragment;
import com.tg.transparent.repairing.adapter.MessageAdapter;
import com.tg.transparent.repairing.entity.MessageInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.request.OwnerMessageRequest;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.PreferencesHelper;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyListView;
import com.tg.transparent.repairing.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerMessageFragment extends TabFragment implements View.OnClickListener, MessageAdapter.OnRefreshMessage, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    private PreferencesHelper preferencesHelper;
    private MessageAdapter messageAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Filled in place by FeedbackListTask and handed to the adapter in initView; a page 1 result
     * clears it first, and later pages append to it.
     */
    private List<MessageInfo> messageList = new ArrayList<MessageInfo>();
    private Context context;
    /**
     * Page number the next request uses. The first-page loaders set it to 1, and it is incremented
     * only after a reply with at least one record, so after page 1 loads with records it holds 2.
     */
    private int pageNum;
    /**
     * Set after a non-empty page arrives and cleared when the fragment is hidden, so the
     * preference timestamp is written once for each load that is followed by hiding.
     */
    private boolean hasLoadedMessages = false;
    private Button loadMoreButton;
    private PullToRefreshView pullToRefreshView;
    private MyListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_owner_message, null);
        context = getActivity();

        preferencesHelper = new PreferencesHelper(context);

        initView(view);

        // Runs after initView because the task result writes to the adapter, button and pull view
        // created there.
        loadFirstPage();
        return view;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initView(View view) {

        pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh_view);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);

        listView = (MyListView) view.findViewById(R.id.lv_message);
        messageAdapter = new MessageAdapter(context, messageList);
        messageAdapter.setOnRefreshMessageListener(this);
        listView.setAdapter(messageAdapter);


        loadMoreButton = (Button) view.findViewById(R.id.btn_load_more);
        loadMoreButton.setOnClickListener(this);
        // Stays hidden until a reply leaves at least 20 messages in the list.
        loadMoreButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_load_more:
                // Unlike the footer pull, the button path shows the loading dialog; both fetch the
                // page that pageNum currently points at.
                showLoading();
                loadNextPage();
                break;
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Saves the current time in milliseconds under owner_message_id_last_time, but only when a
        // page has loaded since the last save.
        if (hidden && hasLoadedMessages) {
            preferencesHelper.put("owner_message_id_last_time", System.currentTimeMillis());
            hasLoadedMessages = false;
        }
    }

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    @Override
    public void onFooterRefresh(final PullToRefreshView view) {
        loadNextPage();
    }

    @Override
    public void onHeaderRefresh(final PullToRefreshView view) {
        reloadFirstPage();
    }

    public void refreshData() {
        pullToRefreshView.headerRefreshing();
    }


    /**
     * Fetches one page in the background and applies it on the UI thread; the request is kept so
     * the result can tell whether it was for page 1.
     */
    class FeedbackListTask extends AsyncTask<Void, Void, String> {
        OwnerMessageRequest request;

        public FeedbackListTask(OwnerMessageRequest oRequest) {
            request = oRequest;
        }

        @Override
        protected String doInBackground(Void... params) {
            return HttpUtil.getFeedbackList(request);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dismissLoading();
            // Both refresh indicators are finished whatever started the request, since the task
            // does not record which one did.
            pullToRefreshView.onHeaderRefreshComplete();
            pullToRefreshView.onFooterRefreshComplete();
            if (!s.equals("")) {
                JSONObject jsonFeedback = null;
                try {
                    jsonFeedback = new JSONObject(s);
                    if (jsonFeedback != null) {
                        // A result of 0 is treated as success; any other value shows the server's
                        // message text.
                        int feedbackResult = jsonFeedback.optInt("result");

                        if (feedbackResult == 0) {


                            // Uses the page number of this request rather than the field, so a
                            // reload clears the old rows even if pageNum changed meanwhile.
                            if (request.getPageNum() == 1) {
                                messageList.clear();
                            }
                            JSONArray jsonArray = jsonFeedback.optJSONArray("recordList");

                            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                JSONObject jsonMessage = jsonArray.optJSONObject(i);
                                MessageInfo messageInfo = new MessageInfo();
                                messageInfo.setPlateNo(jsonMessage.optString("owner"));
                                messageInfo.setContent(jsonMessage.optString("content"));
                                messageInfo.setTime(jsonMessage.optString("time"));
                                messageInfo.setId(jsonMessage.optInt("id"));
                                messageInfo.setCommenter(jsonMessage.optString("commenter"));
                                messageInfo.setStar(jsonMessage.optInt("star"));

                                List<MessageInfo> replyInfoList = new ArrayList<MessageInfo>();
                                String replyContent = jsonMessage.optString("replyContent");
                                // replyContent arrives as a string holding a JSON array. optString
                                // gives an empty string when it is absent, which fails this check
                                // and leaves an empty reply list. A JSONException while parsing it
                                // is caught below, so the remaining records and the adapter update
                                // are skipped.
                                if (replyContent != null && replyContent.contains("[")) {
                                    JSONArray jsonReply = new JSONArray(replyContent);
                                    if (jsonReply != null) {
                                        for (int j = 0; j < jsonReply.length(); j++) {
                                            JSONObject jsonObject = jsonReply.optJSONObject(j);
                                            MessageInfo replyInfo = new MessageInfo();
                                            replyInfo.setReplyContent(jsonObject.optString("replyContent"));
                                            replyInfo.setReplyTime(jsonObject.optString("replyTime"));
                                            replyInfo.setReplyPeople(jsonObject.optString("replyPeople"));

                                            replyInfoList.add(replyInfo);
                                        }

                                    }
                                }
                                messageInfo.setReplyList(replyInfoList);

                                messageList.add(messageInfo);
                            }

                            // An empty or missing recordList leaves pageNum unchanged, so the next
                            // footer pull or button tap asks for the same page again.
                            if (jsonArray == null || jsonArray.length()==0){
                              messageAdapter.notifyDataSetChanged();
                              ToolUtils.showTip(context,R.string.no_data);
                            } else {
                                pageNum++;
                                messageAdapter.notifyDataSetChanged();
                                // 20 matches the page size in requestPage. For example, a first
                                // page of 20 shows the button, while a first page of 12 leaves it
                                // hidden.
                                if (messageList.size() >= 20) {
                                    loadMoreButton.setVisibility(View.VISIBLE);
                                }
                                hasLoadedMessages = true;
                            }


                        } else {
                            String message = jsonFeedback.optString("message");
                            ToolUtils.showTip(context, message, true);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                //网络错误
                ToolUtils.showTip(context, R.string.request_error);
            }


        }
    }

    private void loadFirstPage() {
        showLoading();
        pageNum = 1;
        requestPage(pageNum);
    }

    private void showLoading() {
        // The returned dialog is kept so dismissLoading can close it; the null check there covers
        // a result arriving when no dialog was ever shown.
        loadingDialog = LoadingDialog.getInstance(context);
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Same as loadFirstPage but without the loading dialog; the header pull uses it because its
     * own indicator shows progress.
     */
    private void reloadFirstPage() {
        pageNum = 1;
        requestPage(pageNum);
    }

    private void loadNextPage() {
        requestPage(pageNum);
    }

    /**
     * The parameter shadows the field, and callers pass the field's current value. Each call
     * starts a new task, so overlapping pulls can run several requests at once.
     */
    private void requestPage(int pageNum) {
        OwnerMessageRequest request = new OwnerMessageRequest();
        request.setAccountId(TgApplication.getCurrentUser().getId());
        request.setPageNum(pageNum);
        request.setPageSize(20);
        request.setClientType(0);

        FeedbackListTask messageTask = new FeedbackListTask(request);
        messageTask.execute();
    }

    @Override
    public void onRefresh() {
        loadFirstPage();
    }
}
