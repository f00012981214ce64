/*
 * Sets up and fills an MPAndroidChart pie chart and parses a statistics JSON response into
 * ChartData. setPieChart sets look, animation and legend; setStatusData then builds entries,
 * labels and colors from status counts, and it reads the app context through TgApplication.
 * parseJson fills ChartData from a response whose result code is 0, stores the organization id on
 * TgApplication, and otherwise shows the server message and returns null.
 */
package com.tg.transparent.repairing.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.ChartData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataUtils {
    public static void setPieChart(PieChart mChart) {
        mChart.setUsePercentValues(true); //显示当前值占总体的比例(以百分比显示)
        mChart.setDescription(""); // 描述
        mChart.setExtraOffsets(5, 10, 5, 5); //饼状图跟周围的偏移，左，上，右，下
        mChart.setDragDecelerationFrictionCoef(0.95f); //手指拖动加速度
        mChart.setHoleColor(Color.WHITE); //中心位置显示的颜色

        mChart.setTransparentCircleColor(Color.WHITE); //设置圆环的颜色
        mChart.setTransparentCircleAlpha(110);

        mChart.setHoleRadius(58f); // 半径
        mChart.setTransparentCircleRadius(61f); //设置比hole还大一些的圆环

        mChart.setDrawCenterText(true);
        mChart.setRotationAngle(270); // initial rotation
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);

        // These calls come after the hole and rotation settings above. With touch off the chart
        // ignores taps and drags, so the rotation and per-tap highlight settings get no input.
        mChart.setDrawHoleEnabled(false);
        mChart.setDrawSliceText(false);
        mChart.setTouchEnabled(false);

        // Animates the Y values over 1400 ms with an ease-in-out curve.
        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad); // 旋转

        Legend l = mChart.getLegend(); //设置右边图例
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        l.setXEntrySpace(7);
        l.setYEntrySpace(3);
        l.setYOffset(0);
        l.setEnabled(true);
    }

    public static void setStatusData(List<ChartData.Data> statByStatus, PieChart mChart){
        Context context = TgApplication.getContext();
        DecimalFormat format = new DecimalFormat("##0.0");
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        // Sum of all counts; it decides the empty case and is the divisor for every percentage.
        int total = 0;
        for (int i = 0; i < statByStatus.size(); i++){
            total += statByStatus.get(i).count;
        }
        // When every count is 0, a single placeholder entry of value 1 at x index 0 fills the
        // whole pie; real items sit at x index i+1.
        if(total == 0)yVals1.add(new Entry(1, 0));
        for (int i = 0; i < statByStatus.size(); i++)
            yVals1.add(new Entry(statByStatus.get(i).count, i+1));

        ArrayList<String> xVals = new ArrayList<String>();
        if(total == 0)xVals.add("无数据");
        for (int i = 0; i < statByStatus.size(); i++){
            float percent = 0;
            if(statByStatus.get(i).count != 0){
                // Only non-zero counts are divided, so total is never 0 here: count 3 of total 8
                // gives 37.5 and the label "name 37.5%".
                percent = (float)statByStatus.get(i).count / (float)total * 100;
            }
            xVals.add(statByStatus.get(i).name+" "+format.format(percent)+"%");
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        if(total == 0){
            // Hides the value text in the empty case, so the placeholder slice's 100% is not
            // drawn.
            dataSet.setDrawValues(false);
        }else{
            dataSet.setDrawValues(true);
        }
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(0f);//Space扇形突出大小

        // add a lot of colors
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Gray comes first only in the empty case, so the placeholder slice is gray and real
        // slices start at pie_bg1.
        if(total == 0)colors.add(context.getResources().getColor(R.color.gray_c0));
        colors.add(context.getResources().getColor(R. color.pie_bg1));
        colors.add(context.getResources().getColor(R.color.pie_bg2));
        colors.add(context.getResources().getColor(R.color.pie_bg3));
        colors.add(context.getResources().getColor(R.color.pie_bg4));
        colors.add(context.getResources().getColor(R.color.pie_bg5));
        colors.add(context.getResources().getColor(R.color.pie_bg6));
        colors.add(context.getResources().getColor(R.color.pie_bg7));
        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        // Together with setUsePercentValues from setPieChart, slice values show as percentages of
        // the total.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(8f);
        data.setValueTextColor(Color.WHITE);
        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);

        mChart.invalidate();
    }

    public static ChartData parseJson(String jsonResult, Context context) {
        // Stays null when the result code is not 0 or the JSON cannot be read at all.
        ChartData chartData = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            // A missing result key reads as 0 through optInt and is treated as success.
            if (jsonObject.optInt("result") == 0) {
                chartData = new ChartData();
                JSONObject datas = jsonObject.getJSONObject("datas");
                // Stores the organization id on the application even if parsing fails later.
                TgApplication.setOrganId(datas.optInt("organId"));
                chartData.highPraise = datas.optInt("highPraise");
                chartData.lowPraise = datas.optInt("lowPraise");
                chartData.middlePraise = datas.optInt("middlePraise");
                String statByScoreJson = datas.optString("statByScore");
                // statByScore is read as a string and parsed again; if the key is missing the
                // empty string fails to parse, the catch block runs, and a partly filled chartData
                // is returned.
                JSONArray statByScore = new JSONArray(statByScoreJson);
                chartData.statByScore = new ArrayList<>();
                for (int i = 0; i < statByScore.length(); i++) {
                    ChartData.Data data = new ChartData.Data();
                    JSONObject object = statByScore.getJSONObject(i);
                    data.count = object.optInt("count");
                    data.name = object.optString("name");
                    chartData.statByScore.add(data);
                }
                chartData.devTotal = datas.optInt("devTotal");
                chartData.devOnlineCount = datas.optInt("devOnlineCount");
                chartData.organsCount = datas.optInt("organsCount");
                // The total field is read from pickupCount.
                chartData.total = datas.optInt("pickupCount");
                chartData.repairingCount = datas.optInt("repairingCount");
                chartData.repairedCount = datas.optInt("repairedCount");
                String statByStatusJson = datas.optString("statByStatus");
                JSONArray statByStatus = new JSONArray(statByStatusJson);
                chartData.statByStatus = new ArrayList<>();
                for (int i = 0; i < statByStatus.length(); i++) {
                    ChartData.Data data = new ChartData.Data();
                    JSONObject item = statByStatus.getJSONObject(i);
                    data.count = item.optInt("count");
                    data.name = item.optString("name");
                    // Status items also carry taskStatus, which score items lack.
                    data.taskStatus = item.optInt("taskStatus");
                    chartData.statByStatus.add(data);
                }
            } else {
                // Non-zero results show the server's message text to the user.
                ToolUtils.showTip(context, jsonObject.optString("message"), true);
            }
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        return chartData;
    }
}
