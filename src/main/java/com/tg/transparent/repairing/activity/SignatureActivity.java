/*
 * Captures a finger-drawn signature and hands its file back to the caller. SignatureView paints
 * every stroke straight into an off-screen bitmap and only copies that bitmap to the screen in
 * onDraw. save() writes the same bitmap as a PNG into getFilesDir() and returns its path with
 * RESULT_OK. The view's drawn flag is what lets save refuse a blank pad.
 */
package com.tg.transparent.repairing.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.utils.ToolUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The customer signs with a finger; the signature is saved as a PNG in the app's files and its path
 * is returned as "signature_path".
 */
public class SignatureActivity extends BaseActivity implements View.OnClickListener {

    private SignatureView signatureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        findViewById(R.id.iv_inner_title_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_inner_title_center)).setText(R.string.signature_title);
        Button clearButton = (Button) findViewById(R.id.btn_clear);
        clearButton.setText(R.string.clear);
        clearButton.setOnClickListener(this);
        Button saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setText(R.string.save);
        saveButton.setOnClickListener(this);
        signatureView = new SignatureView(this);
        ((FrameLayout) findViewById(R.id.fl_signature)).addView(signatureView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_inner_title_left:
                finish();
                break;
            case R.id.btn_clear:
                signatureView.clear();
                break;
            case R.id.btn_save:
                save();
                break;
        }
    }

    private void save() {
        // drawn is false after each size change and each clear, so Save on an untouched or cleared
        // pad only shows a tip.
        if (!signatureView.drawn) {
            ToolUtils.showTip(this, R.string.signature_empty);
            return;
        }
        // The millisecond timestamp gives each save a new name, so earlier signature files are not
        // overwritten.
        File file = new File(getFilesDir(), "signature_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 does not change the output.
            signatureView.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            ToolUtils.showTip(this, R.string.save_fail);
            return;
        }
        Intent data = new Intent();
        data.putExtra("signature_path", file.getPath());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Draws finger strokes onto a white bitmap the size of the view.
     */
    static class SignatureView extends View {
        /**
         * Package-visible so that the activity can read the bitmap and the flag directly when
         * saving.
         */
        Bitmap bitmap;
        boolean drawn;
        private Canvas canvas;
        private Path path = new Path();
        private Paint paint = new Paint();
        private float lastX;
        private float lastY;

        SignatureView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(6f);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A size change creates a new blank bitmap, so strokes drawn before a resize are lost;
            // clear() relies on this having run at least once.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            clear();
        }

        void clear() {
            // Filled white rather than transparent, so the saved PNG shows black strokes on white.
            bitmap.eraseColor(Color.WHITE);
            drawn = false;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas c) {
            c.drawBitmap(bitmap, 0, 0, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each stroke starts a fresh path; earlier strokes are already in the bitmap,
                    // so resetting the path keeps them.
                    path.reset();
                    path.moveTo(x, y);
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Same smoothing as FingerDrawActivity: a curve to the midpoint of the last
                    // and current points.
                    path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    // For example, last point (10,20) and current point (30,40) give a curve with
                    // control point (10,20) ending at (20,30); the stored last point then becomes
                    // (30,40).
                    lastX = x;
                    lastY = y;
                    // The whole current stroke is redrawn into the bitmap on every move.
                    canvas.drawPath(path, paint);
                    drawn = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // A plain tap, down then up with no move, draws just a dot and still counts as
                    // drawn.
                    path.lineTo(x, y);
                    canvas.drawPath(path, paint);
                    drawn = true;
                    break;
            }
            invalidate();
            // Returning true claims the gesture, so the view keeps receiving MOVE and UP events
            // after DOWN.
            return true;
        }
    }
}
