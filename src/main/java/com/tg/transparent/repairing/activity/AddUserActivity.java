/*
 * Collects the fields for a new sub-account, lets the user tick authorities from a list loaded
 * from the server, and submits the account. onCreate wires the views and starts LoadAuthorityTask
 * behind a loading dialog. Its result fills authorityInfos, the same list AuthorityAdapter shows
 * and whose check flags the row checkboxes write back. A click on the add button validates the
 * form, then submitNewAccount turns the form, the job position and the ticked authorities into a
 * SaveSubAccountRequest. SaveSubAccountTask sends that request and closes the screen with
 * RESULT_OK on success.
 */
package com.tg.transparent.repairing.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.AuthorityInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.request.SaveSubAccountRequest;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyListView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddUserActivity extends BaseActivity implements View.OnClickListener {

	private MyListView authorityList;
	private Spinner jobTypeSpinner;
	/**
	 * Shared by reference with authorityAdapter, so adding here and then calling
	 * notifyDataSetChanged is how rows appear.
	 */
	private List<AuthorityInfo> authorityInfos = new ArrayList<AuthorityInfo>();
	private AuthorityAdapter authorityAdapter;
	/**
	 * Replaced on every showLoading call; hideLoading dismisses whichever instance was fetched
	 * last.
	 */
	private LoadingDialog loadingDialog;
	private Button addButton;
	private EditText accountEdit;
	private EditText passwordEdit;
	private EditText nameEdit;
	private EditText phoneEdit;
	private int jobType = 0;//岗位下拉框选中的位置，0表示未选择

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_user);
		initViews();
		loadAuthorities();
	}

	private void initViews(){
		ImageView back = (ImageView) findViewById(R.id.iv_inner_title_left);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.tv_inner_title_center);
		title.setText(R.string.add_user);
		authorityList = (MyListView) findViewById(R.id.lv_authority);
		authorityAdapter = new AuthorityAdapter(authorityInfos, this);
		authorityList.setAdapter(authorityAdapter);
		jobTypeSpinner = (Spinner) findViewById(R.id.sp_job_type);
		String[] jobTypes = getResources().getStringArray(R.array.job_type);
		ArrayAdapter<String> spnTypeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_job, jobTypes);
		spnTypeAdapter.setDropDownViewResource(R.layout.item_spinner);
		jobTypeSpinner.setAdapter(spnTypeAdapter);
		jobTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.d("sp_job_type -----------" + position);
				// Only the position is recorded; role ids are derived from it at submit time.
				jobType = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		accountEdit = (EditText) findViewById(R.id.et_account);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		nameEdit = (EditText) findViewById(R.id.et_name);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		addButton = (Button) findViewById(R.id.btn_add);
		addButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_add:
				// Checks run top to bottom; the first failure shows its tip and returns, so
				// nothing is sent until all of them pass.
				if(TextUtils.isEmpty(accountEdit.getText())){
					ToolUtils.showTip(this, R.string.tip_account_null);
					return;
				}
				if(jobType == 0){
					ToolUtils.showTip(this, R.string.tip_job_null);
					return;
				}
				// The password must be 6 to 16 characters long: "abc12" (5) is rejected and
				// "abc123" (6) passes.
				if(TextUtils.isEmpty(passwordEdit.getText()) ||
						passwordEdit.getText().toString().length() < 6 ||
						passwordEdit.getText().toString().length() > 16){
					ToolUtils.showTip(this, R.string.hint_password_null);
					return;
				}
				if(TextUtils.isEmpty(nameEdit.getText())){
					ToolUtils.showTip(this, R.string.tip_name_null);
					return;
				}
				// The phone must also satisfy ToolUtils.isPhone, and this tip uses the long
				// display.
				if(TextUtils.isEmpty(phoneEdit.getText()) ||
						!ToolUtils.isPhone(phoneEdit.getText().toString())){
					ToolUtils.showTipLong(this, R.string.error_telephone);
					return;
				}
				submitNewAccount();
				break;

            case R.id.iv_inner_title_left:
                finish();
                break;
        }
	}

	private void loadAuthorities(){
		showLoading();
		new LoadAuthorityTask().execute();
	}

	private void showLoading(){
		loadingDialog = LoadingDialog.getInstance(this);
		loadingDialog.show();
	}
	private void hideLoading(){
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
	}

	/**
	 * As a raw AsyncTask, doInBackground runs off the main thread and onPostExecute runs on it, so
	 * the network call stays off the UI thread while list and dialog updates happen on it.
	 */
	class LoadAuthorityTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object[] params) {
			return requestAuthorities();
		}

		@Override
		protected void onPostExecute(Object o) {
			// The cast relies on doInBackground returning the String from requestAuthorities.
			onAuthoritiesLoaded((String) o);
		}

		protected String requestAuthorities(Void... params){
			// Passes 0L as given; the raw response string is parsed later on the main thread.
			return HttpUtil.getCarAuthInfo(0L);
		}

		protected void onAuthoritiesLoaded(String result) {
			super.onPostExecute(result);
			hideLoading();
			// An empty response shows the generic request-error tip; a JSONException is only
			// logged, leaving the list unchanged.
			if (!result.equals("")) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A result field of "0" counts as success; otherwise the server's msg text is
					// shown.
					if (jsonObject.optString("result").equals("0")) {
						JSONArray jsonArray = jsonObject.optJSONArray("recordList");
						if(jsonArray != null){
							// Each record keeps its id, isCheck and authName, so authorities the
							// server sends with isCheck 1 start out ticked.
							for(int i = 0; i < jsonArray.length(); i++){
								JSONObject object = jsonArray.optJSONObject(i);
								AuthorityInfo authorityInfo = new AuthorityInfo();
								authorityInfo.setId(object.optInt("id"));
								authorityInfo.setIsCheck(object.optInt("isCheck"));
								authorityInfo.setAuthName(object.optString("authName"));
								authorityInfos.add(authorityInfo);
							}
							authorityAdapter.notifyDataSetChanged();
						}
					} else {
						String message = jsonObject.optString("msg");
						ToolUtils.showTip(AddUserActivity.this, message, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				ToolUtils.showTip(AddUserActivity.this, R.string.request_error);
			}
		}
	}

	class SaveSubAccountTask extends AsyncTask{

		SaveSubAccountRequest request;

		public SaveSubAccountTask(SaveSubAccountRequest request){
			this.request = request;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return saveInBackground();
		}

		@Override
		protected void onPostExecute(Object o) {
			onSaveResult((String) o);
		}

		protected String saveInBackground(Void... params){
			return HttpUtil.saveSubAccount(request);
		}

		/**
		 * A null or empty response shows the request-error tip; on success the caller gets
		 * RESULT_OK before finish closes the screen.
		 */
		protected void onSaveResult(String result) {
			super.onPostExecute(result);
			hideLoading();
			if (result != null && !result.equals("")) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optString("result").equals("0")) {
						ToolUtils.showTip(AddUserActivity.this, R.string.add_success);
						setResult(RESULT_OK);
						finish();
					} else {
						// Failure text is read from the message key here, whereas the authority
						// load reads msg.
						String message = jsonObject.optString("message");
						ToolUtils.showTip(AddUserActivity.this, message, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				ToolUtils.showTip(AddUserActivity.this, R.string.request_error);
			}
		}
	}

	private void submitNewAccount(){
		showLoading();
		SaveSubAccountRequest saveSubAccountRequest = new SaveSubAccountRequest();
		saveSubAccountRequest.accName = accountEdit.getText().toString();
		saveSubAccountRequest.accPwd = passwordEdit.getText().toString();
		saveSubAccountRequest.accNickName = nameEdit.getText().toString();
		saveSubAccountRequest.accPhone = phoneEdit.getText().toString();

		// Position 1 maps to role 161 with type 2 and position 2 to role 162 with type 3; any
		// other position leaves both fields as SaveSubAccountRequest initializes them.
		if(jobType == 1){
			saveSubAccountRequest.roleId = 161;
			saveSubAccountRequest.roleType = 2;
		} else if(jobType == 2){
			saveSubAccountRequest.roleId = 162;
			saveSubAccountRequest.roleType = 3;
		}
		// Reads the check flags that the row checkboxes wrote into the shared list.
		List<AuthorityInfo> authorityInfos = authorityAdapter.getAuthorities();
		String authIds = "";
		// Ticked ids are joined with commas and no trailing separator: ids 3, 5 and 9 with 3 and 9
		// ticked give "3,9", and none ticked gives an empty string.
		for(int i = 0; i < authorityInfos.size(); i++){
			AuthorityInfo authorityInfo = authorityInfos.get(i);
			if(authorityInfo.getIsCheck() == 1){
				if(authIds.equals("")){
					authIds += authorityInfo.getId();
				} else {
					authIds += "," + authorityInfo.getId();
				}
			}
		}
		saveSubAccountRequest.authIds = authIds;
		// The creator id comes from TgApplication.getCurrentUser(), so a current user must be set
		// before submitting.
		saveSubAccountRequest.createAccId = TgApplication.getCurrentUser().getId();
		new SaveSubAccountTask(saveSubAccountRequest).execute();
	}

	/**
	 * Binds one row per AuthorityInfo, showing its name and a checkbox that edits its isCheck flag
	 * in place.
	 */
	class AuthorityAdapter extends BaseAdapter{

		private List<AuthorityInfo> authorities;
		private Context context;

		public AuthorityAdapter(List<AuthorityInfo> authorities, Context context) {
			this.authorities = authorities;
			this.context = context;
		}

		public List<AuthorityInfo> getAuthorities(){
			return authorities;
		}

		@Override
		public int getCount() {
			return authorities.size();
		}

		@Override
		public Object getItem(int position) {
			return authorities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is offered; the holder kept in its tag
			// saves the findViewById lookups on reuse.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_authority, null);
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_authority);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameText.setText(authorities.get(position).getAuthName());
			// A new listener is set on every bind so that a recycled checkbox writes to the row's
			// current position, not the one it last showed.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					authorities.get(position).setIsCheck(isChecked?1:0);
				}
			});
			// Set after this row's listener, so a recycled row shows its own authority's state.
			holder.checkBox.setChecked(authorities.get(position).getIsCheck() == 1);
			return convertView;
		}

		class ViewHolder{
			private CheckBox checkBox;
			private TextView nameText;
		}
	}
}
