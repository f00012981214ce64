/*
 * Drives a list of organization nodes (organizations, stores and cameras), drawing each row's
 * icon, name, selection mark and favorite and phone buttons. Favorites are loaded, added and
 * deleted by small threads that call HttpUtil and post the reply string to favHandler. favHandler
 * parses the JSON, updates the favChecked flags on the items in orgnInfos and refreshes the list.
 * Two selection models coexist: chosenPosition marks one organization or store row, and
 * chosenInfos holds a toggled set used to check camera rows. Row layout also depends on the shared
 * static OrganizeFragment.mode, read on every setLoi and getView.
 */
package com.tg.transparent.repairing.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.OrganizeFragment;
import com.tg.transparent.repairing.entity.FavoriteInfo;
import com.tg.transparent.repairing.entity.OrganizeInfo2;
import com.tg.transparent.repairing.json.devicelist.DeviceInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.dialog.ConfirmDialog;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组织机构adapter
 * */
public class OrganizeAdapter extends BaseAdapter {

	private Context context;
	/**组织机构列表 **/
	private List<OrganizeInfo2> orgnInfos;

	/**
	 * -1 means no row is chosen. chooseItem sets it, setLoi resets it, and getView shows the check
	 * icon on the organization or store row at this position.
	 */
	private int chosenPosition = -1;

	/**点击收藏position**/
	private int favPosition ;

	/***  选择的设备信息列表(监控设备) 主要用于多选的**/
	private List<OrganizeInfo2> chosenInfos = new ArrayList<OrganizeInfo2>();
	/**是否是首次加载**/
	private boolean firstLoad;
	private int userId;
	/**数据进行收藏列表**/
	private List<FavoriteInfo> favorites = new ArrayList<FavoriteInfo>();

	public OrganizeAdapter(Context context) {
		this(context, new ArrayList<OrganizeInfo2>());
	}

	public OrganizeAdapter(Context context, List<OrganizeInfo2> orgnInfos) {
		this.context = context;
		this.orgnInfos = orgnInfos;
		// The user id is read once here, so every later favorite request is sent for the user who
		// was current when the adapter was built.
		userId = (int)TgApplication.getCurrentUser().getId();

	}

	/** 重新查询收藏后 notify**/
	public void notifyData(){
		// The result returns asynchronously as message 789, which rebuilds favorites and re-flags
		// every item before refreshing.
		new LoadFavoritesThread(userId).start();

	}

	public List<OrganizeInfo2> getLoi() {
		return orgnInfos;
	}

	public void setLoi(List<OrganizeInfo2> orgnInfos) {
		// The list is kept by reference, so favorite flags are written onto the caller's items.
		this.orgnInfos = orgnInfos;
		if(OrganizeFragment.mode == OrganizeFragment.MODE_NORMAL){
			if(!firstLoad ){
				firstLoad = true;
			}else{
				// Flags are only set to true here. For example, an item with id 7 is marked when
				// favorites holds id 7, and any flag already on an item is left as it is.
				for (int i = 0; i < orgnInfos.size(); i++) {
					for (int j = 0; j < favorites.size(); j++) {
						if(orgnInfos.get(i).getId() == favorites.get(j).getId()){
							orgnInfos.get(i).setFavChecked(true);

							LogUtil.i("orgins- id : " + favorites.get(j).getId() + " loi.get(i). " + orgnInfos.get(i).getId() + " name : " + orgnInfos.get(i).getOrgnName());
						}
					}
				}
			}

		}

		this.notifyDataSetChanged();
		// Positions from the previous list no longer apply, so the single choice is cleared.
		chosenPosition = -1;
	}

	public List<OrganizeInfo2> getChooseLoi() {
		return chosenInfos;
	}

	/**
	 * Toggles membership. A matching entry is removed, otherwise info is added, so choosing the
	 * same node twice leaves the set as it was. Cameras (DeviceInfo) match by node id and all
	 * other nodes match by getId.
	 */
	public void setChooseLoi(OrganizeInfo2 info) {
		boolean flag = false;
		if(info instanceof DeviceInfo){
			LogUtil.d("choose DeviceInfo");
			DeviceInfo deviceInfo = (DeviceInfo)info;
			for (OrganizeInfo2 temp : chosenInfos) {
				// Entries in chosenInfos that are not a DeviceInfo are skipped before the cast.
				if (temp instanceof DeviceInfo && deviceInfo.getNodeId().equals(((DeviceInfo) temp).getNodeId())){
					chosenInfos.remove(temp);
					// The break right after remove is required. Continuing a for-each over the
					// ArrayList after a removal would throw ConcurrentModificationException.
					flag = true;
					break;
				}
			}

		}else{
			LogUtil.d("choose OrganizeInfo2");

			for (OrganizeInfo2 temp : chosenInfos) {
				if (temp.getId() == info.getId()) {
					chosenInfos.remove(temp);
					flag = true;
					break;
				}
			}
		}
		if(!flag){
			chosenInfos.add(info);
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orgnInfos.size();
	}

	@Override
	public Object getItem(int i) {
		return orgnInfos.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row position doubles as the item id, so ids change whenever the list changes.
		return i;
	}

	@Override
	public View getView(final int postion, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled rows reuse their ViewHolder from the tag, which avoids inflating and looking up
		// views again.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_organize, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.list_item_iv_organize_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.list_item_tv_organize_name);
			holder.cb_fav = (ImageView) convertView
					.findViewById(R.id.li_cb_favorite);
			holder.cb_tel = (ImageView) convertView
					.findViewById(R.id.li_cb_tel);
			holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
			holder.arrowIcon = (ImageView) convertView.findViewById(R.id.list_item_iv_organize_right);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// Recycled views may still show a store row's buttons. Both are hidden first, and only the
		// store branch shows them again.
		holder.cb_fav.setVisibility(View.GONE);
		holder.cb_tel.setVisibility(View.GONE);


		// The favorite image is chosen before the type branches. It only shows on rows whose
		// branch makes cb_fav visible.
		OrganizeInfo2 info = orgnInfos.get(postion);
		/** 收藏图标 */
		if (info.isFavChecked()){
			holder.cb_fav.setImageResource(R.drawable.favorited);
		}else{
			holder.cb_fav.setImageResource(R.drawable.unfavorite);
		}

		/** 组织机构 */
		if (info.getOrgnType() == OrganizeFragment.NODE_TYPE_ORGANIZE) {
			holder.cb_fav.setVisibility(View.GONE);
			holder.cb_tel.setVisibility(View.GONE);
			holder.iv_icon.setImageResource(R.drawable.organize1);
			holder.tv_name.setText(info.getOrgnName());

			// Organization and store rows use chosenPosition for the check mark. Camera rows below
			// use chosenInfos instead.
			if (chosenPosition == postion) {
				holder.arrowIcon.setImageResource(R.drawable.check);

			} else {
				holder.arrowIcon.setImageResource(R.drawable.arrow_down_right);
			}

		} else if (info.getOrgnType() == OrganizeFragment.NODE_TYPE_STORE) {
			holder.cb_fav.setVisibility(View.VISIBLE);
			holder.cb_tel.setVisibility(View.VISIBLE);
			holder.iv_icon.setImageResource(R.drawable.store);
			holder.tv_name.setText(info.getOrgnName());
			if (chosenPosition == postion) {
				holder.arrowIcon.setImageResource(R.drawable.check);
			} else {
				holder.arrowIcon.setImageResource(R.drawable.arrow_down_right);
			}

		} else if (info.getOrgnType() == OrganizeFragment.NODE_TYPE_CAMERA && info instanceof DeviceInfo) {
			// Only items that are both camera-typed and a DeviceInfo reach this branch, since the
			// node id and online state are DeviceInfo fields.
			DeviceInfo deviceInfo = (DeviceInfo)info;

			boolean isFind = false;
			for (OrganizeInfo2 temp : chosenInfos) {
				// As in setChooseLoi, selected entries that are not a DeviceInfo are skipped.
				if (!(temp instanceof DeviceInfo)) continue;
				DeviceInfo temp2 = (DeviceInfo)temp;
				if (temp2.getNodeId().equals(deviceInfo.getNodeId())){
					isFind = true;
					break;
				}
			}

			if(isFind){
				holder.arrowIcon.setImageResource(R.drawable.check);
			}else{
				holder.arrowIcon.setImageResource(R.drawable.arrow_down_right);

			}

			/** 添加图标，判断是否在线*/
			if("yes".equals(deviceInfo.getOnline())){
				// Calling equals on the literal means a null online value falls to the offline
				// icon without an exception.
				holder.iv_icon.setImageResource(R.drawable.tab_camera_selected);
			}else{
				holder.iv_icon.setImageResource(R.drawable.tab_camera_normal);
			}
			holder.tv_name.setText(deviceInfo.getDeviceName());
			holder.cb_fav.setVisibility(View.GONE);
			holder.cb_tel.setVisibility(View.GONE);
		}

		// MODE_CHOOSE hides the favorite and phone icons for every type, overriding the type branches
		// above.
		if(OrganizeFragment.mode == OrganizeFragment.MODE_CHOOSE ){
			holder.cb_fav.setVisibility(View.GONE);
			holder.cb_tel.setVisibility(View.GONE);
		}
		// The anonymous listeners below need a final reference to the holder.
		final ViewHolder holder1 = holder;

		// Listeners are reassigned on every bind so that a recycled view's buttons act on the
		// position it shows now.
		holder.cb_tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				callPhone(postion);
			}
		});
		holder.cb_fav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// favPosition holds only the last tapped row; each reply carries the id of its own
				// item, so the handler updates the item with that id.
				favPosition = postion;
				// Add or delete is decided from the item's current flag. That flag changes only
				// when the server reply reports success in favHandler.
				OrganizeInfo2 info = orgnInfos.get(favPosition);
				int id = info.getId();

				if(info.isFavChecked()){
					new DelFavoriteThread(userId, id).start();
				}else{
					new AddFavoriteThread(userId, id).start();
				}

			}
		});

		/** 跑马灯 */
		holder.tv_name.setSelected(true);
		// The width is measured from the text just set, then compared with the laid-out view
		// width. For example, 300px of text in a 200px view scrolls as a marquee, while 150px is
		// ellipsized at the end. The setSelected(true) above is what lets a marquee run.
		final float textWidth = holder1.tv_name.getPaint().measureText(holder1.tv_name.getText().toString());
		holder.tv_name.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// The listener removes itself so it runs once per bind instead of on every later
				// layout pass.
				holder1.tv_name.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if(textWidth>holder1.tv_name.getWidth())
					holder1.tv_name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				else
					holder1.tv_name.setEllipsize(TextUtils.TruncateAt.END);
			}
		});


		return convertView;
	}

	/** 打电话*/
	private  void callPhone(final int position) {
		// The dialog shows the row's contact phone. Confirming opens the dialer with that number
		// through ACTION_DIAL, which does not place the call itself. NEW_TASK lets startActivity
		// work when context is not an Activity.
		new ConfirmDialog(context, context.getString(R.string.tip_call_title), orgnInfos.get(position).getContactPhone()){
			@Override
			public void confirmYes() {
				super.confirmYes();
				Intent callIntent = new Intent(
						Intent.ACTION_DIAL, Uri.parse("tel:"
						+ orgnInfos.get(position).getContactPhone()));
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(callIntent);
				dismiss();
			}
		}.show();

	}

	/**
	 * 选择item
	 */
	public void chooseItem(int position) {
		// Only organization and store rows show this choice. Camera rows ignore chosenPosition.
		chosenPosition = position;
		notifyDataSetChanged();

	}

	public int getChoosePosition() {
		return this.chosenPosition;
	}

	/**
	 * Matches by id rather than position, so a reply that arrives after the list changed still
	 * reaches the right item. Every item with that id is updated.
	 */
	private void setFavCheckedById(int id, boolean checked) {
		for (OrganizeInfo2 item : orgnInfos) {
			if (item.getId() == id) {
				item.setFavChecked(checked);
			}
		}
	}

	public interface ImteListener {
		void clickLlContent(int position);

		void clickTel(int position);
	}

	public class ViewHolder {
		public ImageView iv_icon;
		public TextView tv_name;
		public ImageView cb_fav;
		public ImageView cb_tel;
		public LinearLayout ll_content;
		ImageView arrowIcon;

	}

	/** 调用获取收藏 **/
	class LoadFavoritesThread extends Thread{

		int userId;

		public LoadFavoritesThread(int userId) {
			this.userId = userId;
		}

		@Override
		public void run() {
			super.run();
			String strSel =  HttpUtil.selFavoriteStore(userId);
			// The reply is passed as obj. A null reply is skipped by the handler, but the list is
			// still refreshed.
			favHandler.obtainMessage(789, strSel).sendToTarget();

		}
	}

	/** 删除收藏**/
	class DelFavoriteThread extends Thread{

		int userId;
		int favId;
		public DelFavoriteThread(int userId, int favId) {
			this.userId = userId;
			this.favId = favId;
		}

		@Override
		public void run() {
			super.run();
			String strDel =  HttpUtil.delFavoriteStore(userId, favId);
			// arg1 carries the id so the handler can find the item whatever row was tapped since.
			favHandler.obtainMessage(123, favId, 0, strDel).sendToTarget();

		}
	}

	/**
	 * Created without a Looper, this Handler binds to the thread that builds the adapter, and UI
	 * updates run there. The what codes match the threads: 456 for add, 123 for delete and 789 for
	 * load.
	 */
	private Handler favHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 456://添加收藏
					String strAdd = (String)msg.obj;
					if(strAdd != null){
						try {
							JSONObject jsonObject = new JSONObject(strAdd);
							// optInt gives 0 when "result" is absent, so such a reply takes the
							// success path.
							int result = jsonObject.optInt("result");
							String message = jsonObject.optString("message");
							if(result == 0){//收藏成功
								setFavCheckedById(msg.arg1, true);

								notifyDataSetChanged();

							}else{
								ToolUtils.showTip(context, message, true);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					break;

				case 123://删除收藏
					String strDelete = (String)msg.obj;
					if(strDelete != null){
						try {
							JSONObject jsonObject = new JSONObject(strDelete);
							int result = jsonObject.optInt("result");
							String message = jsonObject.optString("message");
							if(result == 0){//取消收藏
								setFavCheckedById(msg.arg1, false);

								notifyDataSetChanged();
							}else{
								ToolUtils.showTip(context, message, true);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					break;
				case 789://查询收藏
					String strSel = (String)msg.obj;
					if(strSel != null){
						LogUtil.i("strSel------------" + strSel);
						try {
							JSONObject jsonObject = new JSONObject(strSel);
							int result = jsonObject.optInt("result");
							String message = jsonObject.optString("message");
							if(result == 0){//查询收藏
								// If recordList is missing, getJSONArray throws before favorites
								// is replaced, so the old favorites and flags stay.
								JSONArray jsonArray = jsonObject.getJSONArray("recordList");
								favorites = new ArrayList<FavoriteInfo>();
								for (int i = 0; i < jsonArray.length(); i++) {
									FavoriteInfo info = new FavoriteInfo();
									JSONObject job = jsonArray.getJSONObject(i);
									info.setId(job.optInt("id"));
									info.setContactPhone(job.optString("contactPhone"));
									favorites.add(info);
								}
								// Unlike setLoi, this pass clears every flag first, so favorites
								// removed on the server lose their mark.
								for (int i = 0; i < orgnInfos.size(); i++) {
									orgnInfos.get(i).setFavChecked(false);
									for (int j = 0; j < favorites.size(); j++) {
										if(orgnInfos.get(i).getId() == favorites.get(j).getId()){
											orgnInfos.get(i).setFavChecked(true);
											LogUtil.i("orgins- id----222--- : " + favorites.get(j).getId() + " loi.get(i). " + orgnInfos.get(i).getId() + " name : " + orgnInfos.get(i).getOrgnName());
										}
									}
								}

							}else{
								ToolUtils.showTip(context, message, true);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// This refresh runs whatever the outcome, including a null or failed reply.
					notifyDataSetChanged();

					break;
			}
		};
	};
	/** 添加收藏 */
	class AddFavoriteThread extends Thread{
		int userId;
		int favId;
		public AddFavoriteThread(int userId, int favId) {
			this.userId = userId;
			this.favId = favId;
		}
		@Override
		public void run() {
			super.run();
			String strAdd =  HttpUtil.addFavoriteStore(userId, favId);
			// Posts what 456 with the id in arg1, handled like the delete reply but setting the
			// flag to true.
			favHandler.obtainMessage(456, favId, 0, strAdd).sendToTarget();

		}
	}

}
