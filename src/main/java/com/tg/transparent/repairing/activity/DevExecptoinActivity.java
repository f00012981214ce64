/*
 * Lists the DevException entries from the serialized DEV_LIST extra through a
 * DevExceptionManageAdapter under the device-exception title; an empty list shows a no-data tip,
 * and the back icon closes the screen.
 */
package com.tg.transparent.repairing.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.adapter.DevExceptionManageAdapter;
import com.tg.transparent.repairing.entity.DevException;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyListView;

import java.util.ArrayList;

public class DevExecptoinActivity extends BaseActivity implements View.OnClickListener {

    public static final String DEV_LIST = "dev_list";

    private MyListView listView;
    private DevExceptionManageAdapter adapter;
    private ArrayList<DevException> devExceptions = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_exception_manage);
        // Unlike DevExceptionListActivity, no empty-list fallback is applied here, so callers must
        // always put DEV_LIST in the intent.
        devExceptions = (ArrayList<DevException>) getIntent().getSerializableExtra(DEV_LIST);
        initViews();
    }

    private void initViews() {
        ImageView leftButton = (ImageView) findViewById(R.id.iv_inner_title_left);
        leftButton.setOnClickListener(this);
        TextView centerTitle = (TextView) findViewById(R.id.tv_inner_title_center);
        centerTitle.setText(R.string.dev_execption);
        listView = (MyListView) findViewById(R.id.lv_orgn);
        adapter = new DevExceptionManageAdapter(this,devExceptions);
        listView.setAdapter(adapter);
        // Checked after the adapter is bound, so the empty list is displayed before the tip
        // appears.
        if (devExceptions.size() == 0) {
            ToolUtils.showTip(this, R.string.no_data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_inner_title_left:
                finish();
                break;
        }
    }
}
