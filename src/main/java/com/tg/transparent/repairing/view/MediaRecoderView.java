/*
 * Shows the camera preview on this surface and records video and audio from it. The surface
 * callbacks own the camera: it is opened when the surface is created and released when it is
 * destroyed, so startMediaRecoder only works between those two. While recording, a main-thread
 * Runnable counts seconds and stops the recording at the limit; stopping hands the camera back to
 * the preview by locking it again.
 */
package com.tg.transparent.repairing.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;

/**
 * Camera preview that records an mp4 into the app's cache directory, named after setFileName (or
 * the start time when none is set). It counts the recorded seconds and stops by itself after
 * mRecordMaxTime seconds, then calls the RecoderFinishedListener.
 */
public class MediaRecoderView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Recording limit in seconds; countTask stops the recording when its count reaches this.
     */
    private int mRecordMaxTime = 30;
    private int videoWidth = 640;
    private int videoHeight = 480;
    private String fileName;
    private File recoderFile;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    /**
     * True from a successful start until stopRecoder; blocks a second start and makes a stop
     * without a recording do nothing.
     */
    private boolean isStart;
    /**
     * Whole seconds recorded so far; reset to 0 on each start.
     */
    private int timeCount;
    private RecoderFinishedListener finishedListener;
    /**
     * Bound to the main looper, so countTask and the stop it may call run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable countTask = new Runnable() {
        @Override
        public void run() {
            timeCount++;
            // Each run adds one second; with a limit of 30, the 30th run, about 30 s after the
            // start, stops and notifies instead of posting itself again.
            if (timeCount >= mRecordMaxTime) {
                stopRecoder();
                if (finishedListener != null) {
                    finishedListener.onFinished();
                }
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public MediaRecoderView(Context context) {
        this(context, null);
    }

    public MediaRecoderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            // Rotates the preview by 90 degrees; the recording gets the same rotation through
            // setOrientationHint.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the camera is released and left null, so startMediaRecoder then
            // returns without doing anything.
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The recording is stopped before the camera is released, so the recorder lets go of the
        // camera first.
        stopRecoder();
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void startMediaRecoder(RecoderFinishedListener listener) {
        if (isStart || camera == null) {
            return;
        }
        finishedListener = listener;
        recoderFile = new File(getContext().getCacheDir(),
                (fileName == null ? String.valueOf(System.currentTimeMillis()) : fileName) + ".mp4");
        mediaRecorder = new MediaRecorder();
        // The camera must be unlocked before setCamera so the recorder can use it; releaseRecorder
        // locks it again.
        camera.unlock();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setPreviewDisplay(getHolder().getSurface());
        // MediaRecorder needs its sources set before the output format, and the size, encoders and
        // output file after it; these calls keep that order.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoSize(videoWidth, videoHeight);
        mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOrientationHint(90);
        mediaRecorder.setOutputFile(recoderFile.getAbsolutePath());
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // A failed prepare or start frees the recorder and relocks the camera, leaving isStart
            // false.
            releaseRecorder();
            return;
        }
        isStart = true;
        timeCount = 0;
        handler.postDelayed(countTask, 1000);
    }

    /** Stops a running recording and keeps its file; does nothing when not recording. */
    public void stopRecoder() {
        // The pending tick is removed even when nothing is recording.
        handler.removeCallbacks(countTask);
        if (!isStart) {
            return;
        }
        isStart = false;
        try {
            // stop throws when no valid data was recorded, for example right after a start; the
            // error is only logged and the recorder is still released.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        releaseRecorder();
    }

    private void releaseRecorder() {
        mediaRecorder.release();
        mediaRecorder = null;
        if (camera != null) {
            // Locking returns the camera to this view; skipped when the camera has already been
            // released.
            camera.lock();
        }
    }

    public boolean isStart() {
        return isStart;
    }

    public int getTimeCount() {
        return timeCount;
    }

    public int getmRecordMaxTime() {
        return mRecordMaxTime;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public File getRecoderFile() {
        return recoderFile;
    }

    public interface RecoderFinishedListener {
        void onFinished();
    }
}
