/*
 * Shows the pictures in the user folder as a grid, newest first, each captioned with its file's
 * modification time. loadImages rebuilds the shared imageList from the directory. The adapter and
 * the click handler both read that same list, so a grid position is also the index into the path
 * list handed to ViewPagerActivity. The only reload signal on return is the static
 * ViewPagerActivity.isDelete flag, checked in onResume.
 */
package com.tg.transparent.repairing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.ImageInfo;
import com.tg.transparent.repairing.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Grid of the snapshots saved in the user's picture folder, newest first. A tap opens them in
 * ViewPagerActivity, and the grid reloads when a picture was deleted there.
 */
public class ImageListActivity extends BaseActivity {

    /**
     * Shown only when the last scan found no picture; loadImages toggles it at the end of each
     * scan.
     */
    private View emptyView;
    private List<ImageInfo> imageList = new ArrayList<>();
    private ImageAdapter adapter;
    /**
     * Formats each tile's caption from the file's lastModified millis; it is used only on the UI
     * thread, through getView.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_list);
        findViewById(R.id.iv_inner_title_left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_inner_title_center)).setText(R.string.picture);
        emptyView = findViewById(R.id.view_empty);
        ((TextView) findViewById(R.id.tv_tip)).setText(R.string.no_data_image);
        GridView gridView = (GridView) findViewById(R.id.gv_image_list);
        adapter = new ImageAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole path list is passed, not just the tapped file, so the pager can swipe
                // through every picture starting at the tapped position.
                ArrayList<String> paths = new ArrayList<>();
                for (ImageInfo image : imageList) {
                    paths.add(image.getPath());
                }
                Intent intent = new Intent(ImageListActivity.this, ViewPagerActivity.class);
                intent.putStringArrayListExtra("filelist", paths);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        loadImages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is static and shared with the pager; clearing it before reloading makes each
        // deletion cause a single rescan.
        if (ViewPagerActivity.isDelete) {
            ViewPagerActivity.isDelete = false;
            loadImages();
        }
    }

    private void loadImages() {
        imageList.clear();
        // listFiles returns null when the folder is absent or unreadable; the list then stays
        // empty and emptyView is shown.
        File[] files = new File(FileUtils.getUserPath(this, false)).listFiles();
        if (files != null) {
            for (File f : files) {
                // Lower-casing makes the extension check case-insensitive, so "A.JPG" is kept;
                // names with any other ending are skipped.
                String name = f.getName().toLowerCase(Locale.CHINA);
                if (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".bmp")) {
                    ImageInfo image = new ImageInfo();
                    image.setPath(f.getPath());
                    image.setLastModifyTime(f.lastModified());
                    imageList.add(image);
                }
            }
        }
        Collections.sort(imageList, new Comparator<ImageInfo>() {
            @Override
            public int compare(ImageInfo lhs, ImageInfo rhs) {
                // The arguments are swapped so that larger, newer timestamps sort first;
                // Long.compare avoids the overflow that subtracting two longs could cause.
                return Long.compare(rhs.getLastModifyTime(), lhs.getLastModifyTime());
            }
        });
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(imageList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Object getItem(int position) {
            return imageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled tile is reused as is; only its image and time are rebound for the new
            // position.
            if (convertView == null) {
                convertView = LayoutInflater.from(ImageListActivity.this).inflate(R.layout.item_image_list, parent, false);
            }
            ImageInfo image = imageList.get(position);
            setImageLoaderForSD(imageLoader, (ImageView) convertView.findViewById(R.id.iv_image), image.getPath(), options);
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(sdf.format(new Date(image.getLastModifyTime())));
            return convertView;
        }
    }
}
