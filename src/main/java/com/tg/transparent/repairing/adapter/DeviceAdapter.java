/*
 * Renders a list of DeviceInfo records as rows with the device name and a checkbox showing whether
 * the device is online. Rows are recycled through a holder kept in the view tag, and setLdi swaps
 * the whole list and asks for a redraw.
 */
package com.tg.transparent.repairing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.json.devicelist.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {
    Context context;
    List<DeviceInfo> devices;

    /**
     * An empty list keeps getCount at zero until setLdi supplies devices.
     */
    public DeviceAdapter(Context context) {
        this(context, new ArrayList<DeviceInfo>());
    }

    public DeviceAdapter(Context context, List<DeviceInfo> devices) {
        super();
        this.devices = devices;
        this.context = context;
    }

    public List<DeviceInfo> getLdi() {
        return this.devices;
    }

    /**
     * Stores the given list itself, not a copy, and redraws the attached view.
     */
    public void setLdi(List<DeviceInfo> devices) {
        this.devices = devices;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.devices.size();
    }

    @Override
    public Object getItem(int position) {
        return this.devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not a device identifier.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DeviceViewHolder viewHolder = null;

        // Inflates only when no recycled row is offered; otherwise reuses the holder from the tag.
        if (convertView == null) {
            viewHolder = new DeviceViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.li_store_device, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.li_tv_device_name);
            viewHolder.cbOnline = (CheckBox) convertView.findViewById(R.id.li_cb_device_online);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DeviceViewHolder) convertView.getTag();
        }

        final DeviceInfo device = this.devices.get(position);

        viewHolder.tvName.setText(device.getDeviceName());
        // Only the exact string "yes" checks the box; null, "YES" or any other value leaves it
        // unchecked, and setting it on every bind clears the state a recycled row carried.
        viewHolder.cbOnline.setChecked("yes".equals(device.getOnline()));

        return convertView;
    }

    /**
     * Caches the name TextView and the online CheckBox for reuse.
     */
    class DeviceViewHolder {
        TextView tvName;
        CheckBox cbOnline;
    }
}
