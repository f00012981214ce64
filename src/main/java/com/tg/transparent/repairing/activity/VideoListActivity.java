/*
 * Lists the .mp4 recordings in the user's local folder as a grid of thumbnails, newest first. The
 * user can tap one to play it, or long-press to enter a selection mode and then delete several.
 * getVideoFile builds videoList once from the folder listing. Thumbnails are then filled in one at
 * a time by a chain: a background ThumbnailTask decodes one bitmap and posts a message whose
 * handler starts the next index and redraws the grid. The editMode flag and each VideoInfo's
 * checked state are shared by the grid clicks, the adapter's drawing and the ActionModePopupBar
 * callbacks.
 */
package com.tg.transparent.repairing.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.adapter.ActionModePopupBar;
import com.tg.transparent.repairing.entity.FileInfo;
import com.tg.transparent.repairing.entity.VideoInfo;
import com.tg.transparent.repairing.utils.FileUtils;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.dialog.ConfirmDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideoListActivity extends BaseActivity implements ActionModePopupBar.OnPopupModeActionListeners {

    private View emptyView;
    /**
     * Raw file entries collected from the folder; getVideoFile replaces this with the
     * suffix-filtered list and is the only place that reads it.
     */
    private ArrayList<FileInfo> fileList = new ArrayList<>();
    /**
     * Backing data for the adapter and the click handlers, with indexes matching grid positions.
     * doDelete replaces the list object, so code must read the field each time instead of keeping
     * a reference to the list.
     */
    private List<VideoInfo> videoList = new ArrayList<>();
    private VideoAdapter adapter;
    private ActionModePopupBar actionModeBar;
    ConfirmDialog confirmDialog;
    /**
     * When true, taps toggle selection and the adapter draws check icons instead of play icons.
     */
    private boolean editMode;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // arg1 carries the index after the thumbnail just finished. getThumbnail
                    // starts it only if it is still within videoList, which ends the chain after
                    // the last item. refreshView then redraws so the finished bitmap appears.
                    int position = msg.arg1;
                    getThumbnail(position);
                    refreshView();
                }
                break;
                default:
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        initTitle();
        initViews();
        // Created after initViews; nothing in initViews or getVideoFile uses it, and the listeners
        // that do use it only run later.
        actionModeBar = new ActionModePopupBar(this);

    }

    private void initViews() {
        emptyView = findViewById(R.id.view_empty);
        TextView tipText = (TextView) findViewById(R.id.tv_tip);
        tipText.setText(R.string.no_data_video);
        GridView gridView = (GridView) findViewById(R.id.gv_video_list);
        adapter = new VideoAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The adapter returns null from getItem, so the item is read from videoList by
                // position.
                VideoInfo video = videoList.get(position);
                if (editMode) {
                    boolean isChecked = video.getIsChecked();
                    video.setIsChecked(!isChecked);
                    // Recounts the checked items so the bar shows the current selection total.
                    actionModeBar.changeChecked(getSelectedItem());
                    adapter.notifyDataSetChanged();
                } else {
                    // Hands the file to whatever app handles the view action, typed by
                    // getMimeType; FLAG_ACTIVITY_NEW_TASK starts that app in a new task.
                    File file = new File(video.getPath());
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    String type = getMimeType(file);
                    intent.setDataAndType(Uri.fromFile(file), type);
                    startActivity(intent);
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                // A long press on any item toggles edit mode either way; the pressed item's
                // checked state is not changed.
                if (editMode) {
                    editMode = false;
                    refreshView();
                    actionModeBar.dismiss();
                } else {
                    editMode = true;
                    refreshView();
                    actionModeBar.show();
                }
                // Returning true consumes the event so a normal click is not fired as well.
                return true;
            }
        });
        // Must run after the adapter and emptyView are assigned, because it ends with refreshView,
        // which uses both.
        getVideoFile();
    }

    @SuppressLint("DefaultLocale")
    private String getMimeType(File f) {
        String type;
        String name = f.getName();
        String end = name.substring(name.lastIndexOf("."), name.length()).toLowerCase();
        if (end.equals(".mp4")) {
            type = "video/*";
        } else {
            type = "*/*";
        }
        return type;
    }

    public void initTitle() {
        ImageView leftBtn = (ImageView) findViewById(R.id.iv_inner_title_left);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.tv_inner_title_center);
        title.setText(getString(R.string.more_record));
    }

    /**
     * Counts checked entries with a full pass over videoList; it is called after each toggle and
     * before deleting.
     */
    public int getSelectedItem() {
        int count = 0;
        for (int i = 0; i < videoList.size(); i++) {
            boolean isChecked = videoList.get(i).getIsChecked();
            if (isChecked) {
                count++;
            }
        }
        return count;
    }


    // 加载本地视频文件
    private void loadVideoFiles(File[] files) {
        // A null listing (folder missing or unreadable) or an empty one leaves fileList unchanged.
        // Entries are appended to whatever fileList already holds.
        if (files != null && files.length > 0) {
            for (File f : files) {
                FileInfo fi = new FileInfo();
                fi.setName(f.getName());
                fi.setPath(f.getPath());
                fi.setLastModified(f.lastModified());
                fileList.add(fi);
            }
            // Sorting here, before filtering, gives videoList the same newest-first order.
            Collections.sort(fileList, new FileComparator());
        }
    }

    /**
     * 根据修改日期排序
     */
    public class FileComparator implements Comparator<FileInfo> {

        @Override
        public int compare(FileInfo lhs, FileInfo rhs) {
            // Newest first; equal timestamps compare as 0.
            return lhs.getLastModified() > rhs.getLastModified() ? -1
                    : (lhs.getLastModified() < rhs.getLastModified() ? 1 : 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void getVideoFile() {
        // Runs once, from initViews; the second argument to getUserPath is passed as given.
        String userPath = FileUtils.getUserPath(this, true);
        File phoneFile = new File(userPath);
        File[] files = phoneFile.listFiles();
        loadVideoFiles(files);
        // fileList now holds only entries matching the ".mp4" suffix, still in sorted order.
        fileList = ToolUtils.filterBySuffix(fileList, ".mp4");
        if (fileList.size() > 0) {
            // One formatter is reused for every entry; the pattern gives 24-hour time with
            // zero-padded fields.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            for (int i = 0; i < fileList.size(); i++) {
                VideoInfo video = new VideoInfo();
                video.setPath(fileList.get(i).getPath());
                video.setTime(sdf.format(new Date(fileList.get(i).getLastModified())));
                String path = video.getPath();
                // The cut runs from the last "/" (kept) up to the last "." (dropped). The camera
                // label is whatever follows the first 18 characters of that cut, and a shorter cut
                // makes substring(18) throw.
                String str = path.substring(path.lastIndexOf("/"), path.lastIndexOf("."));
                video.setCamera(str.substring(18));
                // Duration text is computed here for each file, on the calling thread, before any
                // thumbnail work starts.
                String videoDuration = ToolUtils.getVideoDuration(path);
                video.setDuration(videoDuration);
                videoList.add(video);
            }
            // Starts the thumbnail chain at index 0, and only when there is at least one video.
            getThumbnail(0);
        }
        refreshView();
    }

    public void getThumbnail(int position) {
        // An out-of-range index starts nothing, which is how the chain stops at the end of the
        // list or after a delete shrinks it.
        if(position<videoList.size()){
            Thread t = new Thread(new ThumbnailTask(position));
            t.start();
        }
    }

    /**
     * Decodes one thumbnail off the main thread, then hands control back through the handler for
     * the next index.
     */
    class ThumbnailTask implements Runnable {

        int position;
        final VideoInfo video;

        public ThumbnailTask(int position) {
            this.position = position;
            // Runs on the thread that calls getThumbnail, which is the main thread here, so the
            // item is read before videoList can change.
            this.video = videoList.get(position);
        }

        public void run() {
            // Runs off the main thread while videoList may be replaced by a delete, so it works
            // on the video taken on the main thread when the task was created.
            File file = new File(video.getPath());
            // A file removed since the listing is skipped, but the chain still moves on to the
            // next index.
            if (file.exists()) {
                // Requests a 540 by 360 bitmap of MINI_KIND. The result is stored on the VideoInfo
                // and picked up by the adapter on the next redraw.
                Bitmap thumbnail = ToolUtils.getVideoThumbnail(video.getPath(), 540, 360,
                        MediaStore.Images.Thumbnails.MINI_KIND);
                video.setThumbnail(thumbnail);
            }
            position++;
            // Posts the next index to the main thread instead of looping here, so each bitmap is
            // shown as soon as it is ready.
            handler.obtainMessage(0, position, 0).sendToTarget();
        }
    }

    class VideoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return videoList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null, and getItemId returns 0; callers in this class read videoList
            // directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint({"NewApi", "InflateParams", "SetTextI18n"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Views are recycled through the ViewHolder tag, so every field below must be set on
            // each call, not only when the view is inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(VideoListActivity.this).inflate(R.layout.list_item_video, null);
                viewHolder.selectLayout = (RelativeLayout) convertView.findViewById(R.id.list_item_rl_select);
                viewHolder.thumbImage = (ImageView) convertView.findViewById(R.id.list_item_iv_video);
                viewHolder.cameraText = (TextView) convertView.findViewById(R.id.list_item_tv_video_camera);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.list_item_tv_video_time);
                viewHolder.durationText = (TextView) convertView.findViewById(R.id.tv_duration);
                viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
                viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.iv_play);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            VideoInfo video = videoList.get(position);
            Bitmap t = video.getThumbnail();
            // Items without a decoded thumbnail show the placeholder until the chain reaches them.
            if (t != null) {
                viewHolder.thumbImage.setImageBitmap(t);
            } else {
                viewHolder.thumbImage.setImageResource(R.drawable.no_image);
            }
            viewHolder.durationText.setText(video.getDuration());
            viewHolder.timeText.setText(video.getTime());
            String camera = video.getCamera();
            viewHolder.cameraText.setText(getString(R.string.video_from) + camera);

            // Icon visibility and image are set in both branches because a recycled view may have
            // been drawn in the other mode.
            if (editMode) {
                viewHolder.checkIcon.setVisibility(View.VISIBLE);
                viewHolder.playIcon.setVisibility(View.GONE);
                boolean isChecked = video.getIsChecked();
                if (isChecked) {
                    viewHolder.checkIcon.setImageDrawable(ContextCompat.getDrawable(BaseActivity.getActivity(),
                            R.drawable.icon_check_selected));
                } else {
                    viewHolder.checkIcon.setImageDrawable(ContextCompat.getDrawable(BaseActivity.getActivity(),
                            R.drawable.icon_check_normal));
                }
            } else {
                viewHolder.playIcon.setVisibility(View.VISIBLE);
                viewHolder.checkIcon.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            RelativeLayout selectLayout;
            ImageView thumbImage, checkIcon, playIcon;
            TextView cameraText, timeText, durationText;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops a queued step of the thumbnail chain, so no further thumbnails are started from
        // the queue while paused.
        handler.removeMessages(0);
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back only dismisses the bar; editMode itself is not cleared here.
        if (editMode) {
            actionModeBar.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void doCancel() {
        // Called from the bar when selection ends; leaving edit mode and redrawing hides the check
        // icons. The items' checked flags are not reset.
        editMode = false;
        refreshView();
    }

    @Override
    public void doDelete() {
        // With nothing checked, only a tip is shown and no dialog opens.
        int checked = getSelectedItem();
        if (checked > 0) {
            confirmDialog = new ConfirmDialog(this, getString(R.string.tip),
                    getString(R.string.delete_video)) {
                @Override
                public void confirmYes() {
                    // Builds the surviving list in order and deletes each checked item's file as
                    // it passes. A running ThumbnailTask holds its own VideoInfo, so replacing the
                    // list does not disturb it.
                    List<VideoInfo> unChecked = new ArrayList<>();
                    for (int i = 0; i < videoList.size(); i++) {
                        VideoInfo video = videoList.get(i);
                        boolean isChecked = video.getIsChecked();
                        if (!isChecked) {
                            unChecked.add(video);
                        } else {
                            String path = video.getPath();
                            ToolUtils.deleteFile(new File(path));
                        }
                    }
                    videoList = unChecked;
                    // When every video was deleted, the bar is dismissed because nothing is left
                    // to select.
                    if (videoList.size() <= 0) {
                        actionModeBar.dismiss();
                    }
                    refreshView();
                    // All survivors are unchecked, so the selection count is 0.
                    actionModeBar.changeChecked(0);
                    confirmDialog.dismiss();
                }
            };
            confirmDialog.show();
        } else {
            ToolUtils.showTip(this, R.string.select_cannot_none);
        }
    }


    @Override
    public void doSelectAll() {
        selectAllOrNone(true);
        // Every item is now checked, so the count equals the list size.
        actionModeBar.changeChecked(videoList.size());
        refreshView();
    }

    @Override
    public void doSelectNone() {
        selectAllOrNone(false);
        actionModeBar.changeChecked(0);
        refreshView();
    }

    /**
     * Sets the same flag on every item: true selects all, false clears all.
     */
    public void selectAllOrNone(boolean which) {
        for (int i = 0; i < videoList.size(); i++) {
            videoList.get(i).setIsChecked(which);
        }
    }

    private void refreshView() {
        adapter.notifyDataSetChanged();
        // The empty view is shown exactly when videoList has no items.
        emptyView.setVisibility(videoList.isEmpty() ? View.VISIBLE : View.GONE);
    }

}
