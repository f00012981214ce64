/*
 * Lists the accounts under the current user, split into admins and receptionists, with a count for
 * each group and a total. LoadUsersTask fetches the statistics for TgApplication's current user.
 * It refills the two lists that the two UserAdapters hold by reference, then sets list visibility
 * and the three count labels. The add button opens AddUserActivity for a result, and a RESULT_OK
 * reply with REQUESTCODE starts another load. Tapping a name opens UserCenterActivity for that
 * account.
 */
package com.tg.transparent.repairing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.UserInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Request code for AddUserActivity. onActivityResult reloads only when both this code and
     * RESULT_OK match.
     */
    public static final int REQUESTCODE = 1;

    private LoadingDialog loadingDialog;

    private MyListView adminList;
    private MyListView receptionistList;

    private UserAdapter adminAdapter;
    private UserAdapter receptionistAdapter;

    /**
     * Both lists are shared by reference with their adapters, so the load handler refills them in
     * place.
     */
    private List<UserInfo> adminUsers = new ArrayList<>();
    private List<UserInfo> receptionists = new ArrayList<>();

    private Button addButton;

    // 用户数量
    private TextView userNumView;
    // 管理员数量
    private TextView adminNumView;
    // 接待员数量
    private TextView receptionistNumView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_list);

        initViews();
        loadUsers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or other result leaves the lists as they are.
        if (requestCode == REQUESTCODE && resultCode == RESULT_OK)
        {
            loadUsers();
        }
    }

    private void initViews()
    {
        ImageView ivLeft = (ImageView) findViewById(R.id.iv_inner_title_left);
        ivLeft.setOnClickListener(this);
        TextView tvCenter = (TextView) findViewById(R.id.tv_inner_title_center);
        tvCenter.setText(R.string.personnel_manage);

        adminList = (MyListView) findViewById(R.id.lv_admin);
        // Each adapter wraps its own list, so an admin and a receptionist never share rows.
        adminAdapter = new UserAdapter(adminUsers, this);
        adminList.setAdapter(adminAdapter);

        receptionistList = (MyListView) findViewById(R.id.lv_receptionist);
        receptionistAdapter = new UserAdapter(receptionists, this);
        receptionistList.setAdapter(receptionistAdapter);

        addButton = (Button) findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);

        userNumView = (TextView) findViewById(R.id.tv_user_num);
        adminNumView = (TextView) findViewById(R.id.tv_admin_num);
        receptionistNumView = (TextView) findViewById(R.id.tv_receptionist_num);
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
                Intent intent = new Intent(UserListActivity.this, AddUserActivity.class);
                // Started for a result so that onActivityResult can refresh the lists afterwards.
                startActivityForResult(intent, REQUESTCODE);
                break;
        }
    }

    private void loadUsers()
    {
        showLoading();

        LoadUsersTask loadUsersTask = new LoadUsersTask();
        loadUsersTask.execute();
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
     * Fetches the statistics off the UI thread and hands the string to handleStatisticsResult on
     * the UI thread, which is the only part that touches views.
     */
    class LoadUsersTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... voids)
        {
            return fetchStatistics(voids);
        }

        @Override
        protected void onPostExecute(String result)
        {
            handleStatisticsResult(result);
        }

        protected String fetchStatistics(Void... voids)
        {
            // The id comes from TgApplication's current user, not from an intent.
            return HttpUtil.getAccountsStatistics(TgApplication.getCurrentUser().getId());
        }

        protected void handleStatisticsResult(String result)
        {
            super.onPostExecute(result);
            // Dismissed before parsing so the dialog closes on every outcome.
            dismissLoading();

            if (!result.equals(""))
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    String resultCode = jsonObject.optString("result");
                    if (resultCode.equals("0"))
                    {
                        // A success result with no recordList object throws JSONException, which
                        // the handler below catches and logs.
                        JSONObject recordList = jsonObject.getJSONObject("recordList");
                        JSONArray admins = recordList.optJSONArray("admin");
                        // The admin list is cleared only when the "admin" array is present. If the
                        // key is missing, the previous entries stay.
                        if (admins != null)
                        {
                            adminUsers.clear();
                            for (int i = 0; i < admins.length(); i++)
                            {
                                JSONObject admin = admins.optJSONObject(i);

                                UserInfo userInfo = new UserInfo();
                                // Only accId and accName are copied. UserCenterActivity reads only
                                // these two from the UserInfo it receives.
                                userInfo.setId(admin.optLong("accId"));
                                userInfo.setAccName(admin.optString("accName"));

                                adminUsers.add(userInfo);
                            }
                        }

                        // This local name shadows the field, which is why the field is reached
                        // through UserListActivity.this below.
                        JSONArray receptionists = recordList.optJSONArray("receptionist");
                        if (receptionists != null)
                        {
                            UserListActivity.this.receptionists.clear();
                            for (int i = 0; i < receptionists.length(); i++)
                            {
                                JSONObject receptionist = receptionists.optJSONObject(i);

                                UserInfo userInfo = new UserInfo();
                                userInfo.setId(receptionist.optLong("accId"));
                                userInfo.setAccName(receptionist.optString("accName"));

                                UserListActivity.this.receptionists.add(userInfo);
                            }
                        }

                        // An empty group hides its list. notifyDataSetChanged is called only when
                        // the group has rows to show.
                        if (adminUsers.size() > 0)
                        {
                            adminAdapter.notifyDataSetChanged();
                            adminList.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            adminList.setVisibility(View.GONE);
                        }

                        if (UserListActivity.this.receptionists.size() > 0)
                        {
                            receptionistAdapter.notifyDataSetChanged();
                            receptionistList.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            receptionistList.setVisibility(View.GONE);
                        }

                        // Appending "" makes a String, so setText takes a CharSequence; a bare int
                        // would select the setText(int) overload, which takes a resource id. With
                        // 2 admins and 3 receptionists the labels read "2", "3" and "5".
                        adminNumView.setText(adminUsers.size() + "");
                        receptionistNumView.setText(UserListActivity.this.receptionists.size() + "");
                        userNumView.setText((adminUsers.size() + UserListActivity.this.receptionists.size()) + "");
                    }
                    else
                    {
                        // Any non-"0" result shows the server's "msg" field.
                        String msg = jsonObject.optString("msg");
                        ToolUtils.showTip(UserListActivity.this, msg, true);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ToolUtils.showTip(UserListActivity.this, R.string.request_error);
            }
        }
    }

    /**
     * Shows one account name per row. The row's name view opens that account's profile screen.
     */
    class UserAdapter extends BaseAdapter
    {
        private List<UserInfo> users;
        private Context context;

        public UserAdapter(List<UserInfo> users, Context context)
        {
            this.users = users;
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return users.size();
        }

        @Override
        public Object getItem(int position)
        {
            return users.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            if (convertView == null)
            {
                // A row is inflated only when no recycled view is supplied; otherwise the cached
                // holder is reused.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_user_list, null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.nameView.setText(users.get(position).getAccName());
            // A fresh listener is set on each bind so it captures this row's position.
            viewHolder.nameView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(context, UserCenterActivity.class);
                    // The cast selects the putExtra(String, Serializable) overload, so UserInfo
                    // must implement Serializable for it to succeed. The screen is opened with
                    // startActivity, so no result comes back here.
                    intent.putExtra(UserCenterActivity.EXTRA_USERINFO, (Serializable) users.get(position));
                    context.startActivity(intent);
                }
            });

            return convertView;
        }

        class ViewHolder
        {
            private TextView nameView;
        }
    }
}
