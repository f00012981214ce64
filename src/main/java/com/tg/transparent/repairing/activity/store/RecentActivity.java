/*
 * Lists the current account's recently viewed stores from the local database and plays a store's
 * video when its row is tapped. onCreate runs initData, initTitle and initView in that order. The
 * data step prunes expired records and builds the adapter that initView attaches. The title's
 * clear action later reuses the database helper, adapter and empty view set up by the other two
 * steps.
 */
package com.tg.transparent.repairing.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.activity.play.PlayVideoActivity;
import com.tg.transparent.repairing.adapter.RecentAdapter;
import com.tg.transparent.repairing.db.DatabaseHelper;
import com.tg.transparent.repairing.db.RecentDao;
import com.tg.transparent.repairing.entity.DeviceInfo2;
import com.tg.transparent.repairing.entity.RecentInfo;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.view.dialog.ConfirmDialog;

import java.util.List;

public class RecentActivity extends BaseActivity {

    /**
     * Replaced rather than modified when the history is cleared; the item click listener reads
     * this field, so it always uses the current list.
     */
    private List<RecentInfo> recentList;
    private View emptyView;
    private RecentAdapter recentAdapter;
    private DatabaseHelper databaseHelper;
    ImageView backButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent);

        initData();
        initTitle();
        initView();
    }

    public void initData() {
        databaseHelper = DatabaseHelper.getInstance(this);
        // Pruning runs before the query so that expired entries never reach the adapter.
        RecentDao.clearOvertimeRecord(databaseHelper);
        // Records are queried by the current account's name, so the list holds only that account's
        // history.
        recentList = RecentDao.getRecentStore(databaseHelper, TgApplication.getCurrentUser().getAccName());

        recentAdapter = new RecentAdapter(this, recentList);
    }

    public void initTitle() {
        backButton=(ImageView) findViewById(R.id.iv_inner_title_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        finish();
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.tv_inner_title_center);
        tvTitle.setText(R.string.recent);

        TextView tvClear = (TextView) findViewById(R.id.tv_inner_title_right);
        tvClear.setText(R.string.clear);
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出确认删除列表对话框
                new ConfirmDialog(RecentActivity.this, getString(R.string.tip),
                        getString(R.string.clear_recent_record),
                        getString(R.string.sure)) {
                    @Override
                    public void confirmYes() {
                        // Deletion and reload use the same account name as initData. The reloaded
                        // list goes to the adapter through setLs, so the adapter and the click
                        // listener see the same list, and an empty result shows the empty view.
                        super.confirmYes();
                        // 删除存储的所有记录
                        RecentDao.deleteAllRecord(databaseHelper, TgApplication.getCurrentUser().getAccName());
                        // 重新获取数据
                        recentList = RecentDao.getRecentStore(databaseHelper, TgApplication.getCurrentUser().getAccName());
                        recentAdapter.setLs(recentList);
                        recentAdapter.notifyDataSetChanged();
                        emptyView.setVisibility(recentList.isEmpty() ? View.VISIBLE : View.GONE);

                    }
                }.show();
            }
        });
        tvClear.setVisibility(View.VISIBLE);
    }

    public void initView() {
        ListView lvRecent = (ListView) findViewById(R.id.lv_recent);
        lvRecent.setAdapter(recentAdapter);
        lvRecent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Builds a device descriptor from the stored row: nid becomes the IPC id, cid the
                // c id and name the device name. The device is marked online with task status 0.
                DeviceInfo2 deviceInfo = new DeviceInfo2();
                deviceInfo.setTaskStatus(0);
                deviceInfo.setIpcId(recentList.get(position).getNid());
                deviceInfo.setcId(recentList.get(position).getCid());
                deviceInfo.setOnline(true);
                deviceInfo.setDeviceName(recentList.get(position).getName());

                playDevice(deviceInfo);
            }
        });

        emptyView = (View) findViewById(R.id.view_empty);
        TextView tvTip = (TextView) findViewById(R.id.tv_tip);
        tvTip.setText(R.string.no_data_recent);
        // The confirm handler in initTitle sets this visibility again after clearing, and it
        // relies on emptyView being assigned here.
        emptyView.setVisibility(recentList.isEmpty() ? View.VISIBLE : View.GONE);
    }
    private void playDevice(DeviceInfo2 deviceInfo) {
        Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
        // The descriptor is passed under the key deviceInfo, so DeviceInfo2 must be a type an
        // Intent extra can carry.
        intent.putExtra("deviceInfo", deviceInfo);
        startActivity(intent);

    }

}
