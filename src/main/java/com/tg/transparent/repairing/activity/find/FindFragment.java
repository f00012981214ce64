/*
 * Shows a set of feature icons, showing or hiding some of them by the current user's role type.
 * Each tap is routed either to an activity or, for live patrol, to the host activity through
 * CreateEventCallback. The host is captured in onAttach(Activity) as context, callback and a
 * PreferencesHelper, so the views and clicks rely on attachment happening first. When the fragment
 * is hidden, it records the current time in preferences. initData builds four index-aligned lists
 * describing the entries for the current role.
 */
package com.tg.transparent.repairing.activity.find;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.StoreEvaluationActivity;
import com.tg.transparent.repairing.activity.TabFragment;
import com.tg.transparent.repairing.utils.PreferencesHelper;
import com.tg.transparent.repairing.utils.TgApplication;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class FindFragment extends TabFragment implements View.OnClickListener {

    private Context context;
    /**
     * The host activity, cast in onAttach; it handles the live-patrol tap.
     */
    private CreateEventCallback callback;
    private ImageView shopVisitIcon;
    private ImageView shakeVisitIcon;
    private ImageView livePatrolIcon;
    private ImageView findRankIcon;

    private ImageView eventCenterIcon;
    private PreferencesHelper preferences;
    /**
     * backgroundIds, iconIds, titleIds and intents are parallel lists: index i of each describes
     * the same entry.
     */
    private List<Integer> backgroundIds = new ArrayList<Integer>();
    private List<Integer> iconIds = new ArrayList<Integer>();
    private List<Integer> titleIds = new ArrayList<Integer>();
    private List<Intent> intents = new ArrayList<Intent>();
    private LinearLayout shopVisitLayout;
    private LinearLayout shakeVisitLayout;
    private LinearLayout livePatrolLayout;
    private LinearLayout findRankLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // Throws ClassCastException if the host activity does not implement CreateEventCallback.
        callback = (CreateEventCallback) activity;
        preferences = new PreferencesHelper(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout_ attributes on the layout's root element are not
        // applied.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tab3, null);
        shopVisitIcon = (ImageView) rootView.findViewById(R.id.iv_shop_visit);
        shakeVisitIcon = (ImageView) rootView.findViewById(R.id.iv_shake_visit);
        livePatrolIcon = (ImageView) rootView.findViewById(R.id.iv_live_patrol);
        findRankIcon = (ImageView) rootView.findViewById(R.id.iv_find_rank);
        eventCenterIcon = (ImageView) rootView.findViewById(R.id.iv_event_center);

        shopVisitIcon.setOnClickListener(this);
        shakeVisitIcon.setOnClickListener(this);
        livePatrolIcon.setOnClickListener(this);
        findRankIcon.setOnClickListener(this);
        eventCenterIcon.setOnClickListener(this);

        shopVisitLayout = (LinearLayout) rootView.findViewById(R.id.ll_shop_visit);
        shakeVisitLayout = (LinearLayout) rootView.findViewById(R.id.ll_shake_visit);
        livePatrolLayout = (LinearLayout) rootView.findViewById(R.id.ll_live_patrol);
        findRankLayout = (LinearLayout) rootView.findViewById(R.id.ll_find_rank);

        // only role types 20 and 2 see the visit, patrol and rank entries
        if (TgApplication.getCurrentUser().getRoleType() == 20 || TgApplication.getCurrentUser().getRoleType() == 2) {
            shopVisitLayout.setVisibility(View.VISIBLE);
            shakeVisitLayout.setVisibility(View.VISIBLE);
            livePatrolLayout.setVisibility(View.VISIBLE);
            findRankLayout.setVisibility(View.VISIBLE);
        } else {
            // The event-center icon is not toggled here, so its visibility does not depend on the
            // role.
            shopVisitLayout.setVisibility(View.GONE);
            shakeVisitLayout.setVisibility(View.GONE);
            livePatrolLayout.setVisibility(View.GONE);
            findRankLayout.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the hide transition is recorded, storing System.currentTimeMillis() under
        // event_message_id_last_time.
        if (hidden) {
            preferences.put("event_message_id_last_time", System.currentTimeMillis());
        }
    }

    public void initData() {
        intents.clear();
        // For role types 20 and 2 the order becomes shop visit, live patrol, event center, store
        // rank, shake to visit (five entries); any other role gets the single event-center entry.
        if (TgApplication.getCurrentUser().getRoleType() == 20 || TgApplication.getCurrentUser().getRoleType() == 2) {
            backgroundIds.add(R.drawable.btn_find_red);
            iconIds.add(R.drawable.icon_shop_visit);
            titleIds.add(R.string.shop_visit);
            intents.add(new Intent(context, ShopVisitActivity.class));

            backgroundIds.add(R.drawable.btn_find_blue);
            iconIds.add(R.drawable.icon_live_patrol);
            titleIds.add(R.string.live_patrol);
            // The live-patrol entry's intent opens EventCenterActivity.
            intents.add(new Intent(context, EventCenterActivity.class));
        }
        backgroundIds.add(R.drawable.btn_find_yellow);
        iconIds.add(R.drawable.icon_event_center);
        titleIds.add(R.string.event_center);
        intents.add(new Intent(context, EventCenterActivity.class));

        if (TgApplication.getCurrentUser().getRoleType() == 20 || TgApplication.getCurrentUser().getRoleType() == 2) {
            backgroundIds.add(R.drawable.btn_find_green);
            iconIds.add(R.drawable.icon_find_rank);
            titleIds.add(R.string.store_rank);
            intents.add(new Intent(context, StoreEvaluationActivity.class));

            backgroundIds.add(R.drawable.btn_find_red);
            iconIds.add(R.drawable.icon_shake_visit);
            titleIds.add(R.string.shake_to_visit);
            intents.add(new Intent(context, ShakeActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped icon; the five ids match the icons given this
        // listener in onCreateView.
        switch (v.getId()) {
            case R.id.iv_shop_visit:
                startActivity(new Intent(context, ShopVisitActivity.class));
                break;
            case R.id.iv_event_center:
                startActivity(new Intent(context, EventCenterActivity.class));
                break;
            case R.id.iv_live_patrol:
                // Live patrol is handed to the host activity rather than starting an activity
                // here; the null check skips the tap if the callback was never set.
                if (callback != null) {
                    callback.onClickCreateEvent();
                }
                break;
            case R.id.iv_find_rank:
                startActivity(new Intent(context, StoreEvaluationActivity.class));
                break;
            case R.id.iv_shake_visit:
                startActivity(new Intent(context, ShakeActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Implemented by the host activity, which onAttach casts to this type.
     */
    public interface CreateEventCallback {
        public abstract void onClickCreateEvent();
    }
}
