/*
 * Shows a ranking of stores by appraisal score for one template over a chosen time range: this
 * week, last week or last month. On start a background thread fetches the account's templates into
 * modelList, and the handler then picks the first template and starts a pull-to-refresh. Each
 * refresh builds a request from templateId, beginTime and endTime and fetches the report on
 * another thread. The report is parsed on the UI thread, cut to ten rows and shown through
 * AppraisalAdapter, while the title dropdown lists modelList to switch templates.
 */
package com.tg.transparent.repairing.activity;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.AppraisalReport;
import com.tg.transparent.repairing.entity.ModelInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.request.AppraisalReportRequest;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyListView;
import com.tg.transparent.repairing.view.PullToRefreshView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreEvaluationActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {

	private TextView tvTitle;
	private ImageView ivBack;
	private Drawable drawableIcon;
	private TextView tvRightTitle;
	private PopupWindow rightPopWindow;
	private LinearLayout llRightPopWindow;
	/**
	 * Filled once by parseModelList on the template thread; the dropdown's item positions are
	 * indexes into this list.
	 */
	private List<ModelInfo> modelList = new ArrayList<ModelInfo>();
	private List<String> modelNames = new ArrayList<String>();
	/**
	 * Backing data for AppraisalAdapter, replaced on each successful report load and holding at
	 * most ten entries after parsing.
	 */
	private List<AppraisalReport> reportList =  new ArrayList<AppraisalReport>();
	private LoadingDialog loadingDialog;
	/**
	 * Template sent with each report request, set from the first template after loading and then
	 * from the dropdown choice.
	 */
	private int templateId;
	private TextView tvThisWeek;
	private TextView tvLastWeek;
	private TextView tvLastMonth;
	/**
	 * Selects the date range computed by initDateRange: 1 is this week, 2 is last week, 3 is last
	 * month.
	 */
	private int timeType = 1;
	/**
	 * Both bounds are "yyyy-MM-dd HH:mm:ss" strings, start of day for beginTime and end of day for
	 * endTime, sent as they are in the report request.
	 */
	private String beginTime = "";
	private String endTime = "";
	private boolean isInit = true;
	/**
	 * Pattern "0" prints the score with no decimals, so 87.6 shows as "88".
	 */
	private DecimalFormat scoreFormat = new DecimalFormat("0");
	private MyListView lvAppraisal;
	private AppraisalAdapter adapter;
	private PullToRefreshView refreshView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_evaluation);
        
        // timeType still holds its default of 1 here, so the first report covers the current week.
        initDateRange();
        
        initViews();
        initRightPopWindow();
        
        // The dialog stays up until TemplateListThread has fetched and parsed the templates.
        showDialog(getString(R.string.loading));
        new TemplateListThread().start();
    }

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_inner_title_left);
		ivBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_inner_title_center);
		tvTitle.setText(R.string.store_rank);
		tvRightTitle = (TextView) findViewById(R.id.tv_inner_title_right);
		tvRightTitle.setVisibility(View.GONE);
		tvRightTitle.setOnClickListener(this);

		drawableIcon = getResources().getDrawable(R.drawable.icon_dropdown);
		// setCompoundDrawables draws a drawable with the bounds it already has, so they are set to
		// the icon's own size first.
		drawableIcon.setBounds(0, 0, drawableIcon.getMinimumWidth(), drawableIcon.getMinimumHeight());
		tvRightTitle.setCompoundDrawables(null, null, drawableIcon, null);
		
		refreshView = (PullToRefreshView) findViewById(R.id.dynamic_list);
		refreshView.setOnHeaderRefreshListener(this);
		
		tvLastWeek = (TextView) findViewById(R.id.tv_last_week);
		tvLastWeek.setOnClickListener(this);
		tvLastMonth = (TextView) findViewById(R.id.tv_last_month);
		tvLastMonth.setOnClickListener(this);
		tvThisWeek = (TextView) findViewById(R.id.tv_this_week);
		tvThisWeek.setOnClickListener(this);
		
		lvAppraisal = (MyListView) findViewById(R.id.lv_appraisal);
		
		adapter = new AppraisalAdapter();
		lvAppraisal.setAdapter(adapter);
		
	}
	
	public void showDialog(String message) {
		loadingDialog = LoadingDialog.getInstance(this, message);
		loadingDialog.show();
	}

	public void dissmissDialog(){
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_inner_title_left:
			finish();
			break;
		case R.id.tv_inner_title_right:
			// The dropdown only becomes reachable once the title is made visible after at least
			// one template has loaded.
			rightPopWindow.showAsDropDown(tvRightTitle, 0, 0);
			break;
		// Each tab highlights itself, clears the other two, recomputes the range for its timeType
		// and then reloads through the refresh view.
		case R.id.tv_last_month:
			tvLastMonth.setBackgroundColor(getResources().getColor(R.color.transparent_white));
			tvLastWeek.setBackgroundColor(getResources().getColor(R.color.transparent));
			tvThisWeek.setBackgroundColor(getResources().getColor(R.color.transparent));
			timeType = 3;
			initDateRange();
			refreshView.headerRefreshing();
			break;
		case R.id.tv_last_week:
			tvLastWeek.setBackgroundColor(getResources().getColor(R.color.transparent_white));
			tvLastMonth.setBackgroundColor(getResources().getColor(R.color.transparent));
			tvThisWeek.setBackgroundColor(getResources().getColor(R.color.transparent));
			timeType = 2;
			initDateRange();
			refreshView.headerRefreshing();
			break;
		case R.id.tv_this_week:
			tvThisWeek.setBackgroundColor(getResources().getColor(R.color.transparent_white));
			tvLastMonth.setBackgroundColor(getResources().getColor(R.color.transparent));
			tvLastWeek.setBackgroundColor(getResources().getColor(R.color.transparent));
			timeType = 1;
			initDateRange();
			refreshView.headerRefreshing();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Writes beginTime and endTime for the current timeType; any other value leaves the previous
	 * range unchanged.
	 */
	private void initDateRange(){
		if(timeType == 1){
			setWeekRange(new Date());
		}else if(timeType == 2){
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			// Going back seven days lands somewhere in the previous week, and setWeekRange then
			// snaps that date to its Monday-to-Sunday span.
			c.add(Calendar.DATE, -7);
			
			setWeekRange(c.getTime());
		}else if(timeType == 3){
			Calendar c = Calendar.getInstance(); 
			// Taking a month off first and then setting the day to 1 gives the first of the
			// previous month, for example 1 February when today is 15 March.
			c.add(Calendar.MONTH, -1); 
			c.set(Calendar.DAY_OF_MONTH, 1);	
	        
	        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	        
	        beginTime = df.format(c.getTime()) + " 00:00:00";
	        LogUtil.d("beginttime " + beginTime);
	        
	        Calendar ca = Calendar.getInstance();
	        // Day 0 of the current month rolls back to the last day of the previous month, so from
	        // 15 March this gives 28 or 29 February and the range covers that whole month.
	        ca.set(Calendar.DAY_OF_MONTH, 0);
	        endTime = df.format(ca.getTime()) + " 23:59:59";
	        LogUtil.d("endTime " + endTime);
		}
	}
	
	/**
	 * Treats weeks as Monday to Sunday: it steps back to the Monday on or before date and sets the
	 * range to that Monday and the Sunday six days later.
	 */
	private void setWeekRange(Date date){
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int weekday = c.get(Calendar.DAY_OF_WEEK);
        LogUtil.d("weekday " + weekday);
        // Sunday counts as the last day of the week, so it steps back six days rather than
        // forward.
        if(weekday == Calendar.SUNDAY){
          c.add(Calendar.DATE, -6);
        } else if (weekday == Calendar.MONDAY) {
          c.add(Calendar.DATE, 0);
        } else if (weekday == Calendar.TUESDAY) {
          c.add(Calendar.DATE, -1);
        } else if (weekday == Calendar.WEDNESDAY) {
          c.add(Calendar.DATE, -2);
        } else if (weekday == Calendar.THURSDAY) {
          c.add(Calendar.DATE, -3);
        } else if (weekday == Calendar.FRIDAY) {
          c.add(Calendar.DATE, -4);
        } else if (weekday == Calendar.SATURDAY) {
          c.add(Calendar.DATE, -5);
        }
        
        Date d = c.getTime();
        
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        beginTime = df.format(d) + " 00:00:00";
        LogUtil.d("beginttime " + beginTime);
        
        c.setTime(d);
        // Example: for Wednesday 12 June the start is Monday 10 June, and adding six days ends the
        // range on Sunday 16 June.
        c.add(Calendar.DATE, 6);
        endTime = df.format(c.getTime()) + " 23:59:59";
        LogUtil.d("endTime " + endTime);
        
	}
	
	/**
	 * The only caller is onHeaderRefresh, so every report load is driven through the refresh view
	 * and uses the range and template current at that moment.
	 */
	private void loadReport(){
		AppraisalReportRequest request = new AppraisalReportRequest();
		request.setAccountId(TgApplication.getCurrentUser().getId());
		request.setTempId(templateId);
		request.setOrgnId(0);
		request.setBeginTime(beginTime);
		request.setEndTime(endTime);
		
		new AppraisalReportThread(request).start();
	}
    
    class TemplateListThread extends Thread {
		@Override
		public void run() {
			super.run();
			
			// Runs off the UI thread because the HTTP call blocks; parseModelList also runs here
			// and posts its UI work to handler.
			String response = HttpUtil.getAppraisalTemplateList(TgApplication.getCurrentUser().getId());
			parseModelList(response);
			
			// Posted after parseModelList has queued message 1, so the dialog closes after the
			// first template has been applied.
			handler.post(new Runnable() {
				@Override
				public void run() {
					dissmissDialog();
				}
			});
			
		}
	}
    
    class AppraisalReportThread extends Thread {
    	AppraisalReportRequest request;
		public AppraisalReportThread(AppraisalReportRequest request) {
			this.request = request;
		}
    	
		@Override
		public void run() {
			super.run();
			
			final String response = HttpUtil.getAppraisalReport(request);
			// the list behind the adapter changes on the UI thread only
			handler.post(new Runnable() {
				public void run() {
					parseReportList(response);
				}
			});
			
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		loadReport();
	}
	
	/**
	 * Created as a field of the activity, so it runs its messages and posted runnables on the main
	 * thread; message 1 means templates are parsed, and message 2 means a report parse has
	 * finished.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				// With no templates the title stays hidden and no report is requested.
				if(modelList.size() > 0){
					templateId = modelList.get(0).getId();
					tvRightTitle.setVisibility(View.VISIBLE);
					tvRightTitle.setText(modelList.get(0).getName());
					// Starting the header refresh is what leads to the first report request,
					// through onHeaderRefresh.
					refreshView.headerRefreshing();
				}
				break;
			case 2:
				// Sent after every report parse, successful or not, so the refresh indicator
				// always stops.
				refreshView.onHeaderRefreshComplete();
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * On result "0" each record's id and name become a ModelInfo; any other result posts the
	 * server message as a tip, and an empty or null response posts a loading error.
	 */
	private void parseModelList(String response) {
		if(response != null && !response.equals("")){
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject != null) {
					String result = jsonObject.getString("result");

					if (result.equals("0")) {
						JSONArray jsonArray = jsonObject.getJSONArray("recordList");
						
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								int id = object.getInt("id");

								String name = object.getString("name");
								ModelInfo info = new ModelInfo();
								info.setId(id);
								info.setName(name);

								// Entries are only appended, never cleared, so the list holds what
								// was fetched once in onCreate.
								modelList.add(info);
								modelNames.add(info.getName());
							}
							LogUtil.d("modelList " + modelList.size());
						}

					}else{
						final String message = jsonObject.getString("message");
						handler.post(new Runnable() {
							public void run() {
								ToolUtils.showTip(StoreEvaluationActivity.this, message, true);
							}
						});
					}
				
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else{
			handler.post(new Runnable(){
				public void run() {
					ToolUtils.showTip(getActivity(), R.string.loading_error);
				}
			});
		}
		
		// Sent in every case, including a failed parse, so the handler decides on its own whether
		// any template can be used.
		handler.sendEmptyMessage(1);
		
	}
	
	/**
	 * Runs on the UI thread; a JSON error partway through the records leaves the rows read so far
	 * in reportList and still ends with message 2.
	 */
	private void parseReportList(String response) {
		if(response != null && !response.equals("")){
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject != null) {
					String result = jsonObject.getString("result");

					if (result.equals("0")) {
						JSONArray jsonArray = jsonObject.getJSONArray("recordList");
						// Cleared only on a successful result, so a failed reload keeps the
						// previous ranking on screen.
						reportList.clear();
						
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								String orgnName = object.getString("orgnName");
								Double score = object.getDouble("score");
								
								AppraisalReport report = new AppraisalReport();
								report.setOrgnName(orgnName);
								report.setScore(score);
								
								reportList.add(report);
							}
							LogUtil.d("modelList " + reportList.size());
							// keep only the first 10 entries
							while(reportList.size() > 10){
								// Removing from the end keeps the server's order, which the
								// adapter turns into rank numbers 1 to 10.
								reportList.remove(reportList.size()-1);
							}
							LogUtil.d("modelList " + reportList.size());
						}

					}else{
						final String message = jsonObject.getString("message");
						handler.post(new Runnable() {
							public void run() {
								ToolUtils.showTip(StoreEvaluationActivity.this, message, true);
							}
						});
					}
				
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else{
			handler.post(new Runnable(){
				public void run() {
					ToolUtils.showTip(getActivity(), R.string.loading_error);
				}
			});
		}
		
		handler.sendEmptyMessage(2);
		
	}
	
    public void initRightPopWindow() {
		View rightMenu = LayoutInflater.from(this).inflate(R.layout.dialog_pop_right, null);
		rightPopWindow = new PopupWindow(rightMenu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rightPopWindow.setOutsideTouchable(true);
		rightPopWindow.setFocusable(true);

		// A background drawable lets touches outside the popup dismiss it; colour 0 keeps it fully
		// transparent.
		rightPopWindow.setBackgroundDrawable(new ColorDrawable(0));
		rightPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		llRightPopWindow = (LinearLayout) rightMenu.findViewById(R.id.ll_pop_right);
		// Tapping the popup's root container closes the menu without changing the template.
		llRightPopWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rightPopWindow.dismiss();
			}
		});

		ListView lvTeamType = (ListView) rightMenu.findViewById(R.id.lv_right_pop);
		lvTeamType.setAdapter(new ModelDropdownAdapter());
		lvTeamType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				rightPopWindow.dismiss();
				
				// The clicked position matches modelList because ModelDropdownAdapter shows that
				// list in the same order.
				templateId = modelList.get(position).getId();
				tvRightTitle.setText(modelList.get(position).getName());
				refreshView.headerRefreshing();
			}
		});
	}
    
    /**
     * Lists template names for the title dropdown, reading modelList directly, and reuses rows
     * through a tag-held view holder.
     */
    class ModelDropdownAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return modelList.size();
		}

		@Override
		public Object getItem(int position) {
			return modelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DropdownViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(StoreEvaluationActivity.this).inflate(R.layout.spinner_model_type_dropdown_item, null);
				holder = new DropdownViewHolder();
				holder.tvItem = (TextView) convertView.findViewById(R.id.tv_item);
				convertView.setTag(holder);
			}else{
				holder = (DropdownViewHolder) convertView.getTag();
			}
			
			holder.tvItem.setText(modelList.get(position).getName());
			
			return convertView;
		}
		
		class DropdownViewHolder{
			TextView tvItem;
		}
    	
    }
    
    /**
     * Renders one ranked row per reportList entry with its rank, store name, rounded score and a
     * progress bar.
     */
    class AppraisalAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return reportList.size();
		}

		@Override
		public Object getItem(int position) {
			return reportList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppraisalViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_appraisal, null);
				holder = new AppraisalViewHolder();
				holder.tvAppraisalName = (TextView) convertView.findViewById(R.id.tv_appraisal_name);
				holder.tvAppraisalScore = (TextView) convertView.findViewById(R.id.tv_appraisal_score);
				holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
				holder.pbAppraisal = (ProgressBar) convertView.findViewById(R.id.ps_line);
				
				convertView.setTag(holder);
			}else{
				holder = (AppraisalViewHolder) convertView.getTag();
			}
			
			// Rank is the row position plus one, since the list stays in the order the server
			// returned.
			holder.tvNum.setText("" + (position + 1));
			holder.tvAppraisalName.setText(reportList.get(position).getOrgnName());
			holder.tvAppraisalScore.setText("" + scoreFormat.format(reportList.get(position).getScore()));
			// The cast drops the fraction, so a score of 87.6 fills the bar to 87 while the text
			// shows 88.
			holder.pbAppraisal.setProgress((int) reportList.get(position).getScore());
			
			return convertView;
		}
		
		class AppraisalViewHolder{
			TextView tvAppraisalName;
			TextView tvAppraisalScore;
			TextView tvNum;
			ProgressBar pbAppraisal;
		}
		
    }
    
}
