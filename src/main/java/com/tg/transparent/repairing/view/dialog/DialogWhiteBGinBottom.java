/*
 * Shows a bottom-anchored sheet whose parts (title, content, three action rows, list, time wheel,
 * sure and cancel rows) all start hidden; the setter that fills a part also reveals it. initView
 * inflates the layout, caches every view, hides them all, applies the cancelable flag and pins the
 * window to the bottom. Callers then call the setters they need and show. The time wheel needs an
 * order of calls: setTimeSelectView creates the WheelTime, and only after that may showTime or the
 * listener from setSelectTimeButtom use it. The context is kept as an Activity for string,
 * drawable and screen-size lookups.
 */
package com.tg.transparent.repairing.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.view.pickview.ScreenInfo;
import com.tg.transparent.repairing.view.pickview.WheelTime;

import java.util.Calendar;
import java.util.Date;

public class DialogWhiteBGinBottom extends Dialog {

    /**
     * Created only by setTimeSelectView and null until then; both showTime and the time-select
     * click read it.
     */
    private WheelTime wheelTime;

    /**
     * Receives the wheel's time, parsed into a Calendar, when the sure row set up by
     * setSelectTimeButtom is tapped.
     */
    public interface OnTimeSelectListener {
        public void onTimeSelect(Calendar calendar);

    }

    private TextView titleText;
    private TextView contentText;
    private TextView button1Text, button2Text, button3Text;
    private View button1Layout, button2Layout, button3Layout;
    private ListView listView;
    private TextView cancelText, sureText;
    private View cancelLayout, sureLayout;
    private View root;
    private View timeSelectLayout;

    private Activity context;

    public DialogWhiteBGinBottom(Context context) {
        super(context, R.style.MMTheme_DataSheet);
        // The cast requires an Activity; any other Context throws ClassCastException here.
        this.context = (Activity) context;
        initView(context, true);
    }

    public DialogWhiteBGinBottom(Context context, boolean isCancelable) {
        super(context, R.style.MMTheme_DataSheet);
        this.context = (Activity) context;
        initView(context, isCancelable);
    }

    /**
     * Runs once per instance from the constructors. Every part is hidden here, so a part appears
     * only when its setter is called.
     */
    private void initView(Context context, boolean isCancelable) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        root = inflater.inflate(R.layout.dialog_white_bg_in_bottom, null);
        titleText = (TextView) root.findViewById(R.id.tv_dialog_title);
        contentText = (TextView) root.findViewById(R.id.tv_dialog_content);
        button1Layout = root.findViewById(R.id.ll_button_1);
        button1Text = (TextView) root.findViewById(R.id.tv_button_1);
        button2Layout = root.findViewById(R.id.ll_button_2);
        button2Text = (TextView) root.findViewById(R.id.tv_button_2);
        button3Layout = root.findViewById(R.id.ll_button_3);
        button3Text = (TextView) root.findViewById(R.id.tv_button_3);
        listView = (ListView) root.findViewById(R.id.mListView);
        timeSelectLayout = root.findViewById(R.id.rl_time_select);
        sureLayout = root.findViewById(R.id.ll_dialog_sure);
        sureText = (TextView) root.findViewById(R.id.tv_dialog_sure);
        cancelLayout = root.findViewById(R.id.ll_dialog_cancel);
        cancelText = (TextView) root.findViewById(R.id.tv_dialog_cancel);

        root.setMinimumWidth(10000);

        super.setContentView(root);
        titleText.setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);
        button1Layout.setVisibility(View.GONE);
        button2Layout.setVisibility(View.GONE);
        button3Layout.setVisibility(View.GONE);
        sureLayout.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        timeSelectLayout.setVisibility(View.GONE);

        // The cancel text dismisses by default even when setCancelButton is never called;
        // setCancelButton puts its listener on the surrounding layout instead.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });


        // Both flags follow isCancelable, so a non-cancelable sheet ignores outside taps as well
        // as cancel requests.
        setCanceledOnTouchOutside(isCancelable);
        setCancelable(isCancelable);
        if (!isCancelable) {
            setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes back and search presses so they cannot close the
                    // sheet; all other keys pass through.
                    if (keyCode == KeyEvent.KEYCODE_SEARCH
                            || keyCode == KeyEvent.KEYCODE_BACK)
                        return true;
                    return false;
                }
            });
        }

        // The attributes are edited in place and then pushed back through
        // onWindowAttributesChanged so the window is anchored to the bottom edge.
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();

        wmlp.x = 0;//设置x坐标
        wmlp.y = -1000;//设置y坐标
        wmlp.gravity = Gravity.BOTTOM;

        onWindowAttributesChanged(wmlp);
    }

    /**
     * A plain show leaves the time wheel as it is; showTime resets it to a date.
     */
    @Override
    public void show() {
        super.show();
    }


    /**
     * Requires setTimeSelectView first, because wheelTime is null otherwise. The dialog is shown
     * before the wheel is moved to the given date, and a null date means now.
     */
    public void showTime(Calendar date) {
        super.show();

        if (date == null) {
            date = Calendar.getInstance();
            date.setTimeInMillis(System.currentTimeMillis());
        }

        int year = date.get(Calendar.YEAR);
        // Calendar months are zero-based (for example, March gives 2), and the value is passed to
        // setPicker unchanged.
        int month = date.get(Calendar.MONTH);
        int day = date.get(Calendar.DATE);

        int hour = date.get(Calendar.HOUR_OF_DAY);
        int minute = date.get(Calendar.MINUTE);

        wheelTime.setPicker(year, month, day, hour, minute);

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Resolves the string through the Activity and delegates, so both overloads make the title
     * visible.
     */
    public void setTitleText(int id) {
        setTitleText(context.getResources().getString(id));
    }

    public void setTitleText(String str) {
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(str);
    }

    public void setContentText(int id) {
        setContentText(context.getResources().getString(id));
    }

    public void setContentText(String str) {
        contentText.setVisibility(View.VISIBLE);
        contentText.setText(str);
    }

    /**
     * The listener goes on the whole row layout, not only the text, so the full row is tappable;
     * calling again replaces the previous listener.
     */
    public void setPositiveButton1(String str, android.view.View.OnClickListener listener) {
        button1Layout.setVisibility(View.VISIBLE);
        button1Text.setText(str);
        button1Layout.setOnClickListener(listener);
    }

    public void setPositiveButton1(int str, int res, android.view.View.OnClickListener listener) {
        button1Layout.setVisibility(View.VISIBLE);
        button1Text.setText(context.getString(str));
        button1Layout.setOnClickListener(listener);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size first; the icon sits to the left of the text.
        Drawable drawable = context.getResources().getDrawable(
                res);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        button1Text.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * This variant has no icon; it resolves the string id and delegates.
     */
    public void setPositiveButton1(int str, android.view.View.OnClickListener listener) {
        setPositiveButton1(context.getString(str), listener);
    }
    /*
     * button2
     */

    public void setPositiveButton2(String str, android.view.View.OnClickListener listener) {
        button2Layout.setVisibility(View.VISIBLE);
        button2Text.setText(str);

        button2Layout.setOnClickListener(listener);
    }

    public void setPositiveButton2(int str, int res, android.view.View.OnClickListener listener) {
        button2Layout.setVisibility(View.VISIBLE);
        button2Text.setText(context.getString(str));

        button2Layout.setOnClickListener(listener);

        Drawable drawable = context.getResources().getDrawable(
                res);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        button2Text.setCompoundDrawables(drawable, null, null, null);
    }

    public void setPositiveButton2(int str, android.view.View.OnClickListener listener) {
        setPositiveButton2(context.getString(str), listener);
    }


    /*
     * button3
     */
    public void setPositiveButton3(String str, android.view.View.OnClickListener listener) {
        button3Layout.setVisibility(View.VISIBLE);
        button3Text.setText(str);

        button3Layout.setOnClickListener(listener);
    }

    public void setPositiveButton3(int str, int res, android.view.View.OnClickListener listener) {
        button3Layout.setVisibility(View.VISIBLE);
        button3Text.setText(context.getString(str));

        button3Layout.setOnClickListener(listener);

        Drawable drawable = context.getResources().getDrawable(
                res);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        button3Text.setCompoundDrawables(drawable, null, null, null);
    }

    public void setPositiveButton3(int str, android.view.View.OnClickListener listener) {
        setPositiveButton3(context.getString(str), listener);
    }


    /**
     * 显示一个列表
     */

    public void setListView(ListAdapter adapter, AdapterView.OnItemClickListener onItemClickListener) {
        // The list is shown only after the adapter and item listener are attached; item clicks do
        // not dismiss the sheet by themselves.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);

        listView.setVisibility(View.VISIBLE);
    }

    public void setTimeSelectView(WheelTime.Type type, boolean isCycle) {

        timeSelectLayout.setVisibility(View.VISIBLE);

        View timePickerView = timeSelectLayout.findViewById(R.id.time_picker);

        // ScreenInfo supplies the screen height that is stored in the wheel's screenheight field.
        ScreenInfo screenInfo = new ScreenInfo(context);

        wheelTime = new WheelTime(timePickerView, type);

        wheelTime.screenheight = screenInfo.getHeight();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // The wheel starts at the current time; showTime can later move it to another date.
        wheelTime.setPicker(year, month, day, hour, minute);
        wheelTime.setCyclic(isCycle);
    }


    public void setCancelButton(String str, android.view.View.OnClickListener clickListener) {
        cancelLayout.setVisibility(View.VISIBLE);
        cancelText.setText(str);
        // A null listener falls back to a plain dismiss, so the cancel row closes the sheet unless
        // a listener is given.
        if (clickListener != null)
            cancelLayout.setOnClickListener(clickListener);
        else
            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dismiss();
                }
            });

    }

    public void setCancelButton(int str, android.view.View.OnClickListener clickListener) {
        setCancelButton(context.getString(str), clickListener);
    }

    public void setSureButton(String str, android.view.View.OnClickListener clickListener) {
        sureLayout.setVisibility(View.VISIBLE);
        sureText.setText(str);
        // Unlike setCancelButton, a null listener is set as is here, so a tap then does nothing.
        sureLayout.setOnClickListener(clickListener);

    }

    public void setSelectTimeButtom(int str, final OnTimeSelectListener selectListener) {
        setSelectTimeButtom(context.getString(str), selectListener);
    }


    /**
     * This shares the sure row with setSureButton, and whichever is called last owns its click.
     */
    public void setSelectTimeButtom(String str, final OnTimeSelectListener selectListener) {
        sureLayout.setVisibility(View.VISIBLE);
        sureText.setText(str);
        sureLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Calendar sCalendar = Calendar.getInstance();
                    // Reads the wheel's current text and parses it with WheelTime.dateFormat. The
                    // sheet is not dismissed here, so the listener must close it if needed.
                    Date dt = WheelTime.dateFormat.parse(wheelTime.getTime());
                    sCalendar.setTime(dt);
                    selectListener.onTimeSelect(sCalendar);
                } catch (Exception e) {
                    // A parse failure, a null wheel or a null listener only prints the stack
                    // trace, and onTimeSelect is not reached.
                    e.printStackTrace();
                }
            }
        });
    }

    public void setSureButton(int str, android.view.View.OnClickListener clickListener) {
        setSureButton(context.getString(str), clickListener);
    }

}
