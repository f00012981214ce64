/*
 * Opens one picture full screen in a zoomable PhotoView. The location comes from the "image_path"
 * extra and goes to BaseActivity's network or local-file loader. Both loaders use the same
 * large-picture display options.
 */
package com.tg.transparent.repairing.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.utils.DisplayImageOptionsBuilder;
import com.tg.transparent.repairing.view.zoom.PhotoView;

/**
 * Shows the one image of extra "image_path", a local file path or an http address, zoomable.
 */
public class ImageDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        findViewById(R.id.iv_inner_title_left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_inner_title_center)).setText(R.string.picture);
        PhotoView photoView = (PhotoView) findViewById(R.id.pv_image);
        String path = getIntent().getStringExtra("image_path");
        // Any path starting with "http", which includes "https", goes to the network loader; a
        // null or plain file path goes to setImageLoaderForSD.
        if (path != null && path.startsWith("http")) {
            imageLoader.displayImage(path, photoView, DisplayImageOptionsBuilder.getEventBigPicOptions());
        } else {
            setImageLoaderForSD(imageLoader, photoView, path, DisplayImageOptionsBuilder.getEventBigPicOptions());
        }
    }
}
