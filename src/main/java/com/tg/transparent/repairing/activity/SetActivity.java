/*
 * Settings menu: the title back button closes the screen, and each row opens its own screen with a
 * fresh Intent in onClick. Station management first goes through an organization chooser when more
 * than one organization exists and none is selected. Logout clears the selected organization and
 * returns to the login screen.
 */
package com.tg.transparent.repairing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.utils.TgApplication;

import java.util.ArrayList;
import java.util.List;

public class SetActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * 上下文
     */
    private Context context;

    /**
     * icon图标
     */
    private List<Integer> iconIds = new ArrayList<Integer>();

    /**
     * 标题文本
     */
    private List<Integer> titleIds = new ArrayList<Integer>();

    private List<Intent> intents = new ArrayList<Intent>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        // context must be set before initData, because the Intents built there need it.
        context = this;
        initData();
        bindListeners();
    }

    private void bindListeners() {
        ImageView titleBackImage = (ImageView) findViewById(R.id.iv_inner_title_left);
        TextView titleText = (TextView) findViewById(R.id.tv_inner_title_center);
        titleText.setText(R.string.set);
        titleBackImage.setOnClickListener(this);
        LinearLayout stationLayout = (LinearLayout) findViewById(R.id.ll_station_manage);
        stationLayout.setOnClickListener(this);

        LinearLayout infoLayout = (LinearLayout) findViewById(R.id.ll_personal_info);
        infoLayout.setOnClickListener(this);

        LinearLayout versionLayout = (LinearLayout) findViewById(R.id.ll_version_info);
        versionLayout.setOnClickListener(this);

        LinearLayout aboutLayout = (LinearLayout) findViewById(R.id.ll_about);
        aboutLayout.setOnClickListener(this);

        LinearLayout pictureLayout = (LinearLayout) findViewById(R.id.ll_photo);
        pictureLayout.setOnClickListener(this);

        LinearLayout videoLayout = (LinearLayout) findViewById(R.id.ll_video);
        videoLayout.setOnClickListener(this);

        Button logoutButton = (Button) findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(this);

    }

    /**
     * 初始化数据
     */
    public void initData() {
        // iconIds, titleIds and intents are filled in parallel, so index i of each describes the
        // same entry: station management, personal info, version and about, in that order.
        intents.clear();
        iconIds.add(R.drawable.icon_set_station);
        titleIds.add(R.string.station_manage);
        intents.add(new Intent(context, StationManageActivity.class));

        iconIds.add(R.drawable.icon_set_personal_info);
        titleIds.add(R.string.personal_info);
        intents.add(new Intent(context, PersonInfoActivity.class));

        iconIds.add(R.drawable.icon_set_version);
        titleIds.add(R.string.version_info);
        intents.add(new Intent(context, VersionActivity.class));

        iconIds.add(R.drawable.icon_set_about);
        titleIds.add(R.string.about);
        intents.add(new Intent(context, AboutActivity.class));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.iv_inner_title_left:
                finish();
                break;

            case R.id.btn_logout:
                logout();
                break;

            case R.id.ll_station_manage:
                // Example: with 3 organizations and organ id 0, the chooser opens with type_set.
                // With one organization, or one already chosen, the station list opens directly
                // for the current organ id.
                if (TgApplication.getOrgansCount() > 1 && TgApplication.getOrganId() == 0) {
                    Intent intent = new Intent(context, OrgnProcessActivity.class);
                    intent.putExtra("type_set", true);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, StationManageActivity.class);
                    intent.putExtra("extra_click", true);
                    intent.putExtra("extra_organ_id", TgApplication.getOrganId());
                    context.startActivity(intent);
                }
                break;

            case R.id.ll_personal_info:
                startActivity(new Intent(SetActivity.this, PersonInfoActivity.class));
                break;

            case R.id.ll_version_info:
                startActivity(new Intent(SetActivity.this, VersionActivity.class));
                break;

            case R.id.ll_about:
                startActivity(new Intent(SetActivity.this, AboutActivity.class));
                break;

            case R.id.ll_photo:
                startActivity(new Intent(SetActivity.this, ImageListActivity.class));
                break;

            case R.id.ll_video:
                startActivity(new Intent(SetActivity.this, VideoListActivity.class));
                break;
        }
    }

    private void logout() {
        // Resetting the organ id to 0 means the next station-management visit asks for an
        // organization again when there is more than one. LoginActivity closes the other screens
        // through ActivityManager.logout().
        TgApplication.setOrganId(0);
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP finishes the activities above an existing LoginActivity in the task and brings
        // it to the front. Without one, a new LoginActivity starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
