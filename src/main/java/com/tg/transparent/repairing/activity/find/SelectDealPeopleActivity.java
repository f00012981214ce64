/*
 * Lets the user tick handlers among the accounts of one organization and hands the ticked list
 * back to the caller. The caller passes the organization and the already-chosen list. selectUser
 * edits that list in place, and the confirm button returns it under the same extra.
 * DealUserLoadTask fetches the accounts on open and on pull-to-refresh, puts them in a single
 * group named after the organization and ticks those already chosen. Typing in the search box
 * shows a filtered copy of the groups, and clearing it restores the full list.
 */
package com.tg.transparent.repairing.activity.find;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.adapter.GroupListAdapter;
import com.tg.transparent.repairing.adapter.UserInfoListAdapter;
import com.tg.transparent.repairing.entity.Group;
import com.tg.transparent.repairing.entity.OrganizeInfo2;
import com.tg.transparent.repairing.entity.UserInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.RefreshTime;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.pulltorefresh.interfaces.IXListViewListener;
import com.tg.transparent.repairing.view.swipemenu.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择处理人页面
 */
public class SelectDealPeopleActivity extends BaseActivity implements View.OnClickListener, UserInfoListAdapter.SelectListener, IXListViewListener {

	public static final String EXTRA_ORGAN = "EXTRA_ORGAN";
	public static final String EXTRA_ALREADY_SELECT = "EXTRA_ALREADY_SELECT";

	/**
	 * Result code set with the selection in place of RESULT_OK.
	 */
	public static final int RESULT_CODE = 2000;
	private EditText searchInput;
	private ImageView searchIcon;
	private PullToRefreshSwipeMenuListView listView;
	private GroupListAdapter adapter;
	/**
	 * Full, unfiltered groups from the last successful load; null before that load.
	 */
	private List<Group> groups;
	/**
	 * The caller's list, which must not be null, because selectUser and parseUsers iterate it
	 * directly.
	 */
	private ArrayList<UserInfo> selectedUsers;
	private OrganizeInfo2 organ;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_deal_people);
		selectedUsers = (ArrayList<UserInfo>) getIntent().getSerializableExtra(EXTRA_ALREADY_SELECT);
		organ = (OrganizeInfo2) getIntent().getSerializableExtra(EXTRA_ORGAN);
		initViews();
		showDialog(null);
		// The first load starts 500 ms after the dialog is shown, and the dialog stays up until
		// finishLoading.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				new DealUserLoadTask().execute();
			}
		},500);

	}

	private void initViews(){

		findViewById(R.id.iv_inner_title_left).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.tv_inner_title_center);
		title.setText(R.string.select_deal_people);

		findViewById(R.id.tv_sure).setOnClickListener(this);

		searchIcon = (ImageView) findViewById(R.id.iv_search);
		searchIcon.setOnClickListener(this);
		searchInput = (EditText) findViewById(R.id.et_search);
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				filterUsers(s);
			}
		});

		setupList();
	}

	private void filterUsers(Editable s) {
		String input = s.toString();
		if(input.length() > 0){
			searchIcon.setImageResource(R.drawable.icon_delete_2);
			List<Group> groupsTemp = new ArrayList<Group>();
			// Before the first load groups is null, so the filter runs over an empty list and
			// shows nothing.
			for (Group group : groups == null ? new ArrayList<Group>() : groups) {
				List<UserInfo> tempUsers = new ArrayList<UserInfo>();
				for(UserInfo user : group.userList){
					// A user matches when every typed character appears somewhere in the account
					// name or the nickname. The characters may come in any order and need not be
					// adjacent. For example, typing "ba" matches "abc" because both 'b' and 'a'
					// occur in it.
					char[] chars =  input.toCharArray();
					boolean matches = true;
					for (char c : chars) {
						if(user.getAccName().contains(c + "") || user.getAccNickName().contains(c + "")){
							matches = true;
						}else{
							matches = false;
							break;
						}
					}
					if(matches){
						tempUsers.add(user);
					}
				}
				// Groups with no matching users are dropped. Matching groups are copied into new
				// Group objects, so groups itself is not changed.
				if(tempUsers.isEmpty()){
					continue;
				}else{
					Group newGroup = new Group();
					newGroup.groupName = group.groupName;
					newGroup.userList = tempUsers;
					groupsTemp.add(newGroup);
				}
			}
			adapter.setListData(groupsTemp);
		}else { //输入框已清空
			searchIcon.setImageResource(R.drawable.icon_search);
			adapter.setListData(groups);
    	}
	}

	private void setupList() {
		adapter = new GroupListAdapter(this, this);
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.mListView);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter.setListData(groups);
	}

	public void showDialog(String msg) {
		loadingDialog = LoadingDialog.getInstance(this, msg);
		loadingDialog.show();
	}

	public void dismissDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.iv_inner_title_left: // 返回
				finish();
				break;
			case R.id.iv_search: // 搜索
				// The icon acts as a clear button only while there is text; clearing shows the
				// full groups again.
				if (searchInput.getText().toString().length() > 0) {
					searchInput.setText("");
					searchInput.setHint(R.string.input_key_tip);
					searchIcon.setImageResource(R.drawable.icon_search);
					adapter.setListData(groups);
				}
				break;
			case R.id.tv_sure: //确定
				// Returns the same list object the caller passed in, with the changes made by
				// selectUser.
				intent.putExtra(SelectDealPeopleActivity.EXTRA_ALREADY_SELECT, selectedUsers);
				setResult(RESULT_CODE, intent);
                finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void selectUser(UserInfo user) {
		// Toggles by id: a user already in the list is removed, otherwise the user is added.
		// Returning right after remove stops the for-each from advancing over a changed list,
		// which could throw ConcurrentModificationException.
		for(UserInfo oneUser : selectedUsers){
			if(oneUser.getId() == user.getId()){ //取消
				selectedUsers.remove(oneUser);
				return;
			}
		}
		selectedUsers.add(user);
	}

	@Override
	public void onRefresh() {
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				new DealUserLoadTask().execute();
			}
		},0);
	}
	@Override
	public void onLoadMore() {

	}

	private void finishLoading() {
		listView.setRefreshTime(RefreshTime.getRefreshTime(this));
		listView.stopRefresh();
		listView.stopLoadMore();
		dismissDialog();
	}


	private class DealUserLoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return requestUsers(params);
		}
	
		@Override
		protected void onPostExecute(String json) {
			onUsersLoaded(json);
		}
	
		protected String requestUsers(String... params) {
			// Sends the organization id and the signed-in user's id.
			return HttpUtil.getDealUserList(organ.getId(), TgApplication.getCurrentUser().getId());
		}
	
		protected void onUsersLoaded(String json) {
			super.onPostExecute(json);
			// Indicators stop and the dialog closes before parsing, whatever the outcome.
			finishLoading();
			parseUsers(json);
		}
	
		private void parseUsers(String json) {
			try {
				JSONObject result = new JSONObject(json);
				int res = result.optInt("result");
				String msg = result.optString("message");
				if (res == 0) {
					// groups is replaced only on success, so a failed reload leaves the previous
					// list on screen.
					groups = new ArrayList<Group>();
					JSONArray data = result.getJSONArray("recordList");
					Group g = new Group();
					g.groupName = organ.getOrgnName();
					for (int i = 0; i < data.length(); i++) {
						UserInfo user = new UserInfo();
						JSONObject obj = data.getJSONObject(i);
						user.setAccName(obj.optString("accName"));
						// The signed-in account is left out by comparing account names.
						if (user.getAccName().equals(TgApplication.getCurrentUser().getAccName())) {
							// 跳过自己
							continue;
						}
						user.setAccNickName(obj.optString("accNickName"));
						user.setId(obj.optInt("accId"));
						// Accounts whose id is in the passed-in selection start ticked.
						for(UserInfo oneUser : selectedUsers){
							if(oneUser.getId() == user.getId()){
								user.isCheck = true; //默认选中
							}
						}
						g.userList.add(user);
					}
					groups.add(g);
					adapter.setListData(groups);
					if(groups.isEmpty()){
						ToolUtils.showTip(SelectDealPeopleActivity.this, R.string.no_data);
					}
				} else {
					ToolUtils.showTip(SelectDealPeopleActivity.this, msg, true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToolUtils.showTip(SelectDealPeopleActivity.this, R.string.network_exception);
			}
		}
	}
}
