/*
 * Shows the images of one visit plan as a pull-to-refresh list whose rows are time groups, each
 * holding a grid of thumbnails. A refresh or load-more posts to the list view, sets page, and
 * fetchPage starts a PicListLoadTask that requests PAGE_COUNT records for visitPlan.id at that
 * page. On success the page is added to pageImages, which groupImagesByTime regroups into
 * picsByTime by the first 16 characters of begintime. PicListAdapter then sorts those keys newest
 * first and flattens the groups into allImages. A thumbnail tap opens PicDetailActivity with
 * allImages and the tapped image's index in it.
 */
package com.tg.transparent.repairing.activity.find;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.VisitPlan;
import com.tg.transparent.repairing.entity.VisitShopImage;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.DisplayImageOptionsBuilder;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.RefreshTime;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MarqueeTextView;
import com.tg.transparent.repairing.view.pulltorefresh.interfaces.IXListViewListener;
import com.tg.transparent.repairing.view.swipemenu.PullToRefreshSwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片列表
 */
@SuppressLint("ValidFragment")
public class PicListFragment extends Fragment implements IXListViewListener{

	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_TIME = 1;

	/**
	 * Set in whichever onAttach overload the platform calls, which happens before onCreateView. It
	 * is used for inflation, tips and the stored refresh time.
	 */
	private Context context;
	
	/**
	 * 0普通 1：按时间顺序
	 */
	private int type;

	private VisitPlan visitPlan;
	private View rootView;

	private View emptyView;
	private PullToRefreshSwipeMenuListView listView;

	private PicListAdapter adapter;
	
	private LoadingDialog loadingDialog;

	/**
	 * Every record loaded since the last page-0 response, in server order. The whole list is
	 * regrouped after each page.
	 */
	private ArrayList<VisitShopImage> pageImages = new ArrayList<VisitShopImage>();
	/**
	 * Flat list of all grouped images in newest-first group order. sortAndFlatten rebuilds it, and
	 * a thumbnail tap passes it whole to the detail screen.
	 */
	private ArrayList<VisitShopImage> allImages = new ArrayList<VisitShopImage>();
	/**
	 * Replaced with a new map on every regroup; its keys are the first 16 characters of begintime.
	 */
	private HashMap<String, ArrayList<VisitShopImage>> picsByTime = new HashMap<String, ArrayList<VisitShopImage>>();
	/**
	 * Zero-based page index sent to the server. It goes back by one when a later page fails.
	 */
	private int page = 0;
	/**
	 * True when the last response held exactly PAGE_COUNT records. With PAGE_COUNT 20, a response
	 * of 20 records lets the next page be tried, while 19 means the end was reached.
	 */
	private boolean hasMore;
	public static final int PAGE_COUNT = 20;

	/**
	 * Needed so the platform can re-create the fragment; type and visitPlan then come back from
	 * the saved state in onCreate.
	 */
	public PicListFragment(){}
	public PicListFragment(int type, VisitPlan visitPlan){
		this.type = type;
		this.visitPlan = visitPlan;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){
			type = savedInstanceState.getInt("type");
			visitPlan = (VisitPlan) savedInstanceState.getSerializable("visitPlan");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
		outState.putSerializable("visitPlan", visitPlan);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view re-creations, so it is detached from any former
		// parent first. Adding a view that still has a parent throws IllegalStateException.
		if(rootView == null){
			rootView = LayoutInflater.from(context).inflate(R.layout.fragment_pic_list,container,false);
		}
		if(rootView.getParent() != null){
			ViewGroup viewGroup = (ViewGroup) rootView.getParent();
			viewGroup.removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews must run before reload, because refreshList posts through listView.
		initViews();
		reload();
	}
	
	private void initViews() {
		adapter = new PicListAdapter(context);
		listView = (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.img_list);
		listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);


		emptyView = rootView.findViewById(R.id.view_empty);
		TextView tv_tip = (TextView) rootView.findViewById(R.id.tv_tip);
		tv_tip.setText(R.string.no_data_tip_1);

		// Tapping the empty-state tip retries from page 0 and shows the loading dialog.
		tv_tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(null);
				reload();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh() {
		refreshList();
	}

	@Override
	public void onLoadMore() {
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// With no groups yet, load-more restarts at page 0 instead of asking for page 1.
				if(picsByTime.isEmpty()){
					page = 0;
				}else{
					page++;
				}
				fetchPage();
			}
		},0);
	}

	private void reload(){
		showDialog(null);
		refreshList();
	}
	private void refreshList() {
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Resetting to page 0 makes the next response replace pageImages instead of
				// appending to it.
				page = 0;
				RefreshTime.setRefreshTime(context);
				fetchPage();
			}
		},0);
	}

	private void fetchPage(){
		// The no-more-data tip applies only beyond page 0. Page 0 is always requested, so a
		// refresh can pick up new data even after the end was reached.
		if(!hasMore && page!= 0){
			ToolUtils.showTip(context,R.string.no_more_data);
			finishLoading();
		}else{
			new PicListLoadTask().execute();
		}
	}

	/**
	 * Runs on every outcome, so both indicators stop and the dialog closes whether the load
	 * succeeds or fails.
	 */
	private void finishLoading() {
		listView.setRefreshTime(RefreshTime.getRefreshTime(context));
        listView.stopRefresh();
        listView.stopLoadMore();
		dismissDialog();
	}
	private class PicListLoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return requestPage(params);
		}
		
		@Override 
		protected void onPostExecute(String json) {
			onPageLoaded(json);
		}
		
		protected String requestPage(String... params) {
			if(type == TYPE_DEFAULT){
				return HttpUtil.getVisitPicList(visitPlan.id,page,PAGE_COUNT);
			}else{
				return HttpUtil.getVisitPicList(visitPlan.id,page,PAGE_COUNT);
			}
		}
		
		protected void onPageLoaded(String json) {
			super.onPostExecute(json);
			// Indicators are stopped before parsing, so they also stop when the body is not valid
			// JSON.
			finishLoading();
			parseResponse(json);
		}
		
		private void parseResponse(String json) {
			try {
				JSONObject result = new JSONObject(json);
				// A result of 0 marks success; any other value shows the server's message as a
				// tip.
				int res = result.optInt("result");
				String msg = result.optString("message");
				if(res == 0){
					List<VisitShopImage> pageList = new ArrayList<VisitShopImage>();
					JSONArray dataArray = result.getJSONArray("recordList");
					for (int i = 0; i < dataArray.length(); i++) {
						VisitShopImage visitShopImage = new VisitShopImage();
						JSONObject dataObj = dataArray.getJSONObject(i);
						visitShopImage.id = dataObj.optInt	("id");
						visitShopImage.deviceId = dataObj.optInt ("deviceId");
						visitShopImage.device_name = dataObj.optString("deviceName");
						visitShopImage.serialNum = dataObj.optString("serialNum");
						visitShopImage.orgnId = dataObj.optInt	("orgnId");
						visitShopImage.orgnName = dataObj.optString("orgnName");
						visitShopImage.begintime = dataObj.optString("begintime");
						visitShopImage.endtime = dataObj.optString("endtime");
						visitShopImage.fileName = dataObj.optString("fileName");
						visitShopImage.fileUrl = dataObj.optString("fileUrl");
						visitShopImage.imageUrl = dataObj.optString("imageUrl");
						visitShopImage.videoUrl = dataObj.optString("videoUrl");
						visitShopImage.recordType = dataObj.optInt("recordType");
						visitShopImage.size = dataObj.optInt("name");
						pageList.add(visitShopImage);
					}

					hasMore = (pageList.size() == PAGE_COUNT);

					// Page 0 replaces the accumulated list; later pages append to it.
					if(page == 0){
						pageImages.clear();
					}
					pageImages.addAll(pageList);
					// Regroups the whole accumulated list, not only the new page, so a time group
					// split across two pages ends up as one row.
					groupImagesByTime(pageImages);

					emptyView.setVisibility((pageImages.isEmpty()? View.VISIBLE : View.GONE));
					listView.setVisibility((pageImages.isEmpty()? View.GONE : View.VISIBLE));

				}else{
					// Undoes the increment from onLoadMore so the same page is asked for next
					// time. page is never taken below 0.
					if(page > 0){
						page--;
					}
					ToolUtils.showTip(context,msg,true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON or a missing recordList lands here, and the page is rolled back
				// the same way.
				if(page > 0){
					page--;
				}
				ToolUtils.showTip(context,R.string.network_exception);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void showDialog(String msg) {
		// The instance is kept so dismissDialog can close it later.
		loadingDialog = LoadingDialog.getInstance(getActivity(), msg);
		loadingDialog.show();
	}

	public void dismissDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void groupImagesByTime(List<VisitShopImage> datas) {
		picsByTime = new HashMap<String, ArrayList<VisitShopImage>>();
		for (VisitShopImage visitImg : datas) {
			String key;
			// An image whose begintime is null or shorter than 16 characters makes substring
			// throw. The catch skips that image, so it appears in no row and not in allImages.
			try {
				key = visitImg.begintime.substring(0, 16);
			} catch (Exception e) {
				continue;
			}
			ArrayList<VisitShopImage> values;
			ArrayList<VisitShopImage> _imgs;
			// The first image of a key creates its list, and later images are appended to the
			// stored list. Order within a group therefore follows the order of datas.
			if (picsByTime.get(key) == null) {
				values = new ArrayList<VisitShopImage>();
				values.add(visitImg);
			} else {
				values = _imgs = picsByTime.get(key);
				_imgs.add(visitImg);
			}
			picsByTime.put(key, values);
		}
		// The adapter sorts the new map's keys and redraws.
		adapter.setData(picsByTime);
	}

	
	/**
	 * Each list row is one time group: the key as a heading, with that group's images in a
	 * GridView.
	 */
	public class PicListAdapter extends BaseAdapter {

		private Context context;
		private HashMap<String, ArrayList<VisitShopImage>> picsByTime;
		private ArrayList<String> timeKeys;
		
		PicListAdapter(Context context){
			this.context = context;
		}
		
		/**
		 * Only non-empty keys become rows. The map is kept by reference, so rows read the lists
		 * stored in it.
		 */
		void setData(HashMap<String, ArrayList<VisitShopImage>> picsByTime) {
			ArrayList<String> timeKeys = new ArrayList<String>();
			Iterator<Map.Entry<String, ArrayList<VisitShopImage>>> iterPics = picsByTime.entrySet().iterator();
			while (iterPics.hasNext()) {
				Map.Entry<String, ArrayList<VisitShopImage>> entryTemp = iterPics.next();
				String key = entryTemp.getKey();
				if(!TextUtils.isEmpty(key)){
					timeKeys.add(key);
				}
			}
			this.timeKeys = timeKeys;
			this.picsByTime = picsByTime;
			sortAndFlatten();
			notifyDataSetChanged();
		}

		/**
		 * Keys are compared as numbers after removing '-', ':' and spaces, and the larger number
		 * sorts first. For example, a key reduced to 1005 comes before one reduced to 930. If any
		 * key holds other characters, parseLong throws and the catch ends the method. allImages
		 * then stays empty because it was cleared first.
		 */
		private void sortAndFlatten() {
			allImages.clear();
			try {
				Collections.sort(timeKeys, new Comparator<Object>() { // 按时间从新到旧排序
					@Override
					public int compare(Object o1, Object o2) {
						long l1 = Long.parseLong(o1.toString()
								.replace("-", "").replace(":", "").replace(" ", ""));
						long l2 = Long.parseLong(o2.toString()
								.replace("-", "").replace(":", "").replace(" ", ""));
						return l1 < l2 ? 1
								: l1 == l2 ? 0 : -1;
					}
				});
				for (String key : timeKeys) {
					allImages.addAll(picsByTime.get(key));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			// Counts groups, not images; this equals the size of timeKeys as long as no key is
			// empty.
			return picsByTime == null? 0 : picsByTime.size();
		}

		@Override
		public Object getItem(int position) {
			return picsByTime == null || timeKeys == null? null : picsByTime.get(timeKeys.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_pic_list,null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			// Positions index the sorted timeKeys, so rows appear newest first.
			String timeLine = timeKeys.get(position);
			ArrayList<VisitShopImage> images = picsByTime.get(timeLine);
			holder.timeLineView.setText(timeLine);

			// The row's grid adapter is given this group's list and set on the grid again before
			// the grid height is adjusted.
			holder.gridAdapter.setImages(images);
			holder.gridView.setAdapter(holder.gridAdapter);

			//设置gridView的高度自适应
			ToolUtils.setGridViewHeightBasedOnChildren(holder.gridView);

			return convertView;
		}



		public class ViewHolder{

			TextView timeLineView;
			GridView gridView;
			PicGridAdapter gridAdapter;

			public ViewHolder(View itemView){
				timeLineView = (TextView) itemView.findViewById(R.id.tv_time_line);
				gridView = (GridView) itemView.findViewById(R.id.gv_pic);
				// Each row owns one grid adapter, kept with its recycled view.
				gridAdapter = new PicGridAdapter(context);
			}
		}
	}

	/**
	 * Fills one time group's grid. Each cell shows the device name, the begin time and a thumbnail
	 * loaded through the shared ImageLoader instance with the default display options.
	 */
	public class PicGridAdapter extends BaseAdapter{

		private Context context;
		private ArrayList<VisitShopImage> images;
		private DisplayImageOptions options;
		private ImageLoader imageLoader;

		PicGridAdapter(Context context){
			this.context = context;
			options = DisplayImageOptionsBuilder.getDefaultOptions();
			imageLoader = ImageLoader.getInstance();
		}

		void setImages(ArrayList<VisitShopImage> images){
			this.images = images;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return images == null? 0 : images.size();
		}

		@Override
		public Object getItem(int position) {
			return images == null ? null : images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_pic_grid, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			final VisitShopImage visitImg = images.get(position);
			holder.nameView.setText(visitImg.device_name);
			holder.timeView.setText(visitImg.begintime);
			imageLoader.displayImage(visitImg.imageUrl, holder.thumbnail, options);
			// The listener is set again on each bind, so a recycled cell opens the image it now
			// shows.
			holder.thumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(context,PicDetailActivity.class);
					intent.putExtra("EXTRA_VISIT_SHOP_IMAGE_LIST",allImages);

					int currentPosition = 0;
					// Looks for the first image in allImages with the same imageUrl. With no match
					// the detail screen opens at index 0, and images that share a URL all open at
					// the first one.
					for(int i=0;i<allImages.size();i++){
						VisitShopImage shopImage = allImages.get(i);
						if(images.get(position).imageUrl.equals(shopImage.imageUrl)){
							currentPosition = i;
							break;
						}
					}
					intent.putExtra("EXTRA_VISIT_CURRENT_POSITION",currentPosition);
					// The cast requires visitPlan.deviceList to be Serializable at runtime, or
					// ClassCastException is thrown on tap.
					intent.putExtra("EXTRA_VISIT_DEVICE_LIST", (Serializable) visitPlan.deviceList);
					context.startActivity(intent);
				}
			});

			// Only recordType 4 shows the play overlay; the else branch hides it again on recycled
			// cells.
			if(visitImg.recordType == 4){
				holder.playIcon.setVisibility(View.VISIBLE);
			}else{
				holder.playIcon.setVisibility(View.GONE);
			}

			return convertView;
		}

		public class ViewHolder{
			ImageView thumbnail;
			ImageView playIcon;
			TextView timeView;
			MarqueeTextView nameView;//跑马灯显示文字

			public ViewHolder(View itemView){
				thumbnail = (ImageView) itemView.findViewById(R.id.iv_shop);
				playIcon = (ImageView) itemView.findViewById(R.id.iv_play_icon);
				timeView = (TextView) itemView.findViewById(R.id.tv_time);
				nameView = (MarqueeTextView) itemView.findViewById(R.id.tv_name);
			}
		}
	}
}
