/*
 * Loads the current user from TgApplication into paired read-only and edit views, and the title
 * button switches between the two modes. On save, the edit fields are read into an
 * UpdateAccountTask, and its result comes back through the handler. An avatar change goes through
 * the camera or the gallery, then the crop step, all on the single file at headImagePath, which
 * cropImageUri points to. An upload thread then posts its result back to the same handler. The
 * handler runs on the main thread and sets the result or finishes the screen. userInfo is the
 * shared application object, so its setters change the global user.
 */
package com.tg.transparent.repairing.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.UserInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.DisplayImageOptionsBuilder;
import com.tg.transparent.repairing.utils.FileUtils;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.CircleImageView;
import com.tg.transparent.repairing.view.dialog.DialogWhiteBGinBottom;
import com.tg.transparent.repairing.view.dialog.DialogWhiteBGinCenter;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.File;

/**
 * Screen for viewing and editing the current user's profile. It toggles between read-only text
 * views and edit fields, saves the nickname, age, sex, email and phone on a background task, and
 * replaces the avatar through a camera or gallery, crop and upload flow.
 */
public class PersonalInfoSettingActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Boolean extra, always set to true, sent with RESULT_OK when the profile was saved or the
     * avatar upload succeeded, so the caller knows to reload user data.
     */
    public static final String EXTRA_UPDATE_RESULT = "EXTRA_UPDATE_RESULT";

    /**
     * Message codes for the handler. SAVE carries a Boolean success flag, INIT_BITMAP carries the
     * cropped file path, and UPLOAD_HEAD carries the Integer upload result, where 0 means success.
     */
    public static final int EVENT_SAVE_INFO_COMPELETE = 0;

    public static final int EVENT_INIT_BITMAP_COMPELETE = 1;

    public static final int EVENT_UPLOAD_HEAD_COMPELETE = 2;

    /**
     * True while the edit fields are shown. It is flipped by the title right button and read by
     * refreshViews and handleExit.
     */
    private boolean editing;

    private TextView titleRightText;

    private CircleImageView headImage;

    private TextView accountText;

    private EditText nickEdit;

    private TextView nickText;

    private EditText ageEdit;

    private TextView ageText;

    private TextView firstSexText;

    private TextView secondSexText;

    private EditText emailEdit;

    private TextView emailText;

    private EditText phoneEdit;

    private TextView phoneText;

    private TextView saveButton;

    /**
     * Values copied from userInfo by refreshViews and pushed into both the text and edit views by
     * bindTexts.
     */
    private String account;

    private String sexText;

    private String ageValue;

    private String nickName;

    private String email;

    private String phone;

    /**
     * Localized sex labels. Which sex firstSexText holds is decided by comparing its text with
     * these strings, so they must be loaded before any binding.
     */
    private String unknownSexLabel;

    private String femaleLabel;

    private String maleLabel;

    private ImageView pullDownIcon;

    private UserInfo userInfo;

    private DialogWhiteBGinBottom bottomDialog;

    private DialogWhiteBGinCenter centerDialog;

    /**
     * Set only after a successful avatar upload. When the user leaves outside edit mode, this
     * alone decides between RESULT_OK and RESULT_CANCELED.
     */
    private boolean headUpdated;

    private String headImagePath;

    /**
     * 临时裁剪要保存的图片地址
     */
    public static Uri cropImageUri;

    /**
     * Lazily built copy of the pull-down icon rotated 180 degrees, shown while the second sex
     * option is open. It is built once and then reused.
     */
    private Bitmap pullDownBitmap;

    private Matrix rotateMatrix = new Matrix();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default head image for stub, empty-URI and failed loads, cached in memory and on disk,
        // decoded as RGB_565.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_head)
                .showImageForEmptyUri(R.drawable.default_head).showImageOnFail(R.drawable.default_head)
                .cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        setContentView(R.layout.activity_personal_info);
        LogUtil.e("---onCreate---");
        // initState must run first because initViews reads userInfo and the sex labels that it
        // loads.
        initState();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initState() {
        // The camera output, the gallery copy and the crop result all use this one path. Each step
        // therefore overwrites the previous image, and the upload reads the final crop from here.
        headImagePath = FileUtils.getUserCachePath(getActivity()) + "/user_icon.jpg";
        // cropImageUri is static, so the most recently created instance of this screen decides the
        // URI every other instance will use.
        cropImageUri = FileUtils.getUri(this, new File(headImagePath));
        unknownSexLabel = getResources().getString(R.string.unknow_sex);
        femaleLabel = getResources().getString(R.string.female);
        maleLabel = getResources().getString(R.string.male);
        userInfo = TgApplication.getCurrentUser();
    }

    private void initViews() {
        ImageView titleLeft = (ImageView) findViewById(R.id.iv_inner_title_left);
        TextView titleCenterText = (TextView) findViewById(R.id.tv_inner_title_center);
        titleRightText = (TextView) findViewById(R.id.tv_inner_title_right);
        titleCenterText.setText(R.string.my_info);
        titleRightText.setText(R.string.edit);
        titleRightText.setVisibility(View.VISIBLE);

        titleLeft.setOnClickListener(this);
        titleRightText.setOnClickListener(this);

        headImage = (CircleImageView) findViewById(R.id.iv_default_head);
        headImage.setOnClickListener(this);

        accountText = (TextView) findViewById(R.id.tv_account);

        nickEdit = (EditText) findViewById(R.id.et_nick);
        nickEdit.addTextChangedListener(nickWatcher);
        nickEdit.setOnClickListener(this);
        nickText = (TextView) findViewById(R.id.tv_nick);

        pullDownIcon = (ImageView) findViewById(R.id.iv_pull_down);
        firstSexText = (TextView) findViewById(R.id.tv_sex_1);
        secondSexText = (TextView) findViewById(R.id.tv_sex_2);
        pullDownIcon.setOnClickListener(this);
        firstSexText.setOnClickListener(this);
        secondSexText.setOnClickListener(this);

        ageEdit = (EditText) findViewById(R.id.et_age);
        ageEdit.addTextChangedListener(ageWatcher);
        ageText = (TextView) findViewById(R.id.tv_age);

        emailEdit = (EditText) findViewById(R.id.et_email);
        emailText = (TextView) findViewById(R.id.tv_email);

        phoneEdit = (EditText) findViewById(R.id.et_phone);
        phoneText = (TextView) findViewById(R.id.tv_phone);

        saveButton = (TextView) findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this);

        bottomDialog = new DialogWhiteBGinBottom(this);
        centerDialog = new DialogWhiteBGinCenter(this);

        refreshViews();
        // The avatar is loaded from the server icon URL, not from the local cache file.
        imageLoader.displayImage(userInfo.getAccIcon(), headImage, DisplayImageOptionsBuilder.getUserHeadOptions());
    }

    private void refreshViews() {
        // The values are always reloaded from userInfo, so pressing Cancel in edit mode throws
        // away typed changes: bindTexts puts the stored values back into the edit fields.
        account = userInfo.getAccount();
        nickName = userInfo.getAccNickName();
        email = userInfo.getAccEmail();
        phone = userInfo.getAccPhone();
        // 0 is unknown, 1 is male, and any other value is female, matching the 1 or 2 that
        // UpdateAccountTask writes.
        if (userInfo.getAccSex() == 0) {
            sexText = unknownSexLabel;
        } else if (userInfo.getAccSex() == 1) {
            sexText = maleLabel;
        } else {
            sexText = femaleLabel;
        }
        ageValue = String.valueOf(userInfo.getAccAge());

        // Only firstSexText and the pull-down icon change clickability. The sex choice is made by
        // swapping labels between the two sex views, not through an edit field.
        if (editing) {
            titleRightText.setText(R.string.cancel);
            pullDownIcon.setVisibility(View.VISIBLE);
            pullDownIcon.setClickable(true);
            firstSexText.setClickable(true);
            nickEdit.setVisibility(View.VISIBLE);
            ageEdit.setVisibility(View.VISIBLE);
            emailEdit.setVisibility(View.VISIBLE);
            phoneEdit.setVisibility(View.VISIBLE);
            nickText.setVisibility(View.GONE);
            ageText.setVisibility(View.GONE);
            phoneText.setVisibility(View.GONE);
            emailText.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
        } else {
            titleRightText.setText(R.string.edit);
            pullDownIcon.setVisibility(View.GONE);
            pullDownIcon.setClickable(false);
            firstSexText.setClickable(false);
            nickEdit.setVisibility(View.GONE);
            ageEdit.setVisibility(View.GONE);
            emailEdit.setVisibility(View.GONE);
            phoneEdit.setVisibility(View.GONE);
            nickText.setVisibility(View.VISIBLE);
            ageText.setVisibility(View.VISIBLE);
            phoneText.setVisibility(View.VISIBLE);
            emailText.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
        }
        bindTexts();
    }

    private void bindTexts() {
        accountText.setText(account);
        nickText.setText(nickName);
        // setText on the edit fields fires nickWatcher and ageWatcher, so a stored nickname over
        // 30 characters, or an age outside 0–127, shows its tip when the screen binds.
        nickEdit.setText(nickName);

        // The stored sex label goes into firstSexText, which is the one UpdateAccountTask reads.
        // An unknown sex shows female first, so saving without touching the selector stores 2.
        if (!TextUtils.isEmpty(sexText) && sexText.equals(femaleLabel)) {
            firstSexText.setText(femaleLabel);
            secondSexText.setText(maleLabel);
        } else if (!TextUtils.isEmpty(sexText) && sexText.equals(maleLabel)) {
            firstSexText.setText(maleLabel);
            secondSexText.setText(femaleLabel);
        } else {// 未知
            firstSexText.setText(femaleLabel);
            secondSexText.setText(maleLabel);
        }

        ageText.setText(ageValue);
        ageEdit.setText(ageValue);

        emailText.setText(email);
        emailEdit.setText(email);

        phoneText.setText(phone);
        phoneEdit.setText(phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iv_inner_title_left:
                handleExit();
                break;

            case R.id.tv_inner_title_right:
                // Toggling without saving discards edits, because refreshViews rebinds from
                // userInfo.
                editing = !editing;
                refreshViews();
                break;

            case R.id.tv_save:
                boolean inputValid = validateInput();
                if (!inputValid) {
                    return;
                }
                showProgressDialog(false);
                // The text fields are read here on the main thread. Age and sex are read by the
                // task's field initializers, which also run now, on the main thread, before
                // execute.
                new UpdateAccountTask(nickEdit.getText().toString(), emailEdit.getText().toString(), phoneEdit
                        .getText().toString()).execute();
                break;

            case R.id.iv_pull_down:
                // Toggles the second option. When opening, the arrow is swapped for the rotated
                // bitmap; when closing, the plain icon is restored.
                if (secondSexText.getVisibility() == View.VISIBLE) {
                    secondSexText.setVisibility(View.GONE);
                    pullDownIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_pull_down));
                } else {
                    if (pullDownBitmap == null) {
                        pullDownBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_pull_down))
                                .getBitmap();
                        rotateMatrix.setRotate(180);
                        pullDownBitmap = Bitmap.createBitmap(pullDownBitmap, 0, 0, pullDownBitmap.getWidth(),
                                pullDownBitmap.getHeight(), rotateMatrix, true);
                    }
                    pullDownIcon.setImageBitmap(pullDownBitmap);
                    secondSexText.setVisibility(View.VISIBLE);
                }
                break;

            // Picking the first option keeps the current choice and only collapses the list.
            case R.id.tv_sex_1:
                pullDownIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_pull_down));
                secondSexText.setVisibility(View.GONE);
                break;

            case R.id.tv_sex_2:
                // Picking the second option swaps the two labels, so the chosen sex becomes
                // firstSexText. Example: showing male/female, a tap on female leaves female first,
                // and saving then stores 2.
                String firstStr = firstSexText.getText().toString();
                String secondStr = secondSexText.getText().toString();
                firstSexText.setText(secondStr);
                secondSexText.setText(firstStr);
                secondSexText.setVisibility(View.GONE);
                pullDownIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_pull_down));
                break;

            case R.id.iv_default_head:
                bottomDialog.setPositiveButton1(R.string.take_photos, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The camera writes to cropImageUri, the same file onActivityResult checks
                        // for.
                        FileUtils.openCamera(getActivity(), cropImageUri);
                        bottomDialog.dismiss();
                    }
                });

                bottomDialog.setPositiveButton2(R.string.photo_album, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        FileUtils.openGallery(getActivity());
                        bottomDialog.dismiss();
                    }
                });
                bottomDialog.setCancelButton(R.string.cancel, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        bottomDialog.dismiss();
                    }
                });

                bottomDialog.show();
                break;
        }
    }

    /**
     * Writes the fields into the shared userInfo object, not a copy, before the request runs. The
     * previous values are put back when the server rejects the update.
     */
    private class UpdateAccountTask extends AsyncTask<String, Integer, Integer>
    {
        String nickName;

        String email;

        String phone;

        /**
         * Initialized when the task is constructed on the main thread, so the background step
         * never touches the views.
         */
        String age = ageEdit.getText().toString();

        boolean male = firstSexText.getText().toString().equals(maleLabel);

        UpdateAccountTask(String nickName, String email, String phone) {
            this.nickName = nickName;
            this.email = email;
            this.phone = phone;
        }

        /**
         * Runs on the background thread. On a non-zero server result the old values are put back,
         * so the shared user matches what the server holds.
         */
        protected Integer updateAccount(String... params) {
            UserInfo userNew = userInfo;
            String oldNickName = userNew.getAccNickName();
            String oldEmail = userNew.getAccEmail();
            String oldPhone = userNew.getAccPhone();
            int oldAge = userNew.getAccAge();
            int oldSex = userNew.getAccSex();
            int newAge;
            try {
                // Empty age becomes 0. Text that is not an int, such as "abc" or "99999999999",
                // returns -1 before userInfo is touched, so the handler reports a save failure.
                newAge = TextUtils.isEmpty(age) ? 0 : Integer.parseInt(age);
            } catch (NumberFormatException e) {
                return -1;
            }
            userNew.setAccNickName(nickName);
            userNew.setAccEmail(email);
            userNew.setAccPhone(phone);
            userNew.setAccAge(newAge);
            // Example: firstSexText showing the male label gives 1, and anything else gives 2.
            userNew.setAccSex(male ? 1 : 2);
            int result = HttpUtil.updateAccount(userNew, ToolUtils.getImei(getActivity()));
            if (result != 0) {
                userNew.setAccNickName(oldNickName);
                userNew.setAccEmail(oldEmail);
                userNew.setAccPhone(oldPhone);
                userNew.setAccAge(oldAge);
                userNew.setAccSex(oldSex);
            }
            return result;
        }

        protected void handleResult(Integer result) {
            super.onPostExecute(result);
            // The Boolean is true only when the server returned 0.
            handler.sendMessage(handler.obtainMessage(EVENT_SAVE_INFO_COMPELETE, result == 0));
        }

        @Override
        protected Integer doInBackground(String... params) {
            return updateAccount(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleResult(result);
        }
    }

    /**
     * Checks run in order and stop at the first failure. The nickname must be non-empty, the email
     * is optional but must pass isEmail when given, and the phone must always pass isPhone. Age is
     * not checked here.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(nickEdit.getText().toString())) {
            ToolUtils.showTip(getActivity(), R.string.empty_nick_tip);
            return false;
        } else if (!TextUtils.isEmpty(emailEdit.getText().toString())
                && !ToolUtils.isEmail(emailEdit.getText().toString())) {
            ToolUtils.showTip(getActivity(), R.string.email_format_error);
            return false;
        } else if (!ToolUtils.isPhone(phoneEdit.getText().toString())) {
            ToolUtils.showTipLong(getActivity(), R.string.error_telephone);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);

        // A cancelled camera, gallery or crop step stops the chain with no tip.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // The path is checked on disk, because the camera and crop results land in this file
        // rather than in the returned Intent.
        final File file = new File(headImagePath);
        // 相机拍照
        if (requestCode == 1000) {
            if (!file.exists()) {
                ToolUtils.showTip(getActivity(), R.string.get_photo_fail);
            } else {
                FileUtils.openCROP(getActivity(), cropImageUri, 400, 400);
            }
        }
        // 相册选取
        if (requestCode == 1001 && data != null) {
            // The gallery image is copied into headImagePath so that the crop works on the same
            // file as the camera flow.
            String _path = FileUtils.getPathFromCursor(getActivity(), data);
            if (!FileUtils.copyFile(_path, headImagePath)) {
                ToolUtils.showTip(getActivity(), R.string.get_photo_fail);
                return;
            }
            FileUtils.openCROP(getActivity(), cropImageUri, 400, 400);
        }
        // 裁剪头像
        if (requestCode == 1002) {
            if (!file.exists()) {
                ToolUtils.showTip(getActivity(), R.string.get_photo_fail);
                return;
            } else {
                // Posting here, rather than acting directly, lets the handler show the new image
                // and start the upload in one place.
                handler.sendMessage(handler.obtainMessage(EVENT_INIT_BITMAP_COMPELETE, headImagePath));
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what)
            {
                case EVENT_SAVE_INFO_COMPELETE:
                    closeProgressDialog();
                    // obj is the Boolean from UpdateAccountTask.handleResult. On success the
                    // screen returns RESULT_OK with the extra and closes; on failure it stays open
                    // in edit mode.
                    if (msg.obj != null && (Boolean) msg.obj) {
                        ToolUtils.showTip(PersonalInfoSettingActivity.this, R.string.save_success);
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_UPDATE_RESULT, true);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToolUtils.showTip(PersonalInfoSettingActivity.this, R.string.save_fail);
                    }

                    break;
                case EVENT_INIT_BITMAP_COMPELETE:
                    try {
                        // The cropped file is shown immediately, before the upload finishes.
                        headImage.setImageURI(cropImageUri);
                        // 重新上传新头像
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // The network call runs off the main thread, and its Integer
                                // result is handed back through the handler so that UI work stays
                                // on the main thread.
                                final int result = HttpUtil.updateUserHead(Integer.parseInt(userInfo.getId() + ""),
                                        headImagePath, ToolUtils.getImei(PersonalInfoSettingActivity.this));
                                Message msg = handler.obtainMessage(EVENT_UPLOAD_HEAD_COMPELETE, result);
                                handler.sendMessage(msg);
                            }
                        }).start();
                    } catch (Exception e) {
                        ToolUtils.showTip(PersonalInfoSettingActivity.this, R.string.fail_head_icon);
                        closeProgressDialog();
                    }
                    break;
                case EVENT_UPLOAD_HEAD_COMPELETE:
                    if (msg.obj != null) {
                        // 0 means the upload succeeded. Otherwise the previous server icon is
                        // reloaded to undo the local preview, and headUpdated is cleared.
                        if (((Integer) msg.obj) == 0) {
                            headUpdated = true;
                            ToolUtils.showTip(PersonalInfoSettingActivity.this, R.string.success_head_icon);
                        } else {
                            imageLoader.displayImage(userInfo.getAccIcon(), headImage,
                                    DisplayImageOptionsBuilder.getUserHeadOptions());
                            headUpdated = false;
                            ToolUtils.showTip(PersonalInfoSettingActivity.this, R.string.fail_head_icon);
                        }
                    }
                    closeProgressDialog();
                    LogUtil.e("updateHead-- " + headUpdated);
                    break;

            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 将内容保存进outState中
        LogUtil.i("aaaaaaaaaaa  onSaveInstanceState ");
        // The global current user is stored so that onRestoreInstanceState can put it back if the
        // process was recreated.
        outState.putSerializable("user", TgApplication.getCurrentUser());
    }

    // 取出之前保存的内容
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // 方法中可以获得之前的保存值
        LogUtil.i("aaaaaaaaaaa  onRestoreInstanceState ");

        super.onRestoreInstanceState(savedInstanceState);

        // The saved user is restored into TgApplication first, because initViews and later saves
        // read userInfo from there.
        TgApplication.setCurrentUser((UserInfo) savedInstanceState.getSerializable("user"));
        userInfo = TgApplication.getCurrentUser();
        initViews();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is routed through handleExit, so unsaved edits prompt the same dialog as the
            // title back button.
            handleExit();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleExit() {
        LogUtil.e("updateHead-- " + headUpdated);
        // In edit mode the user must choose. Save runs the update, and the handler closes the
        // screen only if the save succeeds. Don't save returns RESULT_CANCELED and closes the
        // screen.
        if (editing) {
            centerDialog.setTitle(R.string.dialog_tip);
            centerDialog.setContentText(R.string.unsaved_tip);
            centerDialog.setButtom1Text(R.string.save, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    centerDialog.dismiss();
                    new UpdateAccountTask(nickEdit.getText().toString(), emailEdit.getText().toString(), phoneEdit
                            .getText().toString()).execute();
                }
            });
            centerDialog.setButtom2Text(R.string.do_not_save, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    centerDialog.dismiss();
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            centerDialog.showDialog();
        } else {

            // Outside edit mode, a successful avatar upload is still reported as an update to the
            // caller.
            if (headUpdated) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_UPDATE_RESULT, true);
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    private TextWatcher ageWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // An empty field is skipped, because it is saved as age 0.
            if (!TextUtils.isEmpty(text)) {
                // Values outside 0–127 only show a hint and are not blocked. Input that is not an
                // integer, or that overflows int, shows the same hint.
                try {
                    if (Integer.parseInt(text) > 127 || Integer.parseInt(text) < 0) {
                        ToolUtils.showTip(PersonalInfoSettingActivity.this, R.string.et_age_tip);
                    }
                } catch (NumberFormatException e) {
                    ToolUtils.showTip(PersonalInfoSettingActivity.this, R.string.et_age_tip);
                }
            }
        }
    };

    private TextWatcher nickWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Nicknames over 30 characters only show a tip. Saving is not blocked.
            String text = s.toString();
            if (!TextUtils.isEmpty(text)) {
                if (text.length() > 30) {
                    ToolUtils.showTip(PersonalInfoSettingActivity.this, R.string.et_nick_tip);
                }
            }
        }
    };
}
