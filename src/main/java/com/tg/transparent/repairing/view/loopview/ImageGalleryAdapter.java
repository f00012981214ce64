/*
 * Supplies one view per icon resource: a vertical LinearLayout with the image above an optional
 * caption. setRes and setSelectItem notify the Gallery so it asks for its views again, and getView
 * scales each view by whether it is the selected position, either at once or with a short
 * animation. Views are reused through a ViewHolder kept in the tag.
 */
package com.tg.transparent.repairing.view.loopview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Icons with captions for a Gallery. The selected item is shown full size, the others smaller;
 * with setNeedAnim(true) the size change is animated.
 */
public class ImageGalleryAdapter extends BaseAdapter {

    /**
     * Scale of the items that are not selected, 70% of full size.
     */
    private static final float SMALL = 0.7f;

    private Context context;
    /**
     * Empty by default, so getCount is 0 before setRes.
     */
    private int[] res = new int[0];
    private int[] resText;
    private boolean needAnim;
    private int selectItem;

    public ImageGalleryAdapter(Context context) {
        this.context = context;
    }

    public void setRes(int[] res) {
        this.res = res;
        notifyDataSetChanged();
    }

    public void setResText(int[] resText) {
        // Does not notify; the captions show the next time getView runs.
        this.resText = resText;
    }

    public void setNeedAnim(boolean needAnim) {
        this.needAnim = needAnim;
    }

    public void setSelectItem(int selectItem) {
        // Notifies only on a real change, so repeating the same item does not redraw the gallery.
        if (this.selectItem != selectItem) {
            this.selectItem = selectItem;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return res.length;
    }

    @Override
    public Object getItem(int position) {
        return res[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.image = new ImageView(context);
            holder.text = new TextView(context);
            holder.text.setTextColor(Color.WHITE);
            holder.text.setGravity(Gravity.CENTER);
            layout.addView(holder.image);
            layout.addView(holder.text);
            layout.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            convertView = layout;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.image.setImageResource(res[position]);
        // Captions are optional and may be fewer than the icons; a position without one leaves the
        // text view as it was.
        if (resText != null && position < resText.length) {
            holder.text.setText(resText[position]);
        }
        float scale = position == selectItem ? 1f : SMALL;
        if (needAnim) {
            // The animation starts from the view's current scale, so a reused view grows or
            // shrinks to its new size over 200 ms.
            convertView.animate().scaleX(scale).scaleY(scale).setDuration(200).start();
        } else {
            convertView.setScaleX(scale);
            convertView.setScaleY(scale);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView text;
    }
}
