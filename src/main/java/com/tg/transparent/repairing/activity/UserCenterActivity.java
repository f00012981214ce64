/*
 * Shows and edits one employee's profile. The UserInfo passed in the launching intent supplies the
 * account name and id. LoadUserTask fetches the department, name, phone and permission list in the
 * background, and its result fills the edit fields and the authority list. The permission list is
 * one ArrayList shared by the activity and AuthorityAdapter, so checkbox taps change the same
 * AuthorityInfo objects that submitUpdate later reads. The add button checks the password and
 * phone, then UpdateUserTask sends name, phone, password and the checked ids, and the screen
 * closes on success.
 */
package com.tg.transparent.repairing.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.AuthorityInfo;
import com.tg.transparent.repairing.entity.UserInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Intent key for the UserInfo this screen edits. UserListActivity's adapter puts it as a
     * Serializable, and onCreate reads it before any view is set up.
     */
    public static final String EXTRA_USERINFO = "extra_userInfo";

    /**
     * The account being edited. Only its id and account name are read here.
     */
    private UserInfo userInfo;
    /**
     * Set by showLoading. The null check in dismissLoading covers a result arriving before any
     * dialog was shown.
     */
    private LoadingDialog loadingDialog;

    private EditText accountEdit;
    private EditText jobEdit;
    private EditText passwordEdit;
    private EditText nameEdit;
    private EditText phoneEdit;
    private Button addButton;
    private MyListView authorityList;

    private AuthorityAdapter authorityAdapter;
    /**
     * Passed by reference to AuthorityAdapter. handleLoadResult appends to it and the adapter's
     * checkbox listener flips isCheck on its items, so submitUpdate sees the user's taps without
     * copying anything back.
     */
    private List<AuthorityInfo> authorityInfos = new ArrayList<>();

    // 部门
    private String department = "";
    // 电话
    private String phone = "";
    // 姓名
    private String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_center);

        // Read before initViews because initViews calls getAccName on it and loadUserCenter uses
        // its id.
        userInfo = (UserInfo) getIntent().getSerializableExtra(EXTRA_USERINFO);

        // initViews must run first: the load callback writes into the edit fields and the adapter
        // that initViews creates.
        initViews();
        loadUserCenter();

    }

    private void initViews()
    {
        ImageView ivLeft = (ImageView) findViewById(R.id.iv_inner_title_left);
        ivLeft.setOnClickListener(this);
        TextView tvCenter = (TextView) findViewById(R.id.tv_inner_title_center);
        tvCenter.setText(R.string.employee_info);

        authorityList = (MyListView) findViewById(R.id.lv_authority);
        // The adapter holds authorityInfos itself, so adding to that list and calling
        // notifyDataSetChanged is enough to show new rows.
        authorityAdapter = new AuthorityAdapter(authorityInfos, this);
        authorityList.setAdapter(authorityAdapter);

        accountEdit = (EditText) findViewById(R.id.et_account);
        // The account name comes from the intent, not from the server. The other fields stay empty
        // until LoadUserTask returns.
        accountEdit.setText(userInfo.getAccName());

        jobEdit = (EditText) findViewById(R.id.et_job);

        passwordEdit = (EditText) findViewById(R.id.et_password);
        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone);

        addButton = (Button) findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_inner_title_left:
                finish();
                break;

            case R.id.btn_add:
                // An empty password skips the length check and is submitted as "". A non-empty one
                // must be 6 to 16 characters inclusive: "abc12" (5) is rejected, while "abc123"
                // (6) and a 16-character value pass.
                if (!TextUtils.isEmpty(passwordEdit.getText()))
                {
                    if (passwordEdit.getText().toString().length() < 6 || passwordEdit.getText().toString().length() > 16)
                    {
                        // 提示密码不对

                        ToolUtils.showTip(this, R.string.hint_password_null);
                        return;
                    }
                }
                // The phone is likewise checked only when non-empty. A number that
                // ToolUtils.isPhone rejects shows a long tip and returns before any request is
                // made.
                if (!TextUtils.isEmpty(phoneEdit.getText()))
                {
                    if (!ToolUtils.isPhone(phoneEdit.getText().toString()))
                    {
                        // 电话号码有误

                        ToolUtils.showTipLong(this, R.string.error_telephone);
                        return;
                    }
                }
                // Reached only when both checks above passed or were skipped.
                submitUpdate();

                break;
        }
    }

    /**
     * 显示加载框
     */
    private void showLoading()
    {
        loadingDialog = LoadingDialog.getInstance(this);
        loadingDialog.show();
    }

    /**
     * 关闭加载框
     */
    private void dismissLoading()
    {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * 个人详情
     */
    private void loadUserCenter()
    {
        showLoading();

        // The request is keyed by the id of the UserInfo from the intent. The dialog shown above
        // is dismissed in handleLoadResult.
        LoadUserTask loadUserTask = new LoadUserTask(userInfo.getId());
        loadUserTask.execute();
    }

    /**
     * 当前信息修改
     */
    private void submitUpdate()
    {
        // UpdateUserTask's result handler dismisses this dialog.
        showLoading();

        String password = passwordEdit.getText().toString();

        // Joins the ids of checked authorities with commas, in list order and with no leading
        // comma. If items with ids 3, 5 and 7 have isCheck 1, 0 and 1, the result is "3,7". With
        // nothing checked it stays "".
        String authorityIds = "";
        for (int i = 0; i < authorityInfos.size(); i++)
        {
            AuthorityInfo authorityInfo = authorityInfos.get(i);
            if (authorityInfo.getIsCheck() == 1)
            {
                if (authorityIds.equals(""))
                {
                    authorityIds += authorityInfo.getId();
                }
                else
                {
                    authorityIds += "," + authorityInfo.getId();
                }
            }
        }

        // Field values are captured now into the task, so later edits to the fields do not change
        // this request.
        UpdateUserTask updateUserTask = new UpdateUserTask(userInfo.getId(), nameEdit.getText().toString(), phoneEdit.getText().toString(), password, authorityIds);
        updateUserTask.execute();
    }

    /**
     * Fetches the profile off the UI thread; onPostExecute then passes the response string to
     * handleLoadResult on the UI thread, which is the only part that touches views.
     */
    class LoadUserTask extends AsyncTask<Void, Void, String>
    {
        long userId;

        public LoadUserTask(long userId)
        {
            this.userId = userId;
        }

        @Override
        protected String doInBackground(Void... voids)
        {
            return doLoad(voids);
        }

        @Override
        protected void onPostExecute(String result)
        {
            handleLoadResult(result);
        }

        /**
         * The raw response text is returned. handleLoadResult treats an empty string as a failed
         * request.
         */
        protected String doLoad(Void... voids)
        {
            return HttpUtil.getUserCenter(userId);
        }

        protected void handleLoadResult(String result)
        {
            super.onPostExecute(result);
            // Dismissed before parsing so the dialog closes on every outcome, including a JSON
            // error.
            dismissLoading();

            // Any non-JSON, non-empty text ends in the JSONException handler; an empty response
            // shows the generic request-error tip.
            if (!result.equals(""))
            {
                JSONObject jsonObject = null;
                try
                {
                    jsonObject = new JSONObject(result);
                    String resultCode = jsonObject.optString("result");
                    // "0" means success; any other code shows the server's "msg" field as the tip.
                    if (resultCode.equals("0"))
                    {
                        JSONObject recordList = jsonObject.getJSONObject("recordList");
                        // A result of "0" without a recordList object throws JSONException, which
                        // the handler below catches.
                        JSONArray authInfo = recordList.optJSONArray("authInfo");
                        if (authInfo != null)
                        {
                            // Each authInfo entry becomes one AuthorityInfo. Missing keys become 0
                            // or "" through optInt and optString. An isCheck of 1 shows as
                            // checked; any other value shows as unchecked.
                            for (int i = 0; i < authInfo.length(); i++)
                            {
                                JSONObject auth = authInfo.optJSONObject(i);

                                AuthorityInfo authorityInfo = new AuthorityInfo();
                                authorityInfo.setId(auth.optInt("id"));
                                authorityInfo.setIsCheck(auth.optInt("isCheck"));
                                authorityInfo.setAuthName(auth.optString("authName"));

                                // Entries are appended to whatever authorityInfos already holds,
                                // not replacing it.
                                authorityInfos.add(authorityInfo);
                            }
                            authorityAdapter.notifyDataSetChanged();
                        }

                        // The department value fills the job field; these three values are also
                        // kept in the activity fields.
                        department = recordList.optString("department");
                        phone = recordList.optString("phone");
                        name = recordList.optString("name");

                        jobEdit.setText(department);
                        phoneEdit.setText(phone);
                        nameEdit.setText(name);
                    }
                    else
                    {
                        String msg = jsonObject.optString("msg");
                        ToolUtils.showTip(UserCenterActivity.this, msg, true);
                    }
                }
                catch (JSONException e)
                {
                    // Parse errors are only logged. The dialog is already closed and the fields
                    // keep their previous text.
                    e.printStackTrace();
                }
            }
            else
            {
                ToolUtils.showTip(UserCenterActivity.this, R.string.request_error);
            }
        }
    }

    /**
     * Its name and phone fields shadow the activity's fields of the same name, so inside this
     * class they mean the values captured when the update was submitted.
     */
    class UpdateUserTask extends AsyncTask<Void, Void, String>
    {
        long userId;
        String name;
        String phone;
        String password;
        String authorityIds;

        public UpdateUserTask(long userId, String name, String phone, String password, String authorityIds)
        {
            this.userId = userId;
            this.name = name;
            this.phone = phone;
            this.password = password;
            this.authorityIds = authorityIds;
        }

        @Override
        protected String doInBackground(Void... voids)
        {
            return doUpdate(voids);
        }

        @Override
        protected void onPostExecute(String result)
        {
            handleUpdateResult(result);
        }

        protected String doUpdate(Void... voids)
        {
            // The argument order differs from the constructor: password comes before name and
            // phone here.
            return HttpUtil.updateUserCenter(userId, password, name, phone, authorityIds);
        }

        protected void handleUpdateResult(String result)
        {
            super.onPostExecute(result);
            // Dismissed before parsing, as in the load handler, so every outcome closes the
            // dialog.
            dismissLoading();

            if (!result.equals(""))
            {
                JSONObject jsonObject = null;
                try
                {
                    jsonObject = new JSONObject(result);
                    if (jsonObject != null)
                    {
                        String resultCode = jsonObject.optString("result");
                        if (resultCode.equals("0"))
                        {
                            ToolUtils.showTip(UserCenterActivity.this, R.string.hint_update_success);
                            // On success the activity finishes without setting a result.
                            // UserListActivity opens this screen with startActivity, so the list
                            // there is not reloaded by this.
                            finish();
                        }
                        else
                        {
                            // Failure text is read from "message" here, while the load handler
                            // reads "msg".
                            String msg = jsonObject.optString("message");
                            ToolUtils.showTip(UserCenterActivity.this, msg, true);
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ToolUtils.showTip(UserCenterActivity.this, R.string.request_error);
            }
        }
    }

    /**
     * Binds each AuthorityInfo to a row with its name and a checkbox. The isCheck value in the
     * model decides what the checkbox shows.
     */
    class AuthorityAdapter extends BaseAdapter
    {
        private List<AuthorityInfo> authorities;
        private Context context;

        public AuthorityAdapter(List<AuthorityInfo> authorities, Context context)
        {
            this.authorities = authorities;
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return authorities.size();
        }

        @Override
        public Object getItem(int position)
        {
            return authorities.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final ViewHolder viewHolder;
            // New rows are inflated once and their child views cached in the tag. Recycled rows
            // reuse that cache instead of calling findViewById again.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_authority, null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_authority);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.nameView.setText(authorities.get(position).getAuthName());
            // The checked state is reset from the model on every bind, because a recycled row
            // still shows the previous row's checkbox state.
            if (authorities.get(position).getIsCheck() == 1)
            {
                viewHolder.checkBox.setChecked(true);
            }
            else
            {
                viewHolder.checkBox.setChecked(false);
            }

            // A fresh listener is set on each bind so it captures this row's position, replacing
            // any listener left by an earlier row.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());

                    // Flips the model flag: 1 becomes 0, and any other value becomes 1.
                    authorities.get(position).setIsCheck(authorities.get(position).getIsCheck() != 1 ? 1 : 0);

                    // Rebinding calls getView again, which sets the checkbox from isCheck, so the
                    // shown state follows the model whatever the widget toggles above did.
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        class ViewHolder
        {
            private TextView nameView;
            private CheckBox checkBox;

        }
    }
}
