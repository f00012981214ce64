/*
 * Shows a list of image files, passed as the "filelist" extra, in a swipeable ViewPager of
 * zoomable PhotoViews, starting at the "position" extra. Each page is decoded at roughly screen
 * size through decodeSampledBitmap and calculateInSampleSize. The title bar offers creating a
 * visit event: ChooseEntranceStore picks a store, then onActivityResult forwards the current image
 * path and store to CreateVisitEventActivity. The bottom bar shares or deletes the current file,
 * and both bars are hidden in landscape through the static layout fields that initViews assigns.
 * Back, the title-bar back icon and deletion all finish with resultCode, which is -1 (RESULT_OK)
 * only after a delete.
 */
package com.tg.transparent.repairing.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.find.CreateVisitEventActivity;
import com.tg.transparent.repairing.entity.OrganizeInfo2;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.dialog.ConfirmDialog;
import com.tg.transparent.repairing.view.zoom.PhotoView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("StaticFieldLeak")
public class ViewPagerActivity extends BaseActivity {

    private ViewPager viewPager;
    private ArrayList<String> filePaths;
    PictureAdapter adapter;
    ConfirmDialog confirmDialog;
    private int position;
    /**
     * Starts at 0, which is RESULT_CANCELED, and becomes -1 (RESULT_OK) once a file is deleted.
     * Every exit path passes it to setResult.
     */
    int resultCode = 0;
    /**
     * This is static, so it stays true for the whole process after any deletion and is readable
     * from other classes without an instance.
     */
    public static boolean isDelete = false;

    String currentPath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        Intent intent = getIntent();
        filePaths = intent.getStringArrayListExtra("filelist");
        position = intent.getIntExtra("position", 0);
        viewPager = (ViewPager) findViewById(R.id.pa_picture);

        // 为ViewPager设置Adapter
        adapter = new PictureAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        initViews();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            showLandscapeView();
        } else {
            showPortraitView();
        }
    }

    /**
     * These are static and assigned in initViews. showPortraitView and showLandscapeView use them
     * without an instance, so both throw NullPointerException if called before initViews runs.
     */
    private static RelativeLayout titleLayout;
    private static RelativeLayout bottomLayout;

    private void initViews() {
        // TitleBar的左边图标
        ImageView ivLeft = (ImageView) findViewById(R.id.iv_inner_title_left);
        ivLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(resultCode);
                finish();
            }
        });
        // TitleBar的中间标题
        TextView tvCenter = (TextView) findViewById(R.id.tv_inner_title_center);
        tvCenter.setText(getString(R.string.picture));

        titleLayout = (RelativeLayout) findViewById(R.id.include_picture_title);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_picture_bottom);

        // TitleBar的右边图标
        TextView tvRight = (TextView) findViewById(R.id.tv_inner_title_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.create_event);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is checked before leaving the screen, so a missing image stops the flow
                // with a tip instead of reaching CreateVisitEventActivity.
                currentPath = filePaths.get(viewPager.getCurrentItem());
                File file = new File(currentPath);
                if (file.exists() == false) {
                    ToolUtils.showTip(ViewPagerActivity.this, R.string.get_photo_fail);
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(ViewPagerActivity.this, ChooseEntranceStore.class);
                // REQUEST_CODE_SELECT_STORE is matched in onActivityResult to continue on to
                // CreateVisitEventActivity.
                startActivityForResult(intent, ChooseEntranceStore.REQUEST_CODE_SELECT_STORE);
            }
        });

        // This applies the bar visibility for the starting orientation. onConfigurationChanged
        // handles later rotations.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            showLandscapeView();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            showPortraitView();
        }

        // 分享
        ImageView ivShare = (ImageView) findViewById(R.id.iv_picture_share);
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                currentPath = filePaths.get(viewPager.getCurrentItem());

                intent.setType("image/jpg");
                File f = new File(currentPath);
                // If the file is missing or is not a regular file, the share intent is still sent,
                // just without EXTRA_STREAM, so only the subject and text are offered.
                if (f.exists() && f.isFile()) {
                    Uri u = Uri.fromFile(f);
                    intent.putExtra(Intent.EXTRA_STREAM, u);
                }

                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_zentalix_logo));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, getTitle()));
            }
        });
        // 删除
        ImageView ivDelete = (ImageView) findViewById(R.id.iv_picture_delete);
        ivDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog = new ConfirmDialog(ViewPagerActivity.this, getString(R.string.tip), getString(R.string.delete_picture)) {

                    @Override
                    public void confirmYes() {
                        super.confirmYes();
                        isDelete = true;
                        currentPath = filePaths.get(viewPager.getCurrentItem());
                        ToolUtils.deleteFile(new File(currentPath));
                        // If position is the last index, the pager steps back one page before
                        // removal. Otherwise it stays on position, and that entry is then dropped
                        // from filePaths. The activity finishes right after, returning RESULT_OK.
                        if (position == (filePaths.size() - 1)) {
                            viewPager.setCurrentItem(filePaths.size() - 2);
                        } else {
                            viewPager.setCurrentItem(position);
                        }
                        filePaths.remove(position);
                        adapter.notifyDataSetChanged();
                        resultCode = -1;
                        setResult(resultCode);
                        finish();
                        confirmDialog.dismiss();
                    }

                };
                confirmDialog.show();
            }
        });
    }

    /**
     * 选择门店后创建拜访事件
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // 来自选择门店的返回参数
        if (requestCode == ChooseEntranceStore.REQUEST_CODE_SELECT_STORE && data != null) {
            OrganizeInfo2 v = new OrganizeInfo2();
            v.setId(data.getIntExtra("orgnId", 0));
            v.setOrgnName(data.getStringExtra("entrance_store"));

            currentPath = filePaths.get(viewPager.getCurrentItem());

            Intent intentCreate = new Intent();
            intentCreate.setClass(ViewPagerActivity.this, CreateVisitEventActivity.class);
            // Despite the key name, the value is the image's file path string, not a bitmap.
            intentCreate.putExtra("EXTRA_VISIT_SHOP_IMAGE_BITMAP", currentPath);
            intentCreate.putExtra("EXTRA_VISIT_SHOP", v);
            startActivityForResult(intentCreate, 1003);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is consumed here so the caller always receives resultCode, which reports whether a
        // deletion happened. Other keys go to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            handled = true;
            setResult(resultCode);
            finish();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * 根据当前View的大小来解析图片
     *
     * @param imagePath
     * @return
     */
    private Bitmap decodeSampledBitmap(String imagePath) {
        // Targets the full screen size in pixels, so each page is decoded no larger than the
        // display needs. BitmapFactory.decodeFile returns null for a file it cannot read, and the
        // page then shows no image.
        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // widthPixels and heightPixels are already in pixels, so they are used directly as the
        // target size.
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        LogUtil.i("screen  width:" + screenWidth + "  sreenheight: " + screenHeight);
        // 设置想要的大小
        int reqWidth = screenWidth;
        int reqHeight = screenHeight;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 不去真的解析图片，只是获取图片的头部信息，包含宽高等;
        // Bitmap = null
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // 调用上面定义的方法计算inSampleSize值
        int inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // 使用获取到的inSampleSize值再次解析图片
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * 根据View的宽度，高度获取sample大小
     *
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // The sample size is the larger of the two rounded ratios. For example, a 4000x3000 image
        // on a 1080x1920 screen gives a width ratio of round(3.70) = 4 and a height ratio of
        // round(1.56) = 2, so the size is 4, decoding about 1000x750. An image that fits within
        // the screen keeps 1.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最大的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 都不会超出目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
        }

        return inSampleSize;
    }

    /**
     * 加载ViewPager的适配器
     */
    class PictureAdapter extends PagerAdapter {

        /**
         * ViewPager calls this for each page it keeps alive. The decoded PhotoView is both added
         * to the container and returned as the page key, which isViewFromObject compares by
         * identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public int getCount() {
            return filePaths.size();
        }

        /**
         * 创建PageView
         *
         * @return
         */
        public View createPageView(ViewGroup container, int positon) {

            PhotoView imageView = new PhotoView(container.getContext());
            imageView.setImageBitmap(decodeSampledBitmap(filePaths.get(positon)));
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged discard and rebuild every page. After a
            // delete, the pages therefore match the shortened filePaths instead of showing stale
            // views.
            return POSITION_NONE;
        }

    }


    /**
     * 竖屏显示view
     */
    public static void showPortraitView() {

        // Must run after initViews, because it reads the static layouts that initViews assigns.
        titleLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 横屏隐藏view
     */
    public static void showLandscapeView() {

        titleLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
    }

}
