/*
 * Shows the current user's favorite stores and lets each row's icon toggle its favorite state on
 * the server. Every request runs on its own Thread and posts the raw reply to handler with a fixed
 * code. The codes are 789 for the list, 123 for a remove and 456 for an add, and the last two
 * carry the favorite id in arg1. handler runs on the main thread, changes favoriteList, and
 * refreshes the adapter and empty view. Tapping a row opens DeviceListActivity for that favorite's
 * id, and leaving by back arrow or back key returns RESULT_OK.
 */
package com.tg.transparent.repairing.activity.store;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.entity.FavoriteInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyListView;
import com.tg.transparent.repairing.view.PullToRefreshView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteActivity extends BaseActivity implements
        PullToRefreshView.OnHeaderRefreshListener {

    /**
     * handler, the adapter and the click listeners all share this list. The adapter holds this
     * same object, so it is cleared and refilled in place and never reassigned after initData.
     */
    List<FavoriteInfo> favoriteList;
    private int userId;
    private View emptyView;
    private PullToRefreshView pullToRefreshView;
    private FavoriteAdapter adapter;
    /**
     * Stays null until a remove reply with result 0 arrives. The back handlers use that null check
     * to decide whether to add the "favoriteList" extra.
     */
    private Intent resultIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        emptyView = findViewById(R.id.view_empty);
        TextView textView = (TextView) findViewById(R.id.tv_tip);
        textView.setText(R.string.no_data_tip_1);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the empty-state tip starts another header refresh.
                pullToRefreshView.headerRefreshing();
            }
        });

        // initData must come first, because it sets userId and creates the adapter that initView
        // binds to the list view.
        initData();
        initTitle();
        initView();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 123 is the remove reply. The row is dropped only if its favorite is still
                // in the list, because a refresh may have changed it in the meantime.
                case 123: {
                    String strDel = (String) msg.obj;
                    if (strDel != null) {
                        try {
                            JSONObject result = new JSONObject(strDel);
                            // optInt yields 0 when "result" is missing or not a number, so such a
                            // reply takes the success path.
                            int resultCode = result.optInt("result");
                            String message = result.optString("message");

                            if (resultCode == 0) {
                                // A non-null resultIntent records that a remove succeeded; this
                                // happens even when the row is no longer in the list.
                                resultIntent = new Intent();
                                // Example: with rows for ids 5 and 8, a reply for id 8 finds index
                                // 1 and removes that row. A reply for id 9 finds -1 and the list
                                // stays as it is.
                                int index = indexOfFavorite(msg.arg1);
                                if (index >= 0) {
                                    favoriteList.get(index).setFavorite(false);
                                    favoriteList.remove(index);
                                    adapter.notifyDataSetChanged();
                                    emptyView.setVisibility(favoriteList.isEmpty() ? View.VISIBLE : View.GONE);
                                }
                            } else {
                                ToolUtils.showTip(FavoriteActivity.this, message, true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }

                // 456 is the add reply. Like the remove path it updates the row only if it is still
                // in the list, and it leaves resultIntent as it is.
                case 456: {
                    String strAdd = (String) msg.obj;
                    if (strAdd != null) {
                        try {
                            JSONObject result = new JSONObject(strAdd);
                            int resultCode = result.optInt("result");
                            String message = result.optString("message");

                            if (resultCode == 0) {
                                int index = indexOfFavorite(msg.arg1);
                                if (index >= 0) {
                                    favoriteList.get(index).setFavorite(true);
                                }
                                adapter.notifyDataSetChanged();
                                emptyView.setVisibility(favoriteList.isEmpty() ? View.VISIBLE : View.GONE);
                            } else {
                                ToolUtils.showTip(FavoriteActivity.this, message, true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }

                case 789: {
                    String strSel = (String) msg.obj;
                    LogUtil.i("strSel--22----------" + strSel);
                    // A null response leaves the list as it is and only completes the header
                    // refresh.
                    if (strSel == null) {
                        pullToRefreshView.onHeaderRefreshComplete();
                        break;
                    } else {
                        parseFavorites(strSel);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * A result of 0 replaces the whole list with recordList. Other codes show the server message.
     * The header refresh is completed in every case; the handler completes it for a null response.
     */
    private void parseFavorites(String strSel) {
        JSONObject result = null;
        try {
            result = new JSONObject(strSel);
            int resultCode = result.optInt("result");
            String resultTips = result.optString("message");

            if (resultCode == 0) {
                favoriteList.clear();
                JSONArray array = result.getJSONArray("recordList");
                for (int i = 0; i < array.length(); i++) {
                    FavoriteInfo favoriteInfo = new FavoriteInfo();
                    JSONObject obj = array.getJSONObject(i);

                    // Only name, id and phone are read. A missing key gives "" from optString and
                    // 0 from optInt, so a record without an id maps to favorite id 0.
                    favoriteInfo.setOrgnName(obj.optString("orgnName"));
                    favoriteInfo.setId(obj.optInt("id"));
                    favoriteInfo.setContactPhone(obj.optString("contactPhone"));
                    favoriteList.add(favoriteInfo);
                }
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(favoriteList.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                ToolUtils.showTip(FavoriteActivity.this, resultTips, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pullToRefreshView.onHeaderRefreshComplete();
    }

    private int indexOfFavorite(int favoriteId) {
        // Linear scan that returns the first row whose id matches, or -1 when none does, for
        // example after a refresh dropped that favorite.
        for (int i = 0; i < favoriteList.size(); i++) {
            if (favoriteList.get(i).getId() == favoriteId) {
                return i;
            }
        }
        return -1;
    }

    // INFO 初始化数据
    public void initData() {
        // getCurrentUser must be non-null here. userId is read once and reused for the list,
        // remove and add requests.
        userId = TgApplication.getCurrentUser().getId();

        favoriteList = new ArrayList<FavoriteInfo>();
        adapter = new FavoriteAdapter();
        adapter.setFavorites(favoriteList);
    }

    public void initTitle() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_inner_title_left);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a prior successful remove, a plain Intent with no extra is returned.
                // After one, the kept Intent gains the "favoriteList" extra.
                if (resultIntent == null) {
                    resultIntent = new Intent();
                } else {
                    resultIntent.putExtra("favoriteList", "favoriteList");
                }
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_inner_title_center);
        tv_title.setText(R.string.favorites);
    }

    public void initView() {
        MyListView listView = (MyListView) findViewById(R.id.lv_favorite);

        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullView);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.headerRefreshing();

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(),
                        DeviceListActivity.class);
                // The favorite's id is passed as the organization id, and the title is the
                // favorites string rather than the store name.
                intent.putExtra(DeviceListActivity.EXTRA_ORGAN_ID, favoriteList.get(position).getId());
                intent.putExtra(DeviceListActivity.EXTRA_TITLE, getString(R.string.favorites));
                startActivity(intent);
            }
        });
    }

    // 重写返回键,返回刷新
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first ACTION_DOWN of a back press is handled, so repeats from a held key do not
        // set the result again. The result logic matches the back arrow's.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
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

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // userId is copied into the thread when it is built, and each refresh starts a new thread.
        SelFavoriteThread favoriteThread = new SelFavoriteThread(userId);
        favoriteThread.start();
    }

    /**
     * Like the remove and add threads, it differs only in the HttpUtil call and message code. It
     * posts the reply, null or not, without checking it.
     */
    class SelFavoriteThread extends Thread {
        int userId;

        SelFavoriteThread(int userId) {
            this.userId = userId;
        }

        public void run() {
            super.run();
            String result = HttpUtil.selFavoriteStore(userId);
            handler.obtainMessage(789, result).sendToTarget();
        }
    }

    class DelFavoriteThread extends Thread {
        int userId;
        int favoriteId;

        DelFavoriteThread(int userId, int favoriteId) {
            this.userId = userId;
            this.favoriteId = favoriteId;
        }

        public void run() {
            super.run();
            String result = HttpUtil.delFavoriteStore(userId, favoriteId);
            // arg1 carries the favorite id, so the handler finds the row by id rather than by a
            // position that may be stale once the reply arrives.
            handler.obtainMessage(123, favoriteId, 0, result).sendToTarget();
        }
    }

    class AddFavoriteThread extends Thread {
        int userId;
        int favoriteId;

        AddFavoriteThread(int userId, int favoriteId) {
            this.userId = userId;
            this.favoriteId = favoriteId;
        }

        public void run() {
            super.run();
            String result = HttpUtil.addFavoriteStore(userId, favoriteId);
            handler.obtainMessage(456, favoriteId, 0, result).sendToTarget();
        }
    }

    class FavoriteAdapter extends BaseAdapter {
        private List<FavoriteInfo> favorites;

        /**
         * Keeps the list object given, not a copy, so changes to favoriteList show after
         * notifyDataSetChanged.
         */
        void setFavorites(List<FavoriteInfo> favorites) {
            this.favorites = favorites;
        }

        @Override
        public int getCount() {
            return favorites.size();
        }

        @Override
        public Object getItem(int position) {
            return favorites.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a view is inflated only when none is passed in, and the
            // ViewHolder kept in its tag avoids repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(FavoriteActivity.this).inflate(R.layout.li_favorite, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.li_tv_favorite_name);
                holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.li_cb_favorite);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(favorites.get(position).getOrgnName());
            if (favorites.get(position).isFavorite()) {
                holder.favoriteIcon.setImageResource(R.drawable.favorited);
            } else {
                holder.favoriteIcon.setImageResource(R.drawable.unfavorite);
            }
            // The listener is set again on every bind because a recycled row may now stand for a
            // different position. The favorite flag is read at click time: a favorite row sends a
            // remove, and any other row sends an add.
            holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing changes locally on click. The icon and list update only when a 123
                    // or 456 reply with result 0 comes back through handler.
                    if (favorites.get(position).isFavorite()) {
                        DelFavoriteThread delFavoriteThread = new DelFavoriteThread(userId, favorites.get(position).getId());
                        delFavoriteThread.start();
                    } else {
                        AddFavoriteThread addFavoriteThread = new AddFavoriteThread(userId, favorites.get(position).getId());
                        addFavoriteThread.start();
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            ImageView favoriteIcon;
        }
    }
}
