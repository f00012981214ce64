/*
 * Shows the repair history of one plate found by SearchFragment: a header built from the Intent
 * extras and a list of records. onCreate reads all extras before initViews, which formats them,
 * and initTitle puts the plate into the title bar. Each record row is styled by whether it has a
 * waiter account, and only those rows open PlateRepairDetailActivity2 with that single record.
 */
package com.tg.transparent.repairing.activity.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.entity.PlateRecordInfo2;
import com.tg.transparent.repairing.view.MyListView;

import java.util.ArrayList;

public class SearchPlateRepairActivity extends BaseActivity {

    /**
     * Keys shared with SearchFragment and PlateRepairDetailActivity2; EXTRA_RECORD_LIST carries
     * the whole list into this screen but a single record when passed on to the detail screen.
     */
    public final static String EXTRA_STATUS = "extra_status";
    public final static String EXTRA_REPAIR_COUNT = "extra_repair_count";
    public final static String EXTRA_IN_COUNT = "extra_in_count";
    public final static String EXTRA_RECORD_LIST = "extra_record_list";
    public static final String EXTRA_PLATE_NO = "extra_plate_no";
    public static final String EXTRA_PLATE_ORGN_NAME = "extra_plate_orgn_name";

    private int status;
    private int inCount;
    private int repairCount;
    private TextView statusText;
    private TextView inCountText;
    private TextView countText;
    private MyListView recordListView;
    private RecordAdapter adapter;
    private ArrayList<PlateRecordInfo2> records = new ArrayList<>();
    private String plateNo;
    private String orgnName = "";
    private TextView orgnNameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_plate_repair);

        inCount = getIntent().getIntExtra(EXTRA_IN_COUNT, 0);
        status = getIntent().getIntExtra(EXTRA_STATUS, 0);
        repairCount = getIntent().getIntExtra(EXTRA_REPAIR_COUNT, 0);
        // Cast back from the ArrayList SearchFragment puts in; the cast is unchecked, so the extra
        // must hold PlateRecordInfo2 items.
        records = (ArrayList<PlateRecordInfo2>) getIntent().getSerializableExtra(EXTRA_RECORD_LIST);
        plateNo = getIntent().getStringExtra(EXTRA_PLATE_NO);
        orgnName = getIntent().getStringExtra(EXTRA_PLATE_ORGN_NAME);

        initViews();
        initTitle();
    }

    private void initViews() {
        statusText = (TextView) findViewById(R.id.tv_status);
        // Status mapping: 0 shows repairing, 2 shows finished, and any other value, such as 1,
        // shows out of factory.
        if (status == 0) {
            statusText.setText(R.string.repairing);
        } else if (status == 2) {
            statusText.setText(R.string.finished);
        } else {
            statusText.setText(R.string.out_factory);
        }

        inCountText = (TextView) findViewById(R.id.tv_in_count);
        inCountText.setText("" + inCount);

        countText = (TextView) findViewById(R.id.tv_count);
        // Shows how many records were received in the Intent.
        countText.setText("" + records.size());

        recordListView = (MyListView) findViewById(R.id.lv_plate_record);
        adapter = new RecordAdapter(this);
        recordListView.setAdapter(adapter);

        orgnNameText = (TextView) findViewById(R.id.tv_orgn_name);
        orgnNameText.setText(orgnName);
    }

    private void initTitle() {
        ImageView returnImg = (ImageView) findViewById(R.id.iv_inner_title_left);
        TextView centerTitle = (TextView) findViewById(R.id.tv_inner_title_center);

        // Title is the search label and the plate joined by a hyphen, e.g. label-AB123.
        centerTitle.setText(this.getString(R.string.title_search)+"-"+plateNo);

        returnImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchPlateRepairActivity.this.finish();
            }
        });
    }

    /**
     * Binds the received records to item_plate_record rows, reusing inflated views through
     * RecordViewHolder.
     */
    class RecordAdapter extends BaseAdapter {

        private Context context;

        public RecordAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecordViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout
                        .item_plate_record, null);
                holder = new RecordViewHolder();
                holder.inText = (TextView) convertView.findViewById(R.id.tv_in);
                holder.inTimeText = (TextView) convertView.findViewById(R.id.tv_in_time);
                holder.outText = (TextView) convertView.findViewById(R.id.tv_out);
                holder.outTimeText = (TextView) convertView.findViewById(R.id.tv_out_time);
                holder.detailText = (TextView) convertView.findViewById(R.id.tv_detail);
                holder.backgroundLayout = (LinearLayout) convertView.findViewById(R.id.ll_bg);
                holder.secondTimeLayout = (LinearLayout) convertView.findViewById(R.id
                        .ll_second_time);
                convertView.setTag(holder);
            } else {
                holder = (RecordViewHolder) convertView.getTag();
            }

            final PlateRecordInfo2 recordInfo = records.get(position);
            holder.inTimeText.setText(recordInfo.getStrBeginTime());

            // A nonzero waiterAccId marks a pickup record: blue background, pickup start label,
            // and a second time row only when taskStatus is 1.
            if (recordInfo.getWaiterAccId() != 0) {
                holder.inText.setText(context.getResources().getString(R.string.get_car_begin_time));
                if (recordInfo.getTaskStatus() == 1) {
                    holder.outText.setText(context.getResources().getString(R.string
                            .out_factory_end_time));
                    holder.outTimeText.setText(recordInfo.getStrEndTime());
                    holder.secondTimeLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.secondTimeLayout.setVisibility(View.GONE);
                }
                holder.backgroundLayout.setBackgroundColor(context.getResources().getColor(R
                        .color.blue_bg_tag));
                // Opens the detail screen with this one record under EXTRA_RECORD_LIST, the plate,
                // and the record's taskStatus as EXTRA_STATUS.
                holder.backgroundLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PlateRepairDetailActivity2.class);
                        intent.putExtra(EXTRA_PLATE_NO, plateNo);
                        intent.putExtra(EXTRA_RECORD_LIST, recordInfo);
                        intent.putExtra(EXTRA_STATUS, recordInfo.getTaskStatus());
                        startActivity(intent);
                    }
                });
            } else {
                // Other records get a white background and one time row, labelled in_time when
                // taskStatus is 0 and out_time for any other status.
                holder.backgroundLayout.setBackgroundColor(context.getResources().getColor(R
                        .color.white));
                holder.secondTimeLayout.setVisibility(View.GONE);
                if(recordInfo.getTaskStatus()==0){
                    holder.inText.setText(context.getResources().getString(R.string.in_time));
                }else{
                    holder.inText.setText(context.getResources().getString(R.string.out_time));
                }
            }

            holder.detailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            return convertView;
        }

        class RecordViewHolder {
            LinearLayout backgroundLayout;
            TextView inText;
            TextView inTimeText;
            LinearLayout secondTimeLayout;
            TextView outText;
            TextView outTimeText;
            TextView detailText;
        }
    }
}
