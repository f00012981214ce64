/*
 * Hosts an OrganizeFragment for picking entrances in one of two modes set by the CHOOSE_TYPE
 * intent extra: stores only, with the fragment built from (1, 1), or devices with multiple
 * selection, built from (1, 2). The title, the fragment arguments and the behaviour of the back
 * and confirm buttons all branch on that flag. In device mode the fragment reports picks through
 * onChooseMultiple, which writes the chosen names into the marquee text view. In store mode the
 * back icon returns an all-stores result with id 0, and in both modes confirm hands control to the
 * fragment.
 */
package com.tg.transparent.repairing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.OrganizeInfo2;
import com.tg.transparent.repairing.json.devicelist.DeviceInfo;
import com.tg.transparent.repairing.view.MarqueeTextView;

import java.util.List;

public class ChooseEntranceStore extends BaseActivity implements View.OnClickListener ,OrganizeFragment.OnChooseMultipleListener{

    /**
     * Intent extra key for the boolean mode; when it is absent the screen runs in store mode.
     */
    public static final String CHOOSE_TYPE = "choose_type";

    public final static int REQUEST_CODE_SELECT_STORE = 2000;

    LinearLayout storeContainer;
    private ImageView leftButton;
    private TextView centerTitle, rightButton;

    private OrganizeFragment organizeFragment;

    /**
     * Organisation id returned by the back icon in store mode, sent together with the all-stores
     * label.
     */
    private final int defaultValue = 0;

    /**
     * false 只能选店铺 true 能选设备
     * */
    private boolean isChooseType = false;

    private MarqueeTextView choosedStoreText;

    private LinearLayout choosedStoreLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrance_store);
        // Must be read before initViews, which branches on it for both the title and the fragment.
        isChooseType = getIntent().getBooleanExtra(CHOOSE_TYPE, false);
        initViews();
    }

    private void initViews() {
        leftButton = (ImageView) findViewById(R.id.iv_inner_title_left);
        leftButton.setImageResource(R.drawable.back_delete);
        leftButton.setOnClickListener(this);
        centerTitle = (TextView) findViewById(R.id.tv_inner_title_center);
        if(isChooseType)
            centerTitle.setText(R.string.choose_entrance_device);
        else
            centerTitle.setText(R.string.choose_entrance_store);
        rightButton = (TextView) findViewById(R.id.tv_inner_title_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.sure);
        rightButton.setOnClickListener(this);

        storeContainer = (LinearLayout) findViewById(R.id.ll_choose_store_container);
        if(isChooseType) {
            // Only device mode registers this activity as the fragment's multiple-choice listener.
            organizeFragment = OrganizeFragment.newInstance(1, 2);
            organizeFragment.setOnChooseMultiple(this);
        }else
            organizeFragment = OrganizeFragment.newInstance(1, 1);
        // commit is asynchronous, so the fragment is not yet attached when initViews returns.
        getFragmentManager().beginTransaction().replace(R.id.ll_choose_store_container, organizeFragment).commit();
        choosedStoreText = (MarqueeTextView) findViewById(R.id.tv_choosed_store);

        choosedStoreLayout = (LinearLayout) findViewById(R.id.ll_choosed_store);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_inner_title_left:
                // Device mode closes with no result; store mode reports the all-stores choice as
                // RESULT_OK before closing.
                if(isChooseType)
                    this.finish();
                else {
                    Intent intent = new Intent();
                    intent.putExtra("orgnId", defaultValue);
                    intent.putExtra("entrance_store", getString(R.string.all_store));
                    // getActivity is BaseActivity's last-resumed screen, which is this one while
                    // its title button can be clicked.
                    getActivity().setResult(RESULT_OK, intent);
                    getActivity().finish();
                }
                break;

            case R.id.tv_inner_title_right:
                // The fragment builds and delivers the result itself; this screen only picks which
                // confirm method to call.
                if (isChooseType)
                    organizeFragment.clickSureMultiple();
                else
                    organizeFragment.clickSure();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes only when the fragment returns true; otherwise the fragment has handled back
        // and the screen stays open.
        if(organizeFragment.onBackPressed()) {
            this.finish();
        }
    }

    @Override
    public void onChooseMultiple(List<OrganizeInfo2> mOrganizeInfoList) {
        // A null or empty list hides the row of selected names.
        if(null != mOrganizeInfoList && mOrganizeInfoList.size() > 0) {
            choosedStoreLayout.setVisibility(View.VISIBLE);
            StringBuffer sb = new StringBuffer();
            for(OrganizeInfo2 info : mOrganizeInfoList) {
                // Devices show their device name and other entries their organisation name, each
                // followed by two spaces, so picks A and B give "A  B  ".
                if(info instanceof DeviceInfo) {
                    sb.append(((DeviceInfo)info).getDeviceName());
                    sb.append("  ");
                } else {
                    sb.append(info.getOrgnName());
                    sb.append("  ");
                }
            }
            choosedStoreText.setText(sb.toString());
        } else
            choosedStoreLayout.setVisibility(View.GONE);
    }
}
