/*
 * Lists organizations as rows whose names are indented by level and show a device count. Each row
 * hosts a nested MyListView of child organizations backed by its own OrgnManageAdapter. Tapping a
 * row header flips that item's isShow flag, which decides whether the nested list shows on the
 * next bind. If the organization has devices, the tap also opens VideoManageActivity with them.
 * Tapping a child that has devices opens the same activity with the child's devices.
 */
package com.tg.transparent.repairing.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.VideoManageActivity;
import com.tg.transparent.repairing.entity.OrgnInfo;
import com.tg.transparent.repairing.view.MyListView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class OrgnChildAdapter extends BaseAdapter{
	Context context;
	List<OrgnInfo> orgnList;
	/**
	 * A new adapter is assigned on every bind of a row with children, so this field only holds the
	 * last one created.
	 */
	OrgnManageAdapter childAdapter;

	public OrgnChildAdapter(Context context){
		this(context,new ArrayList<OrgnInfo>());
	}
	public OrgnChildAdapter(Context context, List<OrgnInfo> orgnList){
		this.orgnList=orgnList;
		this.context=context;
	}
	public List<OrgnInfo> getLs() { return orgnList; }

	public void setLs(List<OrgnInfo> ls) {this.orgnList = ls;notifyDataSetChanged();}

	@Override
	public int getCount() {
		return orgnList.size();
	}

	@Override
	public Object getItem(int item) {
		return orgnList.get(item);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder holder=null;
		if (convertView==null){
			holder=new ItemHolder();
			convertView =LayoutInflater.from(context).inflate(R.layout.item_orgn_manage,null);
			holder.nameNumLayout=(LinearLayout)convertView.findViewById(R.id.ll_orgn_name_num);
			holder.storeList=(MyListView)convertView.findViewById(R.id.lv_orgn_store);
			holder.nameText=(TextView)convertView.findViewById(R.id.tv_orgn_name);
			holder.numText=(TextView)convertView.findViewById(R.id.tv_orgn_num);
			convertView.setTag(holder);
		}else {
			holder=(ItemHolder)convertView.getTag();
		}
		// Level 1 gets no indent, and each extra level adds one unit. For example, level 3
		// prepends two units, while level 0 or below leaves the loop unrun.
		holder.nameText.setText(getIndent(orgnList.get(position).getLevel()-1)+orgnList.get(position).getOrgnName());
		// The count is made a string because setText with an int would be read as a resource id.
		holder.numText.setText(orgnList.get(position).getDevCount() + "");

		if (orgnList.get(position).getChildOrgn()==null || orgnList.get(position).getChildOrgn().size()<=0){
			holder.storeList.setVisibility(View.GONE);
		}else{
			if (orgnList.get(position).getChildOrgn().size()>0){
				// A fresh child adapter per bind means the nested list always shows this row's
				// children, even in a recycled view.
				childAdapter=new OrgnManageAdapter(context);
				childAdapter.setLs(orgnList.get(position).getChildOrgn());
				holder.storeList.setVisibility(View.VISIBLE);
				holder.storeList.setAdapter(childAdapter);
			}else {
				holder.storeList.setVisibility(View.GONE);
			}


		}
		// This overrides the visibility set above: the nested list shows only when the row is
		// expanded and has children. A null getChildOrgn() counts as having no children.
		if (orgnList.get(position).isShow() && orgnList.get(position).getChildOrgn()!=null && orgnList.get(position).getChildOrgn().size()>0){
			holder.storeList.setVisibility(View.VISIBLE);
		}else{
			holder.storeList.setVisibility(View.GONE);
		}

		//设置点击ListView子项事件
		holder.storeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {
				LogUtil.d("----------------onItemClick "+childPosition);

				// The outer position picks the organization and childPosition the child row in the
				// nested list.
				if (orgnList.get(position).getChildOrgn().get(childPosition).getDeviceInfos()!=null && orgnList.get(position).getChildOrgn().get(childPosition).getDeviceInfos().size()>0){
					Intent intent = new Intent(context, VideoManageActivity.class);
					// The title extra is the outer organization's name, not the child's.
					intent.putExtra("is_search", orgnList.get(position).getChildOrgn().get(childPosition).getDeviceInfos());
					intent.putExtra("name",orgnList.get(position).getOrgnName());
					context.startActivity(intent);
				}

			}
		});

		//如果没有门店，背景不变
		if (orgnList.get(position).getChildOrgn()==null || orgnList.get(position).getChildOrgn().size()==0){
			holder.nameNumLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
			holder.numText.setTextColor(context.getResources().getColor(R.color.black));
		}else {
			holder.nameNumLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
			holder.numText.setTextColor(context.getResources().getColor(R.color.black));
		}

		//点击显示隐藏
		holder.nameNumLayout.setTag(position);
		// The tag is reset on every bind, so the click handler reads the row this view shows now.
		final ItemHolder holderRef=holder;
		holder.nameNumLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Expansion state is stored on the item itself, so it survives view recycling.
				// Refreshing rebuilds the rows with the nested list shown or hidden.
				orgnList.get(position).setShow(!orgnList.get(position).isShow());
				notifyDataSetChanged();

				// Since the tag was set in the same bind as position, position1 equals position
				// here.
				int position1 = (int)holderRef.nameNumLayout.getTag();   //获取当前被点击的Item序号
				LogUtil.d("----position "+position1);

				if (orgnList.get(position1).getDeviceInfos()!=null){
					if (orgnList.get(position1).getDeviceInfos().size()>0){
						Intent intent = new Intent(context, VideoManageActivity.class);
						intent.putExtra("is_search", orgnList.get(position1).getDeviceInfos());
						intent.putExtra("name",orgnList.get(position1).getOrgnName());
						context.startActivity(intent);
					}
				}



			}
		});


		return convertView;
	}

	class ItemHolder{
		LinearLayout nameNumLayout;
		MyListView storeList;
		private TextView nameText;
		private TextView numText;
	}

	//等级缩进
	private String getIndent(int level){
		// Builds the prefix by repeated string concatenation, one unit per level.
		String result ="";
		for(int i=0;i<level;i++){
			result +=indentUnit();
		}
		return result;
	}

	private String indentUnit(){
		// One ideographic (full-width) space per level, so indents line up with the width of
		// full-width characters.
		return "　";
	}
}
