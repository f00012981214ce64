package com.tg.transparent.repairing.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.adapter.SystemMessageAdapter;
import com.tg.transparent.repairing.db.DatabaseStore;
import com.tg.transparent.repairing.entity.MessageEntity;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.PreferencesHelper;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyListView;
import com.tg.transparent.repairing.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

	private MyListView listView;
	private SystemMessageAdapter messageAdapter;
	private List<MessageEntity> messages = new ArrayList<MessageEntity>();
	private PullToRefreshView refreshView;
	private LoadingDialog loadingDialog;
	
	private PreferencesHelper prefs;
	private long lastReadTime;
	
	private TextView tvUnreadNum;
	private LinearLayout llUnread;
	private int unreadCount = 0;
	
	public static final String ACTION_NOTIFI_MESSAGE = "com.tg.transparent.repairing.NOTIFI_MESSAGE";
    private MessageReceiver receiver;

    public static final int MESSAGE_UPDATE_LIST = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        
        prefs = new PreferencesHelper(this);
        lastReadTime = new PreferencesHelper(this).getLong("system_message_id_last_time", 0L);
        
        initViews();
        loadMessages();
        
        IntentFilter filter = new IntentFilter(ACTION_NOTIFI_MESSAGE);
        receiver = new MessageReceiver();
        registerReceiver(receiver, filter);
    }

	private void initViews() {
		((ImageView) findViewById(R.id.iv_inner_title_left)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_inner_title_center)).setText(R.string.message);
		
		refreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(null);
		
		tvUnreadNum = (TextView) findViewById(R.id.tv_unread_num);
		llUnread = (LinearLayout) findViewById(R.id.ll_unread);
		llUnread.setVisibility(View.GONE);
		
		listView = (MyListView) findViewById(R.id.lv_message);
		
		messageAdapter = new SystemMessageAdapter(SystemMessageActivity.this, messages);
		listView.setAdapter(messageAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_inner_title_left:
			finish();
			break;

		default:
			break;
		}
	}
	
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
	    
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	prefs.put("system_message_id_last_time", System.currentTimeMillis());
    }
    
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
    	
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
    	reloadMessages();
    }
    
    private void showLoading() {
        loadingDialog = LoadingDialog.getInstance(this);
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
    
    private void loadMessages() {
        showLoading();
        new LoadMessagesTask().execute();
    }

    private void reloadMessages() {
        new LoadMessagesTask().execute();
    }
	
	class LoadMessagesTask extends AsyncTask<Void, String, String> {

		@Override
		protected String doInBackground(Void... params) {
			messages.clear();
			messages = queryMessages();
			
			unreadCount = 0;
			for(int i=0; i<messages.size(); i++){
				try {
					if(lastReadTime < Long.valueOf(messages.get(i).time)){
						unreadCount++;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			hideLoading();
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
			
			messageAdapter.setLs(messages);
			
			if(unreadCount > 0){
				llUnread.setVisibility(View.VISIBLE);
				tvUnreadNum.setText("您有" + unreadCount + "条未读消息，请及时处理，谢谢!");
			}else{
				llUnread.setVisibility(View.GONE);
			}
			
			if(messages.size() == 0){
				ToolUtils.showTip(SystemMessageActivity.this, R.string.no_data);
			}
		}
	}
	
	private List<MessageEntity> queryMessages(){
		return DatabaseStore.getInstance(SystemMessageActivity.this).getMessageList(TgApplication.getCurrentUser().getAccount());
	}
	
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_NOTIFI_MESSAGE.equals(intent.getAction())) {
                handler.sendEmptyMessage(MESSAGE_UPDATE_LIST);
            }
        }
    }
    
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_UPDATE_LIST:
				loadMessages();
				break;
			default:
				break;
			}
		}
	};
    
}
