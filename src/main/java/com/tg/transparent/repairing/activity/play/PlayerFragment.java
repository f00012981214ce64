/*
 * Plays one stream in a VideoGlSurfaceView and keeps count of the time played. startPlay takes the
 * parameters from the attached activity, which must implement PlayCallback, and asks PlayVideoUtil
 * for the stream. The stream callback moves playStatus from 0 to 1, starts a one-second handler
 * tick and reports back through PlayCallback. The tick and the progress callback both drive the
 * seek bar and call finishPlay when a recording ends; stopPlay and noPlay return the status to -1.
 * recordVideo and cutPicture start only while playStatus is 1 and hand their requests to
 * PersonManager.
 */
package com.tg.transparent.repairing.activity.play;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.utils.FileUtils;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.PlayVideoUtil;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.callback.CallBackInterface;
import com.zentalix.yuanjian.family.Utils.gl2.VideoGlSurfaceView;
import com.zentalix.yuanjian.family.Utils.req.SnapshotRequest;
import com.zentalix.yuanjian.family.Utils.req.StartRecordRequest;
import com.zentalix.yuanjian.family.Utils.req.StreamParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Player for PlayVideoActivity3: plays the stream described by PlayCallback.getPlayParams() in a
 * VideoGlSurfaceView, counts the seconds played and records or snapshots the running stream.
 * playStatus: -1 stopped, 0 requesting, 1 playing.
 */
public class PlayerFragment extends Fragment {

    /**
     * The handler and both stream callbacks read this to drop work that no longer applies after a
     * stop or a failed request.
     */
    public int playStatus = -1;
    /** Seconds played of the cloud file (play type 2). */
    public int playTime;
    /** Seconds played of the device (1) or LVS (3) recording. */
    public int playBackTime;
    /** Length of the recorded file in seconds, 0 while unknown. */
    public int fileTime;

    /**
     * Set by the constructor or setPlayType, then overwritten from the stream parameters in
     * startPlay. Type 2 counts playTime, any other nonzero type counts playBackTime, and 0 counts
     * neither.
     */
    private int playType;
    private PlayCallback callback;
    /**
     * Kept from the last startPlay so that recordVideo can put params.getName() into the file
     * name.
     */
    private StreamParams params;
    /**
     * Only recordVideo toggles this; stopPlay reads it to end a running recording before the
     * stream goes away.
     */
    private boolean isRecording;
    private boolean isPortrait = true;
    /**
     * Set when a recording starts, then reused to stop that same file and to tell the user where
     * it was saved.
     */
    private String recordPath;

    private VideoGlSurfaceView surfaceView;
    private ProgressBar loadingBar;
    private TextView loadingText;
    private ImageButton playButton;
    private SeekBar seekBar;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A stop between two ticks ends the chain here without scheduling another tick.
            if (playStatus != 1) {
                return;
            }
            if (playType == 2) {
                playTime++;
            } else if (playType != 0) {
                playBackTime++;
            }
            // Only a device recording (type 1) with a known length ends by counting. For example,
            // with fileTime 60, the tick that brings playBackTime to 60 calls finishPlay.
            if (playType == 1 && fileTime > 0 && playBackTime >= fileTime) {
                finishPlay();
                return;
            }
            seekBar.setProgress(playType == 2 ? playTime : playBackTime);
            sendEmptyMessageDelayed(0, 1000);
        }
    };

    public PlayerFragment() {
    }

    public PlayerFragment(int playType) {
        this.playType = playType;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity does not implement
        // PlayCallback.
        callback = (PlayCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        surfaceView = (VideoGlSurfaceView) view.findViewById(R.id.vgs_player_surface);
        loadingBar = (ProgressBar) view.findViewById(R.id.pb_player_loading);
        loadingText = (TextView) view.findViewById(R.id.tv_player_loadText);
        playButton = (ImageButton) view.findViewById(R.id.ib_player_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlay();
            }
        });
        seekBar = (SeekBar) view.findViewById(R.id.sb_player_progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Dragging only moves the local counter; the activity gets the position and the
                // maximum and decides what to request.
                setPlayedTime(bar.getProgress());
                callback.onSeekBarDrag(bar.getProgress(), bar.getMax());
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the tick so that it no longer touches views that have been destroyed.
        handler.removeMessages(0);
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    /**
     * Asks the activity for the stream parameters; a status other than 0 or -11 (entry straight
     * into a recording) is shown as the reason nothing plays.
     */
    public void startPlay() {
        params = callback.getPlayParams();
        // The type always comes from the parameters, so a setPlayType call before this has no
        // effect on this stream.
        playType = params.getPlayType();
        // Statuses 1 to 5 map to a message; any other status gives 0 and the stream is requested.
        int tip = getStatusTip(params.getStatus());
        if (tip != 0) {
            noPlay(getString(tip));
            callback.startPlayResult(false);
            return;
        }
        playTime = 0;
        playBackTime = 0;
        fileTime = getFileTime(params.getStarttime(), params.getEndtime());
        // Status 0 marks the request as pending, so the callback below can tell whether stopPlay
        // or noPlay ran in the meantime.
        playStatus = 0;
        showLoading();
        PlayVideoUtil.getInstance().requestStream(params, new CallBackInterface() {
            @Override
            public void callBack(int resCode) {
                // A result for a request that was stopped meanwhile is dropped.
                if (playStatus != 0) {
                    return;
                }
                // Result code 0 is handled as a failed request; any other code is taken as
                // playing.
                if (resCode == 0) {
                    noPlay(getString(R.string.re_request));
                    callback.startPlayResult(false);
                    return;
                }
                playStatus = 1;
                loadingBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                // With fileTime 0 the maximum is 0, and showSeekBar keeps the bar hidden.
                seekBar.setMax(fileTime);
                seekBar.setProgress(0);
                showSeekBar();
                // Removing any pending tick first keeps a single chain, even if an earlier chain
                // was still running.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 1000);
                callback.startPlayResult(true);
                // The activity is told a total time only when one is known.
                if (fileTime > 0) {
                    callback.fileTotalTime(fileTime);
                }
            }

            @Override
            public void callBackProgress(String strErrItem, int percent) {
                // Position of a recorded stream in percent of its file; 100 means it has ended.
                if (playStatus != 1) {
                    return;
                }
                if (percent >= 100) {
                    finishPlay();
                } else if (fileTime > 0) {
                    // For example, fileTime 300 and percent 40 give 300 * 40 / 100 = 120 seconds.
                    // The multiplication comes first so that integer division does not turn small
                    // percents into 0.
                    setPlayedTime(fileTime * percent / 100);
                }
            }
        }, surfaceView);
    }

    public void stopPlay() {
        // A running recording is stopped and saved first, while the stream it records still runs.
        if (isRecording) {
            recordVideo();
        }
        handler.removeMessages(0);
        // The library stop is called only when a stream was requested or playing. The views and
        // the activity are updated in every case.
        if (playStatus != -1) {
            PlayVideoUtil.getInstance().stopPlay();
        }
        playStatus = -1;
        seekBar.setVisibility(View.GONE);
        callback.stopPlayResult();
    }

    public void noPlay(String msg) {
        // Status -1 makes a late stream result get dropped, and the play button lets a tap call
        // startPlay again.
        playStatus = -1;
        handler.removeMessages(0);
        loadingBar.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(msg);
        playButton.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        playButton.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.video_loading);
    }

    /**
     * The progress bar is only needed full screen, where the activity's time ruler is hidden.
     */
    public void orientationChanged(boolean isPortrait) {
        this.isPortrait = isPortrait;
        showSeekBar();
    }

    /**
     * Starts recording the running stream into the video folder that VideoListActivity lists, or
     * stops the running recording. The name is 17 time digits followed by the camera name.
     */
    public void recordVideo() {
        // Stopping is allowed even after playback ended, so a recording can always be closed;
        // starting needs status 1.
        if (!isRecording && playStatus != 1) {
            ToolUtils.showTip(getActivity(), R.string.player_not_playing);
            return;
        }
        StartRecordRequest request = new StartRecordRequest();
        request.setPlayType(playType);
        if (isRecording) {
            request.setFullFileName(recordPath);
            PersonManager.getPersonManager().doStopRecord(request);
            ToolUtils.showTip(getActivity(), getString(R.string.video_save_to) + recordPath, true);
        } else {
            // true selects the video folder. The millisecond time stamp keeps the names of
            // recordings started in quick succession apart.
            recordPath = FileUtils.getUserPath(getActivity(), true) + "/"
                    + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date())
                    + params.getName() + ".mp4";
            request.setFullFileName(recordPath);
            PersonManager.getPersonManager().doStartRecord(request);
        }
        // The flag flips after the request, and the activity gets the new state for its button.
        isRecording = !isRecording;
        callback.switchRecord(isRecording);
    }

    /**
     * Saves a snapshot of the running stream into the picture folder that ImageListActivity lists.
     */
    public void cutPicture() {
        if (playStatus != 1) {
            ToolUtils.showTip(getActivity(), R.string.player_not_playing);
            callback.cutPicture(false);
            return;
        }
        // false selects the picture folder.
        final String path = FileUtils.getUserPath(getActivity(), false) + "/" + ToolUtils.getImageName() + ".jpg";
        SnapshotRequest request = new SnapshotRequest();
        request.setFullFileName(path);
        request.setPlayType(playType);
        request.setRequestCallback(new RequestCallback() {
            @Override
            public void onPostExecute(int result) {
                super.onPostExecute(result);
                // The result can arrive after the fragment was detached; then there is no activity
                // for the tip or the callback.
                if (getActivity() == null) {
                    return;
                }
                // Result 0 means the snapshot was saved; any other value is shown as a failure.
                if (result == 0) {
                    ToolUtils.showTip(getActivity(), getString(R.string.image_save_to) + path, true);
                } else {
                    ToolUtils.showTip(getActivity(), R.string.save_fail);
                }
                callback.cutPicture(result == 0);
            }
        });
        PersonManager.getPersonManager().doSnapshot(request);
    }

    /**
     * The platform front end has no audio call, so only the activity's sound state follows.
     */
    public void switchSound2(boolean isOpen) {
        callback.switchSound(isOpen);
    }

    /**
     * Stops the tick but leaves playStatus unchanged. It tells the activity which kind of stream
     * ended: playBackStop for a device recording, playFinishedCallBack for any other type.
     */
    private void finishPlay() {
        handler.removeMessages(0);
        if (playType == 1) {
            callback.playBackStop();
        } else {
            callback.playFinishedCallBack();
        }
    }

    /**
     * Writes the counter that the tick advances, so counting continues from the dragged or
     * reported position.
     */
    private void setPlayedTime(int seconds) {
        if (playType == 2) {
            playTime = seconds;
        } else {
            playBackTime = seconds;
        }
    }

    private void showSeekBar() {
        // The bar shows only in landscape, while a nonzero play type is playing and its length is
        // known.
        boolean show = !isPortrait && playStatus == 1 && playType != 0 && fileTime > 0;
        seekBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns a string resource for statuses 1 to 5 and 0 otherwise. startPlay reads 0 as no
     * error, because 0 is never a resource id.
     */
    private int getStatusTip(int status) {
        switch (status) {
            case 1:
                return R.string.network_exception;
            case 2:
                return R.string.errcode_camera_offline;
            case 3:
                return R.string.errcode_device_closed;
            case 4:
                return R.string.player_no_video_at_time;
            case 5:
                return R.string.player_no_video;
            default:
                return 0;
        }
    }

    /**
     * Returns the whole seconds between two "yyyy-MM-dd HH:mm:ss" strings; for example, an end
     * five minutes after the start gives 300. An empty or unparsable string gives 0, which every
     * caller treats as unknown length, since they check fileTime > 0.
     */
    private int getFileTime(String start, String end) {
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
            return 0;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            return (int) ((sdf.parse(end).getTime() - sdf.parse(start).getTime()) / 1000);
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The host activity implements this (see onAttach). The fragment reports every state change
     * through it and pulls the stream parameters from it.
     */
    public interface PlayCallback {
        void switchRecord(boolean isRecord);

        void cutPicture(boolean hasPic);

        void switchSound(boolean isOpen);

        void showPTZ();

        void onSeekBarDrag(int process, int maxProcess);

        void startPlayResult(boolean status);

        void fileTotalTime(int time);

        void playBackStop();

        void playReal();

        void playFinishedCallBack();

        void stopPlayResult();

        StreamParams getPlayParams();
    }
}
