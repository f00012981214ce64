/*
 * Signs the user in and opens MainActivity. A tap on the login button validates the form, may
 * point HttpUtil at a typed server address, and starts LoginTask. In the background, LoginTask
 * logs in, replaces the reply's user with the full account details, stores that user as current
 * and loads the account's auth ids, all before the UI thread sees the result. The static
 * isLoginSuccess is cleared each time this screen is created and is set only after a successful
 * login.
 */
package com.tg.transparent.repairing.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tg.transparent.repairing.BuildConfig;
import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.Result;
import com.tg.transparent.repairing.entity.UserInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.Constants;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.PreferencesHelper;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so other screens can read it without a reference to this activity; it is reset in
     * every onCreate.
     */
    public static boolean isLoginSuccess = false;

    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText ipEdit;
    private LoadingDialog loadingDialog;
    private PreferencesHelper preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        isLoginSuccess = false;
        // opened to end a session (logout, or a login elsewhere): the old session's screens close
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            ActivityManager.getActivityManager(this).logout();
        }
        preferences = new PreferencesHelper(this);

        accountEdit = (EditText) findViewById(R.id.et_account);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        ipEdit = (EditText) findViewById(R.id.et_ip);
        // BuildConfig.IS_SHOW_IP decides at build time whether the server address can be typed;
        // when the field is hidden, the address is neither checked nor applied.
        ipEdit.setVisibility(BuildConfig.IS_SHOW_IP ? View.VISIBLE : View.GONE);
        // Prefills the form with the last successful login; these keys are written only on
        // success, in onPostExecute.
        accountEdit.setText(preferences.getString("lately_account", ""));
        passwordEdit.setText(preferences.getString("lately_password", ""));
        ipEdit.setText(preferences.getString(Constants.LOGIN_IP_ADDR, ""));
        findViewById(R.id.btn_login).setOnClickListener(this);

        if (getIntent().getBooleanExtra(Constants.MSG_LOGIN_IN_OTHER_PLACE, false)) {
            ToolUtils.showTip(this, R.string.login_in_other_place);
        }
    }

    @Override
    public void onClick(View v) {
        String account = accountEdit.getText().toString().trim();
        // The password is not trimmed, unlike the account and ip, so leading or trailing spaces
        // are part of it.
        String password = passwordEdit.getText().toString();
        String ip = ipEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToolUtils.showTip(this, R.string.tip_account_null);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToolUtils.showTip(this, R.string.hint_password_null);
            return;
        }
        if (BuildConfig.IS_SHOW_IP) {
            if (TextUtils.isEmpty(ip)) {
                ToolUtils.showTip(this, R.string.tip_ip_null);
                return;
            }
            // Saved and applied before the task starts, so this login request already goes to the
            // typed address, and the address stays set even if the login fails.
            preferences.put(Constants.LOGIN_IP_ADDR, ip);
            HttpUtil.setWebIP(ip);
        }
        loadingDialog = LoadingDialog.getInstance(this);
        loadingDialog.show();
        new LoginTask(account, password).execute();
    }

    /**
     * The auth ids (1 video ... 7 reply) come from getUserBindCarAuthInfo as recordList[{id}].
     */
    private static void loadAutoIds() {
        // Runs on LoginTask's background thread right after setCurrentUser, which it needs for the
        // user id.
        String json = HttpUtil.getUserBindCarAuthInfo(TgApplication.getCurrentUser().getId());
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray array = obj.optJSONArray("recordList");
            // On any failure the stored id list is left as it was; only a "0" result with a
            // recordList replaces it.
            if (obj.optString("result").equals("0") && array != null) {
                ArrayList<Integer> ids = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    ids.add(array.optJSONObject(i).optInt("id"));
                }
                TgApplication.setAutoIdList(ids);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class LoginTask extends AsyncTask<Void, Void, Result> {
        private String account;
        private String password;

        public LoginTask(String account, String password) {
            this.account = account;
            this.password = password;
        }

        @Override
        protected Result doInBackground(Void... params) {
            Result result = HttpUtil.login(account, password);
            // "0" is the success code, both here and in onPostExecute.
            if (result != null && "0".equals(result.getResult())) {
                // the login reply has no personal details; the account's details have them
                UserInfo details = HttpUtil.getUserInfo(result.getUserInfo().getId(), ToolUtils.getImei(LoginActivity.this));
                if (details != null) {
                    // The role type is carried over from the login reply, since the details object
                    // replaces that reply's user.
                    details.setRoleType(result.getUserInfo().getRoleType());
                    result.setUserInfo(details);
                }
                // If the details request returned null, the user from the login reply is stored
                // instead.
                TgApplication.setCurrentUser(result.getUserInfo());
                loadAutoIds();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // Dismissed before any branch runs, so the dialog closes on failure too.
            loadingDialog.dismiss();
            if (result == null) {
                ToolUtils.showTip(LoginActivity.this, R.string.request_error);
            } else if ("0".equals(result.getResult())) {
                preferences.put("lately_account", account);
                preferences.put("lately_password", password);
                isLoginSuccess = true;
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            } else {
                // For a rejected login, shows the server's message and leaves the form as typed.
                ToolUtils.showTip(LoginActivity.this, result.getMessage(), true);
            }
        }
    }
}
