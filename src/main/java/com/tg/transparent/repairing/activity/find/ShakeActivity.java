/*
 * Runs a shake screen: an accelerometer reading past a threshold, or a tap on the start button,
 * plays a hand rotation animation and a 500 ms vibration. The activity is its own animation
 * listener. The animation's start plays a sound once per cycle, guarded by soundPlayed, and its
 * end opens AutoVisitActivity and stops the sound pool. The sensor listener and the SoundPool are
 * created in onResume and torn down in onPause, so they exist only while the screen is in front.
 */
package com.tg.transparent.repairing.activity.find;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.zentalix.yuanjian.family.Utils.LogUtil;

public class ShakeActivity extends BaseActivity implements SensorEventListener, View.OnClickListener, Animation.AnimationListener {

    private ImageView handImage;
    private Animation shakeAnimation;
    private SensorManager sensorManager;
    private SoundPool soundPool;
    private Vibrator vibrator;
    /**
     * Stops a restarted animation from replaying the sound; it is reset in onResume, onPause and
     * onAnimationEnd.
     */
    private boolean soundPlayed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake);
        initTitleBar();
        initHandView();
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.tutorail_rotate_hand);
        // Registering the activity here makes its animation callbacks handle the sound and the
        // move to the next screen.
        shakeAnimation.setAnimationListener(this);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void initTitleBar() {
        ImageView leftIcon = (ImageView) findViewById(R.id.iv_inner_title_left);
        TextView titleText = (TextView) findViewById(R.id.tv_inner_title_center);
        titleText.setText(R.string.shake_it_off);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initHandView() {
        handImage = (ImageView) findViewById(R.id.hand);
        findViewById(R.id.tv_start).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //注册加速度传感器，采样延迟设置为SENSOR_DELAY_NORMAL
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        //初始化声音池
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                LogUtil.e("sampleId - " + sampleId + ", status - " + status);
            }
        });
        //加载音频文件，优先级为1
        soundPool.load(this, R.raw.shake, 1);
        //初始化状态，标记音频尚未播放
        soundPlayed = false;
    }


    @Override
    protected void onPause() {
        super.onPause();
        //取消传感器监听，释放资源
        sensorManager.unregisterListener(this);
        //停止并释放声音池资源
        soundPool.stop(1);
        // The pool is released here and built anew in the next onResume, along with reloading the
        // sound file.
        soundPool.release();
        //标记音频播放状态
        soundPlayed = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_inner_title_left:
                finish();
                break;
            case R.id.tv_start:
                shake();
                break;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        float[] values = event.values;
        // The threshold of 17 on any axis is well above gravity (about 9.8 m/s²), so a device at
        // rest does not trigger it. Each event past it restarts the animation.
        if (type == Sensor.TYPE_ACCELEROMETER) {
            // 传感器信息改变时执行该方法
            if (Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math.abs(values[2]) > 17) {
                // 当三方向任一方向的加速度大于17时，执行摇晃方法
                shake();
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * 摇晃
     */
    private void shake() {
        // Restarting the animation mid-shake fires onAnimationStart again; soundPlayed keeps the
        // sound from repeating.
        handImage.startAnimation(shakeAnimation);
        vibrator.vibrate(500);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        //根据音频播放状态，播放音频
        if (!soundPlayed) {
            soundPlayed = true;
            // Plays sample 1 at full left and right volume, priority 0, no loop, at normal rate.
            soundPool.play(1, 1, 1, 0, 0, 1);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Each finished animation opens AutoVisitActivity, so one shake or tap leads to one
        // navigation once the animation completes.
        startActivity(new Intent(ShakeActivity.this, AutoVisitActivity.class));
        //动画结束后停止、释放声音池
        soundPool.stop(1);
        // Releases the pool right after the animation; no new pool is built until onResume runs
        // again.
        soundPool.release();
        //重置标记，音频尚未播放
        soundPlayed = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
