/*
 * Shows a full-screen camera preview and, on a shutter tap, autofocuses, takes one JPEG, writes it
 * to temp.jpg in the user cache folder, and returns that path to the caller under FILE_PATH with
 * RESULT_OK. The camera is opened and configured in onResume and released in onPause or when the
 * surface is destroyed, so its field is null while the activity is in the background. startPreview
 * is called from onResume, surfaceCreated and surfaceChanged, and it returns at once when there is
 * no camera. Tapping the preview requests autofocus, and takingPicture blocks a second capture
 * while one is under way.
 */
package com.tg.transparent.repairing.activity.getCar;

import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.utils.FileUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 极简风格的拍照界面
 */
public class TakePhotoActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private ImageView cameraButton;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private Camera camera;
    /**
     * Intent extra key under which the saved image path is returned.
     */
    public static final String FILE_PATH = "filePath";

    private String tempFilePath;

    /**
     * True from the shutter tap until focus fails or the activity resumes; a successful capture
     * finishes the activity, so it is not reset then.
     */
    private boolean takingPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_photo);
        initTitleBar();
        initViews();
        // Each capture writes to this same path, so a new photo replaces the previous one.
        tempFilePath = FileUtils.getUserCachePath(this) + "/temp.jpg";
    }

    private void initViews() {
        cameraButton = (ImageView) findViewById(R.id.btn_camera);
        cameraButton.setOnClickListener(this);

        surfaceView = (SurfaceView) findViewById(R.id.sv);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (camera != null) {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {

                        }
                    });
                }
                // Returning false leaves the touch unconsumed; each touch event, moves included,
                // issues another autofocus request.
                return false;
            }
        });
    }

    private void initTitleBar() {
        ImageView backImage = (ImageView) findViewById(R.id.iv_inner_title_left);
        TextView titleText = (TextView) findViewById(R.id.tv_inner_title_center);

        titleText.setText(R.string.take_photo);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                // Moves any old temp.jpg aside under its path with the current millisecond count
                // appended, deletes that copy, and removes temp.jpg too if the rename did not,
                // before writing the new bytes.
                File file = new File(tempFilePath);
                File to = new File(file.getAbsolutePath() + System.currentTimeMillis());

                file.renameTo(to);

                LogUtil.d("to " + to.getAbsolutePath());

                to.delete();
                if (file.exists()) {
                    file.delete();
                }

                File outFile = new File(tempFilePath);
                if (!outFile.exists()) {
                    outFile.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(outFile);
                fos.write(data);
                // An IOException anywhere above skips setResult and finish, so the activity stays
                // open with no result set.
                fos.close();

                Intent intent = new Intent();
                intent.putExtra(FILE_PATH, tempFilePath);
                setResult(RESULT_OK, intent);
                finish();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    };

    private Camera openCamera() {
        Camera c = null;
        try {
            // Opens the first back-facing camera; any failure, such as the device being in use,
            // yields null, and each caller checks for null.
            c = Camera.open();
        } catch (Exception e) {
        }
        return c;
    }

    private void startPreview(Camera camera, SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            // Turns the preview 90 degrees for portrait display; setRotation(90) in onResume does
            // the same for the saved JPEG.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the preview and frees the device for other apps; nulling the field makes onResume
     * reopen it and turns the shutter and touch handlers into no-ops meanwhile.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on each resume so a capture still pending when the activity paused cannot lock
        // the shutter.
        takingPicture = false;
        if (camera == null) {
            camera = openCamera();

            if (camera != null && surfaceHolder != null) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setPictureFormat(ImageFormat.JPEG);
                // Preview and picture are both requested at 1280x720; if setParameters rejects
                // them, the exception is caught and the preview still starts with the camera's
                // current settings.
                parameters.setPreviewSize(1280, 720);
                parameters.setPictureSize(1280, 720);
                parameters.setRotation(90);
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                try {
                    camera.setParameters(parameters);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                startPreview(camera, surfaceHolder);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_camera:
                // Capture waits for autofocus; when focus fails the flag is cleared so the user
                // can tap again.
                if (camera != null && !takingPicture) {
                    takingPicture = true;
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            // Re-reads the field, since the camera may have been released while
                            // focusing.
                            if (success && TakePhotoActivity.this.camera != null) {
                                TakePhotoActivity.this.camera.takePicture(null, null, pictureCallback);
                            } else {
                                takingPicture = false;
                            }
                        }
                    });

                }
                break;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(camera, surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) {
            return;
        }
        // The preview is stopped before it is restarted on the resized surface.
        camera.stopPreview();
        startPreview(camera, surfaceHolder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }
}
