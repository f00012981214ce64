/*
 * Shows weekday labels as centered cells that cannot be selected. The text size depends on each
 * label's length, and the color comes from one static field shared by every instance.
 */
package com.tg.transparent.repairing.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class WeekdayArrayAdapter extends ArrayAdapter<String> {

    /**
     * This is read on every getView call, so changing it affects only cells bound afterwards, in
     * all adapters of this class.
     */
    public static int textColor = Color.LTGRAY;

    public WeekdayArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates textViewResourceId, and this cast needs that layout's root to
        // be a TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);

        // Labels of three characters or fewer, such as "Mon", get 18sp; longer ones, such as
        // "Monday", get 11sp.
        if (getItem(position).length() <= 3) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }

        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);

        return view;
    }
}
