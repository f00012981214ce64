/*
 * Attaches a drop-down list to an EditText: a PopupWindow of options appears under the field when
 * the paired check box is ticked, and picking an option writes it into the field. The constructor
 * wires the check box, but initPopupWindow or initPopupWindow2 must run before the box is ticked,
 * since that listener uses popupWindow. A selection arrives through the Handler passed to
 * OptionsAdapter, and dismissing the popup unticks the box so the next tick opens it again.
 */
package com.tg.transparent.repairing.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.adapter.OptionsAdapter;
import com.tg.transparent.repairing.utils.ToolUtils;

import java.util.ArrayList;

/**
 * 下拉菜单工具类ITEM数据
 */
public class ViewDialogUtil {
    /**
     * Built by the init methods and replaced each time one of them runs.
     */
    private PopupWindow popupWindow;
    private Context context;
    private EditText editText;
    private CheckBox checkBox;
    private ArrayList<String> items;
    private OptionsAdapter adapter;
    private ChooseListener chooseListener;

    public interface ChooseListener {
        public void onChooseListener(String select);
    }

    public ViewDialogUtil(Context context, EditText editText, CheckBox checkBox, ArrayList<String> items) {
        // context must be an Activity, because it is cast for the adapter; the adapter starts with
        // an empty list and gets the items in the init methods.
        this.adapter = new OptionsAdapter((Activity) context, handler, new ArrayList<>(), false);
        this.context = context;
        this.editText = editText;
        this.checkBox = checkBox;
        this.items = items;
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only ticking opens the popup; unticking does nothing here, because dismissal
                // itself unticks the box.
                if (isChecked) {
                    popupWindow.showAsDropDown(ViewDialogUtil.this.editText, 0, 0);
                }
            }
        });
    }

    /**
     * Adds a listener that receives the chosen text after it has been written into the field.
     */
    public ViewDialogUtil(Context context, EditText editText, CheckBox checkBox, ArrayList<String> items, ChooseListener chooseListener) {
        this(context, editText, checkBox, items);
        this.chooseListener = chooseListener;
    }

    /**
     * 初始化对话框
     */
    public void initPopupWindow() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.drop_down_menu, null);
        ListView lv_dropDown = (ListView) contentView.findViewById(R.id.lv_dropDown);
        adapter.setList(items);
        lv_dropDown.setAdapter(adapter);
        // The cap keeps at most ten rows visible. Per-row height is the total divided by the item
        // count using integer division; for example a total of 610 for 12 items gives 50 per row,
        // so the height is cut to 500.
        int height = ToolUtils.setListViewHeightBasedOnChildren(lv_dropDown);//获取listview的总高度
        if (items.size() > 0) {
            int eachItemHeight = height / items.size();//获取每个item的高度
            if (height > eachItemHeight * 10) {
                height = eachItemHeight * 10;
                ViewGroup.LayoutParams params = lv_dropDown.getLayoutParams();
                params.height = height;
                lv_dropDown.setLayoutParams(params);
            }
        }
        // The width matches the field's current width; true makes the popup focusable, and with
        // setOutsideTouchable and a background drawable set, a touch outside dismisses it.
        popupWindow = new PopupWindow(contentView, editText.getWidth(), height, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (ViewDialogUtil.this.checkBox != null) {
                    ViewDialogUtil.this.checkBox.setChecked(false);
                }
            }
        });
    }

    /**
     * Same as initPopupWindow but caps the list at five rows, so 12 items with a total height of
     * 610 are cut to 250.
     */
    public void initPopupWindow2() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.drop_down_menu, null);
        ListView lv_dropDown = (ListView) contentView.findViewById(R.id.lv_dropDown);
        adapter.setList(items);
        lv_dropDown.setAdapter(adapter);
        int height = ToolUtils.setListViewHeightBasedOnChildren(lv_dropDown);//获取listview的总高度
        if (items.size() > 0) {
            int eachItemHeight = height / items.size();//获取每个item的高度
            if (height > eachItemHeight * 5) {
                height = eachItemHeight * 5;
                ViewGroup.LayoutParams params = lv_dropDown.getLayoutParams();
                params.height = height;
                lv_dropDown.setLayoutParams(params);
            }
        }
        popupWindow = new PopupWindow(contentView, editText.getWidth(), height, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (ViewDialogUtil.this.checkBox != null) {
                    ViewDialogUtil.this.checkBox.setChecked(false);
                }
            }
        });
    }


    /* 选择选项事件处理 */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                // Message 1 carries the chosen position under "selectIndex"; the text at that
                // index is written into the field, the popup is closed (which unticks the box) and
                // then the listener is told.
                case 1: {
                    int selectIndex = bundle.getInt("selectIndex");
                    editText.setText(items.get(selectIndex));
                    popupWindow.dismiss();
                    if (chooseListener != null) {
                        chooseListener.onChooseListener(items.get(selectIndex));
                    }
                    break;
                }
            }
        }
    };
}
