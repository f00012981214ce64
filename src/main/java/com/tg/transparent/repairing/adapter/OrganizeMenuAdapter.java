/*
 * Shows one label per node in the stack, using each node's name. Stack indexes from the first
 * pushed element, so rows appear in push order with the newest node last. The stack is held by
 * reference, so a caller that changes it directly must refresh the list itself, while
 * setHeaderNodes refreshes on its own.
 */
package com.tg.transparent.repairing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.DeviceNodeInfo;

import java.util.Stack;

/**
 * 组织机构头部索引栏adapter
 * */
public class OrganizeMenuAdapter extends BaseAdapter {

	private Context context;
	
	/**
	 * Its size is the row count, and get(i) gives the node for row i.
	 */
	private Stack<DeviceNodeInfo> headerNodes;
	
	
	public OrganizeMenuAdapter(Context context) {
		this(context, new Stack<DeviceNodeInfo>());
	}
	
	public OrganizeMenuAdapter(Context context, Stack<DeviceNodeInfo> headerNodes) {
		this.context = context;
		this.headerNodes = headerNodes;
	}

	public Stack<DeviceNodeInfo> getHeaderNodes() {
		return headerNodes;
	}

	public void setHeaderNodes(Stack<DeviceNodeInfo> headerNodes) {
		this.headerNodes = headerNodes;
		notifyDataSetChanged();
	}


	public int getCount() {
		return headerNodes.size();
	}

	public Object getItem(int i) {
		return headerNodes.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View convertView, ViewGroup parent) {
		IndexHolder indexHolder = null;
		if(convertView == null){
			indexHolder = new IndexHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.view_organize_index, null);
			indexHolder.label = (TextView)convertView.findViewById(R.id.tv_organize_index);
			convertView.setTag(indexHolder);
		}else{
			indexHolder = (IndexHolder)convertView.getTag();
		}
		// Row i shows the node i places from the bottom of the stack.
		indexHolder.label.setText(headerNodes.get(i).getName());
		return convertView;
	}

	class IndexHolder{
		TextView label;
	}
}
