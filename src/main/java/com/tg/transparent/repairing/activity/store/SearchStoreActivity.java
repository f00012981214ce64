/*
 * Searches stores by the typed text within the organization passed in the starting intent. It lets
 * the user open a store's device list, dial its contact phone or toggle it as a favorite. A tap on
 * the search button disables the button, shows the loading dialog and runs SearchThread on a
 * shared pool. The thread posts the raw reply as message 231 to handler, which parses it into
 * recordList and hands it to the adapter. A successful favorite toggle in FavoriteTask replaces
 * resultIntent, and the back button and back key then add the favoriteList extra to tell the
 * caller that favorites changed.
 */
package com.tg.transparent.repairing.activity.store;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.adapter.SearchStoreAdapter;
import com.tg.transparent.repairing.json.searchstore.RecordList;
import com.tg.transparent.repairing.json.searchstore.SearchStoreRoot;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.DefaultThreadPool;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.dialog.TelDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索门店
 */

public class SearchStoreActivity extends BaseActivity implements SearchStoreAdapter.SearchCallBack {

    private EditText searchEditText;
    private TextView searchButton;
    private SearchStoreAdapter storeAdapter;
    /**
     * Shared by the adapter callbacks and FavoriteTask; each search result reassigns it rather
     * than modifying it.
     */
    List<RecordList> recordList = new ArrayList<>();
    /**
     * Defaults to 0 when the starting intent has no organize_id.
     */
    private int organizeId;
    /**
     * Stays null until a favorite change succeeds. Leaving the screen after that adds the
     * favoriteList extra; otherwise an empty intent is returned. Both paths report RESULT_OK.
     */
    private Intent resultIntent;
    private View emptyView;
    private int userId;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_store);
        initData();
        initView();
    }

    public void initData() {
        organizeId = getIntent().getIntExtra("organize_id", 0);
        userId = TgApplication.getCurrentUser().getId();
    }

    public void initView() {
        // 返回按钮
        ImageView backButton = (ImageView) findViewById(R.id.iv_inner_title_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultIntent == null) {
                    resultIntent = new Intent();
                } else {
                    resultIntent.putExtra("favoriteList", "favoriteList");
                }
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        // 标题
        TextView tvTitle = (TextView) findViewById(R.id.tv_inner_title_center);
        tvTitle.setText(R.string.search);

        searchEditText = (EditText) findViewById(R.id.et_search_store);

        // 清除编辑框
        ImageView ivClear = (ImageView) findViewById(R.id.iv_clear_search);
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });

        // 搜索按钮
        searchButton = (TextView) findViewById(R.id.btn_search_store);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until the handler receives a non-null reply, so a
                // second search cannot start while one is running.
                searchButton.setEnabled(false);
                showDialog(null);
                // 启动线程搜索门店
                DefaultThreadPool.getInstance().execute(new SearchThread());
            }
        });

        // 列表适配器
        storeAdapter = new SearchStoreAdapter(this, this);

        ListView searchStoreListView = (ListView) findViewById(R.id.lv_search_store);
        // The adapter calls back into this activity through SearchCallBack for row taps, the call
        // button and the favorite button.
        searchStoreListView.setAdapter(storeAdapter);

        emptyView = (View) findViewById(R.id.view_empty);
        TextView tvTip = (TextView) findViewById(R.id.tv_tip);
        tvTip.setText(R.string.search_store_none);

    }

    public void showDialog(String tip){
        loadingDialog = LoadingDialog.getInstance(this, tip);
        loadingDialog.show();
    }

    public void dissmissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
    @Override
    public void onItemSelect(int position) {
        Intent intent = new Intent(getActivity(), DeviceListActivity.class);
        // Opens the device list for the chosen store's id, titled as a search result.
        intent.putExtra("EXTRA_ORGAN_ID", ((RecordList) storeAdapter.getItem(position)).getId());
        intent.putExtra("EXTRA_TITLE", getString(R.string.search_result));
        startActivity(intent);
    }

    @Override
    public void onCallClick(final int position) {
        // The phone number is read from recordList at this position twice: when the dialog is
        // built and again when the user confirms.
        new TelDialog(this, getString(R.string.tip_call_title), recordList.get(position).getContactPhone()) {
            @Override
            public void configmYes() {
                super.configmYes();
                Intent intent = new Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:" + recordList.get(position).getContactPhone()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }.show();
    }

    @Override
    public void onFavoriteClick(int position, boolean favorite) {
        // Each tap starts its own task; the wanted favorite state is passed in rather than read
        // from the store.
        new FavoriteTask(position, favorite).execute();
    }

    class SearchThread extends Thread {

        public SearchThread() {
        }

        @Override
        public void run() {
            super.run();
            // The search text is read on the worker thread when the thread runs. The reply string
            // goes to handler, which was created during field setup on the main thread, so views
            // are touched only there.
            String result = HttpUtil.findStore(userId, organizeId,
                    searchEditText.getText().toString());
            handler.obtainMessage(231, result)
                    .sendToTarget();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is closed for every message, before the what code is checked.
            dissmissDialog();
            switch (msg.what) {
                // 查询门店列表
                case 231:
                    if (msg.obj != null) {
                        searchButton.setEnabled(true);
                        // parseOrganizeInfo never returns null, so the isEmpty checks below need
                        // no null test.
                        recordList = parseOrganizeInfo((String) msg.obj);
                        if (recordList.isEmpty()) {
                            ToolUtils.showTip(SearchStoreActivity.this, R.string.search_store_none);

                        }
                        storeAdapter.setList(recordList);
                        searchEditText.requestFocus();

                        emptyView.setVisibility(recordList.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                    break;


                default:
                    break;
            }
        }

    };

    private class FavoriteTask extends AsyncTask<String, Integer, String> {
        // The store is taken when the star is tapped, as a new search may replace recordList
        // before the reply.
        RecordList store;
        boolean favorite;

        FavoriteTask(int index, boolean isFavorite) {
            store = recordList.get(index);
            favorite = isFavorite;
        }

        @Override
        protected String doInBackground(String... params) {
            String resultObj = null;
            // favorite is the state wanted after the tap: true adds the store to favorites and
            // false removes it.
            if (favorite) {
                resultObj = HttpUtil.addFavoriteStore(userId, store.getId());
            } else {
                resultObj = HttpUtil.delFavoriteStore(userId, store.getId());
            }
            return resultObj;
        }

        @Override
        protected void onPostExecute(String resultObj) {
            super.onPostExecute(resultObj);
            try {
                if (resultObj != null) {
                    JSONObject result = new JSONObject(resultObj);
                    int errCode = result.optInt("result");
                    String errMsg = result.optString("message");
                    if (errCode == 0) {
                        // A new intent marks that favorites changed, so the next exit returns the
                        // favoriteList extra.
                        resultIntent = new Intent();
                        // 更新列表
                        if (favorite) {
                            store.setFavChecked(true);
                        } else {
                            store.setFavChecked(false);
                        }
                        // The store's flag is set directly, and the list is handed back to the
                        // adapter so it redraws the star.
                        storeAdapter.setList(recordList);
                    } else {
                        ToolUtils.showTip(SearchStoreActivity.this, errMsg, true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 解析组织信息
     *
     * @param content JSON格式的查询结果
     * @return 组织信息的集合
     */
    public List<RecordList> parseOrganizeInfo(String content) {
        List<RecordList> recordList;
        try {
            // Any Gson failure, or a reply without recordList, yields an empty list, so callers
            // only need to check isEmpty.
            SearchStoreRoot searchStoreRoot = new Gson().fromJson(content, SearchStoreRoot.class);
            recordList = searchStoreRoot.getRecordList();
            if (recordList == null) {
                recordList = new ArrayList<RecordList>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            recordList = new ArrayList<RecordList>();
        }

        return recordList;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Handles only the first back key press, not repeats, in the same way as the title back
        // button. The result is set before finish so that the caller receives it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (resultIntent == null) {
                resultIntent = new Intent();
            } else {
                resultIntent.putExtra("favoriteList", "favoriteList");
            }
            setResult(RESULT_OK, resultIntent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
