/*
 * Shows recent records as rows of a name and a time taken straight from each RecentInfo, recycling
 * row views through RecentViewHolder.
 */
package com.tg.transparent.repairing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.RecentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近记录
 */
public class RecentAdapter extends BaseAdapter {
    /**
     * Held by reference; setLs replaces it and calls notifyDataSetChanged so the host rebinds.
     */
    List<RecentInfo> list;
    Context context;

    public RecentAdapter(Context context) {
        this(context, new ArrayList<RecentInfo>());
    }

    public RecentAdapter(Context context, List<RecentInfo> list) {
        this.list = list;
        this.context = context;
    }

    public List<RecentInfo> getLs() {
        return this.list;
    }

    public void setLs(List<RecentInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RecentViewHolder recentViewHolder;

        // Lookups happen only for newly inflated rows; recycled ones reuse the holder kept in the
        // tag.
        if (view == null) {
            recentViewHolder = new RecentViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.li_recent, null);
            recentViewHolder.nameView = (TextView) view.findViewById(R.id.li_tv_recent_name);
            recentViewHolder.timeView = (TextView) view.findViewById(R.id.li_tv_recent_time);

            view.setTag(recentViewHolder);
        } else {
            recentViewHolder = (RecentViewHolder) view.getTag();
        }

        RecentInfo info = list.get(i);
        // Both values are set on every bind so a recycled row never keeps another record's text.
        recentViewHolder.nameView.setText(info.getName());
        recentViewHolder.timeView.setText(info.getTime());

        return view;
    }

    class RecentViewHolder {
        TextView nameView;
        TextView timeView;
    }
}
