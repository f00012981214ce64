/*
 * Adapts search results (RecordList items) to rows with a name, a parent name, a call icon and a
 * favorite check box, and forwards every tap to a SearchCallBack by row position. Nothing shows
 * until setList supplies a list, which replaces the old reference without being copied. The
 * favorite box always takes its state from the item's isFavChecked and never from its own state,
 * so the view only echoes the data.
 */
package com.tg.transparent.repairing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.json.searchstore.RecordList;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores found by a search, each with a call button and a favorite box. The box keeps the
 * store's state until the caller has changed it and passed the list again.
 */
public class SearchStoreAdapter extends BaseAdapter {

	private Context context;
	private SearchCallBack callBack;
	/**
	 * Starts empty so that getCount returns 0 before setList is called.
	 */
	private List<RecordList> list = new ArrayList<RecordList>();

	public SearchStoreAdapter(Context context, SearchCallBack callBack) {
		this.context = context;
		this.callBack = callBack;
	}

	public void setList(List<RecordList> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_new_search_store, null);
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_nv_content);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_nv_store_name);
			holder.parentView = (TextView) convertView.findViewById(R.id.tv_nv_store_parent);
			holder.telView = (ImageView) convertView.findViewById(R.id.iv_nv_tel);
			holder.favoriteBox = (CheckBox) convertView.findViewById(R.id.cb_nv_favorite);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listeners below can capture it. All three listeners are replaced on
		// every bind, so a recycled row always reports its current position and store.
		final RecordList store = list.get(position);
		holder.nameView.setText(store.getOrgnName());
		holder.parentView.setText(store.getOrgnParentName());
		holder.favoriteBox.setChecked(store.isFavChecked());
		holder.contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.onItemSelect(position);
			}
		});
		holder.telView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.onCallClick(position);
			}
		});
		// The box flips itself before onClick runs. The listener puts it back to the stored state
		// and sends the opposite of that state as the wished value. Example: tapping a store that
		// is not a favorite returns the box to unchecked and calls onFavoriteClick(position,
		// true).
		holder.favoriteBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CheckBox) v).setChecked(store.isFavChecked());
				callBack.onFavoriteClick(position, !store.isFavChecked());
			}
		});
		return convertView;
	}

	class ViewHolder {
		LinearLayout contentLayout;
		TextView nameView;
		TextView parentView;
		ImageView telView;
		CheckBox favoriteBox;
	}

	public interface SearchCallBack {
		void onItemSelect(int position);

		void onCallClick(int position);

		void onFavoriteClick(int position, boolean favorite);
	}
}
