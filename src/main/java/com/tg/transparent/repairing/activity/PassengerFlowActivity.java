/*
 * Shows a store's passenger-flow statistics as three line charts: a two-week comparison, a series
 * from the peek request, and a one-day series. onCreate reads the chosen store id, and each
 * request method builds a request object and starts a worker thread that calls HttpUtil and hands
 * the JSON string to a parse method. The parse methods fill the point lists on that worker thread
 * and then send a message to the handler, which runs on the main thread, builds LineData from the
 * lists and styles the chart. The week chart needs two round trips in order: this week into
 * inPoints, then the week seven days earlier into outPoints, chained through MSG_REQUEST_WEEK and
 * the shared isWeekMode flag.
 */
package com.tg.transparent.repairing.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.calendar.CaldroidSampleActivity;
import com.tg.transparent.repairing.db.DatabaseStore;
import com.tg.transparent.repairing.entity.StatisticsPoint;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.request.PassengerFlowPeekRequest;
import com.tg.transparent.repairing.request.PassengerFlowRequest;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.PreferencesHelper;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that hosts the three charts and is its own click listener for the back icon, the
 * calendar icon and the three chart containers.
 */
public class PassengerFlowActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Set by showDialog and dismissed by dissmissDialog; it stays null until the first showDialog
     * call, which is why dissmissDialog checks for null.
     */
    private LoadingDialog loadingDialog;

    private TextView titleView;
    private ImageView titleBackIcon;


    private LineChart weekChart;

    /**
     * Points for the week chart. Going by the code, inPoints holds the current week and outPoints
     * holds the week starting seven days earlier. parseWeekResponse picks the list by isWeekMode,
     * and both lists are filled from the trafficin field.
     */
    private List<StatisticsPoint> inPoints = new ArrayList<>();
    private List<StatisticsPoint> outPoints = new ArrayList<>();
    /**
     * averagePoints feeds averageChart and dayPoints feeds dayChart; all four lists are written on
     * worker threads and read on the main thread inside the handler.
     */
    private List<StatisticsPoint> averagePoints = new ArrayList<>();
    private List<StatisticsPoint> dayPoints = new ArrayList<>();


    private LineChart averageChart;
    private LineChart dayChart;

    private ImageView dayPickerIcon;

    /**
     * isWeekMode tells parseWeekResponse which phase of the week request a response belongs to,
     * and it is set just before each phase's request starts. selectedWeekday is the
     * Calendar.DAY_OF_WEEK of the date given in week mode, which is today, and it is used to drop
     * later days of the current week.
     */
    private boolean isWeekMode;
    private int selectedWeekday;

    private PreferencesHelper preferencesHelper;
    private int storeId;

    /**
     * Each flag becomes true once its chart has been drawn; onClick only re-requests a chart whose
     * flag is still false.
     */
    private boolean weekLoaded = false;
    private boolean averageLoaded = false;
    private boolean dayLoaded = false;

    /**
     * Handler message codes. MSG_REQUEST_WEEK chains the second week request, and each of the
     * other three draws one chart.
     */
    private final int MSG_REQUEST_WEEK = 1;
    private final int MSG_WEEK_CHART = 2;
    private final int MSG_AVERAGE_CHART = 3;
    private final int MSG_DAY_CHART = 4;


    /**
     * Built while the activity is constructed on the main thread, so the no-argument Handler
     * constructor binds it to the main looper. Every handleMessage call and posted Runnable
     * therefore runs where the chart views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message dismisses the loading dialog first, MSG_REQUEST_WEEK included, so the
            // dialog closes before the earlier-week request even starts.
            dissmissDialog();
            switch (msg.what) {
                case MSG_REQUEST_WEEK:
                    // Second phase of the week chart: inPoints now holds this week, so the earlier
                    // week is fetched into outPoints, and its response comes back as
                    // MSG_WEEK_CHART.
                    requestLastWeek(storeId);
                    break;

                case MSG_WEEK_CHART:
                    for (int i = 0; i < inPoints.size(); i++) {
                        LogUtil.d("inList " + inPoints.get(i).getX());
                        LogUtil.d("inList " + inPoints.get(i).getY());
                    }
                    // This case is reached only after both week phases have parsed, so
                    // buildWeekData sees both lists.
                    LineData lineData = buildWeekData();
                    styleChart(weekChart, lineData, getResources().getColor(R.color.statistic_bg));
                    weekChart.invalidate();
                    weekLoaded = true;
                    break;

                case MSG_AVERAGE_CHART:
                    LineData averageData = buildAverageData();
                    // styleAverageChart also pins the left axis at zero, which styleChart does not
                    // do.
                    styleAverageChart(averageChart, averageData, getResources().getColor(R.color.statistic_bg));
                    averageLoaded = true;
                    break;

                case MSG_DAY_CHART:
                    LineData dayData = buildDayData();
                    styleChart(dayChart, dayData, getResources().getColor(R.color.statistic_bg));
                    dayChart.invalidate();
                    dayLoaded = true;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_flow);

        preferencesHelper = new PreferencesHelper(this);
        DatabaseStore ds = DatabaseStore.getInstance(this);
        // Store id of the store chosen for the signed-in account; every request on this screen is
        // filtered by it.
        storeId = ds.getChooseStoreId(TgApplication.getCurrentUser().getAccount()).getId();

        // Views must be bound before the requests start, because their responses draw into
        // weekChart, averageChart and dayChart.
        initViews();
        // All three requests run in parallel on their own threads, and only requestWeek shows the
        // loading dialog.
        requestWeek(storeId);
        requestAverage(storeId);
        requestDay(storeId);
    }

    private void initViews() {
        titleBackIcon = (ImageView) findViewById(R.id.iv_inner_title_left);
        titleBackIcon.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_inner_title_center);
        titleView.setText(R.string.chart);

        weekChart = (LineChart) findViewById(R.id.data_line_chart);

        // On each touch, setScale is turned on when the view's vertical scale factor is above 1
        // and off otherwise. Returning false leaves the event unconsumed, so the chart's own drag
        // and pinch handling still runs.
        weekChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (weekChart.getScaleY() > 1.0f) {
                    weekChart.setScale(true);
                } else {
                    weekChart.setScale(false);
                }
                return false;
            }
        });

        // Only logs key events; returning false lets normal key handling continue.
        weekChart.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtil.d("onkey");
                return false;
            }
        });
        averageChart = (LineChart) findViewById(R.id.data_line_chart2);

        // Same scale toggle as the one on weekChart.
        averageChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (averageChart.getScaleY() > 1.0f) {
                    averageChart.setScale(true);
                } else {
                    averageChart.setScale(false);
                }
                return false;
            }
        });
        dayChart = (LineChart) findViewById(R.id.line_chart_day_flow);

        // Same scale toggle as the one on weekChart.
        dayChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (dayChart.getScaleY() > 1.0f) {
                    dayChart.setScale(true);
                } else {
                    dayChart.setScale(false);
                }
                return false;
            }
        });
        // The calendar icon and the three chart containers route to onClick, where tapping a
        // container retries a chart that has not loaded yet.
        dayPickerIcon = (ImageView) findViewById(R.id.iv_day);
        dayPickerIcon.setOnClickListener(this);
        LinearLayout weekLayout = (LinearLayout) findViewById(R.id.ll_week_chart);
        weekLayout.setOnClickListener(this);
        LinearLayout averageLayout = (LinearLayout) findViewById(R.id.ll_average_chart);
        averageLayout.setOnClickListener(this);
        LinearLayout dayLayout = (LinearLayout) findViewById(R.id.ll_day_chart);
        dayLayout.setOnClickListener(this);
    }

    /**
     * Replaces the stored dialog reference with the instance returned by LoadingDialog.getInstance
     * and shows it.
     */
    public void showDialog(String msg) {
        loadingDialog = LoadingDialog.getInstance(this, msg);
        loadingDialog.show();
    }

    /**
     * Does nothing before the first showDialog call.
     */
    public void dissmissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_inner_title_left:
                this.finish();
                break;

            case R.id.iv_day:
                // Opens the calendar screen; a picked date comes back through onActivityResult
                // with RESULT_DATE.
                Intent intent = new Intent(this, CaldroidSampleActivity.class);
                startActivityForResult(intent, 0);
                break;

            case R.id.ll_average_chart:
                // Retries only while the chart has not been drawn; once averageLoaded is true,
                // taps on this container do nothing.
                if (!averageLoaded) {
                    showDialog(getString(R.string.loading));
                    requestAverage(storeId);
                }
                break;

            case R.id.ll_day_chart:
                if (!dayLoaded) {
                    showDialog(getString(R.string.loading));
                    requestDay(storeId);
                }
                break;

            case R.id.ll_week_chart:
                // No showDialog call here, because requestWeek shows the dialog itself.
                if (!weekLoaded) {
                    requestWeek(storeId);
                }
                break;
        }
    }


    /**
     * Requests the peek data for the store, which parseAverageResponse turns into averagePoints.
     * No dialog is shown here; the onClick retry shows one before calling this method.
     */
    private void requestAverage(int orgStoreId) {
        PassengerFlowPeekRequest request = new PassengerFlowPeekRequest();
        String orgStoreIdStr = "" + orgStoreId;
        request.setOrgnIds(orgStoreIdStr);
        request.setDays("8");
        request.setClientId(ToolUtils.getImei(this));
        AverageFlowThread thread = new AverageFlowThread(request);
        thread.start();
    }

    /**
     * First phase of the week chart: sets week mode and requests the week that contains today,
     * which also records today's weekday in selectedWeekday.
     */
    private void requestWeek(int orgStoreId) {
        showDialog(getString(R.string.loading));
        isWeekMode = true;
        requestFlow(orgStoreId, new Date(), isWeekMode);
    }

    /**
     * Second phase, run from the handler after the first parse: clears week mode and requests the
     * week containing the date seven days before today. selectedWeekday keeps its first-phase
     * value, because requestFlow only sets it in week mode.
     */
    private void requestLastWeek(int orgStoreId) {
        isWeekMode = false;
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DAY_OF_MONTH, -7);
        requestFlow(orgStoreId, c.getTime(), isWeekMode);
    }

    /**
     * Builds a request for the Monday-to-Sunday week that contains d and starts a WeekFlowThread.
     * For a Thursday, the calendar moves back 3 days to Monday; begin is that Monday at 23:00:00
     * and end is the Sunday six days later at 23:00:00.
     */
    private void requestFlow(int orgStoreId, Date d, boolean isWeek) {
        PassengerFlowRequest request = new PassengerFlowRequest();
        String orgStoreIdStr = "" + orgStoreId;
        request.setOrgnIds(orgStoreIdStr);
        request.setDensity(4);

        String startTime = "";
        String endTime = "";

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so the chain below treats Sunday as
        // the last day of the week and moves it back six days rather than forward.
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        if (isWeek) {
            selectedWeekday = weekday;
        }
        LogUtil.d("weekday " + weekday);
        // Move back to the Monday of the same week
        if (weekday == Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -6);
        } else if (weekday == Calendar.MONDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, 0);
        } else if (weekday == Calendar.TUESDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        } else if (weekday == Calendar.WEDNESDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -2);
        } else if (weekday == Calendar.THURSDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -3);
        } else if (weekday == Calendar.FRIDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -4);
        } else if (weekday == Calendar.SATURDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -5);
        }
        d = calendar.getTime();
        // SimpleDateFormat and Calendar.getInstance both use the device's default locale and time
        // zone, so the bounds are local dates.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        startTime = sdf.format(d) + " 23:00:00";
        LogUtil.d("beginttime " + startTime);

        // Starting again from the Monday and adding 6 days gives the Sunday that closes the week.
        calendar.setTime(d);
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        d = calendar.getTime();
        endTime = sdf.format(d) + " 23:00:00";
        LogUtil.d("endTime " + endTime);

        request.setBegintime(startTime);
        request.setEndtime(endTime);
        request.setClientId(ToolUtils.getImei(this));
        // The isWeek flag is passed to the thread, but parseWeekResponse chooses the target list
        // from the isWeekMode field.
        WeekFlowThread thread = new WeekFlowThread(request, isWeek);
        thread.start();
    }


    /**
     * Shared styling for the week and day charts: no legend, no right axis, a left axis with
     * dashed grid lines but no labels, and x labels along the bottom.
     */
    private void styleChart(LineChart chart, LineData data, int backgroundColor) {
        chart.setDrawBorders(false);
        chart.setDescription("");
        chart.setNoDataTextDescription("You need to provide data for the chart.");
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(true);
        chart.setBackgroundColor(backgroundColor);
        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setFormSize(6f);
        l.setTextColor(Color.BLACK);
        l.setEnabled(false);
        chart.getAxisRight().setEnabled(false);

        chart.getAxisLeft().setDrawAxisLine(false);
        chart.getAxisLeft().setDrawLabels(false);

        chart.getAxisLeft().setAxisMinValue(0);
        chart.getAxisLeft().resetAxisMinValue();


        // Pads the top of the left axis above the highest value. For example, 0.5 becomes 1.4, 57
        // becomes 66 and 250 becomes 340, while a maximum of zero or below uses 2.
        float yMax = data.getYMax();
        LogUtil.d("-------------------------max " + yMax);
        if (yMax > 0) {
            if (yMax <= 1f) {
                yMax += 0.9;
            } else if (yMax > 1f && yMax <= 100f) {
                yMax += 9;
            } else if (yMax > 100f) {
                yMax += 90;
            }
            chart.getAxisLeft().setAxisMaxValue(yMax);
        } else {
            chart.getAxisLeft().setAxisMaxValue(2);
        }
        chart.setData(data);
        chart.getAxisLeft().resetAxisMaxValue();


        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setDrawGridLines(false);

        chart.getAxisLeft().setEnabled(true);
        chart.getAxisLeft().setDrawGridLines(true);
        chart.getAxisLeft().enableGridDashedLine(10f, 10f, 0f);

        chart.getXAxis().setSpaceBetweenLabels(4);
        chart.getXAxis().setAvoidFirstLastClipping(true);
    }


    /**
     * Builds the two-line week comparison. X labels come from whichever list is longer, and each
     * entry uses its list position as its x index, so position i of this week lines up with
     * position i of the earlier week. On a Wednesday, inPoints holds three days and outPoints
     * holds seven, so there are seven labels and the inPoints line stops at the third.
     */
    private LineData buildWeekData() {
        ArrayList<String> xVals = new ArrayList<String>();
        if (inPoints.size() >= outPoints.size()) {
            for (int i = 0; i < inPoints.size(); i++) {
                xVals.add(inPoints.get(i).getX());
            }
        } else {
            for (int i = 0; i < outPoints.size(); i++) {
                xVals.add(outPoints.get(i).getX());
            }
        }


        ArrayList<Entry> inVal = new ArrayList<Entry>();
        for (int i = 0; i < inPoints.size(); i++) {
            StatisticsPoint point = inPoints.get(i);
            // In this chart library version, Entry takes the y value first and the x index second.
            Entry entry = new Entry((float) point.getY(), i);
            inVal.add(entry);
        }

        ArrayList<Entry> outVal = new ArrayList<Entry>();
        for (int i = 0; i < outPoints.size(); i++) {
            StatisticsPoint point = outPoints.get(i);
            Entry entry = new Entry((float) point.getY(), i);
            outVal.add(entry);
        }

        LineDataSet setIn = new LineDataSet(inVal, "入客流");
        setIn.setLineWidth(1.75f);
        setIn.setCircleSize(3f);
        setIn.setColor(getResources().getColor(R.color.dial_title_color));
        setIn.setCircleColor(getResources().getColor(R.color.dial_title_color));
        setIn.setHighLightColor(getResources().getColor(R.color.dial_title_color));
        setIn.setCircleColorHole(getResources().getColor(R.color.dial_title_color));
        // Point values are drawn as whole numbers, and any fraction is truncated.
        setIn.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) {
                return "" + (int) value;
            }
        });

        LineDataSet setOut = new LineDataSet(outVal, "出客流");
        setOut.setLineWidth(1.75f);
        setOut.setCircleSize(3f);
        setOut.setColor(getResources().getColor(R.color.statistics_line));
        setOut.setCircleColor(getResources().getColor(R.color.statistics_line));
        setOut.setHighLightColor(getResources().getColor(R.color.statistics_line));
        setOut.setCircleColorHole(getResources().getColor(R.color.statistics_line));
        setOut.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) {
                return "" + (int) value;
            }
        });


        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        // outPoints is added first, so its line is drawn before the inPoints line and sits beneath
        // it.
        dataSets.add(setOut);
        dataSets.add(setIn);

        return new LineData(xVals, dataSets);
    }


    /**
     * Runs on a WeekFlowThread. It reads the first entry of the outer recordList and turns each
     * inner record into a point labelled with its weekday. Each point goes into inPoints or
     * outPoints according to isWeekMode, and then the method either chains the second request or
     * triggers drawing. An empty string takes the error branch, while malformed JSON or a missing
     * key is only logged and no handler message is sent.
     */
    private void parseWeekResponse(String response) {
        if (!TextUtils.isEmpty(response)) {

            try {
                JSONObject data = new JSONObject(response);
                final String result = data.getString("result");
                final String msg = data.getString("message");
                // A non-zero result posts the server message as a tip, but parsing still continues
                // with whatever recordList holds.
                if (!"0".equals(result)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dissmissDialog();
                            ToolUtils.showTip(BaseActivity.getActivity(), msg, true);
                        }
                    });
                }

                JSONArray list = data.getJSONArray("recordList");
                // Only the first element's inner recordList is read.
                if (list != null && list.length() > 0) {
                    JSONObject firstEntry = list.getJSONObject(0);
                    JSONArray records = firstEntry.getJSONArray("recordList");

                    // Only the list for the current phase is cleared, so the other phase's points
                    // are kept.
                    if (isWeekMode) {
                        inPoints.clear();
                    } else {
                        outPoints.clear();
                    }
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject record = records.getJSONObject(i);
                        StatisticsPoint point = new StatisticsPoint();
                        String label = record.getString("beginTime");
                        // Both phases read trafficin, so both lines show inbound counts for their
                        // own week.
                        int value = record.getInt("trafficin");
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        Date fromDate = null;
                        // weekday stays 0 when beginTime does not parse. The raw string then
                        // remains the label, and 0 passes the week filter below.
                        int weekday = 0;
                        try {
                            fromDate = formatter.parse(label);
                            Calendar c = Calendar.getInstance();
                            c.setTime(fromDate);
                            weekday = c.get(Calendar.DAY_OF_WEEK);
                            // Replaces the timestamp label with a Chinese weekday name.
                            if (weekday == Calendar.SUNDAY) {
                                label = "星期日";
                            } else if (weekday == Calendar.MONDAY) {
                                label = "星期一";
                            } else if (weekday == Calendar.TUESDAY) {
                                label = "星期二";
                            } else if (weekday == Calendar.WEDNESDAY) {
                                label = "星期三";
                            } else if (weekday == Calendar.THURSDAY) {
                                label = "星期四";
                            } else if (weekday == Calendar.FRIDAY) {
                                label = "星期五";
                            } else if (weekday == Calendar.SATURDAY) {
                                label = "星期六";
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        point.setX(label);
                        point.setY(value);
                        if (isWeekMode) {
                            // Only days up to today in the current week, unless today is Sunday
                            if (weekday == Calendar.SUNDAY || weekday > selectedWeekday) {
                                if (Calendar.SUNDAY != selectedWeekday) {
                                    continue;
                                }
                            }
                            inPoints.add(point);
                        } else {
                            // Earlier-week points are not filtered, so that line has every
                            // returned day.
                            outPoints.add(point);
                        }
                    }
                }
                // Week mode chains to the earlier week; otherwise both lists are ready and the
                // chart is drawn.
                if (isWeekMode) {
                    handler.sendEmptyMessage(MSG_REQUEST_WEEK);
                } else {
                    handler.sendEmptyMessage(MSG_WEEK_CHART);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dissmissDialog();
                    ToolUtils.showTip(BaseActivity.getActivity(), R.string.loading_error);
                }
            });
        }
    }

    /**
     * Builds a single-line series from averagePoints, labelled by time of day, using the same
     * index-as-x scheme as buildWeekData.
     */
    private LineData buildAverageData() {
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < averagePoints.size(); i++) {
            xVals.add(averagePoints.get(i).getX());
        }

        ArrayList<Entry> inVal = new ArrayList<Entry>();
        for (int i = 0; i < averagePoints.size(); i++) {
            StatisticsPoint point = averagePoints.get(i);
            Entry entry = new Entry((float) point.getY(), i);
            inVal.add(entry);
        }

        LineDataSet setIn = new LineDataSet(inVal, "入客流");
        setIn.setLineWidth(1.75f);
        setIn.setCircleSize(3f);
        setIn.setColor(getResources().getColor(R.color.statistic_blue));
        setIn.setCircleColor(getResources().getColor(R.color.statistic_blue));
        setIn.setHighLightColor(getResources().getColor(R.color.statistic_blue));
        setIn.setCircleColorHole(getResources().getColor(R.color.statistic_blue));
        setIn.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) {
                return "" + (int) value;
            }
        });

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(setIn);
        return new LineData(xVals, dataSets);
    }


    /**
     * Same styling as styleChart, except that the left axis is set at the end to start at zero
     * with a minimum of 0.
     */
    private void styleAverageChart(LineChart chart, LineData data, int backgroundColor) {
        chart.setDrawBorders(false);
        chart.setDescription("");
        chart.setNoDataTextDescription("You need to provide data for the chart.");
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(true);
        chart.setBackgroundColor(backgroundColor);

        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setFormSize(6f);
        l.setTextColor(Color.BLACK);
        l.setEnabled(false);
        chart.getAxisRight().setEnabled(false);


        chart.getAxisLeft().setDrawAxisLine(false);
        chart.getAxisLeft().setDrawLabels(false);


        chart.getAxisLeft().setAxisMinValue(0);
        chart.getAxisLeft().resetAxisMinValue();
        float yMax = data.getYMax();
        if (yMax > 0) {
            if (yMax <= 1f) {
                yMax += 0.9;
            } else if (yMax > 1f && yMax <= 100f) {
                yMax += 9;
            } else if (yMax > 100f) {
                yMax += 90;
            }
            chart.getAxisLeft().setAxisMaxValue(yMax);
        } else {
            chart.getAxisLeft().setAxisMaxValue(2);
        }
        chart.setData(data);
        chart.getAxisLeft().resetAxisMaxValue();


        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setDrawGridLines(false);

        chart.getAxisLeft().setEnabled(true);
        chart.getAxisLeft().setDrawGridLines(true);
        chart.getAxisLeft().enableGridDashedLine(10f, 10f, 0f);

        chart.getXAxis().setSpaceBetweenLabels(4);
        chart.getXAxis().setAvoidFirstLastClipping(true);

        chart.getAxisLeft().setStartAtZero(true);
        chart.getAxisLeft().setAxisMinValue(0);
    }

    /**
     * Runs on an AverageFlowThread. It uses the same nested recordList layout as the week
     * response, but each label is the record's endTime reduced to HH:mm. Only null takes the error
     * branch; an empty string fails in the JSONObject constructor and is only logged.
     */
    private void parseAverageResponse(String response) {
        if (response != null) {
            try {
                JSONObject data = new JSONObject(response);
                final String result = data.getString("result");
                final String msg = data.getString("message");
                if (!"0".equals(result)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dissmissDialog();
                            ToolUtils.showTip(BaseActivity.getActivity(), msg, true);
                        }
                    });
                }

                JSONArray list = data.getJSONArray("recordList");
                if (list != null && list.length() > 0) {
                    JSONObject firstEntry = list.getJSONObject(0);
                    JSONArray records = firstEntry.getJSONArray("recordList");
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject record = records.getJSONObject(i);
                        StatisticsPoint point = new StatisticsPoint();
                        String label = record.getString("endTime");
                        int value = record.getInt("trafficin");
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        Date fromDate = null;
                        try {
                            fromDate = formatter.parse(label);
                            SimpleDateFormat toFormatter = new SimpleDateFormat("HH:mm");
                            // When the endTime does not parse, the full endTime string stays as
                            // the label.
                            label = toFormatter.format(fromDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        point.setX(label);
                        point.setY(value);
                        averagePoints.add(point);
                    }
                }
                // Sent even when recordList is empty, so the chart is still styled and
                // averageLoaded becomes true.
                handler.sendEmptyMessage(MSG_AVERAGE_CHART);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dissmissDialog();
                    ToolUtils.showTip(BaseActivity.getActivity(), R.string.loading_error);
                }
            });
        }
    }

    /**
     * Loads the day chart for today.
     */
    private void requestDay(int orgStoreId) {
        requestDayFlow(orgStoreId, new Date());
    }


    /**
     * Requests the 24-hour window that ends at 23:00:00 on d and starts at 23:00:00 the day
     * before, at density 3. requestDay passes today, and onActivityResult passes a date picked in
     * the calendar.
     */
    private void requestDayFlow(int orgStoreId, Date d) {
        PassengerFlowRequest request = new PassengerFlowRequest();
        String orgStoreIdStr = "" + orgStoreId;
        request.setOrgnIds(orgStoreIdStr);
        request.setDensity(3);

        String startTime = "";
        String endTime = "";

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Date previousDay = calendar.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        startTime = sdf.format(previousDay) + " 23:00:00";
        LogUtil.d("beginttime " + startTime);

        endTime = sdf.format(d) + " 23:00:00";
        LogUtil.d("endTime " + endTime);

        request.setBegintime(startTime);
        request.setEndtime(endTime);
        request.setClientId(ToolUtils.getImei(this));
        DayFlowThread thread = new DayFlowThread(request);
        thread.start();
    }


    private LineData buildDayData() {
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < dayPoints.size(); i++) {
            xVals.add(dayPoints.get(i).getX());
        }

        ArrayList<Entry> inVal = new ArrayList<Entry>();
        for (int i = 0; i < dayPoints.size(); i++) {
            StatisticsPoint point = dayPoints.get(i);
            Entry entry = new Entry((float) point.getY(), i);
            inVal.add(entry);
        }

        LineDataSet setIn = new LineDataSet(inVal, "日客流");
        setIn.setLineWidth(1.75f);
        setIn.setCircleSize(3f);
        setIn.setColor(getResources().getColor(R.color.dial_title_color));
        setIn.setCircleColor(getResources().getColor(R.color.dial_title_color));
        setIn.setHighLightColor(getResources().getColor(R.color.dial_title_color));
        setIn.setCircleColorHole(getResources().getColor(R.color.dial_title_color));
        setIn.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) {
                return "" + (int) value;
            }
        });

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(setIn);
        return new LineData(xVals, dataSets);
    }


    /**
     * Runs on a DayFlowThread. Unlike parseAverageResponse, it clears dayPoints when recordList
     * has entries, so a newly picked date replaces the old series. An empty list leaves the old
     * points in place, and they are drawn again.
     */
    private void parseDayResponse(String response) {
        if (response != null) {
            try {
                JSONObject data = new JSONObject(response);
                final String result = data.getString("result");
                final String msg = data.getString("message");
                if (!"0".equals(result)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dissmissDialog();
                            ToolUtils.showTip(BaseActivity.getActivity(), msg, true);
                        }
                    });
                }

                JSONArray list = data.getJSONArray("recordList");
                if (list != null && list.length() > 0) {
                    // Cleared only after the list is known to be non-empty, so a failed or empty
                    // response keeps the previous day's points.
                    dayPoints.clear();
                    JSONObject firstEntry = list.getJSONObject(0);
                    JSONArray records = firstEntry.getJSONArray("recordList");
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject record = records.getJSONObject(i);
                        StatisticsPoint point = new StatisticsPoint();
                        String label = record.getString("endTime");
                        int value = record.getInt("trafficin");
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        Date fromDate = null;
                        try {
                            fromDate = formatter.parse(label);
                            SimpleDateFormat toFormatter = new SimpleDateFormat("HH:mm");
                            label = toFormatter.format(fromDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        point.setX(label);
                        point.setY(value);
                        dayPoints.add(point);
                    }
                }
                handler.sendEmptyMessage(MSG_DAY_CHART);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // No dissmissDialog call here, because DayFlowThread has already dismissed the dialog
            // before calling this method.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToolUtils.showTip(BaseActivity.getActivity(), R.string.loading_error);
                }
            });
        }
    }

    /**
     * Worker for both week phases: it makes the blocking HttpUtil call off the main thread and
     * parses the result on the same worker thread.
     */
    class WeekFlowThread extends Thread {
        PassengerFlowRequest request;
        boolean weekMode;

        public WeekFlowThread(PassengerFlowRequest request, boolean weekMode) {
            this.request = request;
            this.weekMode = weekMode;
        }

        @Override
        public void run() {
            super.run();
            String result = HttpUtil.getPassengerFlow(request);
            parseWeekResponse(result);
        }
    }

    /**
     * Worker for the peek request. It dismisses the dialog before parsing, and the handler
     * dismisses it again when MSG_AVERAGE_CHART arrives.
     */
    class AverageFlowThread extends Thread {
        PassengerFlowPeekRequest request;

        public AverageFlowThread(PassengerFlowPeekRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            super.run();
            String result = HttpUtil.getPassengerFlowPeek(request);
            dissmissDialog();
            parseAverageResponse(result);
        }
    }

    /**
     * Worker for the day request; the same thread class serves the first load and dates picked in
     * the calendar.
     */
    class DayFlowThread extends Thread {
        PassengerFlowRequest request;

        public DayFlowThread(PassengerFlowRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            super.run();
            String result = HttpUtil.getPassengerFlow(request);
            dissmissDialog();
            parseDayResponse(result);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The calendar screen reports a picked date with RESULT_DATE and the "DATE" extra. Other
        // result codes are ignored, and no date means no request.
        switch (resultCode) {
            case CaldroidSampleActivity.RESULT_DATE:
                Bundle b = data.getExtras();
                Date d = (Date) b.getSerializable("DATE");
                if (null != d) {
                    showDialog(getString(R.string.loading));
                    // A picked date reloads the day chart through the same DayFlowThread path.
                    // dayLoaded is already true after the first load, so onClick does not send a
                    // second request.
                    requestDayFlow(storeId, d);
                }
                break;
        }
    }
}
