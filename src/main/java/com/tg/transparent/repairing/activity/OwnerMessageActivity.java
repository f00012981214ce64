/*
 * Shows the current user's owner messages in a paged list with pull-to-refresh and a load-more
 * button. Every load goes through requestMessages, whether it is the first load, a header pull, a
 * footer pull or the button. requestMessages builds a request for one page of 20 and runs
 * LoadMessagesTask off the UI thread. On a successful response the task clears the shared messages
 * list only for page 1, appends the parsed records with their replies, advances pageNum and
 * refreshes the adapter, which reads the same list. Leaving the screen stores the current time in
 * preferences.
 */
package com.tg.transparent.repairing.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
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

/**
 * 业主留言
 */
public class OwnerMessageActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Shared with the adapter by reference, so every change must be followed by
	 * notifyDataSetChanged; it gathers pages and is cleared only when a page-1 response succeeds.
	 */
	private List<MessageInfo> messages = new ArrayList<>();

	private PullToRefreshView refreshView;
	private MyListView listView;
	private MessageAdapter adapter;

	/**
	 * Next page to request; loadData and reloadFirstPage reset it to 1, and it rises by one after
	 * each successful response, so once the first page loads it is 2.
	 */
	private int pageNum;
	private Button loadMoreButton;

	private LoadingDialog loadingDialog;
	private PreferencesHelper preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owner_message);
		preferences = new PreferencesHelper(this);
		initViews();
		loadData();
	}

	private void initViews() {
		((ImageView) findViewById(R.id.iv_inner_title_left)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_inner_title_center)).setText(R.string.owner_message);
		refreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		listView = (MyListView) findViewById(R.id.lv_message);
		adapter = new MessageAdapter(this, messages);
		listView.setAdapter(adapter);

		loadMoreButton = (Button) findViewById(R.id.btn_load_more);
		loadMoreButton.setOnClickListener(this);
		// Hidden until at least 20 messages are held; once shown it stays visible even if a later
		// reload returns fewer.
		loadMoreButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_load_more:
				showLoading();
				loadNextPage();
				break;
			case R.id.iv_inner_title_left:
				finish();
				break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Saves the moment the user left this screen, in milliseconds, under a fixed preferences
		// key.
		preferences.put("owner_message_id_last_time", System.currentTimeMillis());
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		loadNextPage();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		reloadFirstPage();
	}

	private void loadData() {
		showLoading();
		pageNum = 1;
		requestMessages(1);
	}

	private void showLoading() {
		// Keeps the dialog in a field so hideLoading can dismiss it; hideLoading does nothing if
		// no dialog was ever shown.
		loadingDialog = LoadingDialog.getInstance(this);
		loadingDialog.show();
	}

	private void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	private void reloadFirstPage() {
		pageNum = 1;
		requestMessages(1);
	}

	private void loadNextPage() {
		// Uses pageNum as it stands without raising it; the increment happens only on a successful
		// response, so a failed request asks for the same page next time.
		requestMessages(pageNum);
	}

	private void requestMessages(int number) {
		OwnerMessageRequest request = new OwnerMessageRequest();
		request.setAccountId(TgApplication.getCurrentUser().getId());
		request.setPageNum(number);
		// Page size 20 matches the threshold for showing the load-more button.
		request.setPageSize(20);
		request.setClientType(0);
		// Each call starts a new task, and requests already running are not cancelled.
		new LoadMessagesTask(request).execute();
	}

	class LoadMessagesTask extends AsyncTask<Void, Void, String> {
		OwnerMessageRequest request;

		public LoadMessagesTask(OwnerMessageRequest request) {
			this.request = request;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs on a background thread; the returned string goes to onPostExecute on the UI
			// thread.
			return HttpUtil.getFeedbackList(request);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideLoading();
			// Both indicators are stopped whichever one started the load, since the task does not
			// record what triggered it.
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
			// An empty string is treated as a failed request and reported with the generic error
			// tip.
			if (!result.equals("")) {
				try {
					JSONObject json = new JSONObject(result);
					if (json != null) {
						// A result of 0 means success; any other value shows the server's message
						// text.
						if (json.optInt("result") == 0) {
							// Checks the page this task asked for, not the current pageNum, so a
							// first-page reload replaces the list while later pages append to it.
							if (request.getPageNum() == 1) {
								messages.clear();
							}

							JSONArray array = json.optJSONArray("recordList");
							for (int i = 0; array != null && i < array.length(); i++) {
								JSONObject object = array.optJSONObject(i);
								MessageInfo message = new MessageInfo();
								message.setPlateNo(object.optString("owner"));
								message.setContent(object.optString("content"));
								message.setTime(object.optString("time"));
								message.setId(object.optInt("id"));

								List<MessageInfo> replys = new ArrayList<MessageInfo>();
								String replyStr = object.optString("replyContent");
								// replyContent holds a JSON array encoded as a string; it is
								// parsed only when it contains '[', so an empty or plain value
								// gives an empty reply list.
								if (replyStr != null && replyStr.contains("[")) {
									JSONArray replyArray = new JSONArray(replyStr);
									if (replyArray != null) {
										for (int j = 0; j < replyArray.length(); j++) {
											JSONObject infoObject = replyArray.optJSONObject(j);
											// Each reply reuses MessageInfo with only the reply
											// fields set.
											MessageInfo info = new MessageInfo();
											info.setReplyContent(infoObject.optString("replyContent"));
											info.setReplyTime(infoObject.optString("replyTime"));
											info.setReplyPeople(infoObject.optString("replyPeople"));
											replys.add(info);
										}
									}
								}
								message.setReplyList(replys);
								messages.add(message);
							}

								// Runs after every successful response, even when recordList is
								// missing or empty.
								pageNum++;
								adapter.notifyDataSetChanged();

							// 已有至少20条时显示加载更多按钮
							if (messages.size() >= 20) {
								loadMoreButton.setVisibility(View.VISIBLE);
							}
						} else {
							String message = json.optString("message");
							ToolUtils.showTip(OwnerMessageActivity.this, message, true);
						}
					}
				} catch (JSONException e) {
					// A malformed body is only logged with no tip, and records parsed before the
					// error stay in the list.
					e.printStackTrace();
				}
			} else {
				ToolUtils.showTip(OwnerMessageActivity.this, R.string.request_error);
			}
		}
	}
}
