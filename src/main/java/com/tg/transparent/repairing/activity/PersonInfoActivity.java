/*
 * Shows the current user's profile and lets them edit their name and phone and, if they choose,
 * set a new password. On start, LoadUserTask fetches the profile, fills the fields and collects
 * the authority entries into authorities. The submit button switches between view and edit mode
 * through editing. In edit mode it validates the input, and if that passes it runs UpdateUserTask
 * with the edited fields, the new password or an empty string, and the checked authority ids. Both
 * tasks show the shared loading dialog while running and report errors as tips.
 */
package com.tg.transparent.repairing.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.AuthorityInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Filled only by LoadUserTask and read by submitUpdate to build the id list; entries are
	 * appended and never cleared.
	 */
	private List<AuthorityInfo> authorities = new ArrayList<>();
	/**
	 * False means read-only view; it flips at the end of a submit click unless a validation branch
	 * breaks out first.
	 */
	private boolean editing = false;
	private TextView accountView;
	private TextView jobView;
	private EditText passwordView;
	private EditText phoneView;
	private EditText nameView;
	private Button submitButton;
	private LinearLayout newPasswordLayout;
	private LinearLayout confirmPasswordLayout;
	private EditText newPasswordView;
	private EditText confirmPasswordView;
	private TextView modifyPwdView;

	private LoadingDialog loadingDialog;

	/**
	 * Stays empty unless a new password passed validation, and that empty value is what gets sent
	 * when only name and phone change.
	 */
	String newPassword="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		initViews();
		loadUserInfo();
	}

	private void initViews() {
		((ImageView) findViewById(R.id.iv_inner_title_left)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_inner_title_center)).setText(R.string.personal_info);
		accountView = (TextView) findViewById(R.id.et_account);
		// The account name comes from the logged-in user and is not sent on update.
		accountView.setText(TgApplication.getCurrentUser().getAccName());
		jobView = (TextView) findViewById(R.id.et_job);
		passwordView = (EditText) findViewById(R.id.et_password);
		nameView = (EditText) findViewById(R.id.et_name);
		phoneView = (EditText) findViewById(R.id.et_phone);
		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);

		modifyPwdView=(TextView)findViewById(R.id.tv_modify_pwd);
		modifyPwdView.setOnClickListener(this);

		newPasswordLayout = (LinearLayout) findViewById(R.id.ll_new_password);
		confirmPasswordLayout = (LinearLayout) findViewById(R.id.ll_confirm_password);
		newPasswordView = (EditText) findViewById(R.id.et_new_password);
		confirmPasswordView = (EditText) findViewById(R.id.et_confirm_password);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_submit:
				// The first click enters edit mode; the next click validates and submits.
				if (editing) {
					// 校验失败时保持编辑状态
					if(!TextUtils.isEmpty(passwordView.getText())&&passwordView.getText().toString().length()<6&&passwordView.getText().toString().length()>16) {
						ToolUtils.showTip(PersonInfoActivity.this, R.string.hint_password_null);
						break;
					}else if(!ToolUtils.isPhone(phoneView.getText().toString())){
						ToolUtils.showTipLong(PersonInfoActivity.this,R.string.error_telephone);
						break;
					}else {
						// The new-password fields are checked only after the modify-password link
						// has revealed them.
						if (newPasswordLayout.getVisibility() == View.VISIBLE) {
							// A new password must be 6 to 16 characters, so a 5-character entry is
							// rejected with the new-password tip.
							if (TextUtils.isEmpty(newPasswordView.getText())||newPasswordView.getText().toString().length()<6||newPasswordView.getText().toString().length()>16) {
								ToolUtils.showTip(PersonInfoActivity.this, R.string.hint_new_password_null);
								break;
							} else if (TextUtils.isEmpty(confirmPasswordView.getText())) {
								ToolUtils.showTip(PersonInfoActivity.this, R.string.hint_confirm_password_null);
								break;
							} else if (!newPasswordView.getText().toString().equals(confirmPasswordView.getText().toString())) {
								ToolUtils.showTip(PersonInfoActivity.this, R.string.hint_password_no_equals);
								break;
							} else {
								newPassword=newPasswordView.getText().toString();
								submitUpdate();
							}
						}else{
							submitUpdate();
						}
					}
				} else {
					// Turns on editing and reveals the modify-password link; UpdateUserTask turns
					// the fields off again.
					phoneView.setEnabled(true);
					nameView.setEnabled(true);
					submitButton.setText(R.string.save);
					modifyPwdView.setVisibility(View.VISIBLE);
				}
				// Reached after a submit or after entering edit mode; the validation breaks skip
				// it.
				editing = !editing;
				break;
			case R.id.iv_inner_title_left:
				finish();
				break;
			case R.id.tv_modify_pwd:
				// Shows the fields but never hides them again, so once they are visible every
				// submit requires a valid new password.
				newPasswordLayout.setVisibility(View.VISIBLE);
				confirmPasswordLayout.setVisibility(View.VISIBLE);
				break;
		}
	}

	private void submitUpdate() {
		showLoading();
		// Joins the ids of checked authorities with commas: ids 3 checked, 5 unchecked and 7
		// checked give "3,7", and none checked gives an empty string.
		String authIds = "";
		for (int i = 0; i < authorities.size(); i++) {
			AuthorityInfo menu = authorities.get(i);
			if (menu.getIsCheck() == 1) {
				if (authIds.equals(""))
					authIds += menu.getId();
				else
					authIds += "," + menu.getId();
			}
		}

		// Reads the values from the fields now, on the UI thread, and passes them to the task
		// rather than reading them in the background.
		new UpdateUserTask(TgApplication.getCurrentUser().getId(), nameView.getText().toString(), phoneView.getText().toString(),newPassword, authIds).execute();
	}

	private void loadUserInfo() {
		showLoading();
		new LoadUserTask(TgApplication.getCurrentUser().getId()).execute();
	}

	private void showLoading() {
		loadingDialog = LoadingDialog.getInstance(this);
		loadingDialog.show();
	}

	private void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	class UpdateUserTask extends AsyncTask<Void, Void, String> {
		long userId;
		String name;
		String phone;
		String password;
		String authIds;

		public UpdateUserTask(long userId, String name, String phone, String password, String authIds) {
			this.userId = userId;
			this.name = name;
			this.phone = phone;
			this.password = password;
			this.authIds = authIds;
		}

		@Override
		protected String doInBackground(Void... params) {
			// The argument order differs from the constructor: password comes second here.
			return HttpUtil.updateUserCenter(userId, password, name, phone, authIds);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideLoading();
			// Returns the form to read-only whatever the outcome.
			phoneView.setEnabled(false);
			nameView.setEnabled(false);
			submitButton.setText(R.string.edit);
			if (!result.equals("")) {
				try {
					JSONObject json = new JSONObject(result);
					if (json != null) {
						// Success is the string "0" in result, and on success the screen closes
						// after the tip.
						if (json.optString("result").equals("0")) {
							ToolUtils.showTip(PersonInfoActivity.this, R.string.hint_update_success);
							finish();
						} else {
							String message = json.optString("message");
							// Failures show the server's message text.
							ToolUtils.showTip(PersonInfoActivity.this, message, true);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToolUtils.showTip(PersonInfoActivity.this, R.string.request_error);
			}
		}
	}

	class LoadUserTask extends AsyncTask<Void, Void, String> {
		long userId;

		public LoadUserTask(long userId) {
			this.userId = userId;
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpUtil.getUserCenter(userId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideLoading();
			if (!result.equals("")) {
				try {
					JSONObject json = new JSONObject(result);
					if (json != null) {
						if (json.optString("result").equals("0")) {
							// recordList is read as a single object here, not as an array.
							JSONObject obj = json.optJSONObject("recordList");
							if (obj != null) {
								jobView.setText(obj.optString("department"));
								phoneView.setText(obj.optString("phone"));
								nameView.setText(obj.optString("name"));
								JSONArray array = obj.optJSONArray("authInfo");
								if (array != null) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject object = array.optJSONObject(i);
										AuthorityInfo authority = new AuthorityInfo();
										// Missing fields become 0 or an empty string through
										// optInt and optString.
										authority.setId(object.optInt("id"));
										authority.setIsCheck(object.optInt("isCheck"));
										authority.setAuthName(object.optString("authName"));
										authorities.add(authority);
									}
								}
							}
						} else {
							// This task reads the error text from msg, while UpdateUserTask reads
							// it from message.
							String message = json.optString("msg");
							ToolUtils.showTip(PersonInfoActivity.this, message, true);
						}
					}
				} catch (JSONException e) {
					// Parse errors are only logged, so fields already filled keep their values.
					e.printStackTrace();
				}
			} else {
				ToolUtils.showTip(PersonInfoActivity.this, R.string.request_error);
			}
		}
	}
}
