/*
 * Shows repair-task statistics for the TYPE_CHECK_OWN or TYPE_CHECK_ALL scope, together with a
 * live clock. onCreateView binds the views, posts one clock message and starts a Timer. The
 * Timer's task sleeps in one-second steps and posts to the fragment's Handler every 30 ticks, and
 * the Handler writes date, time and weekday into the clock view. getRepairTaskAnalysisStat builds
 * a date range from monthMode and runs a StatsLoaderTask, whose handleResult fills the views, the
 * shared RepairTaskStat, the car listener and the application's organId. pauseTimer and
 * resumeTimer gate the timer loop through the paused flag, and onDestroyView stops the timer.
 */
package com.tg.transparent.repairing.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.OrgnManageActivity;
import com.tg.transparent.repairing.activity.StationUseRateActivity;
import com.tg.transparent.repairing.entity.RepairTaskStat;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.PullToRefreshView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnDataFragment extends Fragment implements View.OnClickListener{

    /**
     * Values for dataType: they choose the background in onCreateView, the request type in
     * getRepairTaskAnalysisStat and the bottom layout's visibility in handleResult.
     */
    public static final int TYPE_CHECK_OWN = 0;
    public static final int TYPE_CHECK_ALL = 1;
    private final int typeAll = 1;
    /**
     * Message code for a clock update, sent by onCreateView, resumeTimer and the timer loop.
     */
    private final int typeOwn = 2;
    private TextView currentTimeView;
    private TextView dayMonthView,storeNumView,videoNumView,onlineRateView,outFactoryView,
            finishedView, repairView,carNumView,useRateView,processCountView;
    private LinearLayout bottomLayout,dataLayout;
    private int dataType;
    /**
     * When true, the request covers today only; when false, it runs from the first of this month
     * to today. onClick toggles it.
     */
    private boolean monthMode=true;
    /**
     * Last parsed stats. onClick reads its organId for the use-rate screen, so before any load it
     * holds a fresh RepairTaskStat's values.
     */
    private RepairTaskStat repairTaskStat=new RepairTaskStat();
    private LoadingDialog loadingDialog;
    private PullToRefreshView refreshView;
    private Context activity;
    /**
     * Static, so every instance shares one counter, and with two pages alive both timer loops add
     * to it. stopTimer resets it to 0.
     */
    private static int tickCounter=0;
    private static int refreshThreshold=30;
    /**
     * Milliseconds: the timer task first runs after 1 s and then once per second, but a run only
     * loops while paused is false.
     */
    private static int timerDelay=1*1000;
    private static int timerPeriod=1*1000;
    private Timer timer;
    private TimerTask timerTask;
    private boolean paused=false;
    private boolean refreshEnabled=true;
    private Handler handler;
    /**
     * Minute precision for the clock, so a refresh about every 30 s keeps the shown time at most
     * about 30 s behind.
     */
    SimpleDateFormat timeFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    /**
     * Keeps type in dataType. onSaveInstanceState saves it because recreation by the system goes
     * through the no-argument constructor.
     */
    public OwnDataFragment(int type)
    {
        super();
        this.dataType= type;
        // A Handler made without a Looper is bound to the constructing thread's Looper, so clock
        // messages sent from the timer thread run setText on that thread.
        handler=new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what == typeOwn is handled, and sendMessage is only ever called with
                // typeOwn. Any other value is ignored.
                switch (msg.what){
                    case typeOwn:
                        Calendar calendar=Calendar.getInstance();
                        calendar.setTime(new Date());
                        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); for example, a
                        // Wednesday gives 4, and the chain below appends the matching weekday name
                        // after a space.
                        int weekDay=calendar.get(Calendar.DAY_OF_WEEK);
                        String time=timeFormat.format(calendar.getTime());

                        if(weekDay==1){
                            time+=" 星期天";
                        }else if(weekDay==2){
                            time+=" 星期一";
                        }else if(weekDay==3){
                            time+=" 星期二";
                        }else if(weekDay==4){
                            time+=" 星期三";
                        }else if(weekDay==5){
                            time+=" 星期四";
                        }else if(weekDay==6){
                            time+=" 星期五";
                        }else if(weekDay==7){
                            time+=" 星期六";
                        }

                        LogUtil.d("--------time "+time);

                        // Null until onCreateView binds the view, and a message can arrive before
                        // that, for example from resumeTimer called by the parent pager.
                        if(currentTimeView!=null)
                            currentTimeView.setText(time);


                        break;

                }


            }
        };
    }
    /**
     * No-argument constructor, used when the system recreates the page; onCreateView then takes
     * dataType back from the saved state, and it is 0, TYPE_CHECK_OWN, otherwise.
     */
    public OwnDataFragment()
    {
        // Builds the same clock Handler as the one-argument constructor, bound to the constructing
        // thread's Looper.
        handler=new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case typeOwn:
                        Calendar calendar=Calendar.getInstance();
                        calendar.setTime(new Date());
                        int weekDay=calendar.get(Calendar.DAY_OF_WEEK);
                        String time=timeFormat.format(calendar.getTime());

                        if(weekDay==1){
                            time+=" 星期天";
                        }else if(weekDay==2){
                            time+=" 星期一";
                        }else if(weekDay==3){
                            time+=" 星期二";
                        }else if(weekDay==4){
                            time+=" 星期三";
                        }else if(weekDay==5){
                            time+=" 星期四";
                        }else if(weekDay==6){
                            time+=" 星期五";
                        }else if(weekDay==7){
                            time+=" 星期六";
                        }

                        LogUtil.d("--------time "+time);

                        if(currentTimeView!=null)
                            currentTimeView.setText(time);


                    break;

                }


            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_own_data,container,false);
        activity=getActivity();
        // The key must match the one written in onSaveInstanceState.
        if(savedInstanceState!=null)
            dataType=savedInstanceState.getInt("dataType");

        dayMonthView=(TextView)v.findViewById(R.id.tv_day_month);
        dayMonthView.setOnClickListener(this);
        storeNumView=(TextView)v.findViewById(R.id.tv_store_num);
        storeNumView.setOnClickListener(this);
        videoNumView=(TextView)v.findViewById(R.id.tv_video_num);
        videoNumView.setOnClickListener(this);
        onlineRateView=(TextView)v.findViewById(R.id.tv_online_rate);
        outFactoryView=(TextView)v.findViewById(R.id.tv_out_factory);
        finishedView=(TextView)v.findViewById(R.id.tv_finished);
        repairView=(TextView)v.findViewById(R.id.tv_repair);
        carNumView=(TextView)v.findViewById(R.id.tv_car_num);
        useRateView=(TextView)v.findViewById(R.id.tv_use_rate);
        useRateView.setOnClickListener(this);
        bottomLayout=(LinearLayout)v.findViewById(R.id.ll_data_bottom);
        dataLayout=(LinearLayout)v.findViewById(R.id.ll_data);
        // Any value other than TYPE_CHECK_OWN gets the bg_all background.
        if(dataType==TYPE_CHECK_OWN){
            dataLayout.setBackgroundResource(R.drawable.bg_own);
        }else{
            dataLayout.setBackgroundResource(R.drawable.bg_all);
        }

        currentTimeView =(TextView)v.findViewById(R.id.tv_current_time);

        processCountView=(TextView)v.findViewById(R.id.tv_processCount);

        // Fills the clock at once, since the timer loop first posts only after about 30 one-second
        // ticks.
        sendMessage(typeOwn);
        // startTimer stops any earlier timer first, so building the view again leaves a single
        // timer running.
        startTimer();
        return v;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_day_month:
                // Flipping monthMode changes the range that getRepairTaskAnalysisStat builds, so
                // the data is reloaded with a loading dialog straight afterwards.
                if(monthMode){
                    monthMode=false;
                    dayMonthView.setText(R.string.change_day);
                }else{
                    monthMode=true;
                    dayMonthView.setText(R.string.change_month);
                }
                refreshData();
                break;
            case R.id.tv_use_rate:
                Intent intent=null;
                intent=new Intent(activity,StationUseRateActivity.class);
                // organId comes from the last successful load; type_date is 0 while monthMode is
                // true and 1 otherwise.
                intent.putExtra("organId",repairTaskStat.organId);
                if(monthMode){
                    intent.putExtra("type_date",0);
                }else{
                    intent.putExtra("type_date",1);
                }
                activity.startActivity(intent);
                break;

            case R.id.tv_video_num:
                // The management screen opens only when TgApplication.autoLookVideo() returns
                // true; otherwise a hint is shown.
                if(TgApplication.autoLookVideo())
                startActivity(new Intent(activity, OrgnManageActivity.class));
                else
                    ToolUtils.showTip(activity, R.string.hint_no_auto);
                break;

            default:
                break;
        }

    }

    /**
     * 开启计时器
     */
    private void startTimer() {
        // After stopTimer both fields are null, so a new Timer and task are always built here; a
        // cancelled Timer or TimerTask cannot be scheduled again.
        stopTimer();
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {

                @Override
                public void run() {
                    // This loop runs inside a single scheduled execution and returns once paused
                    // or once stopTimer has dropped this task. The one-second periodic schedule
                    // therefore only matters after paused has ended a run. Thirty one-second
                    // sleeps, with refreshThreshold 30, give one clock update about every 30
                    // seconds.
                    while (!paused && timerTask == this) {
                        try {
                            Thread.sleep(1000);
                            tickCounter++;
                            if (tickCounter >= refreshThreshold) {
                                sendMessage(typeOwn);
                                tickCounter = 0;
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                }
            };
        }
        // Runs the task after timerDelay and then every timerPeriod; a run that finds paused set
        // returns at once.
        if ((timer != null) && (timerTask != null))
            timer.schedule(timerTask, timerDelay, timerPeriod);
    }


    /**
     * 分发下一次逻辑
     *
     * @param what
     */
    public void sendMessage(int what) {
        if (handler != null) {
            // Takes a pooled Message aimed at handler with only what set, which is all the Handler
            // reads.
            Message msg = Message.obtain(handler, what);
            handler.sendMessage(msg);
        }
    }

    /**
     * 停止计时器
     */
    public void stopTimer() {
        if (timer != null) {
            // Cancelling the Timer ends its thread after the current run. Clearing timerTask also
            // makes a running loop exit, since the loop checks timerTask == this.
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        // Resets the shared counter so the next timer counts a full 30 ticks before its first
        // update.
        tickCounter = 0;
    }

    /**
     * The loop sees the flag after its current one-second sleep and returns. The Timer keeps
     * firing, but each run ends at once, and tickCounter keeps its count.
     */
    public void pauseTimer(){
        paused=true;
    }

    public void resumeTimer(){
        // Updates the clock straight away, then clears paused so the next periodic run, within
        // about a second, enters the loop again.
        sendMessage(typeOwn);
        paused=false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // ReceptionistFragment also calls resumeTimer and pauseTimer when pages change, so the
        // flag follows both the lifecycle and the selected page.
        resumeTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseTimer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView when the system recreates this fragment.
        outState.putInt("dataType", dataType);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the timer that onCreateView started.
        stopTimer();
    }

    private void refreshData() {
        // Passes no PullToRefreshView, so only the loading dialog is closed when the result
        // arrives.
        showLoading();
        getRepairTaskAnalysisStat(null,dataType);
    }

    private void showLoading(){
        loadingDialog= LoadingDialog.getInstance(activity);
        loadingDialog.show();
    }

    private void hideLoading(){

        if(loadingDialog!=null)
            loadingDialog.dismiss();
    }

    public void getRepairTaskAnalysisStat(PullToRefreshView refreshView,int checkType){

        // Both fields are read later by handleResult: dataType for the bottom layout and
        // refreshView for ending the pull-to-refresh header.
        dataType=checkType;
        this.refreshView =refreshView;
        long userId= TgApplication.getCurrentUser().getId();
        SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String startTime=null;
        String endTime=null;
        int type=0;//0：本机构  1：本区域

        // Any checkType other than TYPE_CHECK_OWN requests type 1.
        if(checkType ==TYPE_CHECK_OWN){
            type=0;
        }else{
            type=1;
        }

        // With monthMode true, the range is today only: start and end are today's date at 00:00:00
        // and 23:59:59.
        if(monthMode){
            Calendar first=Calendar.getInstance();
            startTime=formatter.format(first.getTime())+" 00:00:00";
            endTime=formatter.format(first.getTime())+" 23:59:59";
        }else{
            // Otherwise the range runs from day 1 of the current month to today; for example, on
            // the 15th it runs from day 1 at 00:00:00 to the 15th at 23:59:59.
            Calendar first=Calendar.getInstance();
            int month=first.get(Calendar.MONTH);
            // Adds month - month, that is zero months, so the calendar stays in the current month.
            first.add(Calendar.MONTH,month-month);
            first.set(Calendar.DAY_OF_MONTH,1);
            startTime=formatter.format(first.getTime())+" 00:00:00";

            Calendar second=Calendar.getInstance();
            second.setTime(new Date());

            endTime=formatter.format(second.getTime())+" 23:59:59";
        }
        // The arguments travel through the task's constructor, and execute passes no parameters.
        StatsLoaderTask task = new StatsLoaderTask(userId,startTime,endTime,type);
        task.execute();
    }


    /**
     * Runs the HTTP stats request off the main thread and applies the response on it.
     */
    class StatsLoaderTask extends AsyncTask<String,Void,String> {

        long userId;
        String startTime,endTime;
        int type;
        Calendar calendar;

        @Override
        protected String doInBackground(String... params) {

            // Runs on the AsyncTask worker thread; params is empty because execute() passes none.
            return fetchStats(params);
        }

        @Override
        protected void onPostExecute(String stats) {

            // Runs on the main thread, so handleResult may touch views.
            handleResult(stats);
        }

        StatsLoaderTask(long userId,String startTime,String endTime,int type){

            this.userId=userId;
            this.startTime=startTime;
            this.endTime=endTime;
            this.type=type;

        }


        protected String fetchStats(String[] params) {

            return HttpUtil.getNewRepairTaskStat(userId,startTime,endTime,type,0);

        }

        protected void handleResult(String stats) {
            super.onPostExecute(stats);
            hideLoading();
            // Set only for pull-to-refresh loads; it ends the header animation whether or not the
            // request worked.
            if(refreshView!=null)
                refreshView.onHeaderRefreshComplete();
            // An empty string counts as a failed request and only shows request_error, so the
            // views keep their last values.
            if(!stats.equals("")){
                try {
                    JSONObject jsonObject=new JSONObject(stats);
                    // optInt gives 0 when the key is missing, so a response without result takes
                    // the success branch.
                    int result=jsonObject.optInt("result");
                    if(result==0){
                        JSONObject datas=jsonObject.optJSONObject("datas");
                        if(datas!=null){
                            // A fresh object replaces the old one, and each optInt turns a missing
                            // field into 0.
                            repairTaskStat=new RepairTaskStat();
                            repairTaskStat.organId=datas.optInt("organId");
                            repairTaskStat.pickupCount=datas.optInt("pickupCount");
                            repairTaskStat.repairedCount=datas.optInt("repairedCount");
                            repairTaskStat.repairingCount=datas.optInt("repairingCount");
                            repairTaskStat.completedCount=datas.optInt("completedCount");
                            repairTaskStat.processCount=datas.optInt("processCount");
                            repairTaskStat.devTotal=datas.optInt("devTotal");
                            repairTaskStat.devOnlineCount=datas.optInt("devOnlineCount");
                            repairTaskStat.organsCount=datas.optInt("organsCount");
                            storeNumView.setText(""+repairTaskStat.organsCount);
                            // The parent receives organsCount through this listener, which
                            // ReceptionistFragment sets each time it shows a page.
                            if(carListener!=null)
                                carListener.onGetCar(repairTaskStat.organsCount);
                            videoNumView.setText(""+repairTaskStat.devOnlineCount);
                            // With devTotal 0 the rate text keeps its old value, which avoids
                            // dividing by zero. For example, 45 online of 60 gives 4500 / 60 = 75,
                            // shown as 75.00%.
                            if(repairTaskStat.devTotal!=0) {
                                DecimalFormat df = new DecimalFormat("#.00");
                                onlineRateView.setText(df.format(repairTaskStat.devOnlineCount * 100.0f / repairTaskStat.devTotal) + "%");
                            }
                            repairView.setText(""+repairTaskStat.repairingCount);
                            outFactoryView.setText(""+repairTaskStat.repairedCount);
                            finishedView.setText(""+repairTaskStat.completedCount);
                            // Sum of the three counts; for example, 3 repairing + 5 repaired + 2
                            // completed shows 10.
                            carNumView.setText(""+(repairTaskStat.repairingCount+repairTaskStat.repairedCount+repairTaskStat.completedCount));
                            // Uses dataType as set by the latest getRepairTaskAnalysisStat call,
                            // which may differ from the one this task started with.
                            if(dataType==TYPE_CHECK_OWN){
                                bottomLayout.setVisibility(View.GONE);
                            }else{
                                bottomLayout.setVisibility(View.VISIBLE);
                            }
                            // Also writes organId into TgApplication, beyond this fragment.
                            TgApplication.setOrganId(repairTaskStat.organId);
                            processCountView.setText(""+repairTaskStat.processCount);
                        }
                    }else{
                        // Any non-zero result shows the server's message text as a tip.
                        String message=jsonObject.optString("message");
                        ToolUtils.showTip(activity,message,true);
                    }

                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the views keep their previous values.
                    e.printStackTrace();
                }
            }else{
                ToolUtils.showTip(activity,R.string.request_error);
            }
        }
    }


    /**
     * Null until the parent sets it; handleResult checks for null before calling it.
     */
    private OnGetCarListener carListener =null;
    public void setOnGetCarListener(OnGetCarListener listener){
        carListener=listener;
    }
    public interface OnGetCarListener{
        public void onGetCar(int carCount);
    }
}
