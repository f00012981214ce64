/*
 * Reads a serialized DeviceInfo2 list from the DEV_EXCEPTION extra, plus plate-number and name
 * strings, then binds the list to a VideoManageAdapter under the device-exception title. A missing
 * extra becomes an empty list, which shows a no-data tip, and the back icon closes the screen.
 */
package com.tg.transparent.repairing.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.adapter.VideoManageAdapter;
import com.tg.transparent.repairing.entity.DeviceInfo2;
import com.tg.transparent.repairing.entity.VisitShopImage;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class DevExceptionListActivity  extends BaseActivity implements View.OnClickListener{

    public static final String DEV_EXCEPTION = "dev_exception";
    private MyListView listView;
    private VideoManageAdapter adapter;
    private List<DeviceInfo2> exceptions = new ArrayList<>();

    public static final String EXTRA_PLATE_NO = "plate_no";

    public static final String NAME = "name";

    private String name = "";
    private String plateNo = "";

    private List<VisitShopImage> visitShopImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_exception_list);
        // Unchecked cast of the serialized extra; a missing extra yields null, which is replaced
        // just below.
        exceptions = (List<DeviceInfo2>) getIntent().getSerializableExtra(DEV_EXCEPTION);
        plateNo = getIntent().getStringExtra(EXTRA_PLATE_NO);
        name = getIntent().getStringExtra(NAME);
        // Replaced before initViews, which passes the list to the adapter and reads its size.
        if(exceptions == null)
            exceptions = new ArrayList<>();
        initViews();
    }

    private void initViews() {
        ImageView leftButton = (ImageView) findViewById(R.id.iv_inner_title_left);
        leftButton.setOnClickListener(this);
        TextView centerTitle = (TextView) findViewById(R.id.tv_inner_title_center);
        centerTitle.setText(R.string.dev_execption);
        listView = (MyListView) findViewById(R.id.lv_message);
        adapter = new VideoManageAdapter(this,exceptions);
        listView.setAdapter(adapter);
        // An empty list is still bound to the adapter; the tip only tells the user there is
        // nothing to show.
        if (exceptions.size() == 0) {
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
