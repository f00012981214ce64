/*
 * Shows EventType entries as 30dp-high toggle cells built in code and keeps the selection as a
 * list of type ids turned into strings. getView draws each cell pressed or normal by whether its
 * id is in selectedIds, and each cell's click listener flips its background and text color and
 * adds or removes the id. getSelectList returns that same list object, so callers see later
 * toggles and any edits they make change what getView draws. setList replaces the types but keeps
 * the selection.
 */
package com.tg.transparent.repairing.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.EventType;
import com.tg.transparent.repairing.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class EventTypeGridViewAdapter extends BaseAdapter {

	private List<EventType> types = new ArrayList<>();
	/**
	 * Ids are stored as strings, e.g. id 7 is kept as "7"; contains and remove rely on String
	 * equality.
	 */
	private List<String> selectedIds = new ArrayList<>();

	/**
	 * The same two Drawable objects are set on every cell; onClick tells a cell's state by
	 * comparing its background to pressedBackground by identity.
	 */
	private Drawable normalBackground;
	private Drawable pressedBackground;

	private Context context;

	public EventTypeGridViewAdapter(Context context){
		this.context = context;
		normalBackground = context.getResources().getDrawable(R.drawable.choose_event_normal);
		pressedBackground = context.getResources().getDrawable(R.drawable.choose_event_press);
	}

	public List<String> getSelectList(){
		return selectedIds;
	}

	public void setList(List<EventType> types){
		this.types = types;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * No view is recycled: each call builds a fresh cell, whose look is set from the stored
	 * selection.
	 */
	@SuppressLint({ "InflateParams", "ViewHolder" })
	@Override
	public View getView(int arg0, View view, ViewGroup arg2) {

        // Converts 30dp to pixels for the screen's density.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 30f));

        LinearLayout typeLayout = new LinearLayout(context);
        typeLayout.setGravity(Gravity.CENTER);
        typeLayout.setOrientation(LinearLayout.VERTICAL);
        typeLayout.setLayoutParams(params);
        typeLayout.setBackground(normalBackground);

		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(13f);
		text.setTextColor(context.getResources().getColor(R.color.gray_3));
		text.setText(types.get(arg0).typeName);
		// A cell starts normal and is switched to pressed only when its id is already selected.
		if(selectedIds.contains(types.get(arg0).id + "")){
			typeLayout.setBackground(pressedBackground);
			text.setTextColor(context.getResources().getColor(R.color.white));
		}

		typeLayout.addView(text);

		typeLayout.setOnClickListener(new TypeClickListener(arg0, typeLayout, text));
		return typeLayout;
	}
	
	private class TypeClickListener implements View.OnClickListener{

		private int position;
        private View layout;
        private TextView label;

		TypeClickListener(int position, View view, TextView text){
			this.position = position;
            this.layout = view;
            this.label = text;
		}
		
		@Override
		public void onClick(View v) {
            // Reference comparison works because the only backgrounds given to these cells are the
            // two shared drawables.
            if(layout.getBackground() == pressedBackground){
                layout.setBackground(normalBackground);
                label.setTextColor(context.getResources().getColor(R.color.gray_3));
				// remove(Object) drops the first string equal to this id.
				selectedIds.remove(types.get(position).id + "");
            }else{
            	layout.setBackground(pressedBackground);
                label.setTextColor(context.getResources().getColor(R.color.white));
				selectedIds.add(types.get(position).id + "");
            }
		}
	}
}
